/*
 * Builds Android views from JSON content descriptions. The base Widget reads id, position, size,
 * gutter, back panel, actions, visibility, accessibility and meta keys from one JSON object. It
 * then sizes itself in onMeasure and, in doLayout, places clickable action areas and an optional
 * progress bar before handing a gutter-inset frame to layoutInFrame. The nested subclasses extend
 * setData with their own keys and override layoutInFrame to place their content. Taps reach an
 * ActionListener unless the device is offline and the action defines an offline alert, and
 * applyMetaData later rewrites visibility, alpha, text, color, image and action params from a
 * runtime value map.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetor.vncoredata.data.Connectivity;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.ImageControl;
import com.cynetor.vncoreui.ui.controls.RoundedCornerControl;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.utils.Drawables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base view for the JSON-driven widgets. setData must run before measuring and layout, because
 * onMeasure and doLayout read the base sizes, ratios and actions it stores.
 */
public class Widget extends BaseView {

    /**
     * Optional background panel. It is null in the base class and created by the subclasses that
     * draw a back panel; setBackPanel styles it only when it exists.
     */
    protected View m_BackView;
    protected String m_EnvUrl;
    /**
     * Design-space dimensions that JSON sizes and positions are expressed in. Pixel values are
     * scaled by the parent size divided by these.
     */
    protected double baseWidth;
    protected double baseHeight;
    /**
     * Aspect ratios from "size-ratio". A nonzero w makes the width equal the measured height times
     * w, and a nonzero h makes the height equal the measured width times h.
     */
    protected double m_SizeRatioW;
    protected double m_SizeRatioH;
    /**
     * Pixel size that the design space maps onto. setData fills it from the screen's available
     * area, so setParentSize only sticks when called after setData.
     */
    protected double parentW;
    protected double parentH;
    /**
     * Fractions of the content width and height removed on each side before layoutInFrame. For
     * example, 0.05 on a 200 px width takes 10 px from the left and 10 px from the right, leaving
     * 180.
     */
    protected double m_GutterX, m_GutterY;

    //Property of widget is just a trigger to work when the size should match_parent
    protected String sizeMode;
    /**
     * Size in design units from "size". onMeasure converts it as parentW * m_SizeWidth /
     * baseWidth, so 180 on a 360 base with a 1080 px parent gives 540 px.
     */
    protected double m_SizeWidth;
    protected double m_SizeHeight;

    private String widgetId;
    /**
     * Position in design units from "pos". It stays -1 when the key is absent, and getXPosRatio
     * and getYPosRatio divide it by the base size.
     */
    private int xPos = -1;
    private int yPos = -1;

    /**
     * Non-null only while showProgress(true) is in effect. doLayout centers it in the frame.
     */
    protected ProgressBar progressBar;

    protected ActionListener actionListener;

    /**
     * Back panel style defaults. Only the keys present in "back" replace them, and clearData does
     * not reset them, so a value set by one setData call carries into the next.
     */
    protected int m_BackColor = Color.WHITE;
    protected int m_Radius = 5;
    protected int m_Rounding = RoundedCornerControl.Rounding.NONE;

    /**
     * Actions in JSON order. Each owns a clickable child view added to this widget, and
     * clearActions removes those views.
     */
    protected ArrayList<WidgetAction> m_Actions = new ArrayList<WidgetAction>();

    public Map<String, JSONObject> metaData = new HashMap<>();

    /*** Accessibility object */
    protected Widget2.Accessibility accessibility;

    /**
     * Receives taps on action areas and on offline-alert buttons, along with the widget and the
     * action that fired.
     */
    public interface ActionListener {
        public void onAction(Widget widget, WidgetAction action);
    }

    /**
     * Sub-widgets that clearSubWidgets detaches from this view and then empties. getWidgets
     * exposes the same list.
     */
    protected ArrayList<Widget> widgets = new ArrayList<>();

    /**
     * Returns accessibility object
     *
     * @return Accessibility object
     */
    public Widget2.Accessibility getAccessibility() {
        return accessibility;
    }

    public Widget(Context context) {
        super(context);
    }

