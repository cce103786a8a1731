package com.elrotec.framework.utils;

import java.util.concurrent.CountDownLatch;

/**
 * One-shot meeting point for a fixed number of parties: each caller of waitOthers blocks until
 * every party has called it.
 */
public class Barrier {

    private final CountDownLatch latch;

    public Barrier(int parties) {
        latch = new CountDownLatch(parties);
    }

    /**
     * Counts this party before waiting, so the last caller releases everyone. An interrupted
     * caller returns early with its flag set again, and its count stays taken.
     */
    public void waitOthers() {
        latch.countDown();
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
