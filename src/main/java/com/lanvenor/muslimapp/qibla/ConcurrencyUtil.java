/*
 * Both members are static, so one counter and one lock serve the whole process. The counter is
 * atomic, so increments and decrements from different threads are never lost. setToZero drops
 * whatever balance is left, e.g. 3 pending becomes 0 at once.
 */
package com.lanvenor.muslimapp.qibla;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * State shared by QiblaActivity's timer thread and the UI thread: the count of running
 * rotations, and the lock that guards QiblaCompassManager's angles.
 */
public class ConcurrencyUtil {
	public static final ReentrantReadWriteLock directionChangedLock = new ReentrantReadWriteLock();
	private static final AtomicInteger numAnimationsOnRun = new AtomicInteger();

	public static void incrementAnimation() {
		numAnimationsOnRun.incrementAndGet();
	}

	public static void decrementAnimation() {
		numAnimationsOnRun.decrementAndGet();
	}

	public static int getNumAimationsOnRun() {
		return numAnimationsOnRun.get();
	}

	public static boolean isAnyAnimationOnRun() {
		return numAnimationsOnRun.get() > 0;
	}

	public static void setToZero() {
		numAnimationsOnRun.set(0);
	}
}
