/*
 * Gets locations from a server by running FetchServerLocatorLocationTask on a background
 * LocatorThread and publishes the results to LocationProvider consumers. Construction runs a
 * single fetch. The first consumer switches to repeating fetches spaced locator.refresh ms apart,
 * and the last consumer leaving, or unregisterAll, cancels the thread. start, stop and
 * onThreadFinished are synchronized on the provider and keep at most one current locatorThread; a
 * finishing thread clears that reference only if it is still current.
 */
package com.weltazo.android.locate;

import android.os.Process;
import android.os.SystemClock;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.server.FetchServerLocatorLocationTask;
import com.weltazo.wflibrary.server.messages.InitializationState;

/**
 * Executes localization on server
 */

public class ServerLocatorProvider extends LocationProvider {

    /**
     * Also supplies refresh, the period in milliseconds between fetch starts.
     */
    private final InitializationState.Locator locator;

    private LocatorThread locatorThread;

    /**
     * Replaced only by non-null results in publishToAll.
     */
    private LocationEntity latestLocation = LocationEntity.NULL;

    public ServerLocatorProvider(InitializationState.Locator locator) {
        this.locator = locator;
        start(1);
    }


    @Override
    public void register(LocationConsumer consumer) {
        super.register(consumer);

        // The first consumer starts repeating fetches. start does nothing while the constructor's
        // one-shot thread is still alive; that thread starts them when it ends.
        if (size() == 1) {
            start(LocatorThread.REPEAT_FOREVER);
        }

        // publishToAll never stores null, so after any result the new consumer immediately gets
        // the most recent one.
        if (latestLocation != null) {
            publishTo(consumer, latestLocation);
        }
    }


    @Override
    public void unregister(LocationConsumer consumer) {
        super.unregister(consumer);

        // Cancels the thread whether it is the one-shot thread or the repeating one.
        if (noConsumers()) {
            stop();
        }
    }


    @Override
    public void unregisterAll() {
        super.unregisterAll();

        stop();
    }


    @Override
    public void publishToAll(LocationEntity element) {
        // A null fetch result clears the location provider held by ServiceProvider; consumers are
        // not told, and latestLocation keeps its old value.
        if (element == null) {
            ServiceProvider.setLocationProvider(null);
        } else {
            latestLocation = element;
            super.publishToAll(element);
        }
    }


    /**
     * Creates a thread only when none is current, so calls while one runs are ignored; times is a
     * fetch count or REPEAT_FOREVER.
     */
    private synchronized void start(int times) {
        if (locatorThread == null) {
            locatorThread = new LocatorThread(locator, times);
            locatorThread.start();
        }
    }


    /**
     * Interrupts the thread and drops the reference; when that thread reports back to
     * onThreadFinished it no longer matches, so nothing restarts.
     */
    private synchronized void stop() {
        if (locatorThread != null) {
            locatorThread.cancel();
            locatorThread = null;
        }
    }


    /**
     * When the one-shot constructor thread ends and consumers registered while it ran, this starts
     * the repeating thread that register could not start.
     */
    private synchronized void onThreadFinished(LocatorThread thread) {
        if (locatorThread == thread) {
            locatorThread = null;
            // A repeating thread ends only through interruption, so it is never restarted here.
            if (thread.repeatTimes != LocatorThread.REPEAT_FOREVER && !noConsumers()) {
                start(LocatorThread.REPEAT_FOREVER);
            }
        }
    }


    @Override
    @Api
    public LocationEntity getLastResult() {
        return latestLocation;
    }


    private class LocatorThread extends Thread {

        /**
         * Sentinel for an unlimited count; it fails the repeatTimes > REPEAT_FOREVER test, so the
         * loop never breaks on a count.
         */
        private static final int REPEAT_FOREVER = -1;

        private final int repeatTimes;
        private final InitializationState.Locator locator;

        public LocatorThread(InitializationState.Locator locator, int times) {
            super(LocatorThread.class.getSimpleName());
            this.repeatTimes = times;
            this.locator = locator;
        }


        /**
         * Interrupting ends a sleep with InterruptedException or ends the loop at its next check.
         */
        private synchronized void cancel() {
            interrupt();
        }


        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            int timesDone = 0;
            try {
                while (!this.isInterrupted()) {
                    long startTime = SystemClock.elapsedRealtime();
                    FetchServerLocatorLocationTask fetchNetworkWifiDataTask
                            = new FetchServerLocatorLocationTask(locator) {
                        @Override
                        protected void onPostExecute(LocationEntity result) {
                            ServerLocatorProvider.this.publishToAll(result);
                        }
                    };

                    fetchNetworkWifiDataTask.execute();
                    // Blocks until the task has finished, so fetches never overlap.
                    fetchNetworkWifiDataTask.await();

                    timesDone++;
                    // With repeatTimes 1 the loop breaks right after the first fetch, without
                    // sleeping.
                    if (this.repeatTimes > REPEAT_FOREVER && this.repeatTimes == timesDone) {
                        break;
                    }

                    // Sleeps only for the rest of the period; for example, refresh 10000 and a
                    // 3000 ms fetch gives a 7000 ms sleep. A fetch longer than refresh is followed
                    // by the next fetch at once.
                    long timeBeforeSleep = SystemClock.elapsedRealtime() - startTime;
                    if (locator.refresh > timeBeforeSleep) {
                        Thread.sleep(locator.refresh - timeBeforeSleep);
                    }
                }
            } catch (InterruptedException e) {
            }

            // Clears locatorThread if it is still this thread so a later start can create a new
            // thread, and starts repeating fetches if consumers registered meanwhile.
            ServerLocatorProvider.this.onThreadFinished(this);
        }
    }
}
