/*
 * Shows a web page in a WebView below a header bar, set up from a JSON object that gives the
 * title, the URL and back-navigation options. The one-argument constructor builds the view tree,
 * configures the WebView and installs the two client objects. The JSON constructor then reads the
 * data and starts the load. The WebViewClient sends map, PDF and mailto links to other apps or
 * helpers and asks the optional Listener about every other URL, while the WebChromeClient shows or
 * hides the shared progress bar as the page loads. Back presses, from the header button or the
 * system, first step back through the WebView history when that is allowed.
 */
package com.cynetor.vncoreui.ui.panels;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cynetor.vncoredata.R;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets2.WebWidget2;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vnlocationservice.Analytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebPanel extends ContentPanel {
    /**
     * Lets the owner take over URLs that are not map, PDF or mailto links; returning true stops
     * the WebView from loading the URL itself.
     */
    public interface Listener {
        boolean shouldOverrideWebViewUrlLoading(WebView webView, String url);
    }

    protected WebView m_WebView;
    protected ProgressBar m_ProgressBar;
    protected Listener m_Listener = null;
    /**
     * Set by the JSON constructor: true when a JSON object is given and its should_update_title is
     * true or missing, and false when the content is not a JSON object.
     */
    protected Boolean m_ShouldUpdateTitle;
    /**
     * When true, back presses go back one step in the WebView history before leaving the panel; it
     * defaults to true, and the JSON key back_from_history can turn it off.
     */
    protected boolean m_BackFromHistory = true;
    /**
     * Header back button handler: the WebView gets the first chance to step back in its history,
     * and the header bar runs its own back action only when the WebView did not take the press.
     */
    protected OnClickListener m_HeaderBackListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!webViewConsumedBackPress()) {
                ((WidgetHeaderBar)m_HeaderBar).onBack();
            }
        }
    };

    private RelativeLayout contentContainer;

    public Listener getListener() {
        return m_Listener;
    }

    public void setListener(Listener listener) {
        m_Listener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebPanel(Context context, Object content) {
        this(context);

        // Any content that is not a JSONObject, including null, counts as no data: no title, no
        // title updates, history back stays on, and no URL is loaded.
        JSONObject data = content != null && content instanceof JSONObject ? (JSONObject) content : null;
        String title = data != null ? Utils.JSON.optString(data, "title", null) : null;

        m_HeaderBar.getTitleView().setText(title);

        m_ShouldUpdateTitle = data != null ? Utils.JSON.optBoolean(data, "should_update_title", true) : false;

        // The title icon is cleared and the text set again so the header shows text only, which
        // onPageFinished may later replace with the page's own title.
        if (m_ShouldUpdateTitle) {
            ((WidgetHeaderBar) m_HeaderBar).clearTitleIcon();

            m_HeaderBar.getTitleView().setText(title);
        }

        m_BackFromHistory = data != null ? Utils.JSON.optBoolean(data, "back_from_history", true) : true;

        // url_android wins over url; for example {"url":"a","url_android":"b"} loads b.
        String url = null;
        if (data != null) {
            url = Utils.JSON.optString(data, "url_android", null);

            if (url == null) {
                url = Utils.JSON.optString(data, "url", null);
            }
        }

        if (url != null) {
            Map<String, String> customHeaders = new HashMap<>();
            Requests requests = Requests.getInstance();
            // The session id header is sent only to URLs that WebWidget2 counts as content hosts,
            // so other sites never receive it.
            if (WebWidget2.isContentHost(url)) {
                customHeaders.put("VNSession-Id", requests.getSessionId());
            }
            m_WebView.loadUrl(url, customHeaders);
        }
    }

    /**
     * Builds the panel shell without loading anything: it inflates the container that holds the
     * WebView, creates the header bar with this panel's back handler, and configures the WebView.
     */
    public WebPanel(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentContainer = (RelativeLayout) inflater.inflate(com.cynetor.vncoreui.R.layout.web_view_container, null);
        addView(contentContainer);
        // The header's back button is rewired to m_HeaderBackListener so that history navigation
        // runs before the header's default back action.
        m_HeaderBar = HeaderBar.create(this, "");
        ((WidgetHeaderBar)m_HeaderBar).backBtnListener = m_HeaderBackListener;
        m_WebView = (WebView) contentContainer.findViewById(com.cynetor.vncoreui.R.id.web_view);
        // DOM storage and JavaScript are on for loaded pages; overview mode with a wide viewport
        // fits wide pages to the screen width, and built-in zoom lets the user zoom in.
        m_WebView.getSettings().setDomStorageEnabled(true);
        m_WebView.getSettings().setJavaScriptEnabled(true);
        m_WebView.getSettings().setLoadWithOverviewMode(true);
        m_WebView.getSettings().setUseWideViewPort(true);
        m_WebView.getSettings().setBuiltInZoomControls(true);
        // Adjust-resize shrinks the window when the soft keyboard opens, so page inputs stay in
        // view; this is skipped when the panel has no activity window yet.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Mixed content mode exists only from API 21; on those versions HTTPS pages never load
        // HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            m_WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        m_WebView.setWebViewClient(m_WebViewClient);
        m_WebView.setWebChromeClient(m_WebChromeClient);
        // The progress bar starts visible; onProgressChanged then shows or hides it.
        m_ProgressBar = com.cynetor.vncoreui.utils.Utils.Progress.create(this, View.VISIBLE, android.R.attr.progressBarStyleInverse);
    }

    @Override
    public void activate() {
        // onResume restarts this WebView after deactivate or onPause paused it, and resumeTimers
        // restarts WebView timers, which are shared by all WebViews in the process.
        super.activate();

        if (m_WebView != null) {
            m_WebView.onResume();
            m_WebView.resumeTimers();
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();

        if (m_WebView != null) {
            m_WebView.onPause();
        }
    }

    /**
     * Puts the header bar on top, gives the container the remaining height and centres the
     * progress bar in that area; e.g. a 1000px height with a 120px header (after Screen.ddpY)
     * places the container at y=120 with height 880.
     */
    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        super.doLayout(contentWidth, contentHeight);

        int x = 0;
        int y = 0;
        int w = contentWidth;
        int h = contentHeight;

        int headerHeight = 0;
        // A GONE header takes no space, so the container starts at y=0; the max with 0 in the
        // height keeps it from going negative when the header is taller than the panel.
        if (m_HeaderBar.getVisibility() != GONE) {
            int headerContentHeight = m_HeaderBar.m_ContentHeight;
            headerHeight = Screen.ddpY(headerContentHeight);
        }

        m_HeaderBar.layout(x, y, x + w, y + headerHeight);
        y += headerHeight;
        h = Math.max(h - headerHeight, 0);

        contentContainer.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        );
        contentContainer.layout(x, y, x + w, y + h);

        // Center the progress bar inside the content area
        m_ProgressBar.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so these are the bar's natural size; e.g. a
        // 100px bar in a 1000px-wide area gets x = 450.
        int progressW = m_ProgressBar.getMeasuredWidth();
        int progressH = m_ProgressBar.getMeasuredHeight();
        int progressX = x + (w - progressW) / 2;
        int progressY = y + (h - progressH) / 2;
        m_ProgressBar.layout(progressX, progressY, progressX + progressW, progressY + progressH);
    }

    /**
     * Returns true only when it handled the press by going back one history step, which needs
     * m_BackFromHistory and a history entry; the current load is stopped before navigating back.
     */
    private boolean webViewConsumedBackPress() {
        boolean consumed = true;
        if (m_ProgressBar != null && m_ProgressBar.getVisibility() == View.VISIBLE) {
        }
        if (m_BackFromHistory && m_WebView != null && m_WebView.canGoBack()) {
            m_WebView.stopLoading();
            m_WebView.goBack();
        } else {
            consumed = false;
        }
        return consumed;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (m_WebView != null) {
            m_WebView.onPause();
        }
    }

    /**
     * The system back button follows the same order as the header button: WebView history first,
     * then the base panel's behaviour.
     */
    @Override
    public boolean onBackPressed() {
        return webViewConsumedBackPress() || super.onBackPressed();
    }

    protected WebViewClient m_WebViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean result = true;
            // Map links open in the Google Maps app when it is installed; when it is not, nothing
            // opens, and the WebView still does not load the link.
            if (url.contains("maps.google.com") | url.contains("google.com/maps")) {
                Context context = getContext();
                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(mapIntent);
                }
            } else {
                // Only URLs that end exactly in .pdf match, so a PDF URL with a query string goes
                // to the Listener branch instead.
                if (url.endsWith(".pdf")) {
                    if (Utils.Pdf.isPDFSupported(getContext())) {
                        Utils.Pdf.downloadAndOpenPDF(getContext(), m_ProgressBar, url);
                    } else {
                        com.cynetor.vncoreui.utils.Utils.Alert.showAlert(getContext(),
                                getContext().getResources().getString(R.string.app_name),
                                "Please, install PDF reader");
                    }
                } else if (!url.startsWith("mailto:")) {
                    // With no Listener, false lets the WebView load the page itself.
                    result = m_Listener != null ? m_Listener.shouldOverrideWebViewUrlLoading(webView, url) : false;
                } else {
                    // The mailto address, subject, body and cc are moved into a send intent; if no
                    // app can handle it, the failure is only logged.
                    MailTo mt = MailTo.parse(url);
                    Intent intent = buildEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        CyneTorLog.i(this, "No activity to handle email intent");
                    }
                }
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            CharSequence title = m_HeaderBar.getTitleView().getText();
            int length = title != null ? title.length() : 0;

            if (length == 0 && m_ShouldUpdateTitle) {
                WidgetHeaderBar headerBar = (WidgetHeaderBar) m_HeaderBar;

                if (headerBar.titleIcon != null) {
                    headerBar.clearTitleIcon();
                }

                m_HeaderBar.getTitleView().setText(webView.getTitle());
            }

            Analytics.Property urlProperty = new Analytics.Property(Analytics.Properties.URL, url);
            Analytics.getInstance().send(Analytics.Categories.NOTIFICATIONS, Analytics.Actions.INVOKE_WEB_PANEL,
                    new Analytics.Property[]{urlProperty});
        }
    };

    protected WebChromeClient m_WebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            CyneTorLog.i(this, "Progress: " + newProgress);

            if (newProgress < 98) {
                m_ProgressBar.setVisibility(View.VISIBLE);
            } else {
                m_ProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to the app log; a null message is logged as Unknown.
            CyneTorLog.i(this, consoleMessage != null ? String.format(
                    "Message:%s\nLine:%dSource id:%s"
                    , consoleMessage.message()
                    , consoleMessage.lineNumber()
                    , consoleMessage.sourceId()
            ) : "Unknown");

            return super.onConsoleMessage(consoleMessage);
        }

    };

    /**
     * ACTION_SEND with type message/rfc822 targets email apps. EXTRA_EMAIL and EXTRA_CC take
     * String arrays, so the single addresses are wrapped, and cc stays null when the mailto link
     * had none.
     */
    private Intent buildEmailIntent(String mail, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
        intent.setType("message/rfc822");
        return intent;
    }

    @Override
    public String getAnalyticsPanelName() {
        // Subclasses always report the plain name; a plain WebPanel with a loaded URL reports
        // VNWebPanel followed by that URL in parentheses.
        return WebPanel.class.equals(getClass()) && m_WebView.getUrl() != null ? String.format("VNWebPanel(%s)", m_WebView.getUrl()) : "VNWebPanel";
    }
}
