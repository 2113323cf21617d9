/*
 * Names threads TaskScheduler-1, TaskScheduler-2 and so on; the AtomicInteger gives each call a
 * distinct number even when several threads call it at once.
 */
package com.veltevio.sdkf.device;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the scheduler's named threads.
 */
final class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    TaskThreadFactory(TaskScheduler scheduler) {
    }

    @Override
    public Thread newThread(Runnable task) {
        return new Thread(task, "TaskScheduler-" + count.incrementAndGet());
    }
}
