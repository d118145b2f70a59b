/*
 * Base implementation of PlatformHandle that stores each value once at construction and returns it
 * unchanged from every accessor. Subclasses pass all values to the protected constructor, which
 * rejects null for everything except the mod set.
 */
package org.zensavel.plinth.platform;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class AbstractPlatformHandle implements PlatformHandle {

    private final LoaderType loaderType;
    private final String minecraftVersion;
    private final String loaderVersion;
    private final Path configDirectory;
    private final Path gameDirectory;
    private final RuntimeEnvironment environment;
    /**
     * A private copy of the mod IDs passed in, so later changes to the caller's set do not show up
     * here.
     */
    private final Set<String> loadedMods;

    protected AbstractPlatformHandle(
            LoaderType loaderType,
            String minecraftVersion,
            String loaderVersion,
            Path configDirectory,
            Path gameDirectory,
            RuntimeEnvironment environment,
            Set<String> loadedMods
    ) {
        // A null argument fails here with a NullPointerException whose message is the parameter
        // name, so a bad subclass call is caught at construction instead of on first use.
        this.loaderType = Objects.requireNonNull(loaderType, "loaderType");
        this.minecraftVersion = Objects.requireNonNull(minecraftVersion, "minecraftVersion");
        this.loaderVersion = Objects.requireNonNull(loaderVersion, "loaderVersion");
        this.configDirectory = Objects.requireNonNull(configDirectory, "configDirectory");
        this.gameDirectory = Objects.requireNonNull(gameDirectory, "gameDirectory");
        this.environment = Objects.requireNonNull(environment, "environment");
        // A null mod set is treated as empty, and isModLoaded then returns false for every ID.
        this.loadedMods = new HashSet<>(Objects.requireNonNullElse(loadedMods, Set.of()));
    }

    @Override
    public LoaderType loaderType() {
        return loaderType;
    }

    @Override
    public String minecraftVersion() {
        return minecraftVersion;
    }

    @Override
    public String loaderVersion() {
        return loaderVersion;
    }

    @Override
    public Path configDirectory() {
        return configDirectory;
    }

    @Override
    public Path gameDirectory() {
        return gameDirectory;
    }

    @Override
    public boolean isModLoaded(String modId) {
        // This is an exact, case-sensitive string match, so "Foo" and "foo" count as different
        // IDs.
        return loadedMods.contains(modId);
    }

    @Override
    public RuntimeEnvironment environment() {
        return environment;
    }
}
