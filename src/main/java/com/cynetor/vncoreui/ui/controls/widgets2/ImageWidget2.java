/*
 * Shows one image inside a widget, either fetched from a URL through Volley's ImageLoader or set
 * directly as a Bitmap from metadata. load builds the ImageView and a hidden ProgressBar and reads
 * "url" and "scale-type". activate and applyUrlMetaData start the fetch. The shared imageListener
 * shows the spinner while nothing is cached, then passes the bitmap to setBitmap and saves it in
 * Storage under the url. On error it falls back to the stored copy. Measuring sizes the image to
 * the widget, or to its own size for AUTO dimensions, and layout centers the spinner over it.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cynetor.vncoredata.data.Storage;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public class ImageWidget2 extends Widget2 {

    private ProgressBar progressBar;
    private ImageView imageView;

    /**
     * Resolved URL that is fetched; constructUrl has already added the content base URL, and null
     * means there is nothing to load.
     */
    private String url;

    /**
     * Kept alongside the ImageView setting because setBitmap checks it when deciding whether to
     * center-crop before rounding.
     */
    private ImageView.ScaleType imageScaleType;

    public ImageWidget2(Context context, JSONObject jsonData, OnWidgetClickListener listener, Widget2Container container) {
        super(context, jsonData, listener, container);
    }

    @Override
    protected void load(JSONObject jsonData) {

        imageView = new ImageView(getContext());
        addView(imageView);

        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        addView(progressBar);

        // Call this method after we create all the views
        super.load(jsonData);

        // The raw value may be relative, so it is resolved before being stored; it is only fetched
        // later, on activate.
        String urlData = (String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("url"));
        setUrl(constructUrl(urlData));

        String scaleTypeData = (String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("scale-type"));
        setImageScaleType(getScaleType(scaleTypeData));

    }

    /**
     * Maps null to null and keeps any value starting with "http", which also covers https,
     * unchanged. Every other value is appended to the configured content base URL, so "img/a.png"
     * becomes base + "img/a.png".
     */
    private String constructUrl(String url) {
        final String result;

        if (url == null) {
            result = null;
        } else {
            if (url.startsWith("http")) {
                result = url;
            } else {
                UIConfig config = UIConfigs.getInstance().getConfig();
                result = config.getContentBaseUrl() + url;
            }
        }

        return result;
    }

    /**
     * Falls back to FIT_XY for null or unknown strings. Several aliases share a type:
     * "aspect-fill" and "center_crop" give CENTER_CROP, "aspect-fit" and "fit_center" give
     * FIT_CENTER, and "fill" and "fit_xy" give FIT_XY.
     */
    public ImageView.ScaleType getScaleType(String strScaleType) {
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

        if (strScaleType != null) {

            switch (strScaleType)
            {
                case "center":
                    scaleType = ImageView.ScaleType.CENTER;
                    break;
                case "center_crop":
                case "aspect-fill":
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                    break;
                case "center_inside":
                    scaleType = ImageView.ScaleType.CENTER_INSIDE;
                    break;
                case "fit_center":
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                    break;
                case "fit_end":
                    scaleType = ImageView.ScaleType.FIT_END;
                    break;
                case "fit_start":
                    scaleType = ImageView.ScaleType.FIT_START;
                    break;
                case "fill":
                case "fit_xy":
                    scaleType = ImageView.ScaleType.FIT_XY;
                    break;
                case "matrix":
                    scaleType = ImageView.ScaleType.MATRIX;
                    break;
                case "aspect-fit":
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                    break;
                default:
                    break;
            }
        }

        return scaleType;
    }

    @Override
    public void activate() {
        super.activate();

        // A widget with no url set does not fetch anything; it may still get a bitmap later
        // through "meta-image" metadata.
        if (url != null) {
            loadImage();
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }

    @Override
    protected void doLayout(int width, int height) {
        super.doLayout(width, height);

        imageView.layout(0, 0, width, height);

        // The spinner keeps its measured size, capped in setMeasuredValues, and is centered: in a
        // 400x300 widget with a 150x150 spinner it sits at (125, 75).
        int progressW = progressBar.getMeasuredWidth();
        int progressH = progressBar.getMeasuredHeight();
        int x = (width - progressW) / 2;
        int y = (height - progressH) / 2;

        progressBar.layout(x, y, x + progressW, y + progressH);
    }

    @Override
    protected int[] getMeasuredAutoSize(int measuredWidth, int measuredHeight) {

        int[] result = {measuredWidth, measuredHeight};

        SizeType widthType = SizeType.AUTO;
        if (size != null && size.getWidth() != null) {
            widthType = size.getWidth().getType();
        }

        SizeType heightType = SizeType.AUTO;
        if (size != null && size.getHeight() != null) {
            heightType = size.getHeight().getType();
        }

        if (widthType == SizeType.AUTO || heightType == SizeType.AUTO) {
            if (widthType == SizeType.AUTO && heightType == SizeType.AUTO) {
                imageView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            } else if (widthType == SizeType.AUTO && heightType != SizeType.AUTO) {
                imageView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
            } else if (widthType != SizeType.AUTO && heightType == SizeType.AUTO) {
                imageView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            }

            int measuredTextWidth = imageView.getMeasuredWidth();
            int measuredTextHeight = imageView.getMeasuredHeight();

            result[0] = measuredTextWidth;
            result[1] = measuredTextHeight;
        }

        return result;
    }

    @Override
    protected void setMeasuredValues(int measuredWidth, int measuredHeight) {

        imageView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));

        // Caps the spinner at half the smaller side, so a 400x300 widget allows at most 150x150.
        int maxProgressSize = Math.min(measuredWidth, measuredHeight) / 2;
        progressBar.measure(MeasureSpec.makeMeasureSpec(maxProgressSize, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(maxProgressSize, MeasureSpec.AT_MOST));

    }

    @Override
    public void applyMetaData(Map<String, Object> values) {
        super.applyMetaData(values);
        applyUrlMetaData(values);
        applyBitmapMetaData(values);
    }

    private void applyUrlMetaData(Map<String, Object> values) {
        // A non-empty URL from metadata replaces the current url and is fetched right away,
        // without waiting for activate.
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-url");
        if (result != null) {
            String url = (String) result;
            if (!com.cynetor.vncoredata.utils.Utils.Str.isEmpty(url)) {
                setUrl(constructUrl(url));
                loadImage();
            }
        }
    }

    private void applyBitmapMetaData(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-image");
        if (result != null) {
            setBitmap((Bitmap) result);
        }
    }

    @Override
    public void clearMetaData() {
        super.clearMetaData();
        clearUrlMetaData();
        clearBitmapMetaData();
    }

    private void clearUrlMetaData() {
        if (metaData.get("meta-url") != null) {
            setUrl(null);
        }
    }

    private void clearBitmapMetaData() {
        // Also clears when url is empty, so a bitmap stays only while a URL backs it and no
        // "meta-image" is mapped.
        if ((metaData.get("meta-image") != null) || (com.cynetor.vncoredata.utils.Utils.Str.isEmpty(url))) {
            setBitmap(null);
        }
    }

    @Override
    public void setMetaData(JSONObject contentData) {
        super.setMetaData(contentData);

        Object metaUrlData = contentData.opt("meta-url");
        if (metaUrlData != null) {
            metaData.put("meta-url", metaUrlData);
        }

        Object metaImageData = contentData.opt("meta-image");
        if (metaImageData != null) {
            metaData.put("meta-image", metaImageData);
        }
    }

    /**
     * Only FIXED padding values reach the ImageView; any other type counts as 0. Horizontal sides
     * go through Screen.ddpX and vertical sides through Screen.ddpY.
     */
    @Override
    public void setPadding(Padding padding){
        super.setPadding(padding);

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        PaddingValue leftValue = this.padding.left;
        if(leftValue.getType() == PaddingType.FIXED){
            left = (int) leftValue.getValue();
        }

        PaddingValue rightValue = this.padding.right;
        if(rightValue.getType() == PaddingType.FIXED){
            right = (int) rightValue.getValue();
        }

        PaddingValue bottomValue = this.padding.bottom;
        if(bottomValue.getType() == PaddingType.FIXED){
            bottom = (int) bottomValue.getValue();
        }

        PaddingValue topValue = this.padding.top;
        if(topValue.getType() == PaddingType.FIXED){
            top = (int) topValue.getValue();
        }

        imageView.setPadding(Screen.ddpX(left), Screen.ddpY(top), Screen.ddpX(right), Screen.ddpY(bottom));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A null bitmap clears the view. With corner rounding, the bitmap is optionally center-cropped
     * to the widget's current width and height and then given rounded corners with
     * rounding.radius. Without rounding, the bitmap is shown as is and the ImageView's scale type
     * applies.
     */
    public void setBitmap(Bitmap bitmap) {

        if (bitmap == null) {

            imageView.setImageBitmap(null);

        } else if (rounding.corners != Drawables.Rounding.NONE) {

            int width = this.getWidth();
            int height = this.getHeight();

            // With corner rounding, only center crop is applied
            // as scale type
            if (imageScaleType == ImageView.ScaleType.CENTER_CROP) {
                // Center crop the image before applying rounded corners
                bitmap = Utils.Image.getCenterCroppedBitmap(bitmap, width, height);
            }

            int radius = this.rounding.radius;
            bitmap = Utils.Image.getRoundedRectBitmap(bitmap, radius);

            imageView.setImageBitmap(bitmap);
        } else {

            imageView.setImageBitmap(bitmap);

        }

    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageScaleType = scaleType;
        imageView.setScaleType(imageScaleType);
    }

    /**
     * The widget's current width and height are passed as the maximum decode size. The result
     * arrives in imageListener, not as a return value.
     */
    private void loadImage() {
        ImageLoader imageLoader = Requests.getInstance().getImageLoader();
        int width = getWidth();
        int height = getHeight();
        imageLoader.get(url, imageListener, width, height);
    }

    /**
     * Volley calls onResponse once right away with isImmediate true, holding a cached bitmap or
     * null, and again later with the fetched bitmap.
     */
    private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            Bitmap bitmap = response.getBitmap();
            // Acts only when the response belongs to the exact url reference last fetched. A
            // response for an earlier URL, arriving after setUrl has changed it, is dropped.
            if (response.getRequestUrl() == url) {
                if (bitmap != null && isImmediate) {
                    bitmapIsDone(bitmap);
                } else if (bitmap == null && isImmediate) {
                    // Nothing is cached yet, so the spinner stays visible until the network
                    // response or an error hides it.
                    progressBar.setVisibility(VISIBLE);
                } else if (bitmap != null && !isImmediate) {
                    progressBar.setVisibility(GONE);
                    bitmapIsDone(bitmap);
                }
            }
        }

        private void bitmapIsDone(Bitmap bitmap) {
            // The bitmap may be downscaled to fit the texture size before display. The resulting
            // bitmap is then stored under the url so onErrorResponse can reuse it.
            bitmap = Utils.Image.createScaledBitmapToTextureSizeIfNeeded(bitmap);
            setBitmap(bitmap);
            if (bitmap != null) {
                Storage.getInstance().writeImage(url, bitmap);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The spinner is hidden even when no stored image exists, and in that case the view
            // keeps whatever it showed before.
            progressBar.setVisibility(GONE);

            // We're in an error state, let's read in the cache and show that image
            Bitmap bitmap = Storage.getInstance().readImage(url);
            if (bitmap != null) {
                setBitmap(bitmap);
            }
        }
    };

}
