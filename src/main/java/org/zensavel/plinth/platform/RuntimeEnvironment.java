/*
 * Which side the game runs on: the client or a dedicated server.
 */
package org.zensavel.plinth.platform;

public enum RuntimeEnvironment {
    CLIENT,
    DEDICATED_SERVER
}
