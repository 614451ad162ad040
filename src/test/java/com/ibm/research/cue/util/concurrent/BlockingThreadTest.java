/*
 * Checks BlockingThread, which runs submitted calls on one shared thread and makes each caller
 * wait for the result, and LoggingExecutor, which hands tasks to another executor and logs a
 * failed hand-over. Four concurrent callers show that calls never overlap and that all run on the
 * same thread; an exception thrown by a call comes back as the cause of an
 * InvocationTargetException.
 */
package com.ibm.research.cue.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class BlockingThreadTest {

    @Test
    public void invokeRunsEachCallOnOneThreadAndWaitsForItsResult() throws Exception {
        final BlockingThread blocking = new BlockingThread();
        // Counts calls running at once; the check inside the call sees 1 only if no two calls
        // overlap, and a failing check lands in seen as an exception text, which breaks the name
        // comparison below.
        final AtomicInteger running = new AtomicInteger();
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        List<Thread> callers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            final int n = i;
            Thread caller = new Thread(() -> {
                try {
                    seen.add(n + "=" + blocking.invoke(() -> {
                        assertEquals(1, running.incrementAndGet());
                        Thread.sleep(20);
                        running.decrementAndGet();
                        // The result is the name of the thread that ran the call, so equal names
                        // prove that one thread ran every call.
                        return Thread.currentThread().getName();
                    }));
                } catch (Exception e) {
                    seen.add(e.toString());
                }
            });
            caller.start();
            callers.add(caller);
        }
        for (Thread caller : callers)
            caller.join();

        assertEquals(4, seen.size());
        // Each entry is "n=name" with a one-digit n, so substring(2) leaves the thread name.
        String thread = seen.get(0).substring(2);
        for (String s : seen)
            assertEquals(s, thread, s.substring(2));
        // The thread still serves calls after all callers are done.
        assertEquals("x", blocking.invoke(() -> "x"));
    }

    @Test
    public void anExceptionFromTheCallComesBackAsInvocationTargetException() throws Exception {
        final IllegalStateException failure = new IllegalStateException("no");
        try {
            new BlockingThread().invoke(() -> {
                throw failure;
            });
            throw new AssertionError("no exception");
        } catch (InvocationTargetException e) {
            // The cause is the very exception the call threw.
            assertSame(failure, e.getCause());
        }
    }

    @Test
    public void loggingExecutorHandsOnAndLogsAnInterruptedHandOver() {
        final List<String> log = new ArrayList<>();
        Logger logger = Logger.getAnonymousLogger();
        // Only the handler below receives the records, so log holds just this test's messages.
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) { log.add(record.getLevel() + " " + record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        final List<String> ran = new ArrayList<>();

        // Runnable::run runs the task at once on this thread, so ran is filled before the checks.
        new LoggingExecutor(Runnable::run, logger).execute(() -> ran.add("ran"));
        // This hand-over fails with InterruptedException, so the task never runs and exactly one
        // SEVERE record is logged.
        new LoggingExecutor(command -> { throw new InterruptedException(); }, logger).execute(() -> ran.add("never"));

        assertEquals(Collections.singletonList("ran"), ran);
        assertEquals(1, log.size());
        assertTrue(log.get(0), log.get(0).startsWith("SEVERE Unexpected interruption while enqueuing task"));
    }
}
