/*
 * A static initializer builds a task pool at maximum thread priority whose log sink discards
 * everything, and getDefault hands out that shared pool.
 */
package hdod.vry.reeaheavr.network;

import com.sdk.core.network.log.TaskPool;
import com.sdk.core.network.log.LogSink;

/**
 * 提供不同线程优先级的构造
 */
public final class ThreadPriorities {

    /**
     * Assigned once when the class initializes, so every getDefault call returns this same pool.
     */
    private static TaskPool taskPool;

    static {
        TaskPool.Builder builderMax =
                TaskPool.Builder.create(4);
        // 设置任务列队名称
        builderMax.setName("maxPriority");
        // 设置线程优先级
        builderMax.setPriority(Thread.MAX_PRIORITY);
        builderMax.setSink(new NoOpLogSink());
        taskPool = builderMax.build();


        TaskPool.Builder builderMin =
                TaskPool.Builder.create(4);
        builderMin.setName("minPriority");
        builderMin.setPriority(3);
        builderMin.setSink(new NoOpLogSink());
        builderMin.build();
    }

    /**
     * @return TaskPool
     */
    public static TaskPool getDefault() {
        return taskPool;
    }


    /**
     * Every method has an empty body, so the pool's debug, info and error output, thrown
     * exceptions included, is dropped.
     */
    private static class NoOpLogSink implements LogSink {
        @Override
        public void debug(String string) {
        }

        @Override
        public void info(String string) {
        }

        @Override
        public void error(String string, Throwable throwable) {
        }
    }
}
