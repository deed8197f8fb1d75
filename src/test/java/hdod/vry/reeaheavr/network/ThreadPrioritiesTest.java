/*
 * Checks that ThreadPriorities.getDefault().submit runs a task off the test thread and passes its
 * value to onSuccess or its exception to onFailed. The callback pushes into a blocking queue, and
 * the test polls that queue with a five-second limit. A callback that never comes therefore fails
 * on the null poll result instead of hanging the test.
 */
package hdod.vry.reeaheavr.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import sdk.client.core.network.task.TaskCallback;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPrioritiesTest {

    @Test
    public void taskResultOrFailureReachesTheCallbackFromAPoolThread() throws Exception {
        final BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);
        TaskCallback<String> callback = new TaskCallback<String>() {
            @Override
            public void onSuccess(String result) {
                results.add(result + "@" + Thread.currentThread().getName());
            }

            @Override
            public void onFailed(Throwable throwable) {
                results.add(throwable);
            }
        };
        ThreadPriorities.getDefault().submit(() -> "body", callback);
        // The receiving thread's name starts with maxPriority, which shows the body ran on the
        // pool's thread and not inline.
        assertTrue(((String) results.poll(5, TimeUnit.SECONDS)).startsWith("body@maxPriority"));

        ThreadPriorities.getDefault().submit(() -> {
            throw new IllegalStateException("down");
        }, callback);
        assertEquals("down", ((Throwable) results.poll(5, TimeUnit.SECONDS)).getMessage());
    }
}
