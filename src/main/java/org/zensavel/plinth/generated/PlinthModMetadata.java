/*
 * Holds the mod identifier as a constant in an uninstantiable class.
 */
package org.zensavel.plinth.generated;

public final class PlinthModMetadata {
    public static final String MOD_ID = "plinth";

    private PlinthModMetadata() {
    }
}
