package com.weltazo.wflibrary.map;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Process;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs in the order given by their compareTo. The queue head, the job comparing lowest, is
 * taken first.
 */
@SuppressWarnings("hiding")
public final class PriorityExecutor<T extends Comparable<T> & Runnable> {

    private static final String LOG_TAG = PriorityExecutor.class.getSimpleName();

    private static final int MIN_THREADS = 1;
    private static final int MAX_THREADS = 5;

    private static final long KEEP_ALIVE_TIME = 60;

    private static final TimeUnit SECONDS = TimeUnit.SECONDS;

    /**
     * This inner comparator will compare the jobs registered and order them
     * according to compare method implemented in their objects.
     */
    private class TComparator implements Comparator<T> {

        @Override
        public int compare(T first, T second) {
            return first.compareTo(second);
        }
    }

    private final PriorityBlockingQueue<T> queue;

    private final BackgroundThreadFactory factory;

    private final ThreadPoolExecutor executor;

    @SuppressLint("NewApi") // For allowCoreThreadTimeOut
    public PriorityExecutor() {
        // Create a priority queue object for adding jobs
        queue = new PriorityBlockingQueue<T>(10, new TComparator());

        //
        // Create and Initialize new ThreadPoolExecutor.
        // This executor runs the jobs in the order given by the priority queue.
        //
        factory = new BackgroundThreadFactory();

        // The raw cast is needed because the executor expects a BlockingQueue of Runnable. Because
        // this queue is unbounded, the pool never grows past MIN_THREADS, so jobs run one at a
        // time.
        executor = new ThreadPoolExecutor(MIN_THREADS, MAX_THREADS, KEEP_ALIVE_TIME, SECONDS, (BlockingQueue) queue, factory);

        // allowCoreThreadTimeOut requires API 9. With it, the single thread exits after 60 seconds
        // idle.
        if(Build.VERSION.SDK_INT >= 9) {
            // Let idle core threads time out as well
            executor.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Adds a new job to the queue.
     * This also helps in keeping the queue as order.
     * @param job
     */
    public void add(final T job) {
        // After cleanUp, new jobs are dropped without any error.
        synchronized(executor) {
            if(!executor.isTerminating() && ! executor.isTerminated()) {
                executor.execute(job);
            }
        }
    }

    /**
     * Removes a job from the queue;
     * Also cleanup the queue immediately by removing
     * @param job
     */
    public void remove(final T job) {
        synchronized(executor) {
            if(!executor.isTerminating() && !executor.isTerminated()) {
                // purge also drops cancelled Future entries from the queue.
                executor.remove(job);
                executor.purge();
            }
        }
    }

    /**
     * @return the PriorityBlockingQueue used by the executor.
     */
    public PriorityBlockingQueue<T> getQueue() {
        return (PriorityBlockingQueue<T>) (BlockingQueue) executor.getQueue();
    }

    /**
     * This helps in stopping the executor and cleaning up the
     * jobs in the queue.
     */
    public void cleanUp() {
        synchronized (executor) {
            // Queued jobs still run, but no new ones are accepted.
            executor.shutdown();
        }
    }

    /**
     * @hide
     */
    static class BackgroundThreadFactory implements ThreadFactory {
        private BackgroundThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {

            // We're creating a custom thread factory to sets the priority of a thread.
            Thread thread = new Thread(r, LOG_TAG) {
                @Override
                public void run() {
                    // Set inside run because setThreadPriority applies to the calling thread, and
                    // that must be the pool thread itself. Background priority lets the UI
                    // thread take precedence.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    super.run();
                }
            };

            return thread;
        }
    }
}
