/*
 * Keeps one process-wide network setup. initInstance builds a started request queue over a disk
 * cache in the app's cache directory and an HTTP stack. It also builds an image loader that reads
 * and writes an in-memory bitmap cache through that same queue. The session id is a plain stored
 * string, and clear runs the inherited clearing and then empties the bitmap cache.
 */
package com.cynetor.vncoredata.data.http;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.cynetor.vncoredata.data.DataActivity;

import java.io.File;

/**
 * The SDK's one Volley queue, with the image loader over an in-memory bitmap cache and the session
 * id that web views send along.
 */
public class Requests extends DataActivity {

    public static class Queue extends RequestQueue {

        public Queue(Cache cache, Network network) {
            super(cache, network);
        }

        /**
         * Sets the retry policy before queuing. With the default backoff multiplier of 1, add(r,
         * 10000, 2) allows 10 s, then 20 s, then 40 s.
         */
        public <T> Request<T> add(Request<T> request, int timeoutMs, int retries) {
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            return add(request);
        }
    }

    public static class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        public ImageCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes entries in bytes, so maxBytes caps memory rather than entry count.
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    protected static Requests g_Instance = null;

    private final Queue m_Queue;
    private final ImageCache m_ImageCache;
    private final ImageLoader m_ImageLoader;
    private String m_SessionId = null;

    protected Requests(Application context) {
        super(context);
        m_Queue = new Queue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        m_Queue.start();
        // One eighth of the heap limit; a 256 MB maximum gives a 32 MB bitmap cache. The min
        // guards the long-to-int cast.
        m_ImageCache = new ImageCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
        m_ImageLoader = new ImageLoader(m_Queue, m_ImageCache);
    }

    public static Requests initInstance(Application context) {
        // The previous queue is stopped so its dispatcher threads do not keep running beside the
        // new one.
        if (g_Instance != null) {
            g_Instance.m_Queue.stop();
        }
        g_Instance = new Requests(context);
        return g_Instance;
    }

    public static Requests getInstance() {
        return g_Instance;
    }

    public Queue getQueue() {
        return m_Queue;
    }

    public ImageLoader getImageLoader() {
        return m_ImageLoader;
    }

    public ImageCache getImageCache() {
        return m_ImageCache;
    }

    public String getSessionId() {
        return m_SessionId;
    }

    public void setSessionId(String sessionId) {
        m_SessionId = sessionId;
    }

    @Override
    public void clear() {
        super.clear();
        m_ImageCache.evictAll();
    }
}
