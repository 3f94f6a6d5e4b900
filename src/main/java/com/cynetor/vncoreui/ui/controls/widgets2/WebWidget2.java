package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vnlocationservice.Analytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is a class that defines a widget that will support displaying a web page.
 */
public class WebWidget2 extends Widget2 {

    protected WebView m_WebView;
    private String url;

    protected WebViewClient m_WebViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest webResourceRequest,
                                    WebResourceError webResourceError) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            if (url.contains("maps.google.com") & url.contains("geocode")) {
                Context context = getContext();

                // Launch google maps
                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");

                if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(mapIntent);
                    result = true;
                } else {
                    result = false;
                }
            } else {
                view.loadUrl(url);
                result = true;
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Analytics.getInstance().send(Analytics.Categories.NOTIFICATIONS, Analytics.Actions.INVOKE_WEB_PANEL,
                    new Analytics.Property[]{new Analytics.Property(Analytics.Properties.URL, url)});
        }
    };

    /**
     * This is a constructor method that will initialize the widget.
     * @param context a Context used to determine resources for the widget.
     * @param jsonData a JSONObject that contains the data that defines the widget.
     */
    public WebWidget2(Context context, JSONObject jsonData,
                      OnWidgetClickListener onWidgetClickListener, Widget2Container parentContainer) {
        super(context, jsonData, onWidgetClickListener, parentContainer);
        initWebView();
        // load ran inside super, before the web view existed; the URL is set now.
        setUrl((String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("url")));
    }

    /**
     * This is an overridden method that loads the widget with the given data.
     * @param jsonData a JSONObject that contains the data that defines the widget.
     */
    @Override
    protected void load(JSONObject jsonData) {
        super.load(jsonData);

        // Get the URL from the "url" field, this could be a meta data value, so we
        // have to support getting real values from it.
        String urlData = (String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("url"));
        setUrl(constructUrl(urlData));
    }

    /**
     * This is an overridden method that will do the layout process on this widget, meaning
     * this is where we would handle measuring child widgets and laying out the
     * widget itself.
     * @param width an int that defines the width the widget should occupy if needed.
     * @param height an int that defines the height the widget should occupy if needed.
     */
    @Override
    protected void doLayout(int width, int height) {
        super.doLayout(width, height);

        m_WebView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        m_WebView.layout(0, 0, width, height);
    }

    /**
     * This is an overridden method that will apply the given meta data to the widget, this will
     * make the widget update any data values that are based on the meta data.
     * @param values a Map that contains the collection of values that are used to get the
     *               correct data values.
     */
    @Override
    public void applyMetaData(Map<String, Object> values) {
        super.applyMetaData(values);

        applyMetaUrl(values);
    }

    /**
     * This is a method used to set the meta data that is used to update the widget.
     * @param contentData a JSONObject that contains the meta data used for the widget.
     */
    @Override
    public void setMetaData(JSONObject contentData) {
        super.setMetaData(contentData);

        Object metaUrlData = contentData.opt("meta-url");
        if (metaUrlData != null) {
            metaData.put("meta-url", metaUrlData);
        }
    }

    /**
     * This is an overridden method that is used to set the measured values on the widget.
     * @param measuredWidth an int that defines the measured width.
     * @param measuredHeight an int that defines the measured height.
     */
    @Override
    protected void setMeasuredValues(int measuredWidth, int measuredHeight) {
        m_WebView.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
    }

    /**
     * This is an overridden method used to deactivate the widget.
     */
    @Override
    public void deactivate() {
        super.deactivate();

        if (m_WebView != null) {
            m_WebView.onPause();
        }
    }

    /**
     * This is an overridden method used to activate the widget.
     */
    @Override
    public void activate() {
        super.activate();

        if (m_WebView != null) {
            m_WebView.onResume();
            m_WebView.resumeTimers();
        }
    }

    //! Private Methods

    private void initWebView() {
        m_WebView = new WebView(getContext());
        m_WebView.getSettings().setDomStorageEnabled(true);
        m_WebView.getSettings().setJavaScriptEnabled(true);
        m_WebView.getSettings().setLoadWithOverviewMode(true);
        m_WebView.getSettings().setUseWideViewPort(true);
        m_WebView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            m_WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        m_WebView.setWebViewClient(m_WebViewClient);

        addView(m_WebView);
    }

    public void applyMetaUrl(Map<String, Object> values) {
        Object url = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-url");
        if (url != null) {
            final String strUrl;
            if (url instanceof String) {
                strUrl = (String) url;
            } else {
                strUrl = String.valueOf(url);
            }
            setUrl(strUrl);
        }
    }

    public static boolean isContentHost(String target) {
        UIConfig config = UIConfigs.getInstance() != null ? UIConfigs.getInstance().getConfig() : null;
        String baseUrl = config != null ? config.getContentBaseUrl() : null;
        if (baseUrl == null) {
            return false;
        }
        String baseHost = Uri.parse(baseUrl).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    private String constructUrl(String providedUrl) {
        String constructedUrl;
        if (providedUrl == null) {
            constructedUrl = null;
        } else if (providedUrl.startsWith("http")) {
            constructedUrl = providedUrl;
        } else {
            UIConfig config = UIConfigs.getInstance().getConfig();
            constructedUrl = config.getContentBaseUrl() + providedUrl;
        }
        return constructedUrl;
    }

    public void setUrl(String url) {
        if (url != null && !url.isEmpty()) {
            String constructedUrl = constructUrl(url);

            // If we have a new URL to set, then load it up into the web view
            if (m_WebView != null && !constructedUrl.equals(this.url)) {
                this.url = constructedUrl;

                Map<String, String> headers = new HashMap<>();
                if (isContentHost(this.url)) {
                    headers.put("VNSession-Id", Requests.getInstance().getSessionId());
                }

                m_WebView.loadUrl(this.url, headers);
            }
        }
    }
}
