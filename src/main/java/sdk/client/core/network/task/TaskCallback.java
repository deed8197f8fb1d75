/*
 * Generic callback that takes a task's typed result on success, or the Throwable that ended it.
 */
package sdk.client.core.network.task;

/**
 * Result of a task run on a pool: its value, or what it threw.
 */
public interface TaskCallback<T> {

    void onSuccess(T result);

    void onFailed(Throwable throwable);
}
