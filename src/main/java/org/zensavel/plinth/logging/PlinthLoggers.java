package org.zensavel.plinth.logging;

import org.slf4j.LoggerFactory;

public final class PlinthLoggers {
    private PlinthLoggers() {
    }

    /**
     * Every Plinth category shares one SLF4J logger; only the message prefix differs.
     */
    public static PlinthLogger plinth(String category) {
        return new PlinthLogger(LoggerFactory.getLogger("org.zensavel.plinth"), category);
    }

    /**
     * The logger is named org.zensavel.plinth.<modId>, so each mod can be configured separately.
     */
    public static PlinthLogger mod(String modId, String category) {
        return new PlinthLogger(LoggerFactory.getLogger("org.zensavel.plinth." + modId), category);
    }
}
