/*
 * Shows a remote image through Volley's NetworkImageView, with a spinner while loading, a stored
 * bitmap as a fallback, optional corner rounding and timed retries. update decides whether a
 * reload is needed, and updateImage resets the state and binds the URL to the shared loader. If
 * the loader has nothing cached, updateImage also paints a copy read from Storage. The inner
 * ImageDisplay intercepts bitmap and resource callbacks: a real bitmap is written to Storage,
 * rounded and marks the control loaded. The error resource id instead triggers loadFailed, which
 * schedules retryImage on a Timer up to m_RetryCount times before giving up and notifying the
 * listener.
 */
package com.cynetor.vncoreui.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynetor.vncoredata.data.Connectivity;
import com.cynetor.vncoredata.data.Storage;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.ui.core.BaseView;

import java.util.Timer;
import java.util.TimerTask;

public class ImageControl extends BaseView {



    /**
     * Callback for final failure; onFail has an empty default body, so subclasses override it only
     * when they care.
     */
    public static class ImageControlListener {
        public void onFail() {

        }
    }

    protected class ImageDisplay extends NetworkImageView {
        /**
         * Sentinel error resource id: NetworkImageView passes its error id to setImageResource on
         * failure, where this value is recognised and routed to loadFailed. Being negative, it
         * also skips the resource-decoding branch.
         */
        private static final int ERROR_RES_ID = -1000;

        /**
         * URL last passed to setImageUrl; getImageURL returns it, and it serves as the Storage key
         * for downloaded bitmaps.
         */
        private String m_Url;

        public ImageDisplay(Context context) {
            super(context);

            setErrorImageResId(ERROR_RES_ID);
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            // Only non-null bitmaps are persisted under the current URL; null, which clears the
            // view, still goes through updateBitmap.
            if (bm != null) {
                Storage.getInstance().writeImage(getImageURL(), bm);
            }

            updateBitmap(bm);
        }

        protected void updateBitmap(Bitmap bm) {
            // Rounding applies to both network and resource bitmaps; null passes through unchanged
            // so the view can be cleared.
            if (m_Rounding > 0 && bm != null) {
                bm = com.cynetor.vncoreui.utils.Utils.Image.getRoundedRectBitmap(bm, m_Rounding);
            }
            super.setImageBitmap(bm);

            // Only a non-null bitmap counts as loaded, so clearing the view leaves m_Loaded as it
            // was.
            if (bm != null) {
                loaded();
            }
        }

        @Override
        public void setImageUrl(String url, ImageLoader imageLoader) {
            m_Url = url;
            super.setImageUrl(url, imageLoader);
        }

        @Override
        public String getImageURL() {
            return m_Url;
        }

        @Override
        public void setImageResource(int resId) {
            // Positive ids are decoded once and kept in the shared image cache under the id's
            // decimal string, so later requests for the same resource skip decoding.
            if (resId > 0) {
                String imgId = String.valueOf(resId);

                ImageLoader.ImageCache imageCache = Requests.getInstance().getImageCache();

                Bitmap bm = imageCache.getBitmap(imgId);
                if (bm == null) {
                    Resources res = getResources();
                    if (res != null) {
                        System.gc();

                        bm = BitmapFactory.decodeResource(res, resId);
                        if (bm != null) {
                            imageCache.putBitmap(imgId, bm);
                        }
                    }
                }
                updateBitmap(bm);
            }
            // Any id other than the sentinel, including 0 and other non-positive ids, is reported
            // as loaded.
            if (resId == ERROR_RES_ID) {
                loadFailed();
            } else {
                loaded();
            }
        }
    }

    protected ImageDisplay m_ImageView;
    protected ProgressBar m_ImageProgressBar = null;
    protected ImageControlListener mListener;
    public boolean m_Failed = false;
    private boolean needsUpdate = false;
    /**
     * Maximum number of retries after a failed load.
     */
    protected int m_RetryCount = 0;
    /**
     * Retries already used for the current load; reset by updateImage and setRetryCount.
     */
    protected int m_Retrys = 0;
    /**
     * Delay in milliseconds before each retry.
     */
    protected int m_RetryWaitTime = 2000;
    /**
     * Alternate URL, used only on the last permitted retry.
     */
    protected String m_RetryUrl = null;

