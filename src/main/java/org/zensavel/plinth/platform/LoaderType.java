/*
 * Identifies which of two mod loaders a platform handle reports.
 */
package org.zensavel.plinth.platform;

public enum LoaderType {
    FABRIC,
    NEOFORGE
}
