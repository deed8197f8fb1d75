/*
 * A fixed-size thread pool built through Builder. submit wraps each Callable so its outcome
 * reaches both the TaskCallback and the LogSink. setSink has to be called before build, because
 * every task logs through sink. Threads are daemons named after the pool with a running number.
 */
package com.sdk.core.network.log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import sdk.client.core.network.task.TaskCallback;

/**
 * A small named pool of threads that runs tasks and reports each result to its callback.
 */
public class TaskPool {

    private final ExecutorService executor;
    private final String name;
    private final LogSink sink;

    private TaskPool(Builder builder) {
        this.name = builder.name;
        this.sink = builder.sink;
        final int priority = builder.priority;
        // The counter belongs to this pool, so a pool named net numbers its threads net-1, net-2
        // and upward as threads are created.
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(builder.poolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setPriority(priority);
                // Daemon threads do not hold the process open, so tasks still running or queued at
                // exit can be lost.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Runs the task on a pool thread; the callback then hears onSuccess with its value or
     * onFailed with what it threw, on that same thread.
     */
    public <T> void submit(final Callable<T> task, final TaskCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                // Catches Throwable, Errors included, so a failing task ends in onFailed and the
                // pool thread moves on to the next task.
                try {
                    sink.debug(name + " task start");
                    result = task.call();
                } catch (Throwable throwable) {
                    sink.error(name + " task failed", throwable);
                    callback.onFailed(throwable);
                    return;
                }
                sink.info(name + " task done");
                // onSuccess runs outside the try, so an exception thrown by the callback itself
                // never becomes onFailed; it escapes to the pool thread instead.
                callback.onSuccess(result);
            }
        });
    }

    public static class Builder {
        /**
         * Passed straight to newFixedThreadPool, which throws IllegalArgumentException at build
         * time for a value below 1.
         */
        private final int poolSize;
        private String name = "task";
        /**
         * Applied through Thread.setPriority, which throws when a thread is created if the value
         * is outside 1 to 10.
         */
        private int priority = Thread.NORM_PRIORITY;
        private LogSink sink;

        private Builder(int poolSize) {
            this.poolSize = poolSize;
        }

        public static Builder create(int poolSize) {
            return new Builder(poolSize);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSink(LogSink sink) {
            this.sink = sink;
            return this;
        }

        public TaskPool build() {
            // Each build makes a new executor and reads the builder's settings at that moment.
            return new TaskPool(this);
        }
    }
}