    protected String m_Url;

    protected Timer m_RetryTimer;

    /**
     * Set by loaded(); while it is true, update() with no argument does nothing.
     */
    public boolean m_Loaded = false;

    private double m_HeightRatio;

    /**
     * Value passed to getRoundedRectBitmap; 0 or less leaves bitmaps unrounded.
     */
    protected int m_Rounding;

    public ImageControl(Context context) {
        super(context);
        addView(m_ImageView = new ImageDisplay(context));
    }

    public void setUrl(String url) {
        m_Url = url;
    }

    public void setRetryCount(int retryCount) {
        // Resets the used retries so that the new limit counts from zero.
        m_Retrys = 0;
        m_RetryCount = retryCount;
    }

    public void setRetryWaitTime(int retryWaitTime) {
        m_RetryWaitTime = retryWaitTime;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        m_ImageView.setScaleType(scaleType);
    }

    public void setListener(ImageControlListener listener) {
        mListener = listener;
    }

    public void update() {
        // Reloads only when the image is not loaded and a URL is set, so repeated calls after a
        // successful load do nothing.
        if(!m_Loaded && m_Url != null) {
            updateImage();
        }
    }
    public void update(String url) {
        // Reloads when not yet loaded, when no URL is stored, or when the URL differs; the same
        // URL that is already loaded is skipped.
        if(!m_Loaded || m_Url == null || !Utils.Str.equals(m_Url, url)) {
            m_Url = url;
            updateImage();
        }
    }

    public void update(String url, String urlRetry) {
        // The retry URL is stored even when update goes on to skip reloading.
        m_RetryUrl = urlRetry;
        update(url);
    }

    protected void updateImage() {
        m_Loaded = false;
        // Each new load starts with a fresh retry budget.
        m_Retrys = 0;

        // The spinner appears only for a non-empty URL.
        showProgress(m_Url != null && m_Url.length() > 0);

        ImageLoader imageLoader = Requests.getInstance().getImageLoader();

        m_ImageView.setImageUrl(m_Url, imageLoader);

        // When Volley has no cached entry at the current view size, a bitmap stored earlier is
        // shown at once while the request runs. It goes through updateBitmap rather than
        // setImageBitmap, so it is not written back to Storage, and loaded() hides the spinner.
        if (m_Url != null && !imageLoader.isCached(m_Url, m_ImageView.getWidth(), m_ImageView.getHeight())) {
            Bitmap bitmap = Storage.getInstance().readImage(m_Url);
            if (bitmap != null) {
                m_ImageView.updateBitmap(bitmap);
            }
        }
    }

    public void makeDarker() {
        // Multiplies each color channel by 123/255, roughly halving brightness: white becomes
        // (123, 123, 123).
        m_ImageView.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
    }

    public void setHeightRatio(double ratio) {
        m_HeightRatio = ratio;
    }

    public double getHeightRatio() {
        return m_HeightRatio;
    }

