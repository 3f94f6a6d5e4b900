/*
 * Shows a single web page full screen. onCreate puts the Intent's "URL" extra into a JSON params
 * object under "url", builds a ContentPanelStack whose first panel is a WebPanel, and makes the
 * stack the content view. Back presses go to the stack first and reach the activity only when the
 * stack does not handle them. A "back" action sent through the stack listener finishes the
 * activity, and onDestroy deactivates the stack that onCreate activated.
 */
package com.cynetor.vncoreui.ui;

import android.os.Bundle;

import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.panels.WebPanel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen web page: a WebPanel for the Intent extra "URL". The panel's back closes the
 * activity.
 */
public class WebPanelActivity extends VNActivity {

    protected ContentPanelStack m_ContentPanelStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The JSONException from put is swallowed, so the panel is still created, with whatever
        // the params hold.
        JSONObject params = new JSONObject();
        try {
            params.put("url", getIntent().getStringExtra("URL"));
        } catch (JSONException e) {
        }

        m_ContentPanelStack = new ContentPanelStack(this, m_StackListener);
        // The stack is activated before its first panel is set, and onDestroy undoes this with
        // deactivate.
        m_ContentPanelStack.activate();
        m_ContentPanelStack.init(new WebPanel(this, params));
        setContentView(m_ContentPanelStack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_ContentPanelStack.deactivate();
    }

    @Override
    public void onBackPressed() {
        // The stack returns true when it consumed the back press; only otherwise does the
        // activity's default back run.
        if (!m_ContentPanelStack.onBackPressed())
            super.onBackPressed();
    }

    protected ContentPanelStack.Listener m_StackListener = new ContentPanelStack.Listener() {
        public void didPushPanel(ContentPanel panel) { }
        public void didPopPanel(ContentPanel panel) { }
        public void willPushPanel(ContentPanel panel) { }
        public void willPopPanel(ContentPanel panel) { }
        public void didShowPopupPanel(ContentPanel panel) { }
        public void didHidePopupPanel(ContentPanel panel) { }

        // Only the "back" action is acted on here, and every push, pop and popup callback above is
        // empty.
        public void doAction(String action, Object source) {
            if ("back".equals(action))
                finish();
        }
    };
}
