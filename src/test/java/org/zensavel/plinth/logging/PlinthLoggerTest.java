/*
 * Checks that an operation log writes its start and completion lines with the category prefix and
 * a duration, and that a fail() called after success() writes nothing.
 */
package org.zensavel.plinth.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PlinthLoggerTest {
    @Test
    void operationsAreLoggedOnceWithTheCategoryPrefixAndTheirDuration() {
        // The real stream is restored in finally, so a failed assertion cannot leave other tests
        // writing into the buffer.
        PrintStream stderr = System.err;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // slf4j-simple writes to whatever System.err is at the time of the call.
            System.setErr(new PrintStream(output, true, StandardCharsets.UTF_8));
            // The logger name becomes org.zensavel.plinth.examplemod, and each line is prefixed
            // [Plinth/Sync].
            OperationLog operation = PlinthLoggers.mod("examplemod", "Sync").operation("Syncing");
            operation.success();
            // A late fail() after success() must add no line, which the "failed" check below
            // confirms.
            operation.fail(new IllegalStateException("late"));
        } finally {
            System.setErr(stderr);
        }
        String logged = output.toString(StandardCharsets.UTF_8);
        assertTrue(logged.contains("org.zensavel.plinth.examplemod - [Plinth/Sync] Syncing started"), logged);
        // (?s) lets .* span the newlines between log lines; the duration is a whole number of
        // milliseconds.
        assertTrue(logged.matches("(?s).*\\[Plinth/Sync] Syncing completed in \\d+ ms.*"), logged);
        assertFalse(logged.contains("failed"), logged);
    }
}
