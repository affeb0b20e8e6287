/*
 * Builds the SDK's executors on ThreadPoolExecutor, each with a thread factory that names threads
 * after the pool with a running number and marks them daemon. One shared io pool grows on demand
 * for network and disk work, while newSingleThreadExecutor gives each caller its own queued
 * single-thread pool.
 */
package com.ixriza.sdk.core.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's background threads, named after their use.
 */
public class ThreadPool {

    /**
     * Core size 0, no practical upper bound and a SynchronousQueue: each task is handed straight
     * to an idle thread, or a new thread is made, so tasks never wait in a queue; threads idle for
     * 60 seconds end.
     */
    private static final ExecutorService io = newCustomExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<>(), "IxriZaIO", null);

    /** The threads network and disk work runs on. */
    public static ExecutorService ioScheduler() {
        return io;
    }

    public static ExecutorService newSingleThreadExecutor(String name) {
        // One thread with an unbounded queue: tasks run one at a time, in the order they were
        // submitted.
        return newCustomExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), name, null);
    }

    /**
     * A ThreadPoolExecutor with named threads; a null handler keeps the default (abort).
     */
    public static ExecutorService newCustomExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                                    BlockingQueue<Runnable> workQueue, String name, RejectedExecutionHandler handler) {
        // One counter per executor, so numbering starts at 1 in every pool; e.g. the io pool's
        // first thread is "IxriZaIO-1", its second "IxriZaIO-2".
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM running once only they are left.
            thread.setDaemon(true);
            return thread;
        };
        return handler == null
                ? new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, factory)
                : new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, factory, handler);
    }
}
