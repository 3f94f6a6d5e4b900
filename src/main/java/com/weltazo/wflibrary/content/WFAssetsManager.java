package com.weltazo.wflibrary.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.common.HashHelper;
import com.weltazo.wflibrary.common.StreamHelper;
import com.weltazo.wflibrary.map.PriorityExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@Api
public class WFAssetsManager
{
    /**
     * A prefix used in the url which indicates that a resource from R was used instead
     * of a typical url with a protocol such as 'http://' 
     */
    @Api
    public static final String RES_PROTOCOL = "res://";

    private static final String LOG_TAG = WFAssetsManager.class.getSimpleName();
    private static final String ASSETS_FOLDER = "assets";

    /**
     * Null until initialize runs; every cache check treats null as no cache at all.
     */
    private static File CACHE_DIR = null;
    private static final PriorityExecutor<Asset> executor = new PriorityExecutor<Asset>();
    /*
     * This is used only for posting intermediate tasks.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void initialize(Context context)
    {
        File cache = context.getExternalCacheDir();
        // Cached files live in an assets subfolder of the external cache directory, created if
        // absent.
        CACHE_DIR = new File(cache, ASSETS_FOLDER);
        if (!CACHE_DIR.exists())
            CACHE_DIR.mkdirs();
    }

    public static boolean hasAssetCache(String url)
    {
        if (CACHE_DIR == null)
            return false;

        String cacheFilename = getCacheFilename(url);
        File file = new File(CACHE_DIR, cacheFilename);
        return file.exists();
    }

    public static void getAsset(Context context, String url, AssetLoadingListener listener)
    {
        if (url.startsWith(RES_PROTOCOL)) {
            int resourceId = Integer.parseInt(url.replace(RES_PROTOCOL, ""));
            // The resource must be a BitmapDrawable, otherwise the cast throws ClassCastException.
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resourceId);
            // Resource urls call back synchronously and skip processBitmap and the failure
            // callback.
            listener.onAssetLoaded(url, drawable.getBitmap());
        } else {
            File cacheFile = null;

            if (CACHE_DIR != null) {
                String cacheFilename = getCacheFilename(url);
                cacheFile = new File(CACHE_DIR, cacheFilename);
            }

            final File file = cacheFile;
            // Posting to the main looper means the Asset, and so its callThreadHandler, are
            // created on the main thread, so results arrive there whatever thread called getAsset.
            uiHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    Asset asset = new Asset(url, file);
                    asset.setAssetLoadingListener(listener);
                    executor.add(asset);
                }
            });
        }
    }

    private static String getCacheFilename(String url)
    {
        // Identical urls hash to the same file name, so one cache file serves every request for a
        // url.
        return HashHelper.getHash(url);
    }

    public interface AssetLoadingListener
    {
        /**
         * Runs inside load on the executor's thread before delivery; returning null keeps the
         * original bitmap.
         */
        public Bitmap processBitmap(Bitmap bitmap);

        public void onAssetLoaded(final String url, final Bitmap bitmap);

        public void onAsserLoadingFailed(final String url);
    }

    static class Asset implements Comparable<Asset>, Runnable
    {
        final String url;
        private final File cacheFile;
        private final long initTime = System.currentTimeMillis();
        /**
         * new Handler() binds to the creating thread's Looper and throws if that thread has none;
         * getAsset only creates Assets on the main thread.
         */
        private final Handler callThreadHandler = new Handler();
        private AssetLoadingListener listener;

        public Asset(String url, File cacheFile)
        {
            this.url = url;
            this.cacheFile = cacheFile;
        }

        public void setAssetLoadingListener(AssetLoadingListener listener)
        {
            this.listener = listener;
        }

        public AssetLoadingListener getAssetLoadingListener()
        {
            return this.listener;
        }

        @Override
        public void run()
        {
            // Loading and delivery are separate steps: load runs here, and notify hands the result
            // to the creating thread.
            notify(load());
        }

        @Override
        public int compareTo(Asset another)
        {
            // Assets with an existing cache file rank lowest. Otherwise the result is
            // negative when this asset is newer: this at 1500 ms against another at 1000 ms gives
            // a negative result.
            boolean cached = cacheFile != null && cacheFile.exists();
            // File existence is checked at every comparison, so an asset's rank changes once its
            // cache file is written.
            boolean anotherCached = another.cacheFile != null && another.cacheFile.exists();
            if (cached != anotherCached)
                return cached ? -1 : 1;
            return another.initTime < initTime ? -1 : (another.initTime == initTime ? 0 : 1);
        }

        private Bitmap load()
        {
            Bitmap bitmap = null;
            // A cache file that decodes to null leaves bitmap null, so the download below is tried
            // next.
            if (cacheFile != null && cacheFile.exists()) {
                FileInputStream is = null;
                try {
                    is = new FileInputStream(cacheFile);
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException ioe) {
                } finally {
                    StreamHelper.closeStream(is);
                }
            }

            if (bitmap == null) {
                FileOutputStream os = null;
                InputStream in = null;
                try {
                    // A url with an unknown protocol throws MalformedURLException, an IOException,
                    // so the result is null and the failure callback fires.
                    URL urlConnection = new URL(url);
                    in = urlConnection.openConnection().getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        if (cacheFile != null) {
                            os = new FileOutputStream(cacheFile);
                            // Stored as PNG, for which the quality value 90 is ignored.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
                            os.flush();
                        }
                    }
                } catch (IOException ioe) {
                    // If writing the cache fails, the partial cache file is removed and the
                    // downloaded bitmap is still processed below.
                    if (bitmap != null && cacheFile != null)
                        cacheFile.delete();
                } finally {
                    StreamHelper.closeStream(os);
                    StreamHelper.closeStream(in);
                }
            }

            // processBitmap runs for both cached and freshly downloaded bitmaps, but only when a
            // bitmap was obtained.
            if (bitmap != null && listener != null) {
                Bitmap processedBitmap = listener.processBitmap(bitmap);
                if (processedBitmap != null) {
                    bitmap = processedBitmap;
                }
            }

            return bitmap;
        }

        private void notify(final Bitmap bitmap)
        {
            callThreadHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    // The listener is read at delivery time, so one set after queuing still
                    // receives the result.
                    AssetLoadingListener listener = getAssetLoadingListener();
                    if (listener != null) {
                        // A null bitmap, from any failed step, is reported through
                        // onAsserLoadingFailed with the url.
                        if (bitmap == null) {
                            listener.onAsserLoadingFailed(url);
                        } else {
                            listener.onAssetLoaded(url, bitmap);
                        }
                    }
                }
            });
        }
    }

}
