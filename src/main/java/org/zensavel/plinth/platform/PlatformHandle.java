/*
 * Read-only queries about the running game: loader, versions, directories, side, and whether a mod
 * is present.
 */
package org.zensavel.plinth.platform;

import java.nio.file.Path;

public interface PlatformHandle {

    LoaderType loaderType();

    String minecraftVersion();

    String loaderVersion();

    Path configDirectory();

    Path gameDirectory();

    boolean isModLoaded(String modId);

    RuntimeEnvironment environment();
}