    /**
     * Rebuilds the widget from one JSON object. clearData runs first so that actions and
     * sub-widgets from an earlier call don't pile up. Actions must exist before setAccessibility
     * and setActionListener, because both bind click listeners and content descriptions onto the
     * action areas. The parent size is read from the screen here, which overwrites any earlier
     * setParentSize call.
     */
    public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
        clearData();
        setId(contentData);
        m_EnvUrl = envUrl;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        parentW = Screen.getAvailableWidth(getContext());
        parentH = Screen.getAvailableHeight(getContext());
        setPosition(contentData);
        setSize(contentData);
        setGutter(contentData);
        setBackPanel(contentData);
        setActions(contentData);
        setVisible(contentData);
        setAccessibility(contentData);
        setActionListener(actionListener);
        setMetaData(contentData);
    }

    /**
     * Resets state derived from the JSON and detaches action areas and sub-widgets. Position,
     * design size, sizeMode, back style, visibility and accessibility are left as they are, so
     * they carry over unless the new JSON sets them.
     */
    public void clearData() {
        widgetId = null;
        m_EnvUrl = null;
        baseWidth = baseHeight = 0.0;
        m_SizeRatioW = m_SizeRatioH = 0.0;
        parentW = parentH = 0.0;
        m_GutterX = m_GutterY = 0.0;
        clearActions();
        clearSubWidgets();
        actionListener = null;
        metaData.clear();
    }

    /**
     * Removes each action's clickable area from this view before dropping the list. Clearing only
     * the list would leave the old touch targets attached to the view.
     */
    private void clearActions() {
        int actionsCount = m_Actions.size();
        if (actionsCount > 0) {
            for (WidgetAction action : m_Actions) {
                View clickableView = action.m_ClickableAreaView;
                if (clickableView != null) {
                    super.removeView(clickableView);
                }
            }
        }
        m_Actions.clear();
    }

    /**
     * Detaches every tracked child widget from this view, then empties the list.
     */
    protected void clearSubWidgets() {
        for (Widget widget : widgets) {
            super.removeView(widget);
        }
        widgets.clear();
    }

    /**
     * When "id" is absent the id stays as it was, which is null right after clearData.
     */
    private void setId(JSONObject contentData) {
        if (contentData != null && contentData.has("id")) {
            String id = contentData.optString("id");
            if (id != null) {
                widgetId = id;
            }
        }
    }

    /**
     * Reads "pos". A missing x or y sets that coordinate to -1, and a missing "pos" object leaves
     * both as they were.
     */
    private void setPosition(JSONObject contentData) {
        try {
            if (contentData != null) {
                JSONObject position = contentData.optJSONObject("pos");
                if (position != null) {
                    xPos = Utils.JSON.optInt(position, "x", -1);
                    yPos = Utils.JSON.optInt(position, "y", -1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads "size-ratio" and "size". sizeMode is only ever set, and only for the name
     * match_parent, so once set it stays for later calls. A null contentData throws inside the
     * try, and all size fields keep their previous values.
     */
    private void setSize(JSONObject contentData) {
        try {
            JSONObject sizeRatio = contentData.optJSONObject("size-ratio");
            if (sizeRatio != null) {
                m_SizeRatioW = Utils.JSON.optDouble(sizeRatio, "w", 0.0);
                m_SizeRatioH = Utils.JSON.optDouble(sizeRatio, "h", 0.0);
            }
            JSONObject size = contentData.optJSONObject("size");
            if (size != null) {
                JSONObject modeData = size.optJSONObject("mode");
                if(modeData != null) {
                    String modeName = modeData.optString("name");
                    if(modeName.equals("match_parent")) {
                        sizeMode = modeName;
                    }
                }
                m_SizeWidth = Utils.JSON.optDouble(size, "w", 0.0);
                m_SizeHeight = Utils.JSON.optDouble(size, "h", 0.0);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The "w" and "h" keys of "gutter-ratio" fill the horizontal and vertical gutter fractions.
     */
    private void setGutter(JSONObject contentData) {
        try {
            JSONObject gutterRatio = contentData.optJSONObject("gutter-ratio");
            if (gutterRatio != null) {
                m_GutterX = Utils.JSON.optDouble(gutterRatio, "w", 0.0);
                m_GutterY = Utils.JSON.optDouble(gutterRatio, "h", 0.0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Paints the current color, radius and corners onto m_BackView whenever it exists, even when
     * there is no "back" key. An unparsable color keeps the old color. A non-integer radius throws
     * in getInt and skips the corners key after it.
     */
    private void setBackPanel(JSONObject contentData) {
        if (m_BackView != null) {
            if (contentData != null && contentData.has("back")) {
                try {
                    JSONObject back = contentData.getJSONObject("back");
                    if (back.has("color")) {
                        String colorStr = back.optString("color");
                        try {
                            m_BackColor = Color.parseColor(colorStr);
                        } catch (Exception e) {
                        }
                    }
                    if (back.has("radius")) {
                        m_Radius = back.getInt("radius");
                    }
                    if (back.has("corners")) {
                        m_Rounding = back.getInt("corners");
                    }
                } catch (Exception ex) {
                }
            }
            Drawables.setRounded(m_BackView, m_BackColor, m_Radius, m_Rounding);
        }
    }

    /**
     * Adds the single "action" object first, then each entry of "actions", so a widget can carry
     * both. This list order decides which action PlayWidget treats as first and which one
     * getAction returns. Any exception stops parsing, keeping the actions added so far.
     */
    public void setActions(JSONObject contentData) {
        clearActions();
        try {
            JSONObject action = contentData.optJSONObject("action");
            if (action != null) {
                addAction(action);
            }
            JSONArray actions = contentData.optJSONArray("actions");
            for (int i = 0; i < actions.length(); i++) {
                JSONObject currentAction = (JSONObject) actions.get(i);
                if (currentAction != null) {
                    addAction(currentAction);
                }
            }
        }
        catch (Exception ex){}
    }

    public void setVisible(JSONObject contentData) {
        try{
            if (contentData != null && contentData.has("visible")) {
                boolean visible = contentData.optBoolean("visible");
                setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
        catch (Exception ex){}
    }

    /**
     * The JSON "name" wins, and the "action" key is the fallback for the name. Each action gets a
     * fresh clickable layer created on this widget, but it has no click handler until
     * setActionListener runs.
     */
    public void addAction(JSONObject actionJSON) {
        WidgetAction action = new WidgetAction(actionJSON);
        if (action != null && action.m_Name == null) {
            try {
                action.m_Name = Utils.JSON.optString(actionJSON, "action", null);
            } catch (Exception ex) {
            }
        }
        if (action != null) {
            action.m_ClickableAreaView = com.cynetor.vncoreui.utils.Utils.Layer.create(this);
            m_Actions.add(action);
        }
    }

    /**
     * Stores the listener and binds a new click handler to every current action area. Actions
     * added after this call stay inert until it is called again.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        int actionsCount = m_Actions.size();
        if (actionsCount > 0) {
            for (WidgetAction action : m_Actions) {
                View clickableView = action.m_ClickableAreaView;
                if (clickableView != null) {
                    clickableView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            boolean shouldPerformAction = true;
                            if (action != null) {
                                // Check if we're online. If not, get message if defined
                                if (!Connectivity.getInstance().isOnline()) {
                                    // An "offline_action" object takes precedence over
                                    // "offline_message", and either one suppresses the normal
                                    // action while offline. With neither defined, the action still
                                    // fires when offline.
                                    if (action.getOfflineAction() != null) {
                                        shouldPerformAction = false;

                                        try {
                                            showOfflineAlert(getContext(), action.getOfflineAction());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else if (action.getOfflineMessage() != null) {
                                        shouldPerformAction = false;

                                        showOfflineAlert(getContext(), action.getOfflineMessage());
                                    }
                                }
                            }

                            // Calls the listener passed into this setActionListener call, which
                            // the anonymous handler captured.
                            if (shouldPerformAction) {
                                actionListener.onAction(Widget.this, action);
                            }
                        }
                    });
                    // Uses the accessibility text when accessibility is set, otherwise the action
                    // name. setAccessibilityData calls setActionListener again so that this
                    // description picks up the accessibility text.
                    clickableView.setContentDescription(accessibility != null ? accessibility.getText() : action.m_Name);
                }
            }
        }
    }

    /**
     * Shows a dialog titled "Warning" with the "message" text, which defaults to "Warning".
     * Buttons map by index: the first is neutral, the second positive, and any later one negative.
     * AlertDialog.Builder keeps one button per slot, so a fourth entry replaces the third. A
     * "buttons" element that is not an object throws JSONException to the caller.
     */
    public void showOfflineAlert(Context context, JSONObject offlineMessageData) throws JSONException {
        if (offlineMessageData != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            String message = offlineMessageData.optString("message", "Warning");

            alert.setTitle("Warning");
            alert.setMessage(message);

            // Parse buttons
            JSONArray buttons = offlineMessageData.optJSONArray("buttons");
            if (buttons != null) {
                for (int i = 0; i <= buttons.length() - 1; ++i) {
                    JSONObject buttonData = buttons.getJSONObject(i);
                    if (buttonData != null) {
                        String title = buttonData.optString("title");

                        JSONObject actionData = buttonData.optJSONObject("action");
                        // A button's action becomes a WidgetAction without a clickable area; it
                        // only travels to the listener.
                        WidgetAction offlineWidgetAction = actionData != null ? new WidgetAction(actionData) : null;

                        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Each button logs analytics with the dialog message, dismisses
                                // the dialog, and then dispatches its action if it has one.
                                com.cynetor.vncoreui.utils.Utils.Alert.sendAnalytics(dialog, which, message);

                                dialog.dismiss();

                                if (offlineWidgetAction != null) {
                                    // Reads the actionListener field at tap time, so it uses
                                    // whatever listener is set when the button is pressed.
                                    actionListener.onAction(Widget.this, offlineWidgetAction);
                                }
                            }
                        };
                        if (i == 0) {
                            alert.setNeutralButton(title, buttonListener);
                        } else if (i == 1) {
                            alert.setPositiveButton(title, buttonListener);
                        } else {
                            alert.setNegativeButton(title, buttonListener);
                        }
                    }
                }
            }

            alert.show();
        }
    }

    /**
     * True once setData has stored at least one meta descriptor, including the keys that
     * subclasses add.
     */
    public boolean haveMetaData() {
        return metaData != null && !metaData.isEmpty();
    }

    /**
     * Stores the meta keys shared by all widgets. Subclasses add their own keys after
     * super.setData returns.
     */
    private void setMetaData(JSONObject contentData) {
        if (contentData != null) {
            JSONObject metaVisible = contentData.optJSONObject("meta-visible");
            if (metaVisible != null) {
                metaData.put("meta-visible", metaVisible);
            }
            JSONObject metaAlpha = contentData.optJSONObject("meta-alpha");
            if (metaAlpha != null) {
                metaData.put("meta-alpha", metaAlpha);
            }
        }
    }

    /**
     * Sets accessibility data.
     * If data is null, then accessibility isn't set.
     * Note: It uses existing actionListener if any.
     *
     * @param contentData content json object holding the accessibility data
     */
    private void setAccessibility(JSONObject contentData) {
        // A missing "accessibility" object passes null, which leaves any earlier accessibility in
        // place.
        setAccessibilityData(contentData != null ? contentData.optJSONObject("accessibility") : null);
    }

    /**
     * Set accessibility data for this widget.
     * This method uses the existing action listener.
     *
     * @param accessibilityData Accessibility data JSON
     */
    public void setAccessibilityData(JSONObject accessibilityData) {
        if (accessibilityData != null) {
            Widget2.Accessibility accesibility = Widget2.Accessibility.create(accessibilityData);
            if (accesibility != null) {
                this.accessibility = accesibility;
                setAccessibilityDelegate(this.accessibility.getDelegate());
                setActionListener(actionListener);
                setFocusable(true);
            }
        }
    }

    /**
     * Plain offline alert with a single OK button in the positive slot. The message is also sent
     * with the analytics event when OK is pressed.
     */
    public static void showOfflineAlert(Context context, final String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final String title = "Warning";
        alert.setTitle(title);

        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                com.cynetor.vncoreui.utils.Utils.Alert.sendAnalytics(dialog, whichButton, message);

                dialog.dismiss();
            }
        });
        alert.show();
    }

    public double getSizeRatioH() {
        return m_SizeRatioH;
    }

    public double getSizeRatioW() {
        return m_SizeRatioW;
    }

    /**
     * Starts from BaseView's measurement and overrides each dimension in rising priority: aspect
     * ratio, then design size scaled to the parent, then match_parent, which takes the whole
     * parent. Example: a 400x300 measurement with size-ratio h 0.5 gives height 200. Adding size w
     * 180 on a 360 base and a 1080 parent sets width 540, while the height stays 200 because it
     * came from the measured width, 400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int contentMeasuredW = super.getMeasuredWidth();
        int contentMeasuredH = super.getMeasuredHeight();
        int contentW = contentMeasuredW;
        int contentH = contentMeasuredH;
        if (m_SizeRatioW != 0.0) {
            contentW = (int) (contentMeasuredH * m_SizeRatioW);
        }
        if (m_SizeRatioH != 0.0) {
            contentH = (int) (contentMeasuredW * m_SizeRatioH);
        }
        if (m_SizeWidth != 0.0) {
            contentW = (int) (parentW * (m_SizeWidth/baseWidth));
        }
        if (m_SizeHeight != 0.0) {
            contentH = (int) (parentH * (m_SizeHeight/baseHeight));
        }
        if(sizeMode != null && sizeMode.equals("match_parent")){
            contentW = (int)(parentW);
            contentH = (int)(parentH);
        }
        super.setMeasuredDimension(contentW, contentH);
    }

    /**
     * Lays out the action areas over the full content size first, then places the progress bar and
     * the subclass content inside the gutter inset. Example: 300x100 content with gutters 0.1 and
     * 0.1 gives a frame at x 30, y 10 with w 240 and h 80.
     */
    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        // Layout actions
        int actionsCount = m_Actions.size();
        if (actionsCount > 0) {
            for (WidgetAction action : m_Actions) {
                layoutAction(action, contentWidth, contentHeight);
            }
        }
        int gutterX = (int) (contentWidth * m_GutterX);
        int gutterY = (int) (contentHeight * m_GutterY);
        int x = gutterX;
        int y = gutterY;
        int w = contentWidth - gutterX * 2;
        int h = contentHeight - gutterY * 2;
        if (progressBar != null) {
            progressBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // The progress bar is grown to 1.5 times its unconstrained size, with integer division
            // rounding down, and centered in the frame.
            int pW = progressBar.getMeasuredWidth() * 3 / 2;
            int pH = progressBar.getMeasuredHeight() * 3 / 2;
            int pX = x + (w - pW) / 2;
            int pY = y + (h - pH) / 2;
            progressBar.layout(pX, pY, pX + pW, pY + pH);
        }
        layoutInFrame(x, y, w, h);
    }

    /**
     * Uses the action's ratios when it had "rect-ratios" or both "rect" and "base-size"; otherwise
     * the area covers the whole content. Ratios apply to the full content size, ignoring gutters.
     * Example: x ratio 0.25 and w ratio 0.5 on 400 px give left 100 and right 300.
     */
    private void layoutAction(WidgetAction action, int contentWidth, int contentHeight) {
        if (action != null) {
            JSONObject rectRatios = action.m_RectRatios;
            JSONObject rect = action.m_Rect;
            JSONObject baseSize = action.m_BaseSize;
            if ((rect != null && baseSize != null) || rectRatios != null) {
                int w = (int) (action.getWRatio() * contentWidth);
                int h = (int) (action.getHRatio() * contentHeight);
                int x = (int) (action.getXRatio() * contentWidth);
                int y = (int) (action.getYRatio() * contentHeight);
                action.m_ClickableAreaView.layout(x, y, x + w, y + h);
            } else {
                action.m_ClickableAreaView.layout(0, 0, contentWidth, contentHeight);
            }
        }
    }

    /**
     * Hook that subclasses override to place their content in the gutter-inset frame; the base
     * widget draws nothing here.
     */
    protected void layoutInFrame(int x, int y, int w, int h) {

    }

    /**
     * Lifecycle hooks that do nothing in the base class; ImageWidget overrides update to load its
     * image.
     */
    public void activate() {

    }

    public void deactivate() {

    }

    public void update() {

    }

    /**
     * One parsed action. It is built from a copy of its JSON made through toString, so later
     * rewrites of m_Params by applyMetaData change the copy and not the caller's object.
     */
    public class WidgetAction {
        public String m_Name;
        public String m_Tab;
        public JSONObject m_Params;
        public JSONObject m_RectRatios;
        public JSONObject m_Rect;
        public JSONObject m_BaseSize;
        /**
         * Touch target created by addAction and owned by the enclosing widget, which lays it out
         * and removes it.
         */
        private View m_ClickableAreaView;
        /**
         * Position and size of the clickable area as fractions of the widget's content size.
         */
        private double m_XRatio, m_YRatio, m_WRatio, m_HRatio;
        /**
         * Offline alert text. A leading "@" turns the rest into a key, which is looked up in the
         * content strings of the current UI config.
         */
        public String m_OfflaneMessage;
        private JSONObject m_ActionData;
        private JSONObject offlineAction;
        private WidgetAction postAction;

        /**
         * Any JSONException stops parsing at the point where it occurs and leaves the later fields
         * at their defaults. For example, a "rect-ratios" object without "h" leaves m_HRatio at 0
         * and skips "post_action" and "offline_action".
         */
        public WidgetAction(JSONObject jsonData) {
            try {
                m_ActionData = new JSONObject(jsonData.toString());
                m_Name = Utils.JSON.optString(m_ActionData, "name", null);
                m_Tab = Utils.JSON.optString(m_ActionData, "tab", null);
                m_Params = m_ActionData.optJSONObject("params");
                m_OfflaneMessage = Utils.JSON.optString(m_ActionData, "offline_message", null);
                if (m_OfflaneMessage != null && !m_OfflaneMessage.isEmpty() && String.valueOf(m_OfflaneMessage.charAt(0)).equalsIgnoreCase("@")) {
                    StringBuilder sb = new StringBuilder(m_OfflaneMessage);
                    sb.deleteCharAt(0);
                    m_OfflaneMessage = UIConfigs.getInstance().getConfig().getContentString(sb.toString(), null);
                }
                m_RectRatios = m_ActionData.optJSONObject("rect-ratios");
                if (m_RectRatios != null) {
                    m_XRatio = m_RectRatios.getDouble("x");
                    m_YRatio = m_RectRatios.getDouble("y");
                    m_WRatio = m_RectRatios.getDouble("w");
                    m_HRatio = m_RectRatios.getDouble("h");
                } else {
                    m_Rect = m_ActionData.optJSONObject("rect");
                    m_BaseSize = m_ActionData.optJSONObject("base-size");
                    if (m_Rect != null && m_BaseSize != null) {
                        // Converts a pixel rect into ratios of its base size. A 100x50 rect at
                        // (20,10) on a 200x100 base gives x 0.1, y 0.1, w 0.5 and h 0.5.
                        double x = (double) m_Rect.getInt("x");
                        double y = (double) m_Rect.getInt("y");
                        double w = (double) m_Rect.getInt("w");
                        double h = (double) m_Rect.getInt("h");
                        double baseW = (double) m_BaseSize.getInt("w");
                        double baseH = (double) m_BaseSize.getInt("h");
                        m_XRatio = x / baseW;
                        m_YRatio = y / baseH;
                        m_WRatio = w / baseW;
                        m_HRatio = h / baseH;
                    }
                }
                // Parsed recursively, so a nested "post_action" inside it forms a chain.
                JSONObject postActionData = m_ActionData.optJSONObject("post_action");
                if(postActionData != null) {
                    postAction = new WidgetAction(postActionData);
                }
                // "offline_action" is kept only when the action also has "params"; otherwise
                // getOfflineAction stays null.
                if (m_Params != null) {
                    JSONObject offlineData = m_ActionData.optJSONObject("offline_action");
                    if (offlineData != null) {
                        offlineAction = offlineData;
                    }
                }
            } catch (JSONException e) {
            }
        }

        public String getOfflineMessage() {
            return m_OfflaneMessage;
        }

        public double getXRatio() {
            return m_XRatio;
        }

        public double getYRatio() {
            return m_YRatio;
        }

        public double getWRatio() {
            return m_WRatio;
        }

        public double getHRatio() {
            return m_HRatio;
        }

        public View getClickableAreaView() {
            return m_ClickableAreaView;
        }

        public WidgetAction getPostAction() {
            return postAction;
        }

        public JSONObject getOfflineAction() {
            return offlineAction;
        }

        public JSONObject getActionData() {
            return m_ActionData;
        }

        /**
         * Rewrites each params entry whose value is an object into the string that getMetaValue
         * picks, and leaves plain values alone. Once rewritten, an entry is a string, so later
         * calls with different values no longer change it.
         */
        public void applyMetaData(Map<String, Object> values){
            if(values != null && values.size() != 0 && m_Params != null) {
                try {
                    Iterator<?> keys = m_Params.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        Object current = m_Params.get(key);
                        if (current instanceof JSONObject) {
                            JSONObject currentData = (JSONObject) current;
                            String result = getMetaValue(currentData, values);
                            if( result != null){
                                m_Params.put(key, result);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private String getMetaValue(JSONObject currentData, Map<String, Object> values) {
            String s = null;
            try {
                s = String.valueOf(currentData);
                String key = currentData.getString("@key");
                if(values.containsKey(key)){
                    String keyValue = (String) values.get(key);
                    Object resultValue = currentData.opt(keyValue);
                    if(resultValue == null){
                        resultValue = currentData.opt("@default");
                    }
                    if(resultValue == null){
                        resultValue = keyValue;
                    }
                    if(resultValue != null){
                        if(resultValue instanceof String){
                            s = (String) resultValue;
                        }else if(resultValue instanceof JSONObject){
                            // An object entry is expanded as a text template. populateText gets
                            // the value itself when that entry exists, otherwise "@default".
                            s = TextWidget.populateText(currentData.optJSONObject(keyValue) != null ? keyValue : "@default", values, currentData);
                        }
                    }
                } else {
                    s = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                s = null;
            }

            return s;
        }
    }

    /**
     * Visibility and alpha are applied before the action params. Subclasses call this first and
     * then apply their own meta keys.
     */
    public void applyMetaData(Map<String, Object> values) {
        applyMetaVisible(values);
        applyMetaAlpha(values);
        applyMetaDataToActions(values);
    }

    private void applyMetaDataToActions(Map<String, Object> values) {
        if(m_Actions != null && m_Actions.size() != 0) {
            for (int i = 0; i < m_Actions.size(); i++) {
                WidgetAction action = m_Actions.get(i);
                action.applyMetaData(values);
            }
        }
    }

    private void applyMetaVisible(Map<String, Object> values) {
        if (values != null) {
            JSONObject metaVisibleData = metaData.get("meta-visible");
            if (metaVisibleData != null) {
                String key = metaVisibleData.optString("@key");
                if (key != null && values.containsKey(key)) {
                    Object visible = WidgetHelper.getMetaDataValue(metaVisibleData, values);
                    if (visible != null) {
                        setVisibility((boolean) visible ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Uses the runtime value directly as the view alpha. The Object-to-float cast requires the
     * value to be a Float.
     */
    private void applyMetaAlpha(Map<String, Object> values) {
        if (values != null) {
            JSONObject metaAlphaData = metaData.get("meta-alpha");
            if (metaAlphaData != null) {
                String key = metaAlphaData.optString("@key");
                if (key != null && values.containsKey(key)) {
                    float alpha = (float) values.get(key);
                    setAlpha(alpha);
                }
            }
        }
    }

    /**
     * List row with a left icon, a title, an optional detail label and a right icon over a back
     * panel.
     */
    public static class CommandWidget extends Widget implements ListViewAdapter.ListItemInterface {

        protected Widget.TextWidget titleView;
        protected Widget.ImageWidget leftIconView;
        protected Widget.ImageWidget rightIconView;
        protected TextView detailView;

        /**
         * Where the detail label goes: under the title or vertically centered just left of the
         * right icon.
         */
        protected DetailLayoutMode detailLayoutMode = DetailLayoutMode.BOTTOM_LEFT;

        public enum DetailLayoutMode {
            BOTTOM_LEFT,
            MIDDLE_RIGHT
        }

        /**
         * The child views are created once here and reused by every setData call. The detail label
         * is attached through the Label helper rather than addView.
         */
        public CommandWidget(Context context) {
            super(context);
            m_BackView = com.cynetor.vncoreui.utils.Utils.Layer.create(this);
            leftIconView = new Widget.ImageWidget(context);
            addView(leftIconView);
            titleView = new Widget.TextWidget(context);
            addView(titleView);
            rightIconView = new Widget.ImageWidget(context);
            addView(rightIconView);
            detailView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 18, -8947849, 6);
        }

        /**
         * Lays out left to right within the frame. The inner gutter equals the frame's x offset,
         * or 2% of the width when that offset is zero. Example: w 500 with no gutter gives
         * innerGutter 10, contentX 10 and innerWidth 480. A 40 px left icon then moves contentX to
         * 60 and leaves 430.
         */
        @Override
        protected void layoutInFrame(int x, int y, int w, int h) {
            m_BackView.layout(x, y, x + w, y + h);
            int innerGutter = x;
            if (innerGutter == 0) {
                innerGutter = (int) (w * 0.02);
            }
            int contentX = x + innerGutter;
            int innerWidth = w - innerGutter * 2;
            //Layout Left Icon
            double baseW = m_SizeWidth > 0.0 ? m_SizeWidth : baseWidth;
            double baseH = m_SizeHeight > 0.0 ? m_SizeHeight : baseHeight;
            leftIconView.setBaseSize(baseW, baseH);
            leftIconView.setParentSize(innerWidth, h);
            leftIconView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int iconWidth = leftIconView.getMeasuredWidth();
            int iconHeight = leftIconView.getMeasuredHeight();
            boolean hasLeftIcon = false;
            // An icon that measures zero in either dimension counts as absent and takes no space.
            if (iconWidth > 0 && iconHeight > 0) {
                hasLeftIcon = true;
                // Vertical centering is measured from 0 within h, not from the frame's y.
                int iconY = h / 2 - iconHeight / 2;
                leftIconView.layout(contentX, iconY, contentX + iconWidth, iconY + iconHeight);
                contentX += iconWidth + innerGutter;
                innerWidth = innerWidth - iconWidth - innerGutter;
            }
            //Adjust right icon
            rightIconView.setBaseSize(baseW, baseH);
            rightIconView.setParentSize(innerWidth, h);
            rightIconView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int rightW = rightIconView.getMeasuredWidth();
            int rightH = rightIconView.getMeasuredHeight();
            // rightIconX stays one gutter past the right content edge when there is no right
            // icon, and MIDDLE_RIGHT positions the detail relative to it.
            int rightIconX = contentX + innerWidth + innerGutter;
            // The right icon sits flush with the right content edge, and the title width loses the
            // icon plus one gutter.
            if (rightW > 0 && rightH > 0) {
                rightIconX = contentX + innerWidth - rightW;
                int rightIconY = h / 2 - rightH / 2;
                rightIconView.layout(rightIconX, rightIconY, rightIconX + rightW, rightIconY + rightH);
                innerWidth = innerWidth - rightW - innerGutter;
            }
            //Layout TitleView
            int titleWSpec = MeasureSpec.EXACTLY;
            if (hasLeftIcon) {
                titleWSpec = MeasureSpec.AT_MOST;
            }
            titleView.measure(MeasureSpec.makeMeasureSpec(innerWidth, titleWSpec), MeasureSpec.UNSPECIFIED);
            int titleW = titleView.getMeasuredWidth();
            int titleH = titleView.getMeasuredHeight();
            detailView.measure(MeasureSpec.makeMeasureSpec(innerWidth, titleWSpec), MeasureSpec.UNSPECIFIED);
            int dW = detailView.getMeasuredWidth();
            int dH = detailView.getMeasuredHeight();
            boolean detailVisible = detailView.getVisibility() == View.VISIBLE;
            // Title and detail are centered as one block. The detail height counts only when the
            // detail is VISIBLE, so an INVISIBLE detail doesn't push the title up.
            int labelsHeight = titleH;
            if (detailVisible) {
                labelsHeight += dH;
            }
            int labelsY = h / 2 - labelsHeight / 2;
            titleView.layout(contentX, labelsY, contentX + titleW, labelsY + titleH);
            if (detailVisible) {
                switch (detailLayoutMode) {
                    case BOTTOM_LEFT:
                        int detailY = labelsY + titleH;
                        detailView.layout(contentX, detailY, contentX + dW, detailY + dH);
                        break;
                    case MIDDLE_RIGHT:
                        // The detail ends one gutter left of rightIconX. With no right icon,
                        // contentX 60, innerWidth 430 and gutter 10 give rightIconX 500, so the
                        // detail's right edge lands at 490, the content edge.
                        int detailX = rightIconX - dW - innerGutter;
                        detailY = h / 2 - dH / 2;
                        detailView.layout(detailX, detailY, detailX + dW, detailY + dH);
                        break;
                }
            }
        }

        /**
         * Children get the same base size and listener, but the icons resolve relative URLs
         * against the UI config's content base URL instead of envUrl. A missing "title" keeps the
         * earlier title. A missing "detail" object makes the detail INVISIBLE; a detail object
         * without "text" leaves it visible with empty text.
         */
        @Override
        public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
            super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);
            JSONObject titleData = contentData.optJSONObject("title");
            if (titleData != null) {
                titleView.setData(titleData, envUrl, baseWidth, baseHeight, actionListener);
            }
            JSONObject detailData = contentData.optJSONObject("detail");
            String detailText = null;
            if (detailData != null) {
                detailText = detailData.optString("text");
            }
            detailView.setText(detailText);

            detailView.setVisibility(detailText != null ? View.VISIBLE : View.INVISIBLE);

            UIConfig config = UIConfigs.getInstance().getConfig();
            String contentBaseUrl = null;
            if (config != null) {
                contentBaseUrl = config.getContentBaseUrl();
            }
            leftIconView.setData(contentData.optJSONObject("left-icon"), contentBaseUrl, baseWidth, baseHeight, actionListener);
            leftIconView.update();
            rightIconView.setData(contentData.optJSONObject("right-icon"), contentBaseUrl, baseWidth, baseHeight, actionListener);
            rightIconView.update();

            setAccessibilityData(contentData.optJSONObject("accessibility"));
        }

        @Override
        public void applyMetaData(Map<String, Object> values) {
            super.applyMetaData(values);
            if(leftIconView != null){
                leftIconView.applyMetaData(values);
            }
            if(titleView != null){
                titleView.applyMetaData(values);
            }
            if(rightIconView != null){
                rightIconView.applyMetaData(values);
            }
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void update(ListViewAdapter.BaseDataType data) {
            if (data != null && data instanceof WidgetHelper.CommandItem) {
                WidgetHelper.CommandItem item = (WidgetHelper.CommandItem) data;
                m_EnvUrl = item.envUrl;
                setData(item.data, item.envUrl, item.baseWidth, item.baseHeight, item.listener);
            }
        }
    }

    /**
     * Widget showing one text label whose content, font, color, line count and alignment come from
     * JSON.
     */
    public static class TextWidget extends Widget implements ListViewAdapter.ListItemInterface {

        protected TextView titleView;
        private final static double FONT_RATIO = 1.3;

        public TextWidget(Context context) {
            super(context);
            titleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 20, Color.BLACK, 6);
        }

        /**
         * Measures the label with the incoming specs, remeasures it shrunk by the gutters, then
         * applies design-size overrides; unlike the base class, size ratios and match_parent play
         * no part. An override scales the spec size, or the screen size when the spec size is 0,
         * by size/base. Example: spec width 1080, size w 180 and base 360 give 540, and the label
         * is remeasured exactly 540 wide to take its height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            titleView.measure(widthMeasureSpec, heightMeasureSpec);
            int desiredWidth = titleView.getMeasuredWidth();
            int desiredHeight = titleView.getMeasuredHeight();
            int gutterX = (int) (widthSize * m_GutterX);
            int gutterY = (int) (heightSize * m_GutterY);
            if (m_GutterX != 0.0) {
                titleView.measure(MeasureSpec.makeMeasureSpec(desiredWidth - gutterX * 2, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
            if (m_GutterY != 0.0) {
                titleView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(desiredHeight - gutterY * 2, MeasureSpec.EXACTLY));
            }
            if (m_GutterX != 0.0 && m_GutterY != 0.0) {
                titleView.measure(MeasureSpec.makeMeasureSpec(desiredWidth - gutterX * 2, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(desiredHeight - gutterY * 2, MeasureSpec.EXACTLY));
            }
            int width = desiredWidth;
            int height = titleView.getMeasuredHeight();
            int overrideWidth = 0;
            int overrideHeight = 0;
            if (m_SizeWidth != 0.0) {
                overrideWidth = (int) ((widthSize > 0 ? widthSize : Screen.width()) * (m_SizeWidth / baseWidth));
            }
            if (m_SizeHeight != 0.0) {
                overrideHeight = (int) ((heightSize > 0 ? heightSize : Screen.height()) * (m_SizeHeight / baseHeight));
            }
            if (overrideWidth != 0 && overrideHeight == 0) {
                width = overrideWidth;
                titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                height = titleView.getMeasuredHeight();
            }
            if (overrideWidth == 0 && overrideHeight != 0) {
                height = overrideHeight;
                titleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                width = titleView.getMeasuredWidth();
            }
            if (overrideWidth != 0 && overrideHeight != 0) {
                width = overrideWidth;
                height = overrideHeight;
                titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        /**
         * Places the label at its measured size at the frame origin; text alignment inside the
         * label comes from its gravity.
         */
        @Override
        protected void layoutInFrame(int x, int y, int w, int h) {
            int titleW = titleView.getMeasuredWidth();
            int titleH = titleView.getMeasuredHeight();
            titleView.layout(x, y, x + titleW, y + titleH);
        }

        @Override
        public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
            super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);
            JSONObject metaTextData = contentData.optJSONObject("meta-text");
            if (metaTextData != null) {
                metaData.put("meta-text", metaTextData);
            }

            JSONObject metaColor = contentData.optJSONObject("meta-color");
            if (metaColor != null) {
                metaData.put("meta-color", metaColor);
            }

            if (contentData.has("html")) {
                String html = contentData.optString("html");
                titleView.setClickable(true);
                titleView.setMovementMethod(LinkMovementMethod.getInstance());
                titleView.setText(Html.fromHtml(Utils.Str.removeCircumflexCapA(html)));
            } else {
                String textData = contentData.optString("text");
                String textAndroidData = contentData.optString("text_android");

                String s = (textAndroidData != null && !"".equals(textAndroidData)) ? textAndroidData : textData;
                titleView.setText(s);
            }

            JSONObject fontData = contentData.optJSONObject("font");
            if (fontData != null) {
                WidgetHelper.applyFontData(titleView, fontData);
            }
            // A missing or unparsable color is ignored and the current text color stays.
            String colorStr = contentData.optString("color");
            if (colorStr != null) {
                try {
                    int color = Color.parseColor(colorStr);
                    titleView.setTextColor(color);
                } catch (Exception e) {
                }
            }
            // The default is a single line. Any other line-count turns on multiline, and a limit
            // is set only above 1, so 0 gives multiline text with no line cap.
            int lines = 1;
            if (contentData.has("line-count")) {
                lines = contentData.optInt("line-count");
            }
            com.cynetor.vncoreui.utils.Utils.Label.setMultiline(titleView, lines != 1);
            if (lines > 1) {
                titleView.setMaxLines(lines);
            }
            // A missing or unrecognized align yields an empty or other string, which falls through
            // to center gravity.
            String align = contentData.optString("align");

            if (align != null) {
                int gravity = Gravity.CENTER;

                if (align.equals("left")) {
                    gravity = Gravity.LEFT;
                } else if (align.equals("center")) {
                    gravity = Gravity.CENTER;
                } else if (align.equals("right")) {
                    gravity = Gravity.RIGHT;
                }

                titleView.setGravity(gravity);
            }
        }

        public void setText(String text) {
            titleView.setText(text);
        }

        /**
         * Returns an empty string rather than null when the label has no text.
         */
        public String getText() {
            String ret = "";
            CharSequence chSeq = titleView.getText();
            if (chSeq != null) {
                ret = chSeq.toString();
            }
            return ret;
        }

        public void applyMetaData(Map<String, Object> values) {
            super.applyMetaData(values);
            if(values != null) {
                JSONObject metaTextData = metaData.get("meta-text");
                if (metaTextData != null) {
                    try {
                        String key = metaTextData.optString("@key");
                        if (key != null && values.containsKey(key)) {
                            useKeyText(values, metaTextData);
                        } else {
                            useDefaultText(values, metaTextData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                JSONObject metaColorData = metaData.get("meta-color");
                if (metaColorData != null) {
                    String key = metaColorData.optString("@key");
                    if (key != null && values.containsKey(key)) {
                        String keyValue = (String) values.get(key);
                        JSONObject data = metaColorData.optJSONObject(keyValue);
                        if(data == null){
                            data = metaColorData.optJSONObject("@default");
                        }
                        if (data != null) {
                            String color = data.optString("text");
                            titleView.setTextColor(Color.parseColor(color));
                        }
                    }
                }
            }
        }

        /**
         * Takes the entry named by the runtime value. A "text" of JSON null reads as the string
         * "null" and clears the label; otherwise the template is filled in. With no entry for the
         * value, the default text is used instead.
         */
        private void useKeyText(Map<String, Object> values, JSONObject data) throws JSONException {
            String key = data.optString("@key");
            String keyValue = (String) values.get(key);
            JSONObject predefinedData = data.optJSONObject(keyValue);
            if (predefinedData != null) {
                String text = predefinedData.optString("text");
                String displayText = null;
                if (text != null && !text.equals("null")) {
                    displayText = populateText(keyValue, values, data);
                }
                setText(displayText);
            } else {
                useDefaultText(values, data);
            }
        }

        private void useDefaultText(Map<String, Object> values, JSONObject data) throws JSONException {
            String defaultText = populateText("@default", values, data);
            if (defaultText != null) {
                setText(defaultText);
            }
        }

        /**
         * Returns the entry's "text" with %1, %2 and so on replaced by the values named in
         * "params", in order. If any param is missing from values, the raw template comes back
         * unchanged. Example: "Hi %1, %2 new" with params ["user","count"] and user=guest, count=3
         * gives "Hi guest, 3 new". A param whose value is null leaves its placeholder in place.
         */
        public static String populateText(String key, Map<String, Object> values, JSONObject data) throws JSONException {
            JSONObject textData = data.optJSONObject(key);
            JSONArray params = textData.optJSONArray("params");
            String text = textData.optString("text");
            if (params != null && params.length() != 0) {
                for (int i = 0; i < params.length(); i++) {
                    String currentParam = (String) params.get(i);
                    if (!values.containsKey(currentParam)) {
                        return text;//Null values for params not allowed
                    }
                }
                if (text != null) {
                    for (int i = 0; i < params.length(); i++) {
                        String currentParam = (String) params.get(i);
                        String paramValue = (String) values.get(currentParam);
                        if (paramValue != null) {
                            text = text.replace("%" + (i + 1), paramValue);
                        }
                    }
                }
            }
            return text;
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void update(ListViewAdapter.BaseDataType data) {
            if (data != null && data instanceof WidgetHelper.TextItem) {
                WidgetHelper.TextItem item = (WidgetHelper.TextItem) data;
                setData(item.data, item.envUrl, item.baseWidth, item.baseHeight, item.listener);
            }
        }
    }

    /**
     * Text widget that draws a back panel behind its label.
     */
    public static class CaptionWidget extends TextWidget {

        int m_GutterX = 0;
        int m_GutterY = 0;

        public CaptionWidget(Context context) {
            super(context);
            m_BackView = com.cynetor.vncoreui.utils.Utils.Layer.create(this);
            titleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 20, Color.BLACK, 6);
        }

        @Override
        public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
            super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);
        }

        @Override
        protected void layoutInFrame(int x, int y, int w, int h) {
            // The back panel fills the frame first, then the label is placed at the frame origin.
            m_BackView.layout(x, y, x + w, y + h);
            super.layoutInFrame(x, y, w, h);
        }
    }

    /**
     * Widget that shows a remote image through an ImageControl, with optional meta-driven URL,
     * bitmap and height ratio.
     */
    public static class ImageWidget extends Widget implements ListViewAdapter.ListItemInterface {
        public ImageControl m_ImageControl;
        protected String m_RetryUrl, m_Url;

        public ImageWidget(Context context) {
            super(context);
            m_ImageControl = new ImageControl(context);
            addView(m_ImageControl);
        }

        @Override
        protected void layoutInFrame(int x, int y, int w, int h) {
            m_ImageControl.layout(x, y, x + w, y + h);
        }

        @Override
        public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
            // Stores meta keys and resolves the URL but does not start loading; update() does
            // that. The retry URL starts out equal to the main URL.
            super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);
            m_Url = m_RetryUrl = null;
            if (contentData != null) {
                JSONObject metaUrlData = contentData.optJSONObject("meta-url");
                if (metaUrlData != null) {
                    metaData.put("meta-url", metaUrlData);
                }

                JSONObject metaImageData = contentData.optJSONObject("meta-image");
                if(metaImageData != null){
                    metaData.put("meta-image", metaImageData);
                }

                JSONObject metaSizeRatio = contentData.optJSONObject("meta-size-ratio");
                if (metaSizeRatio != null) {
                    metaData.put("meta-size-ratio", metaSizeRatio);
                }

                m_Url = validateUrl(Utils.JSON.optString(contentData, "url", null));

                m_RetryUrl = m_Url;

                // WidgetHelper.getScaleType maps the "scale-type" string to an ImageView scale
                // type.
                String scaleTypeStr = contentData.optString("scale-type");
                ImageView.ScaleType scaleType = WidgetHelper.getScaleType(scaleTypeStr);
                m_ImageControl.setScaleType(scaleType);
            }
        }

        /**
         * Prefixes m_EnvUrl onto any URL longer than four characters that does not start with
         * "http" in any case; shorter strings and null pass through. Example: "img/a.png" becomes
         * m_EnvUrl followed by "img/a.png".
         */
        protected String validateUrl(String url) {
            return url != null && url.length() > 4 && url.substring(0, 4).compareToIgnoreCase("http") != 0 ? m_EnvUrl + url : url;
        }

        /**
         * Uses the base sizing rules first. If either dimension comes out 0, the image control
         * measures itself with the incoming specs and its size is used instead. The control is
         * then forced to exactly the final size.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int contentMeasuredW = super.getMeasuredWidth();
            int contentMeasuredH = super.getMeasuredHeight();
            if (contentMeasuredW == 0 || contentMeasuredH == 0) {
                //No size specified use measured one
                m_ImageControl.measure(widthMeasureSpec, heightMeasureSpec);
                contentMeasuredW = m_ImageControl.getMeasuredWidth();
                contentMeasuredH = m_ImageControl.getMeasuredHeight();
            }
            m_ImageControl.measure(MeasureSpec.makeMeasureSpec(contentMeasuredW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentMeasuredH, MeasureSpec.EXACTLY));
            super.setMeasuredDimension(contentMeasuredW, contentMeasuredH);
        }

        public void applyMetaData(Map<String, Object> values) {
            super.applyMetaData(values);
            if(values != null) {
                JSONObject metaUrlData = metaData.get("meta-url");
                if (metaUrlData != null) {
                    String key = metaUrlData.optString("@key");
                    if (key != null && values.containsKey(key)) {
                        String url = (String) values.get(key);
                        setUrlMetaData(url);
                    } else {
                        useDefaultUrl(values, metaUrlData);
                    }
                }

                JSONObject metaImageData = metaData.get("meta-image");
                if (metaImageData != null) {
                    String key = metaImageData.optString("@key");
                    if (key != null && values.containsKey(key)) {
                        Bitmap bitmap = (Bitmap)values.get(key);
                        m_ImageControl.setBitmap(bitmap);
                    }
                }

                JSONObject metaSizeRatio = metaData.get("meta-size-ratio");
                if (metaSizeRatio != null) {
                    String key = metaSizeRatio.optString("@key");
                    if (key != null && values.containsKey(key)) {
                        Object ratio = values.get(key);
                        if (ratio instanceof Float || ratio instanceof Double) {
                            m_SizeRatioH = ((Number) ratio).doubleValue();
                        }
                    }
                }
            }
        }

        private void useDefaultUrl(Map<String, Object> values, JSONObject data) {
            try {
                JSONObject defaultData = data.optJSONObject("@default");
                JSONArray params = null;
                if(defaultData != null) {
                    params = defaultData.optJSONArray("params");
                }
                if (params != null) {
                    for (int i = 0; i < params.length(); i++) {
                        String currentParam = (String) params.get(i);
                        if (!values.containsKey(currentParam)) {
                            return;//Null values for params not allowed
                        }
                    }
                }
                if(defaultData != null) {
                    String url = defaultData.optString("text");
                    if (url != null) {
                        for (int i = 0; params != null && i < params.length(); i++) {
                            String currentParam = (String) params.get(i);
                            String paramValue = (String) values.get(currentParam);
                            if (paramValue != null) {
                                url = url.replace("%" + (i + 1), paramValue);
                            }
                        }
                        setUrlMetaData(url);
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Relative URLs get the config's content base URL; this check is case sensitive, unlike
         * validateUrl. Nothing loads when there is no UI config.
         */
        public void setUrlMetaData(String url) {
            UIConfig config = UIConfigs.getInstance().getConfig();
            if (config != null) {
                String s = url;
                if (s != null && !s.startsWith("http")) {
                    s = config.getContentBaseUrl() + url;
                }
                m_ImageControl.update(s);
            }
        }

        @Override
        public View getView() {
            return this;
        }

        /**
         * Loads m_Url with its retry URL, a retry count of 3 and a wait value of 10 passed to
         * ImageControl, and does nothing when no URL is set.
         */
        @Override
        public void update() {
            if (m_ImageControl != null && m_Url != null) {
                m_ImageControl.setRetryCount(3);
                m_ImageControl.setRetryWaitTime(10);
                m_ImageControl.update(m_Url, m_RetryUrl);
            }
        }

        /**
         * Replaces only the main URL; the retry URL keeps its earlier value.
         */
        public void update(String url) {
            m_Url = url;
            update();
        }

        @Override
        public void update(ListViewAdapter.BaseDataType data) {
            if (data != null && data instanceof WidgetHelper.ImageItem) {
                WidgetHelper.ImageItem item = (WidgetHelper.ImageItem) data;
                m_EnvUrl = item.envUrl;
                setData(item.data, item.envUrl, item.baseWidth, item.baseHeight, item.listener);
                m_ImageControl.setRetryCount(3);
                m_ImageControl.setRetryWaitTime(10);
                m_ImageControl.update(m_Url, m_RetryUrl);
                doLayout();
            }
        }
    }

    /**
     * Image widget with a play icon centered over its first action area.
     */
    public static class PlayWidget extends ImageWidget {
        /**
         * Created during construction, once the ImageWidget constructor has added the image
         * control.
         */
        private ImageView m_PlayImage = com.cynetor.vncoreui.utils.Utils.Icon.create(this,
                R.drawable.video_play_button_b_64x64, ImageView.ScaleType.FIT_CENTER);

        public PlayWidget(Context context) {
            super(context);
        }

        /**
         * super.doLayout places the action areas first, so the first area's bounds are current
         * here. Example: with a 200x100 area at the origin and an icon that measures 64x64, the
         * icon lands at x 68, y 18.
         */
        @Override
        protected void doLayout(int contentWidth, int contentHeight) {
            super.doLayout(contentWidth, contentHeight);
            if (m_Actions.size() > 0) {
                WidgetAction action = m_Actions.get(0);
                if (action != null && action.m_ClickableAreaView != null) {
                    View clickableView = action.m_ClickableAreaView;
                    int x = clickableView.getLeft();
                    int y = clickableView.getTop();
                    int w = clickableView.getRight() - x;
                    int h = clickableView.getBottom() - y;
                    m_PlayImage.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
                    int imageW = m_PlayImage.getMeasuredWidth();
                    int imageH = m_PlayImage.getMeasuredHeight();
                    x += w / 2 - imageW / 2;
                    y += h / 2 - imageH / 2;
                    m_PlayImage.layout(x, y, x + imageW, y + imageH);
                }
            }
        }

        @Override
        public void update(ListViewAdapter.BaseDataType data) {
            super.update(data);
            if (data != null && data instanceof WidgetHelper.PlayItem) {
                WidgetHelper.PlayItem item = (WidgetHelper.PlayItem) data;
                m_PlayImage.setVisibility(item.m_CanPlay ? View.VISIBLE : View.GONE);
                if (m_Actions.size() > 0) {
                    WidgetAction action = m_Actions.get(0);
                    View clickableView = action.m_ClickableAreaView;
                    if (clickableView != null) {
                        clickableView.setVisibility(!item.m_CanPlay ? View.GONE : View.VISIBLE);
                    }
                }
                doLayout();
            }
        }
    }

    /**
     * Widget that is only a colored back panel filling its frame.
     */
    public static class LayerWidget extends Widget implements ListViewAdapter.ListItemInterface {

        public LayerWidget(Context context) {
            super(context);
            m_BackView = com.cynetor.vncoreui.utils.Utils.Layer.create(this);
        }

        @Override
        public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
            // A parsable "color" is set as the panel's background color; a missing or bad one
            // leaves the back panel as setBackPanel styled it.
            super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);

            JSONObject metaColor = contentData.optJSONObject("meta-color");
            if (metaColor != null) {
                metaData.put("meta-color", metaColor);
            }

            String colorStr = contentData.optString("color");
            if (colorStr != null) {
                try {
                    int color = Color.parseColor(colorStr);
                    m_BackView.setBackgroundColor(color);
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void layoutInFrame(int x, int y, int w, int h) {
            m_BackView.layout(x, y, x + w, y + h);
        }

        @Override
        public void applyMetaData(Map<String, Object> values) {
            super.applyMetaData(values);
            if(values != null) {
                JSONObject metaColorData = metaData.get("meta-color");
                if (metaColorData != null) {
                    String key = metaColorData.optString("@key");
                    if (key != null && values.containsKey(key)) {
                        Object color = values.get(key);
                        if (color instanceof Integer) {
                            Drawables.setRounded(m_BackView, (int) color, m_Radius, m_Rounding);
                        }

                        if (color instanceof String && color != null && ((String) color).contains("#")) {
                            Drawables.setRounded(m_BackView, com.cynetor.vncoreui.utils.Utils.Colors.getColor((String) color), m_Radius, m_Rounding);
                        }
                    }
                }
            }
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void update(ListViewAdapter.BaseDataType data) {
            if (data != null && data instanceof WidgetHelper.LayerItem) {
                WidgetHelper.LayerItem item = (WidgetHelper.LayerItem) data;
                setData(item.data, item.envUrl, item.baseWidth, item.baseHeight, item.listener);
            }
        }
    }

    /**
     * Widget with no content of its own. It takes space by the base sizing rules and can still
     * carry actions.
     */
    public static class SpaceWidget extends Widget implements ListViewAdapter.ListItemInterface {
        public SpaceWidget(Context context) {
            super(context);
        }

        @Override
        public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
            super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void update(ListViewAdapter.BaseDataType data) {
            if (data != null && data instanceof WidgetHelper.SpaceItem) {
                WidgetHelper.SpaceItem item = (WidgetHelper.SpaceItem) data;
                setData(item.data, item.envUrl, item.baseWidth, item.baseHeight, item.listener);
            }
        }
    }

    public ArrayList<WidgetAction> getActions() {
        return m_Actions;
    }

    public String getWidgetId(){
        return widgetId;
    }

    /**
     * Returns the x position as a fraction of the base width; an unset position of -1 gives a
     * negative ratio.
     */
    public double getXPosRatio(){
        return xPos/baseWidth;
    }


    public double getYPosRatio(){
        return yPos/baseHeight;
    }

    /**
     * Lets a parent set the design base without a full setData, as CommandWidget does for its
     * icons.
     */
    public void setBaseSize(double baseWidth, double baseHeight) {
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    /**
     * Must follow setData, which overwrites these values from the screen size.
     */
    public void setParentSize(double parentWidth, double parentHeight) {
        parentW = parentWidth;
        parentH = parentHeight;
    }

    public ArrayList<Widget> getWidgets(){
        return widgets;
    }

    /**
     * Repeated calls with the same flag do nothing. Showing adds a small progress bar and relays
     * out at once; hiding removes it.
     */
    public void showProgress(boolean show) {
        if (show && progressBar == null) {
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            addView(progressBar);
            doLayout();
        } else if (!show && progressBar != null) {
            removeView(progressBar);
            progressBar = null;
        }
    }

    /**
     * Returns the first action, in list order, whose name equals actionName; a null name matches
     * nothing.
     */
    public WidgetAction getAction(String actionName)
    {
        if (m_Actions != null)
        {
            for (WidgetAction action : m_Actions)
            {
                if (action.m_Name != null && action.m_Name.equals(actionName))
                {
                    return action;
                }
            }
            return null;
        }
        return null;
    }
}
