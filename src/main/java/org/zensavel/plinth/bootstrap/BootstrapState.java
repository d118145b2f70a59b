package org.zensavel.plinth.bootstrap;

/**
 * Stage of Plinth's one-time bootstrap.
 */
public enum BootstrapState {
    NOT_INITIALIZED,
    INITIALIZING,
    READY,
    FAILED
}
