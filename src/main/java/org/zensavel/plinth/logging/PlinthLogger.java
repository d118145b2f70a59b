/*
 * Wraps an SLF4J logger and prefixes every message with the Plinth tag and a category, so
 * info("Ready") under category Bootstrap logs "[Plinth/Bootstrap] Ready". It also creates
 * OperationLog instances and formats their start, success and failure lines through
 * package-private hooks that OperationLog calls.
 */
package org.zensavel.plinth.logging;

import org.slf4j.Logger;

public final class PlinthLogger {
    private final Logger delegate;
    private final String category;

    public PlinthLogger(Logger delegate, String category) {
        this.delegate = delegate;
        this.category = category;
    }

    public void debug(String message, Object... args) {
        delegate.debug(prefix(message), args);
    }

    public void info(String message, Object... args) {
        delegate.info(prefix(message), args);
    }

    public void warn(String message, Object... args) {
        delegate.warn(prefix(message), args);
    }

    public void error(String message, Object... args) {
        delegate.error(prefix(message), args);
    }

    /**
     * Java picks this overload over the varargs one when the only extra argument is a Throwable,
     * so SLF4J records it as the exception with its stack trace.
     */
    public void error(String message, Throwable throwable) {
        delegate.error(prefix(message), throwable);
    }

    public OperationLog operation(String operationName) {
        return new OperationLog(this, operationName);
    }

    void logOperationStart(String operationName) {
        info("{} started", operationName);
    }

    void logOperationSuccess(String operationName, long durationMs) {
        info("{} completed in {} ms", operationName, durationMs);
    }

    void logOperationFailure(String operationName, long durationMs, Throwable throwable) {
        // The name and duration are formatted here because the Throwable overload takes no
        // placeholder arguments.
        error(String.format("%s failed after %d ms", operationName, durationMs), throwable);
    }

    private String prefix(String message) {
        return "[Plinth/" + category + "] " + message;
    }
}