    @SuppressLint("NewApi")
    public void setBitmap(Bitmap map){
        if(null != map && null != m_ImageView) {
            BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), map);
            // setBackground exists from API 16 on, so older devices use setBackgroundDrawable.
            // Either way the bitmap becomes the background, behind whatever image the view
            // displays.
            if (Build.VERSION.SDK_INT < 16) {
                //noinspection deprecation
                m_ImageView.setBackgroundDrawable(bd);
            } else {
                m_ImageView.setBackground(bd);
            }
            doLayout();
        }
    }

    public void setRounding(int rounding) {
        m_Rounding = rounding;
    }

    private void loaded() {
        m_Loaded = true;

        m_Failed = false;

        showProgress(false);
    }

    private void loadFailed() {
        // When offline nothing happens: there is no retry, no listener call and no change to the
        // spinner.
        if(Connectivity.getInstance().isOnline()) {
            // With m_RetryCount 2, the first two failures each schedule a retry, and the third
            // sets m_Failed and calls onFail.
            if (m_Retrys < m_RetryCount) {
                m_Retrys++;
                startTimer();
            } else {
                showProgress(false);
                m_Failed = true;
                if (mListener != null) {
                    mListener.onFail();
                }
            }
        }
    }

    protected void retryImage() {
        stopTimer();

        // Clearing the URL first makes NetworkImageView issue a fresh request even when the URL
        // has not changed.
        m_ImageView.setImageUrl(null, null);

        String url = m_Url;

        // m_Retrys is incremented before the timer is scheduled, so the retry URL is used only on
        // the final retry: with m_RetryCount 2, the second retry uses m_RetryUrl.
        if(m_RetryUrl != null && m_Retrys == m_RetryCount) {
            url = m_RetryUrl;
        }

        if(Requests.getInstance() != null) {
            m_ImageView.setImageUrl(url, Requests.getInstance().getImageLoader());
        }
    }

    protected void startTimer() {
        // Only one retry can be pending; a further failure while the timer waits schedules
        // nothing, though m_Retrys was still counted.
        if(m_RetryTimer == null) {
            m_RetryTimer = new Timer();
            m_RetryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the retry is posted back to the
                    // UI thread before it touches the view.
                    Utils.Thread.runOnUiThread(getContext(), new Runnable() {
                        @Override
                        public void run() {
                            retryImage();
                        }
                    });
                }
            }, m_RetryWaitTime);
        }
    }

    protected void stopTimer() {
        if(m_RetryTimer != null) {
            m_RetryTimer.cancel();
            m_RetryTimer = null;
        }
    }

    protected void showProgress(boolean visible) {
        // The bar is created on demand and removed rather than hidden, so a non-null
        // m_ImageProgressBar means it is showing.
        if(visible && m_ImageProgressBar == null) {
            addView(m_ImageProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
            doLayout();
        } else if(!visible && m_ImageProgressBar != null) {
            removeView(m_ImageProgressBar);
            m_ImageProgressBar = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The control's size follows the inner image view, measured with the parent's specs.
        m_ImageView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(m_ImageView.getMeasuredWidth(), m_ImageView.getMeasuredHeight());
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        super.doLayout(contentWidth, contentHeight);

        // The image fills the whole content area.
        m_ImageView.layout(0, 0, contentWidth, contentHeight);

        if(m_ImageProgressBar != null) {
            m_ImageProgressBar.measure(0, 0);
            // The spinner is laid out at 1.5 times its natural size and centered: a 48x48 bar
            // becomes 72x72.
            int w = m_ImageProgressBar.getMeasuredWidth() * 3 / 2;
            int h = m_ImageProgressBar.getMeasuredHeight() * 3 / 2;
            int x = (contentWidth - w) / 2;
            int y = (contentHeight - h) / 2;
            m_ImageProgressBar.layout(x, y, x + w, y + h);
        }

    }

    public static ImageControl create(ViewGroup superView) {
        ImageControl view = new ImageControl(superView.getContext());
        superView.addView(view);
        return view;
    }

    public static ImageControl create(ViewGroup superView, ImageView.ScaleType scaleType) {
        // These overloads add the control to the parent first, then apply the extra settings.
        ImageControl view = create(superView);
        view.setScaleType(scaleType);
        return view;
    }

    public static ImageControl create(ViewGroup superView, ImageView.ScaleType scaleType, ImageControlListener listener) {
        ImageControl view = create(superView);
        view.setScaleType(scaleType);
        view.setListener(listener);
        return view;
    }

    public static ImageControl create(ViewGroup superView, ImageView.ScaleType scaleType, int backColor) {
        ImageControl view = create(superView, scaleType);
        view.setBackgroundColor(backColor);
        return view;
    }

    public static ImageControl create(ViewGroup superView, ImageView.ScaleType scaleType, UIConfig.ConfigImageSpec imageSpec) {
        ImageControl view = create(superView, scaleType);
        // A config spec supplies the height ratio and URL but starts no load; a later update()
        // call does that.
        if (imageSpec != null) {
            view.setHeightRatio(imageSpec.getHeightRatio());
            view.setUrl(imageSpec.getAbsoluteUrl());
        }
        return view;
    }

}
