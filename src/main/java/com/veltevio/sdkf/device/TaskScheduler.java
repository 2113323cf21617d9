/*
 * Runs tasks on one lazily created, process-wide scheduled pool of two threads, either at once,
 * once after a delay, or repeatedly at a fixed rate. getInstance uses double-checked locking on a
 * volatile field, so concurrent first calls share a single instance.
 */
package com.veltevio.sdkf.device;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.veltevio.sdkf.log.Logger2;

public final class TaskScheduler {

	private static volatile TaskScheduler instance;

	public static TaskScheduler getInstance() {
		if (instance == null) {
			synchronized (TaskScheduler.class) {
				if (instance == null) {
					instance = new TaskScheduler();
				}
			}
		}
		return instance;
	}

	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new TaskThreadFactory(this));

	public void scheduleRepeating(Runnable pTask, long intervalMs) {
		Logger2.debug("[Task] Post Task, Interval=" + intervalMs);
		// The first run starts immediately, later runs start every intervalMs counted from the
		// first, and an exception thrown by the task stops all further repeats.
		executor.scheduleAtFixedRate(pTask, 0, intervalMs, TimeUnit.MILLISECONDS);
	}

	public void scheduleDelayed(Runnable pTask, long delayMs) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MILLISECOND, (int) delayMs);
		Logger2.debug("[Task] Post Task, Delay=" + delayMs + " ms, At=" + c.getTime().toString());
		executor.schedule(pTask, delayMs, TimeUnit.MILLISECONDS);
	}

	public void submitNow(Runnable pTask) {
		Logger2.debug("[Task] Post Task, ImmediatelyDelay");
		executor.submit(pTask);
	}
}
