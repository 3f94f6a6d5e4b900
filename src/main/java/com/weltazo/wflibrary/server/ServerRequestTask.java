package com.weltazo.wflibrary.server;

import com.weltazo.wflibrary.common.AsyncTaskWF;
import com.weltazo.wflibrary.common.Cancellable;

import java.util.concurrent.CountDownLatch;

/**
 * The purpose of this class is to wrap a ServerRequest with AsyncTaskWF methods.
 *
 * <p>Subclasses set the request to run with setRequest. Once the request is completed from
 * within the doInBackground method, its result is passed to the onPostExecute method.
 */
public abstract class ServerRequestTask<Progress, Result> implements Cancellable {
    private static final String LOG_TAG = ServerRequestTask.class.getSimpleName();

    /**
     * Values run from -15 to 15 in steps of 5. HIGHEST has the smallest number, and the value is
     * passed to the AsyncTaskWF thread pool.
     */
    public enum Priority {
        HIGHEST(-15), HIGH(-10),
        ABOVE_AVERAGE(-5), NORMAL(0),
        BELOW_AVERAGE(5),
        LOW(10),
        LOWEST(15);

        private int priority;

        Priority(int priority) {
            this.priority = priority;
        }

        private int getPriority() {
            return this.priority;
        }
    }

    private CountDownLatch latch; // counts until request is complete
    private AdaptedTask task; // for coordinating and running the request

    /** Sets the server request to be run by this task. */
    protected final void setRequest(ServerRequest<?, Result> request) {
        assert (request != null);
        this.task.setRequest(request);
    }

    /**
     * Override this method to perform a computation on the UI thread before
     * server request is made.
     * @see: android.os.AsyncTask.onPreExecute
     */
    protected void onPreExecute() {
    }

    /**
     * Override this method to perform a computation on a background thread.
     *
     * @return The result of the server request.  By default the request set with
     * setRequest is executed and its result returned.
     *
     * @throws Throwable  Any error that occurs during the request.  It is stored
     *         and can be retrieved with {@link #getError()}.
     *
     * @see: android.os.AsyncTask.doInBackground
     */
    protected Result doInBackground() throws Throwable {
        // setRequest must have been called before execute. Any exception thrown here is caught in
        // AdaptedTask and stored as the error.
        return this.task.doServerRequest();
    }

    /**
     * Override this method to perform a computation on the UI thread.
     *
     * @param values The values indicating progress.
     *
     * @see: android.os.AsyncTask.onProgressUpdate
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * The method can be invoked from {@link #doInBackground()} to
     * publish updates on the UI thread while the background computation is
     * still running.
     *
     * @param values The progress values to update the UI with.
     *
     * @see android.os.AsyncTask.publishProgress
     */
    protected final void publishProgress(Progress... values) {
        this.task.publishMyProgress(values);
    }

    /**
     * Override this method to perform a computation on the UI thread
     * with result from request.
     *
     * @param result  The result of the completed server request.
     *
     * @see: android.os.AsyncTask.onPostExecute
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Override this method to perform a computation on the UI thread when
     * a server request is cancelled.
     * @see: android.os.AsyncTask.onCancelled
     */
    protected void onCancelled() {
    }

    public ServerRequestTask(Priority priority) {
        // A count of one means a single countDown releases every waiter. The latch is never reset,
        // so later await() calls return at once.
        this.latch = new CountDownLatch(1);
        this.task = new AdaptedTask(priority.getPriority());
    }

    public ServerRequestTask() {
        // The default is BELOW_AVERAGE, which is a thread pool priority of 5.
        this(Priority.BELOW_AVERAGE);
    }

    /** @see: android.os.AsyncTask.getStatus */
    public AsyncTaskWF.Status getStatus() {
        return this.task.getStatus();
    }

    /** @see: android.os.AsyncTask.execute(Params ... params) */
    public void execute() {
        this.task.execute();
    }

    /** @see: android.os.AsyncTask.cancel(boolean mayInterruptIfRunning) */
    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return this.task.cancel(mayInterruptIfRunning);
    }

    /** @see: android.os.AsyncTask.isCancelled() */
    public boolean isCancelled() {
        return this.task.isCancelled();
    }

    /**
     * Determines if an error occurred while running the task.
     */
    public boolean errorOccurred() {
        // This check applies only when assertions are enabled.
        assert (this.task.request != null);
        return this.task.errorOccurred();
    }

    /** Gets the error that caused the request task to fail. */
    public final Throwable getError() {
        return this.task.getError();
    }

    /**
     * Waits if necessary for this task to complete. The latch is triggered by
     * the {@link #onPostExecute} or {@link #onCancelled} method.
     *
     * @throws InterruptedException
     * @see: java.util.concurrent.CountDownLatch.await()
     */
    public void await() throws InterruptedException {
        this.latch.await();
    }

    // inner class is used to adapt ServerRequestTask to AsyncTaskWF
    private class AdaptedTask extends AsyncTaskWF<Void, Progress, Result> {

        private ServerRequest<?, Result> request;
        private Object lock;
        /**
         * Volatile because it is written on the background thread and read from whichever thread
         * calls errorOccurred or getError.
         */
        private volatile Throwable  error;

        public AdaptedTask(int threadPoolPriority) {
            super(threadPoolPriority);
            this.lock = new Object();
            this.error = null;
        }

        public void setRequest(ServerRequest<?, Result> request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            ServerRequestTask.this.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // The request is cancelled and cleared under the lock, so repeated onCancelled calls
            // cancel it only once.
            synchronized (this.lock) {
                if (this.request != null) {
                    this.request.cancel();
                    this.request = null;
                }
            }
            ServerRequestTask.this.onCancelled();
            ServerRequestTask.this.latch.countDown();
        }

        @Override
        protected Result doInBackground(Void... params) {
            try {
                // This dispatches to the subclass override if there is one. Otherwise the default
                // runs the stored request.
                return ServerRequestTask.this.doInBackground();
            } catch (Throwable t) {
                // The error is kept rather than rethrown, and null is returned, so onPostExecute
                // receives null. Callers tell a failure from a null result with errorOccurred().
                this.error = t;
            }
            return null;
        }

        protected final void publishMyProgress(Progress... values) {
            super.publishProgress(values);
        }

        Result doServerRequest() throws ServerRequestException {
            return this.request.execute();
        }

        @Override
        protected void onPostExecute(Result result) {
            ServerRequestTask.this.onPostExecute(result);
            // The latch is counted down only after the subclass's onPostExecute returns, so
            // await() callers see its effects. onCancelled also counts it down.
            ServerRequestTask.this.latch.countDown();
        }

        public final boolean errorOccurred() {
            return (this.error != null);
        }

        public final Throwable getError() {
            return this.error;
        }
    }
}
