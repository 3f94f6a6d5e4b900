/*
 * Runs doInBackground on a shared static pool and delivers progress, the result or the
 * cancellation to the main looper through a Handler held by each task. execute moves a task from
 * PENDING to RUNNING only once. It wraps the work in a Job whose place in the pool queue comes
 * from its priority and then its sequence. The invoked flag lets only one of Job.call and Job.done
 * report completion through finish. cancel sets the cancelled flag that call, publishProgress and
 * finish read, so a cancelled task ends in onCancelled instead of onPostExecute.
 */
package com.weltazo.wflibrary.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Works like android.os.AsyncTask, but may be executed from any thread. The callbacks run on the
 * main looper. Tasks share a pool of several threads, so a task may wait for tasks it started;
 * waiting tasks are taken by priority (-15 to 15, lower first), then in order of execution.
 */
public abstract class AsyncTaskWF<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final int THREADS = 8;

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private static final ThreadPoolExecutor EXECUTOR;

    static {
        // Core size and maximum size are both THREADS, so at most eight tasks run at once and the
        // unbounded PriorityBlockingQueue holds the rest. The queue orders its entries through
        // Job.compareTo, so anything passed to this executor must be a Job.
        EXECUTOR = new ThreadPoolExecutor(THREADS, THREADS, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicLong count = new AtomicLong();

                    @Override
                    public Thread newThread(Runnable r) {
                        // Threads are daemons, so they do not keep the process alive. Their names
                        // carry a running count, such as AsyncTaskWF #3.
                        Thread thread = new Thread(r, "AsyncTaskWF #" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Together with the 60-second keep-alive, this lets even core threads end after a minute
        // without work, so an idle pool shrinks to no threads.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private final int priority;
    /**
     * The Handler is bound to the main looper when the task is built, so a task can be created on
     * any thread and its callbacks still run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set by whichever of Job.call and Job.done reaches it first. Only that one calls finish, so
     * each executed task posts a single completion callback.
     */
    private final AtomicBoolean invoked = new AtomicBoolean();
    private volatile Status status = Status.PENDING;
    /**
     * Stays null until execute, which is why cancel treats a missing job as nothing left to stop.
     */
    private Job job;

    public AsyncTaskWF() {
        this(0);
    }

    public AsyncTaskWF(int threadPoolPriority) {
        this.priority = threadPoolPriority;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Runs onPreExecute on the calling thread, then doInBackground on the pool.
     */
    public final AsyncTaskWF<Params, Progress, Result> execute(final Params... params) {
        // The check and the set happen under the task's own lock, so two threads calling execute
        // cannot both start it. The second caller gets IllegalStateException.
        synchronized (this) {
            if (status != Status.PENDING) {
                throw new IllegalStateException("Cannot execute task: the task is already " + status);
            }
            status = Status.RUNNING;
        }
        // onPreExecute runs on the calling thread before the job is queued, so it finishes before
        // doInBackground can start.
        onPreExecute();
        job = new Job(new Callable<Result>() {
            @Override
            public Result call() {
                // If done has already claimed the task after a cancel, the work is skipped and
                // done's own finish reports it.
                if (!invoked.compareAndSet(false, true)) {
                    return null;
                }
                Result result = null;
                try {
                    // If a cancel lands between queuing and running, result stays null, and finish
                    // in the finally block then posts onCancelled. If doInBackground throws,
                    // finish still posts, and the task gets onPostExecute(null).
                    if (!isCancelled()) {
                        result = doInBackground(params);
                    }
                } finally {
                    finish(result);
                }
                return result;
            }
        });
        EXECUTOR.execute(job);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the Job is cancelled so that call, publishProgress and finish see
        // it. With no job yet, true comes back. A later execute still runs onPreExecute, then
        // skips doInBackground and ends in onCancelled.
        cancelled.set(true);
        Job running = job;
        return running == null || running.cancel(mayInterruptIfRunning);
    }

    protected final void publishProgress(final Progress... values) {
        // The flag is checked once, when posting. Progress posted before a cancel still reaches
        // onProgressUpdate.
        if (!isCancelled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void finish(final Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The choice is made on the main thread when the post runs. A cancel that comes
                // after doInBackground returned but before this runs still gives onCancelled, and
                // the result is dropped.
                if (isCancelled()) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
                // Set only after the callback returns, so getStatus still reports RUNNING inside
                // onPostExecute and onCancelled.
                status = Status.FINISHED;
            }
        });
    }

    private final class Job extends FutureTask<Result> implements Comparable<Job> {

        /**
         * Taken from a counter shared by all tasks when execute creates the Job, so jobs of equal
         * priority run in the order they were executed.
         */
        private final long sequence = SEQUENCE.incrementAndGet();

        Job(Callable<Result> callable) {
            super(callable);
        }

        @Override
        protected void done() {
            // A task cancelled before it ran still gets its onCancelled.
            if (invoked.compareAndSet(false, true)) {
                // done fires on every completion of the FutureTask. After a normal run, invoked is
                // already true and nothing more is posted.
                finish(null);
            }
        }

        @Override
        public int compareTo(Job other) {
            // Lower priority comes first. For example, a task with priority -3 queued after one
            // with priority 2 still runs before it. Equal priorities fall back to the sequence.
            if (priority != other.owner().priority) {
                return priority < other.owner().priority ? -1 : 1;
            }
            return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }

        /**
         * Gives compareTo the outer task of another Job, so it can read that task's priority.
         */
        private AsyncTaskWF<?, ?, ?> owner() {
            return AsyncTaskWF.this;
        }
    }
}
