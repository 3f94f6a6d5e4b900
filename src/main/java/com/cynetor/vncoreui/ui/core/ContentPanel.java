/*
 * Builds one screen of the UI as a view that sits in a ContentPanelStack. Every navigation, popup
 * and action call is forwarded to that stack and does nothing while no stack is set. Lifecycle
 * hooks are mostly empty for subclasses to override: onStart marks the panel active, and onStop
 * marks it inactive and hides the keyboard. The panel can also show a centred progress spinner.
 * The nested header bars lay out a title, side buttons and borders, and send their clicks back to
 * the owning panel's doAction as "back", "toggle_menu" or actions read from the UI config's
 * "heading" data.
 */
package com.cynetor.vncoreui.ui.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetor.vncoredata.data.Connectivity;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.ImageControl;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.utils.Utils;

import org.json.JSONObject;

/**
 * The subclass hooks in the events and structure sections are empty or return a fixed value, so a
 * subclass only needs to override the ones it reacts to.
 */
public class ContentPanel extends BaseView
{
    /**
     * Only read here, through getHeaderBar, and HeaderBar.create does not fill it in, so it stays
     * null unless something else assigns it.
     */
    protected HeaderBar m_HeaderBar = null;
    /**
     * Null means the panel is not in a stack: every push, pop, popup and doAction call below then
     * does nothing, and getParentPanel returns null.
     */
    protected ContentPanelStack m_ContentStack = null;
    protected boolean m_Activated = false;
    /**
     * Seeded from the device orientation in the constructor; after that it changes only through
     * setOrientation.
     */
    protected int m_Orientation = 0;
    protected int m_BackgroundColor = 0;
    protected View m_ProgressFrame = null;
    protected ProgressBar m_ProgressBar = null;
    protected String m_PanelId = null;
    protected String m_AnalyticsName = null;
    protected String m_TabId = null;
    /**
     * Only stored and returned; getWantsFullScreen does not read it.
     */
    protected boolean fullScreen;

    public ContentPanel(Context context)
    {
        // All four constructors end in the four-argument one, so background, orientation and
        // full-screen flag are always set in the same place.
        this(context, 0xFFE2E4E5);
    }

    public ContentPanel(Context context, boolean fullScreen)
    {
        this(context, 0xFFE2E4E5, fullScreen);
    }

    public ContentPanel(Context context, int backColor)
    {
        this(context, backColor, false);
    }

    public ContentPanel(Context context, int backColor, boolean fullScreen)
    {
        super(context);

        m_BackgroundColor = backColor;
        // Read from the context at construction, so a panel created in landscape starts with the
        // landscape value even before setOrientation is called.
        m_Orientation = Screen.Orientation.currentOrientaton(getContext());

        setBackgroundColor(m_BackgroundColor);
        this.fullScreen = fullScreen;
    }

    /**
     * Only the progress spinner is placed here; other children are left to subclasses or the
     * BaseView layout.
     */
    protected void doLayout(int cW, int cH)
    {
        if (m_ProgressBar != null) {
            // measure(0, 0) passes UNSPECIFIED specs for both axes, so the spinner reports its
            // natural size rather than one bounded by the panel.
            m_ProgressBar.measure(0, 0);
            int pW = m_ProgressBar.getMeasuredWidth();
            int pH = m_ProgressBar.getMeasuredHeight();
            // Centres the spinner: for a 400x600 panel and a 48x48 spinner, pX = (400-48)/2 = 176
            // and pY = (600-48)/2 = 276.
            int pX = (cW-pW)/2;
            int pY = (cH-pH)/2;
            m_ProgressBar.layout(pX, pY, pX+pW, pY+pH);
            // The frame is stretched over the whole panel, but only while a spinner exists,
            // because the check sits inside the spinner branch.
            if (m_ProgressFrame != null)
                m_ProgressFrame.layout(0, 0, cW, cH);
        }
    }
    
    // interaction
    
    public void activate()
    {
        m_Activated = true;
    }

    public void deactivate()
    {
        m_Activated = false;
        // Hides any soft keyboard attached to this panel's window whenever it becomes inactive,
        // which onStop reaches through this method.
        Utils.Keyboard.hide(this);
    }

    public boolean activated()
    {
        return m_Activated;
    }

    // properties

    public int getBackgroundColor()
    {
        return m_BackgroundColor;
    }
    
    public int getOrientation()
    {
        return m_Orientation;
    }
    
    public void setOrientation(int newOrient)
    {
        // Same-value and invalid orientations are ignored, so onOrientationChanged fires only on a
        // real, valid change and m_Orientation is already updated when it runs.
        if ((m_Orientation != newOrient) && Screen.Orientation.validOrientaton(newOrient)) {
            m_Orientation = newOrient;
            onOrientationChanged();
        }
    }

    /**
     * Hook for subclasses; the new value is available from getOrientation.
     */
    public void onOrientationChanged()
    {
    }

