package com.ixrorio.hsp.util;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A lock that starts held: lock() waits until another thread calls unlock(). An unlock that comes
 * first is kept for the next lock(); extra unlocks do not add up.
 */
public final class MutexLock {
    private final Semaphore permit = new Semaphore(0);

    private MutexLock() {
    }

    public static MutexLock createLock() {
        return new MutexLock();
    }

    public void lock() {
        // The wait goes on through interrupts.
        permit.acquireUninterruptibly();
    }

    /** Waits at most timeoutMs. */
    public void lock(long timeoutMs) {
        try {
            // This returns the same way after an unlock or after the timeout.
            permit.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * It is synchronized so two unlocks cannot both see 0 and leave two permits.
     */
    public synchronized void unlock() {
        if (permit.availablePermits() == 0) {
            permit.release();
        }
    }
}
