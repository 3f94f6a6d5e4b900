package com.weltazo.wflibrary.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The initialization's pattern: a task started from a worker thread waits for the tasks it
 * started, whose onPostExecute runs on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskWFTest {

    @Test
    public void aTaskWaitsForTheTasksItStarts() throws Exception {
        final List<String> done = Collections.synchronizedList(new ArrayList<String>());
        final CountUpDownLatch latch = new CountUpDownLatch();
        AsyncTaskWF<Void, Void, Void> outer = new AsyncTaskWF<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < 3; i++) {
                    final String name = "inner" + i;
                    latch.countUp();
                    new AsyncTaskWF<Void, Void, String>(-5) {
                        @Override
                        protected String doInBackground(Void... p) {
                            return name;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            assertEquals(Looper.getMainLooper(), Looper.myLooper());
                            done.add(result);
                            latch.countDown();
                        }
                    }.execute();
                }
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    return null;
                }
                done.add("outer");
                return null;
            }
        };
        outer.execute();
        long deadline = System.currentTimeMillis() + 10000;
        while (outer.getStatus() != AsyncTaskWF.Status.FINISHED && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(AsyncTaskWF.Status.FINISHED, outer.getStatus());
        assertEquals(4, done.size());
        assertEquals("outer", done.get(3));
        assertTrue(done.containsAll(java.util.Arrays.asList("inner0", "inner1", "inner2")));
    }
}
