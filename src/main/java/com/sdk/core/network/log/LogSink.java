/*
 * Lets TaskPool report each task's start, its completion, and its failure together with the
 * throwable.
 */
package com.sdk.core.network.log;

/**
 * Receives what a task pool reports about its tasks.
 */
public interface LogSink {

    void debug(String message);

    void info(String message);

    void error(String message, Throwable throwable);
}
