package com.cynetor.vncoreui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynetor.vncoredata.data.Storage;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.panels.LightShowPanel;
import com.cynetor.vncoreui.ui.panels.WebPanel;
import com.cynetor.vncoreui.ui.panels.Widgets2Panel;
import com.cynetor.vncoreui.ui.panels.WidgetsPanel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    private Application app;

    private static final String CONFIG = "{"
            + "\"descriptor\": {\"name\": \"test\"},"
            + "\"content_base_url\": \"http://127.0.0.1:8089/content/\","
            + "\"panels\": {"
            + "  \"game_news\": {\"widgets2_content\": {\"type\": \"text\", \"text\": \"Kick-off at noon\"}},"
            + "  \"parking\": {\"specs\": {\"name\": \"scroll\"}, \"content\": {\"data\": ["
            + "      {\"type\": \"text\", \"text\": \"Lot A is open\"},"
            + "      {\"type\": \"linear-layout\", \"widgets\": [{\"type\": \"text\", \"text\": \"Gate 3\"}, {\"type\": \"hologram\"}]}"
            + "  ]}}"
            + "}}";

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Screen.initialize(app);
        Storage.initInstance(app);
        Storage.getInstance().setData(Storage.DataType.UI_CONFIG, CONFIG);
        CoreUIInitializer.initData(app, null);
        CoreUIModule.getInstance().initData(app);
    }

    private static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        if (view instanceof TextView)
            result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return result;
    }

    @Test
    public void initializerLoadsTheStoredConfig() {
        assertNotNull(UIConfigs.getInstance().getConfig());
        assertEquals("v16", CoreUIModule.getInstance().getCoreUIService().uiConfigApiVersion);
    }

    @Test
    public void widgets2PanelShowsItsConfiguredText() {
        Widgets2Panel panel = Widgets2Panel.createWidgets2Panel(app, "game_news", null);
        assertNotNull(panel);
        assertTrue(texts(panel).contains("Kick-off at noon"));
    }

    @Test
    public void legacyPanelShowsWidgetsAndSkipsUnknownTypes() {
        WidgetsPanel panel = WidgetsPanel.create(app, "parking", null);
        assertNotNull(panel);
        List<String> shown = texts(panel);
        assertTrue(shown.toString(), shown.contains("Lot A is open"));
        assertTrue(shown.toString(), shown.contains("Gate 3"));
    }

    @Test
    public void linearLayoutStacksItsChildren() throws Exception {
        Widget widget = WidgetHelper.createWidget(app, new JSONObject(
                "{\"type\": \"linear-layout\", \"widgets\": [{\"type\": \"text\", \"text\": \"One\"}, {\"type\": \"text\", \"text\": \"Two\"}]}"), null, null);
        widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        widget.layout(0, 0, 400, widget.getMeasuredHeight());
        Widget one = widget.getWidgets().get(0);
        Widget two = widget.getWidgets().get(1);
        assertEquals(one.getBottom(), two.getTop());
        assertEquals(widget.getMeasuredHeight(), one.getHeight() + two.getHeight());
    }

    @Test
    public void webPanelLoadsTheUrlWithTheSessionHeader() throws Exception {
        WebPanel panel = new WebPanel(app, new JSONObject("{\"url\": \"http://127.0.0.1:8089/content/faq.html\", \"title\": \"FAQ\"}"));
        WebView webView = (WebView) panel.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:8089/content/faq.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().containsKey("VNSession-Id"));
    }

    @Test
    public void lightShowCyclesItsColorsAndATapGoesBack() throws Exception {
        final List<String> actions = new ArrayList<String>();
        ContentPanel panel = LightShowPanel.create(app, new JSONObject("{\"colors\": [\"#FF0000\", \"#0000FF\"], \"interval\": 100}"));
        ContentPanelStack stack = new ContentPanelStack(app, new ContentPanelStack.Listener() {
            public void didPushPanel(ContentPanel p) { }
            public void didPopPanel(ContentPanel p) { }
            public void willPushPanel(ContentPanel p) { }
            public void willPopPanel(ContentPanel p) { }
            public void didShowPopupPanel(ContentPanel p) { }
            public void didHidePopupPanel(ContentPanel p) { }
            public void doAction(String action, Object source) { actions.add(action); }
        });
        stack.activate();
        stack.init(panel);
        panel.activate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0xFFFF0000, ((android.graphics.drawable.ColorDrawable) panel.getBackground()).getColor());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0xFF0000FF, ((android.graphics.drawable.ColorDrawable) panel.getBackground()).getColor());
        panel.performClick();
        assertEquals("back", actions.get(actions.size() - 1));
    }
}
