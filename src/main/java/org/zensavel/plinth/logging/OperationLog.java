/*
 * Logs the start of a named operation when created, then at most one outcome, success or failure,
 * with the elapsed milliseconds; the completed flag turns later calls into no-ops.
 */
package org.zensavel.plinth.logging;

public final class OperationLog implements AutoCloseable {
    private final PlinthLogger logger;
    private final String operationName;
    private final long startedAt;
    private boolean completed;

    OperationLog(PlinthLogger logger, String operationName) {
        this.logger = logger;
        this.operationName = operationName;
        this.startedAt = System.nanoTime();
        logger.logOperationStart(operationName);
    }

    public void success() {
        if (!completed) {
            completed = true;
            logger.logOperationSuccess(operationName, elapsedMs());
        }
    }

    public void fail(Throwable throwable) {
        if (!completed) {
            completed = true;
            logger.logOperationFailure(operationName, elapsedMs(), throwable);
        }
    }

    @Override
    public void close() {
    }

    private long elapsedMs() {
        // Integer division truncates, so 2,999,999 ns elapsed is reported as 2 ms.
        return (System.nanoTime() - startedAt) / 1_000_000L;
    }
}
