/*
 * Schedules runnables after a delay on one shared background thread, so the tasks run one at a
 * time, in order of their due time.
 */
package com.qq.tools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed work (the HTTP retries) on one background thread.
 */
public class Util_WorkExecutor {
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "QQSDK-work");
        // A daemon thread does not keep the process's JVM alive.
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable, long delay, TimeUnit unit) {
        executor.schedule(runnable, delay, unit);
    }
}
