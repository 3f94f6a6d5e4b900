/*
 * Displays one remote image in a zoomable, pannable view whose starting zoom and focus point come
 * from JSON. setData resolves the image URL and reads the zoom and scroll position, and activate
 * loads the bitmap from the shared image cache or through the image loader. Once a bitmap arrives,
 * setImageBitmap applies the zoom and focus. Touch handling stops parents from taking gestures
 * while the image is zoomed.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.TouchImageView;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;

import org.json.JSONObject;

public class ScrollImageWidget extends Widget implements ListViewAdapter.ListItemInterface {

    private String url;
    private double zoom;
    private double posX, posY;
    private TouchImageView touchImageView;

    /**
     * Zoom limits handed to the touch view; MAX_SCALE also scales the JSON zoom value.
     */
    private final int MIN_SCALE = 1;
    private final int MAX_SCALE = 4;

    public ScrollImageWidget(Context context) {
        super(context);

        touchImageView = new TouchImageView(context);
        touchImageView.setMinZoom(MIN_SCALE);
        touchImageView.setMaxZoom(MAX_SCALE);
        touchImageView.setScaleType(ImageView.ScaleType.FIT_START);
        addView(touchImageView);
    }

    @Override
    protected void layoutInFrame(int left, int top, int width, int height) {

        touchImageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        int w = touchImageView.getMeasuredWidth();
        int h = touchImageView.getMeasuredHeight();
        touchImageView.layout(left, top, left + w, top + h);
    }

    @Override
    public void setData(JSONObject object, String baseUrl, double parentWidth, double parentHeight, ActionListener listener) {
        super.setData(object, baseUrl, parentWidth, parentHeight, listener);

        if (object != null) {
            if (object.has("url")) {
                UIConfig stgs = UIConfigs.getInstance().getConfig();
                String url = object.optString("url");

                // URLs not starting with "http" are treated as relative and prefixed with the
                // configured content base URL.
                if (!url.startsWith("http")) {
                    url = stgs.getContentBaseUrl() + url;
                }
                this.url = url;
            }
            if (object.has("zoom")) {
                zoom = object.optDouble("zoom");
            }
            if (object.has("scroll-pos")) {
                JSONObject pos = object.optJSONObject("scroll-pos");
                // Scroll position is read in pixels and turned into a fraction of the widget's
                // size when the bitmap is shown.
                posX = pos.optDouble("x");
                posY = pos.optDouble("y");
            }
        }
    }

    @Override
    public void activate() {
        // Relies on setData having set url; a cached bitmap is shown at once, otherwise it is
        // fetched asynchronously.
        Bitmap bm = Requests.getInstance().getImageCache().getBitmap(url);

        if (bm == null) {
            Requests.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // The listener can run with no bitmap yet, so only a real bitmap is shown;
                    // load errors leave the view empty.
                    if (response != null && response.getBitmap() != null) {
                        setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } else {
            setImageBitmap(bm);
        }
    }

    private void setImageBitmap(Bitmap bm) {
        touchImageView.setImageBitmap(bm);

        // A non-zero JSON zoom is a fraction of MAX_SCALE: zoom 0.5 gives scale 2, while 0 or
        // absent gives MIN_SCALE 1.
        float scale = zoom != 0 ? (float) (zoom * MAX_SCALE) : MIN_SCALE;
        // Focus is a fraction of the widget's current size: posX 150 on a 300-pixel-wide widget
        // gives 0.5.
        float focusX = (float) (posX / getWidth());
        float focusY = (float) (posY / getHeight());

        touchImageView.setZoom(scale, focusX, focusY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchImageView.isZoomed()) {
            // While zoomed, the parent is asked not to intercept touches, so drags pan the image
            // instead of scrolling the container.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void update(ListViewAdapter.BaseDataType data) {

    }
}