    public HeaderBar getHeaderBar() {
        return m_HeaderBar;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    // events

    public void onStart()
    {
        // Pairs with onStop: the panel counts as activated only between these two calls.
        activate();
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void onStop()
    {
        deactivate();
    }

    public void onLowMemory()
    {
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Returning false reports the key as unhandled, so the caller can pass it on.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * False tells the caller the back press was not consumed; subclasses return true to keep it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Always returns true, so every touch reaching the panel is consumed here and is not passed to
     * the views behind it.
     */
    public boolean onTouchEvent (MotionEvent event) {
        return true;
    }

    // content panel (nested) support

    public ContentPanelStack getContentPanelStack() {
        return m_ContentStack;
    }

    public void setContentPanelStack(ContentPanelStack contentPanelStack)
    {
        m_ContentStack = contentPanelStack;
    }

    public ContentPanel getParentPanel()
    {
        // Parent lookup belongs to the stack; without one the panel has no parent.
        return (m_ContentStack != null) ? m_ContentStack.getParentPanel(this) : null;
    }

    public void pushContentPanel(ContentPanel contentPanel)
    {
        if (m_ContentStack != null)
            m_ContentStack.push(contentPanel);
    }

    public void pushContentPanelAfterSelf(ContentPanel contentPanel)
    {
        if (m_ContentStack != null)
            m_ContentStack.pushAfter(contentPanel, this);
    }

    public void pushContentPanelBeforeSelf(ContentPanel contentPanel)
    {
        if (m_ContentStack != null)
            m_ContentStack.pushBefore(contentPanel, this);
    }

    public void popContentPanel()
    {
        if (m_ContentStack != null)
            m_ContentStack.pop();
    }

    public void popSelfContentPanel()
    {
        if (m_ContentStack != null)
            m_ContentStack.pop(this);
    }

    public void popContentPanelsToSelf()
    {
        if (m_ContentStack != null)
            m_ContentStack.popTo(this);
    }

    /**
     * Pops everything above the panel just below this one. For index 2 in a stack of 5, the target
     * is 1 and 1 < 4, so popTo(1, true) runs. For the bottom panel (index 0) the target is -1 and
     * nothing happens.
     */
    public void popContentPanelsToPrevious()
    {
        if (m_ContentStack != null) {
            int myPanelIndex = m_ContentStack.getPanelIndex(this),
                count = m_ContentStack.getPanelCount(),
                targetPanelIndex = myPanelIndex-1;

            // The upper bound requires at least one panel above the target, so a call that would
            // remove nothing is skipped.
            if ((targetPanelIndex>=0) && (targetPanelIndex<(count-1)))
                m_ContentStack.popTo(targetPanelIndex, true);
        }
    }

    // popup panel (nested) support
    public void showPopupPanel(final ContentPanel popupPanel)
    {
        if (m_ContentStack != null)
            m_ContentStack.showPopupPanel(popupPanel);
    }

    public void replacePopupPanel(final ContentPanel popupPanel)
    {
        if (m_ContentStack != null)
            m_ContentStack.replacePopupPanel(popupPanel);
    }

    public void closePopupPanel()
    {
        if (m_ContentStack != null)
            m_ContentStack.closePopupPanel();
    }

    /**
     * An open popup takes priority: the first call closes it, and only a later call pops this
     * stack's top panel.
     */
    public void closePanel() {
        if (m_ContentStack != null) {
            if (m_ContentStack.getPopupPanel() != null)
                closePopupPanel();
            else
                popContentPanel();
        }
    }

    // structure

    public String getPanelId()
    {
        return m_PanelId;
    }

    public void setPanelId(String panelId)
    {
        m_PanelId = panelId;
    }
    
    public String getTabId() {
        return m_TabId;
    }

    public void setTabId(String m_TabId) {
        this.m_TabId = m_TabId;
    }
    
    public void onPanelWillPush(ContentPanel pushedContentPanel)
    {
    }

    public void onPanelDidPush(ContentPanel pushedContentPanel)
    {
    }

    public void onPanelWillPop(ContentPanel poppedContentPanel)
    {
    }

    public void onPanelDidPop(ContentPanel poppedContentPanel)
    {
    }

    // self events

    public void onPanelWillPush()
    {
    }

    public void onPanelDidPush()
    {
    }

    public void onPanelWillPop()
    {
    }

    public void onPanelDidPop()
    {
    }

    public void onPanelWillPopUp()
    {
    }

    public void onPanelDidPopUp()
    {
    }

    public void onPanelWillPopOut()
    {
    }

    public void onPanelDidPopOut()
    {
    }

    public void clearUIResources()
    {
    }

    public void createUIResources()
    {
    }

    public String getAnalyticsPanelName() {
        // Null and empty names both fall back to the runtime class's simple name, so a subclass is
        // reported under its own class name unless setAnalyticsName gave one.
        return ((m_AnalyticsName != null) && !m_AnalyticsName.isEmpty()) ? m_AnalyticsName : this.getClass().getSimpleName();
    }

    public void setAnalyticsName(String analyticsName) {
        m_AnalyticsName = analyticsName;
    }

    /**
     * Fixed at false here, independent of the fullScreen field; subclasses override it to ask for
     * full screen.
     */
    public boolean getWantsFullScreen() {
        return false;
    }

    /**
     * Header buttons and listeners in this file all route through here. With no stack the action
     * is dropped without notice.
     */
    public void doAction(String actionName, Object actionParam) {
        if (m_ContentStack != null)
            m_ContentStack.doAction(actionName, actionParam);
    }

    // misc

    protected void enableUI(boolean enable) {
        // Works only when the hosting Context implements UITouchEnabler; with any other context
        // the call has no effect.
        Context context = getContext();

        if (context instanceof UITouchEnabler)
            ((UITouchEnabler)context).uiEnableTouch(enable);
    }

    protected boolean uiEnableOrientation() {
        Context context = getContext();

        // When the context does not implement UIOrientationEnabler, orientation changes are
        // reported as enabled.
        return (context instanceof UIOrientationEnabler) ? ((UIOrientationEnabler)context).uiEnableOrientation() : true;
    }

    protected void uiEnableOrientation(boolean enable) {
        Context context = getContext();

        if (context instanceof UIOrientationEnabler)
            ((UIOrientationEnabler)context).uiEnableOrientation(enable);
    }

    /**
     * Idempotent: enabling twice creates only one spinner, and disabling when none exists does
     * nothing.
     */
    public void setProgress(boolean enable)
    {
        if (enable && (m_ProgressBar==null)) {
            // doLayout runs at once so the new spinner is centred straight away instead of waiting
            // for the next layout pass.
            addView(m_ProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle));
            doLayout();
        }
        else if (!enable && (m_ProgressBar!=null)) {
            // Only the spinner is removed; m_ProgressFrame is not touched here.
            removeView(m_ProgressBar);
            m_ProgressBar = null;
        }
    }

    public Activity getActivity()
    {
        Context context = getContext();
        // Returns null for any Context that is not itself an Activity, such as a wrapper around
        // one.
        Activity activity = context instanceof Activity ? (Activity)context : null;

        return activity;
    }

    // classes

    public static class StaticHeaderBar extends HeaderBar {
        /**
         * Four one-pixel splitters in left, right, top, bottom order, which doLayout relies on.
         */
        protected View[] m_Borders;
        public final int borderColor = 0xFF1D1F21;
        public final int backgroundColor = 0xFFFFFFFF;
        protected View leftClickableArea;
        /**
         * Image height as a multiple of image width. It stays 0 until initLeftButton, so the left
         * image has zero height before then.
         */
        protected double leftImageRatio;
        protected View rightClickableArea;
        protected double rightImageRatio;
        protected ImageControl leftImage;
        protected ImageControl rightImage;

        /**
         * Sets red title text on a white background and creates a clickable area plus an image for
         * each side, then the four borders. Clicks do nothing until initLeftButton or
         * initRightButton attaches a listener.
         */
        public StaticHeaderBar(Context context) {
            super(context);

            m_TitleView.setTextColor(0xFFAC000F);
            setBackgroundColor(0xFFFFFFFF);

            // left button
            leftClickableArea = Utils.Layer.create(this);
            leftImage = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP);

            // right button
            rightClickableArea = Utils.Layer.create(this);
            rightImage = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP);

            // borders
            m_Borders = new View[] {
                    Utils.Splitter.create(this, 0xFF1D1F21),
                    Utils.Splitter.create(this, 0xFF1D1F21),
                    Utils.Splitter.create(this, 0xFF1D1F21),
                    Utils.Splitter.create(this, 0xFF1D1F21)
            };
        }

        /**
         * Borders hug the edges, each side gets a clickable square of bar height, small images are
         * centred in those squares, and the title is centred on the whole bar.
         */
        protected void doLayout(int cW, int cH) {
            super.doLayout(cW, cH);

            int x = 0, y = 0, w = cW, h = cH;
            // Math.max keeps the border sizes from going negative, whatever Screen.ddpX returns.
            int xBorderSize = Math.max(Screen.ddpX(1), 0);
            int yBorderSize = Math.max(Screen.ddpY(1), 0);

            m_Borders[0].layout(x,           y,           x+xBorderSize, y+h);
            m_Borders[1].layout(x+w-xBorderSize, y,           x+w,           y+h);
            m_Borders[2].layout(x,           y,           x+w,           y+yBorderSize);
            m_Borders[3].layout(x,           y+h-yBorderSize, x+w,           y+h);

            x += xBorderSize; w = Math.max(w-xBorderSize*2, 0);
            y += yBorderSize; h = Math.max(h-yBorderSize*2, 0);

            // Both clickable areas are squares as tall as the full bar, placed inside the border
            // inset.
            int lBtnW = cH, lBtnH = cH, rBtnW = cH, rBtnH = cH;

            leftClickableArea.layout(x, y, x+lBtnW, y+lBtnH);
            rightClickableArea.layout(x+w-rBtnW, y, x+w, y+rBtnH);

            // Image width is 26.5% of the bar height: for cH = 70, lbW = (int)18.55 = 18. With a
            // ratio of 1.5, lbH = 27.
            int lbW = (int)(cH * 0.265);
            int lbH = (int)(lbW * leftImageRatio);

            // The image is centred in a cH-sized square at the bar's outer edge, not the inset
            // one: for cH = 70 and an 18x27 image, x = 35-9 = 26 and y = 35-13 = 22.
            x = lBtnW/2 - lbW/2;
            y = lBtnH/2 - lbH/2;
            leftImage.layout(x, y, x+lbW, y+lbH);

            // The right image reuses the left width lbW and only takes its own height ratio.
            int rbH = (int)(lbW * rightImageRatio);

            // Mirrors the left image, centring it at cW - cH/2; for cW = 400 and cH = 70 that
            // gives x = 400 - (35+9) = 356.
            x = cW - (lBtnW/2 + lbW/2);
            y = lBtnH/2 - rbH/2;
            rightImage.layout(x, y, x+lbW, y+rbH);

            // title
            int maxW = Math.max(w - (lBtnW + rBtnW), 0);
            // The title may use at most the inner width minus both button squares (clamped at 0),
            // yet it is centred on the full bar rather than the space between the buttons.
            m_TitleView.measure(View.MeasureSpec.makeMeasureSpec(maxW, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            int tW = m_TitleView.getMeasuredWidth(), tH = m_TitleView.getMeasuredHeight();
            x = cW/2-tW/2;
            y = cH/2-tH/2;
            m_TitleView.layout(x, y, x+tW, y+tH);
        }

        /**
         * The ratio is stored after the image update and takes effect on the next layout pass;
         * this method does not request one.
         */
        public void initLeftButton(View.OnClickListener listener, String url, double imageRatio) {
            leftClickableArea.setOnClickListener(listener);

            leftImage.update(url);
            leftImageRatio = imageRatio;
        }

        public void initRightButton(View.OnClickListener listener, String url, double imageRatio) {
            rightClickableArea.setOnClickListener(listener);

            rightImage.update(url);
            rightImageRatio = imageRatio;
        }

        /**
         * Hides the keyboard using the right image's window, then asks the panel to toggle the
         * menu. A header without a panel or image skips the matching step.
         */
        public static class MenuListener implements View.OnClickListener {
            private StaticHeaderBar headerBar;

            public MenuListener(StaticHeaderBar hBar) {
                headerBar = hBar;
            }

            public void onClick(View v) {
                if (headerBar != null) {
                    if (headerBar.rightImage != null) Utils.Keyboard.hide(headerBar.rightImage);
                    if(headerBar.m_ContentPanel != null) headerBar.m_ContentPanel.doAction("toggle_menu", null);
                }
            }
        }

        /**
         * Same pattern as MenuListener, but it uses the left image and sends "back".
         */
        public static class BackListener implements View.OnClickListener {
            private StaticHeaderBar headerBar;

            public BackListener(StaticHeaderBar hBar) {
                headerBar = hBar;
            }

            public void onClick(View v) {
                if (headerBar != null) {
                    if (headerBar.leftImage != null) Utils.Keyboard.hide(headerBar.leftImage);
                    if (headerBar.m_ContentPanel != null) headerBar.m_ContentPanel.doAction("back", null);
                }
            }
        }
    }

    /**
     * Coloured strip at the bottom of a WidgetHeaderBar, with a height given in unscaled units
     * that the bar converts when laying out.
     */
    public static class HeaderFooter extends BaseView {
        private String color;
        private int height = 0;

        public HeaderFooter(Context c) {
            super(c);
        }

        public void update(String color, int h) {
            this.color = color;
            height = h;
            int backColor = Utils.Colors.getColor(color);
            setBackgroundColor(backColor);

            // A height of 0 or less makes the strip INVISIBLE, and WidgetHeaderBar lays out the
            // footer only while it is VISIBLE.
            setVisibility(h > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        public String getColor() {
            return color;
        }

        /**
         * Raw height as passed to update; WidgetHeaderBar runs it through Screen.ddpY before use.
         */
        public int getmHeight() {
            return height;
        }
    }

    /**
     * Header slot that shows at most one image child, either an ImageWidget or an ImageControl,
     * centred at its natural size; clearBtn runs before either is set.
     */
    public static class HeaderBtn extends BaseView {
        ImageControl imageControl;
        Widget.ImageWidget imageWidget;
        /**
         * Width in unscaled units for the right button; 0 or less makes WidgetHeaderBar fall back
         * to the bar height.
         */
        protected int mWidth;

        /**
         * Private, so only code inside ContentPanel, such as WidgetHeaderBar, can create one.
         */
        private HeaderBtn(Context context) {
            super(context);
        }

        protected void doLayout(int cW, int cH) {
            super.doLayout(cW, cH);

            // The ImageWidget wins if both are somehow set; each child is measured with
            // UNSPECIFIED specs and centred, so it is never scaled to the button.
            if (imageWidget != null) {
                imageWidget.measure(0, 0);
                int width = imageWidget.getMeasuredWidth();
                int height = imageWidget.getMeasuredHeight();
                int left = cW / 2 - width / 2;
                int top = cH / 2 - height / 2;
                imageWidget.layout(left, top, left + width, top + height);
            } else if (imageControl != null) {
                imageControl.measure(0, 0);
                int width = imageControl.getMeasuredWidth();
                int height = imageControl.getMeasuredHeight();
                int left = cW / 2 - width / 2;
                int top = cH / 2 - height / 2;
                imageControl.layout(left, top, left + width, top + height);
            }
        }

        public void setImageWidget(Widget.ImageWidget imageWidget, View.OnClickListener listener) {
            clearBtn();

            // A null listener leaves any earlier listener in place, because clearBtn removes
            // children but not the click listener.
            if (listener != null)
                setOnClickListener(listener);

            this.imageWidget = imageWidget;
            // When Connectivity reports offline, the widget's image control is flagged as not
            // loaded, so update() below runs with that flag cleared.
            if (Connectivity.getInstance().isOffline()) {
                this.imageWidget.m_ImageControl.m_Loaded = false;
            }
            // A view can have only one parent, so the same widget must not already sit in another
            // HeaderBtn when it is passed here.
            addView(this.imageWidget);
            this.imageWidget.update();
            doLayout();
        }

        public Widget.ImageWidget getImageWidget() {
            return imageWidget;
        }

        /**
         * Same steps as setImageWidget but for an ImageControl, without the offline handling.
         */
        public void setImageControl(ImageControl imageControl, View.OnClickListener listener) {
            clearBtn();

            if (listener != null)
                setOnClickListener(listener);

            this.imageControl = imageControl;
            this.addView(imageControl);
            imageControl.update();
            doLayout();
        }

        /**
         * Removes every child, not just the image, and forgets both references so doLayout places
         * nothing.
         */
        public void clearBtn() {
            this.removeAllViews();
            imageWidget = null;
            imageControl = null;
        }

        public void setWidth(int width) {
            this.mWidth = width;
        }

        public int getMwidth() {
            return mWidth;
        }
    }

    /**
     * Click handler built from an action name and parameter that it hands to the panel's doAction,
     * hiding the keyboard from the command view first.
     */
    private static class ActionsListener implements View.OnClickListener {

        private ContentPanel m_ContentPanel;
        private View m_CommandView;
        private String m_ActionName;
        private Object m_ActionParam;

        private ActionsListener(ContentPanel cP, View cV, String aName, Object aParam) {
            this.m_ContentPanel = cP;
            this.m_CommandView = cV;
            this.m_ActionName = aName;
            this.m_ActionParam = aParam;
        }

        /**
         * Reads "name" as a string and "params" as an object from the JSON. With null actionData
         * both stay null, so a click only hides the keyboard.
         */
        private ActionsListener(ContentPanel cP, View cV, JSONObject actionData) {
            this(cP, cV, actionData != null ? actionData.optString("name") : null, actionData != null ? actionData.optJSONObject("params") : null);
        }

        @Override
        public void onClick(View v) {
            if (this.m_CommandView != null)
                Utils.Keyboard.hide(this.m_CommandView);

            // Needs both a panel and a non-null action name; if either is missing the click is
            // swallowed after the keyboard step.
            if ((this.m_ContentPanel != null) && (this.m_ActionName != null))
                this.m_ContentPanel.doAction(this.m_ActionName, this.m_ActionParam);
        }
    }

    /**
     * Header bar configured from the UI config's "heading" data, with optional left and right
     * HeaderBtns, a footer strip, a plain, complex or icon title, and built-in back and menu
     * widgets.
     */
    public static class WidgetHeaderBar extends HeaderBar {
        public static final int m_BorderSize = 1;
        public static final int m_BorderColor = 0xFF1D1F21;
        public static int m_BackgroundColor = 0xFF1D1F21;
        public HeaderBtn leftBtn;
        public HeaderBtn rightBtn;
        public Widget m_ComplexTitleWidget;
        public HeaderFooter m_Footer;
        public Widget.ImageWidget titleIcon;
        public Widget.ImageWidget menuButton;
        public Widget.ImageWidget backButton;
        /**
         * Once config sets up a side, the init and clear helpers for that side do nothing until
         * clearData resets these flags.
         */
        public boolean leftInitializedFromConfig;
        public boolean rightInitializedFromConfig;
        protected View[] m_Borders;
        /**
         * Both listeners call onBack and onMenu, which read m_ContentPanel when clicked, so
         * setContentPanel later also redirects them.
         */
        public View.OnClickListener backBtnListener;
        public View.OnClickListener menuBtnListener;

        public WidgetHeaderBar(ContentPanel contentPanel)
        {
            this(contentPanel, null);
        }

        /**
         * Builds the listeners, borders, both buttons, the footer and the shared back and menu
         * widgets before applying config. The menu and back widgets are not added here; a
         * HeaderBtn adopts one when setImageWidget is called.
         */
        public WidgetHeaderBar(ContentPanel contentPanel, String dataIdentifier) {
            super(contentPanel.getContext());
            backBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            };
            menuBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenu();
                }
            };
            // params
            Context context = contentPanel.getContext();
            m_ContentPanel = contentPanel;

            // borders
            m_Borders = new View[]{
                    Utils.Splitter.create(this, 0xFF1D1F21),
                    Utils.Splitter.create(this, 0xFF1D1F21),
                    Utils.Splitter.create(this, 0xFF1D1F21),
                    Utils.Splitter.create(this, 0xFF1D1F21)
            };

            // buttons
            leftBtn = new HeaderBtn(context);
            addView(leftBtn);

            rightBtn = new HeaderBtn(context);
            addView(rightBtn);

            // footer
            m_Footer = new HeaderFooter(context);
            addView(m_Footer);

            // menu and back button widgets
            menuButton = new Widget.ImageWidget(context);
            backButton = new Widget.ImageWidget(context);

            // Config is applied last, after every field the init methods below touch has been
            // created; with no config the helper receives null.
            UIConfig uiConfig = UIConfigs.getInstance().getConfig();
            JSONObject headerData = uiConfig != null ? uiConfig.getContentBasePanelItem("heading") : null;
            WidgetHelper.applyWidgetsHeaderData(this, headerData);
        }

        /**
         * Lays out borders, footer and buttons, then places the title views in the space between
         * the buttons, and finally centres the title icon on the whole bar or drops it.
         */
        protected void doLayout(int cW, int cH)
        {
            super.doLayout(cW, cH);

            int x = 0, y = 0, w = cW, h = cH;
            int xBorderSize = Math.max(Screen.ddpX(m_BorderSize), 0);
            int yBorderSize = Math.max(Screen.ddpY(m_BorderSize), 0);

            m_Borders[0].layout(x,           y,           x+xBorderSize, y+h);
            m_Borders[1].layout(x+w-xBorderSize, y,           x+w,           y+h);
            m_Borders[2].layout(x,           y,           x+w,           y+yBorderSize);
            m_Borders[3].layout(x,           y+h-yBorderSize, x+w,           y+h);
            // Both button slots default to bar height and stay reserved even when a button is
            // hidden. The footer, if VISIBLE, is anchored to the bottom with its converted height.
            int bW = cH, bH = cH, rbW = cH;

            // footer
            if(this.m_Footer.getVisibility() == VISIBLE)
                m_Footer.layout(x, h - Screen.ddpY(m_Footer.getmHeight()), w, h);

            // buttons
            if (leftBtn.getVisibility() == VISIBLE)
                leftBtn.layout(x, y, x + bW, y + bH);

            if (rightBtn.getVisibility() == VISIBLE) {
                // A positive configured width is converted through Screen.ddpX; otherwise the
                // right slot is as wide as the bar is tall.
                rbW = rightBtn.getMwidth() > 0 ? Screen.ddpX(rightBtn.getMwidth()) : bW;
                rightBtn.layout(x + w - rbW, y, x + w, y + bH);
            }

            x += bW;
            // For cW = 400, cH = 70 and a right width of 0, the title area starts at x = 70 and is
            // 400 - 140 = 260 wide, clamped at 0 on narrow bars.
            w = Math.max(w - (bW+rbW), 0);

            // title position
            boolean bTitleIsPresent = false;

            if(m_TitleView != null) {
                // The title is measured against the middle area only, then given the full area
                // width; horizontal placement is left to the view's own gravity.
                m_TitleView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                int tW = w, tH = m_TitleView.getMeasuredHeight();
                int tY = y + (h - tH)/2;
                m_TitleView.layout(x, tY, x+tW, tY+tH);
                // Only the text is checked, not the view's visibility, so leftover text in a
                // hidden title still suppresses the icon.
                if (m_TitleView.getText()!=null && m_TitleView.getText().length() > 0) {
                    bTitleIsPresent = true;
                }
            }

            // complex title
            if (m_ComplexTitleWidget != null) {
                m_ComplexTitleWidget.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                int tW = w, tH = m_ComplexTitleWidget.getMeasuredHeight();
                int tY = y + (h-tH)/2;
                m_ComplexTitleWidget.layout(x, tY, x+tW, tY+tH);
            }

            // title icon is shown only when there is no title text
            if (titleIcon != null && !bTitleIsPresent) {
                titleIcon.measure(0, 0);
                int iW = titleIcon.getMeasuredWidth();
                int iH = titleIcon.getMeasuredHeight();
                // The icon is centred on the full bar width and height, not on the area between
                // the buttons.
                x = cW/2 - iW/2;
                y = cH/2 - iH/2;
                titleIcon.layout(x, y, x+iW, y+iH);
            } else {
                // Layout with title text present removes and nulls the icon, so initTitleIcon must
                // be called again after the text is cleared.
                clearTitleIcon();
            }
        }

        /**
         * Resets the bar to its config state: removes the complex title, empties the text, clears
         * both config flags, then reapplies the "heading" data.
         */
        public void clearData() {
            if (m_ComplexTitleWidget != null) {
                removeView(m_ComplexTitleWidget);
                m_ComplexTitleWidget = null;
            }

            m_TitleView.setText("");
            // The flags must be cleared before the config is reapplied, otherwise the helpers for
            // each side would keep skipping work.
            this.leftInitializedFromConfig=false;
            this.rightInitializedFromConfig=false;
            UIConfig uiConfig = UIConfigs.getInstance().getConfig();
            JSONObject headingData = uiConfig != null ? uiConfig.getContentBasePanelItem("heading") : null;
            WidgetHelper.applyWidgetsHeaderData(this, headingData);
        }

        /**
         * Skipped when config owns the left side. The accessibility delegate comes from the back
         * widget, or null when it has none.
         */
        public void initLeftBackButton() {
            if(!leftInitializedFromConfig) {
                leftBtn.setVisibility(VISIBLE);
                leftBtn.setImageWidget(backButton, backBtnListener);
                leftBtn.setAccessibilityDelegate(((backButton!=null && backButton.getAccessibility()!=null) ? backButton.getAccessibility().getDelegate() : null));
            }
        }

        /**
         * Shows the menu widget on the left only when a config exists and reports a menu panel;
         * otherwise the left button stays as it was.
         */
        public void initLeftMenuButton() {
            if(!leftInitializedFromConfig) {
                if (UIConfigs.getInstance() != null && UIConfigs.getInstance().getConfig() != null) {
                    UIConfig uiConfig = UIConfigs.getInstance().getConfig();
                    if (uiConfig.isHasMenuPanel()) {
                        leftBtn.setVisibility(VISIBLE);
                        leftBtn.setImageWidget(menuButton, menuBtnListener);
                    }
                }
            }
        }

        /**
         * Hides the slot and removes its child, but doLayout still reserves its width in the title
         * area.
         */
        public void clearLeftButton() {
            if(!leftInitializedFromConfig) {
                leftBtn.setVisibility(GONE);
                leftBtn.clearBtn();
            }
        }

        /**
         * Right-hand counterpart of initLeftMenuButton. menuButton is a single view, so it cannot
         * be in both buttons at once.
         */
        public void initRightMenuButton() {
            if(!rightInitializedFromConfig) {
                if (UIConfigs.getInstance() != null && UIConfigs.getInstance().getConfig() != null) {
                    UIConfig uiConfig = UIConfigs.getInstance().getConfig();
                    if (uiConfig.isHasMenuPanel()) {
                        rightBtn.setVisibility(VISIBLE);
                        rightBtn.setImageWidget(menuButton, menuBtnListener);
                    }
                }
            }
        }

        /**
         * Config ownership of the right side blocks this, just as for the menu variant.
         */
        public void initRightBackButton() {
            if(!rightInitializedFromConfig) {
                rightBtn.setVisibility(VISIBLE);
                rightBtn.setImageWidget(backButton, backBtnListener);
            }
        }

        public void clearRightButton() {
            if(!rightInitializedFromConfig) {
                rightBtn.setVisibility(GONE);
                rightBtn.clearBtn();
            }
        }

        /**
         * Null data hides the footer with GONE. Otherwise a missing color falls back to "#ff0000"
         * and a missing height to 0, which HeaderFooter.update turns into INVISIBLE.
         */
        public void initFooter(JSONObject bottomContentData) {
            if (bottomContentData == null)
                m_Footer.setVisibility(GONE);
            else {
                String color = bottomContentData.optString("color", "#ff0000");
                int height = bottomContentData.optInt("height", 0);
                m_Footer.update(color, height);
            }
        }

        /**
         * Clears the widget's data before detaching it, and nulling the field lets initTitleIcon
         * build a fresh one next time.
         */
        public void clearTitleIcon() {
            if (titleIcon != null) {
                titleIcon.clearData();
                removeView(titleIcon);
                titleIcon = null;
            }
        }

        /**
         * The complex title wins over plain text; the doLayout at the end places whichever is
         * shown.
         */
        private void effectTitlePriority() {
            if (m_ComplexTitleWidget != null) {
                m_ComplexTitleWidget.setVisibility(VISIBLE);
                m_TitleView.setVisibility(GONE);
            } else {
                m_TitleView.setVisibility(VISIBLE);
            }
            doLayout();
        }

        /**
         * If a complex title exists, the new text is applied but stays hidden through
         * effectTitlePriority.
         */
        public void initTitleText(JSONObject titleText) {
            WidgetHelper.applyTextViewData(m_TitleView, titleText);
            effectTitlePriority();
        }

        /**
         * Nothing happens without a loaded config, because the content base URL comes from it.
         */
        public void initComplexTitle(JSONObject complexTitleProperties) {
            if (UIConfigs.getInstance() != null && UIConfigs.getInstance().getConfig() != null) {
                UIConfig uiConfig = UIConfigs.getInstance().getConfig();
                String contextUrl = uiConfig.getContentBaseUrl();
                // Created once and reused. createWidget may return null, so the next block checks
                // again before setData.
                if (m_ComplexTitleWidget == null) {
                    m_ComplexTitleWidget = WidgetHelper.createWidget(getContext(), WidgetHelper.BASE_WIDTH, WidgetHelper.BASE_HEIGHT, complexTitleProperties, contextUrl, null);
                    addView(m_ComplexTitleWidget);
                }

                // setData runs even right after creation, so the same properties reach a new
                // widget and a reused one.
                if (m_ComplexTitleWidget != null) {
                    m_ComplexTitleWidget.setData(complexTitleProperties, contextUrl, WidgetHelper.BASE_WIDTH, WidgetHelper.BASE_HEIGHT, null);
                    m_ComplexTitleWidget.update();
                }

                effectTitlePriority();
            }
        }

        /**
         * Reuses an existing icon widget and just replaces its data; it appears once doLayout runs
         * without title text.
         */
        public void initTitleIcon(JSONObject titleIconProperties, String contentBaseUrl){
            if (titleIcon == null) {
                titleIcon = new Widget.ImageWidget(getContext());
                addView(titleIcon);
            }

            titleIcon.setData(titleIconProperties, contentBaseUrl, WidgetHelper.BASE_WIDTH, WidgetHelper.BASE_HEIGHT, null);
            titleIcon.update();
        }

        public void initLeftButton(JSONObject leftButtonData, String contentBaseUrl) {
            // The flag is set before the icon check, so config without an "icon" still blocks the
            // later back and menu helpers on the left.
            leftInitializedFromConfig = true;

            JSONObject iconData = leftButtonData.optJSONObject("icon");

            if(iconData != null) {
                Widget.ImageWidget leftImageWidget = new Widget.ImageWidget(getContext());
                leftImageWidget.setData(iconData,
                        contentBaseUrl, WidgetHelper.BASE_WIDTH, WidgetHelper.BASE_HEIGHT, null);
                leftImageWidget.update();

                // Without an "action" object the listener is null, and any listener the button had
                // before stays attached.
                JSONObject action = leftButtonData.optJSONObject("action");
                ActionsListener actionsListener = null;
                if (action != null) {
                    actionsListener = new ActionsListener(m_ContentPanel, leftBtn, action);
                }

                leftBtn.setVisibility(VISIBLE);
                leftBtn.setImageWidget(leftImageWidget, actionsListener);
                // Accessibility is read from the icon's "accessibility" object and wrapped in a
                // new Widget2.Accessibility.
                leftBtn.setAccessibilityDelegate(new Widget2.Accessibility(iconData.optJSONObject("accessibility")).getDelegate());
            }
        }

        /**
         * Null data hides the right slot while still marking it as config-owned, so
         * initRightBackButton and initRightMenuButton then do nothing.
         */
        public void initRightButton(JSONObject rightButtonData, String contentBaseUrl) {
            rightInitializedFromConfig = true;

            if(rightButtonData == null)
                rightBtn.setVisibility(GONE);
            else {
                JSONObject iconData = rightButtonData.optJSONObject("icon");
                // A missing width gives -1, which doLayout treats like 0 and replaces with the bar
                // height.
                int width = rightButtonData.optInt("width", -1);

                if(iconData != null) {
                    Widget.ImageWidget rightImageWidget = new Widget.ImageWidget(getContext());
                    rightImageWidget.setData(iconData, contentBaseUrl, WidgetHelper.BASE_WIDTH, WidgetHelper.BASE_HEIGHT, null);
                    // The whole button data, not only "action", is passed to the widget's
                    // setActions.
                    rightImageWidget.setActions(rightButtonData);
                    rightImageWidget.update();
                    JSONObject action = rightButtonData.optJSONObject("action");
                    ActionsListener actionsListener = null;
                    if (action != null) {
                        actionsListener = new ActionsListener(m_ContentPanel, rightBtn, action);
                    }

                    rightBtn.setVisibility(VISIBLE);
                    rightBtn.setImageWidget(rightImageWidget, actionsListener);
                    }
                // The width is stored even when there is no icon, so an empty right slot can still
                // claim a custom width.
                rightBtn.setWidth(width);
            }
        }

        public Widget.ImageWidget getTitleIcon() {
            return titleIcon;
        }

        public Widget.ImageWidget getMenuButton() {
            return menuButton;
        }

        public Widget.ImageWidget getBackButton() {
            return backButton;
        }

        public TextView getTitleView() {
            return m_TitleView;
        }

        public View[] getBorders() {
            return m_Borders;
        }

        public ContentPanel getContentPanel() {
            return m_ContentPanel;
        }

        public void setContentPanel(ContentPanel panel) {
            m_ContentPanel = panel;
        }

        /**
         * Hides the keyboard using the back widget's window, then asks the panel to go back;
         * nothing happens without a panel.
         */
        public void onBack() {
            if(m_ContentPanel != null) {
                // hide keyboard
                Utils.Keyboard.hide(backButton);

                m_ContentPanel.doAction("back", null);
            }
        }

        /**
         * Same as onBack but with the menu widget and the "toggle_menu" action.
         */
        public void onMenu() {
            if(m_ContentPanel != null) {
                // hide keyboard
                Utils.Keyboard.hide(menuButton);

                m_ContentPanel.doAction("toggle_menu", null);
            }
        }
    }

    /**
     * Base header with a title label and an optional hidden tap sequence on that label that fires
     * an action through m_ContentPanel.
     */
    public static class HeaderBar extends BaseView {
        public static final int HEADER_BAR_HEIGHT = 70;
        public static final int DEFAULT_SECRET_TAPS_COUNT = 7;
        public static final long DEFAULT_SECRET_TAPS_INTERVAL = 3000; // 3 seconds
        public int m_ContentHeight = HEADER_BAR_HEIGHT;
        public static int m_TitleColor = 0xFFF2F2F2;
        public TextView m_TitleView;
        protected ContentPanel m_ContentPanel;

        /**
         * These start at zero; the DEFAULT_ constants are not read anywhere in this class, so the
         * setters must supply the count and the interval.
         */
        private int m_CurrentNumberOfTaps = 0;
        private long m_LastClickTime = 0;
        private int m_SecretTapsCount;
        private long m_SecretTapsInterval;
        private String m_SecretActionName;
        private JSONObject m_SecretActionParams;

        public HeaderBar(Context context) {
            super(context);
            m_TitleView = Utils.Label.create(this, "", 18, m_TitleColor, 25, Gravity.CENTER_HORIZONTAL);
        }

        public void clearData() {}

        public TextView getTitleView() {
            return m_TitleView;
        }

        /**
         * A listener installed by setSecretAction stays on the old view, so call setSecretAction
         * after replacing the title view.
         */
        public void setTitleView(TextView customCenterControlTitleView) {
            if (m_TitleView != null) {
                removeView(m_TitleView);
            }

            m_TitleView = customCenterControlTitleView;
            addView(m_TitleView);
        }

        /**
         * Adds the new bar to the panel and sets its title, but does not store it in the panel's
         * m_HeaderBar.
         */
        public static WidgetHeaderBar create(ContentPanel contentPanel, String headerBarDataIdentifier, String title) {
            WidgetHeaderBar headerBar = new WidgetHeaderBar(contentPanel, headerBarDataIdentifier);
            contentPanel.addView(headerBar);
            headerBar.m_TitleView.setText(title);

            return headerBar;
        }

        public static WidgetHeaderBar create(ContentPanel contentPanel, String title) {
            WidgetHeaderBar headerBar = new WidgetHeaderBar(contentPanel);
            contentPanel.addView(headerBar);
            headerBar.m_TitleView.setText(title);

            return headerBar;
        }

        // repeated taps on the title within the interval trigger the secret action
        public void setSecretAction(String secretActionName, JSONObject secretActionParams) {
            m_SecretActionName = secretActionName;
            m_SecretActionParams = secretActionParams;

            // The first tap opens a window. A later tap that arrives more than the interval after
            // the window start resets the window, and that tap then counts as its first tap. With
            // 7 taps and 3000 ms, seven taps inside 3 s from the first one fire the action.
            m_TitleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_CurrentNumberOfTaps == 0) {
                        m_LastClickTime = System.currentTimeMillis();
                        m_CurrentNumberOfTaps++;
                    } else {
                        // Elapsed time is measured from the window start, not from the previous
                        // tap.
                        long millis = System.currentTimeMillis() - m_LastClickTime;
                        if(millis > m_SecretTapsInterval) {
                            m_CurrentNumberOfTaps = 0;
                            m_LastClickTime = System.currentTimeMillis();
                        }
                        processValidClick();
                    }
                }
            });
        }

        /**
         * Called for every tap after the first. Because the first tap never reaches this check, a
         * required count below 2 is never matched.
         */
        private void processValidClick() {
            m_CurrentNumberOfTaps++;
            // On a match the counter returns to 0, so the next tap starts a fresh window.
            // m_ContentPanel must be set, as WidgetHeaderBar does, before the action can be sent.
            if (m_CurrentNumberOfTaps == m_SecretTapsCount) {
                m_CurrentNumberOfTaps = 0;
                m_LastClickTime = System.currentTimeMillis();
                m_ContentPanel.doAction(m_SecretActionName, m_SecretActionParams);
            }
        }

        public void setSecretTapsCount(int secretTapsCount) {
            this.m_SecretTapsCount = secretTapsCount;
        }

        public void setSecretTapsInterval(long secretTapsInterval) {
            this.m_SecretTapsInterval = secretTapsInterval;
        }
    }
}
