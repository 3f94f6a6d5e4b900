package com.weltazo.wflibrary.common;

/**
 * A latch whose count can go up as well as down. await returns once the count is back at zero,
 * at once if it never went up.
 */
public class CountUpDownLatch {

    private int count;

    public synchronized void countUp() {
        count++;
    }

    public synchronized void countDown() {
        if (count > 0 && --count == 0) {
            notifyAll();
        }
    }

    public synchronized void await() throws InterruptedException {
        while (count > 0) {
            wait();
        }
    }
}
