/*
 * An abstract content panel that builds a card of positioned widgets from JSON. The card is read
 * from content.card_data.card_states, under the state named by the subclass's getState(). Each
 * state may define a portrait and a landscape layout, each with a base size and a widget list.
 * Both layouts are filled into separate layers, and updateOrientation shows only the one matching
 * the current orientation. doLayout puts the header bar above the portrait card, hides it in
 * landscape, and scales the card to its base aspect ratio, centered in the space left. Content is
 * rebuilt on activate and on configuration updates, and cleared on deactivate.
 */
package com.cynetor.vncoreui.ui.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CardWidgetsPanel extends ContentPanel implements Widget.ActionListener {

    /**
     * The card_data object of the current content, read by initCardState.
     */
    protected JSONObject cardData;
    /**
     * Values applied to every widget of both layers. It is rebuilt by initCardMetaContent and
     * emptied by clearCard.
     */
    protected Map<String, Object> metaDataContent = new HashMap<String, Object>();
    private JSONObject contentData;
    protected BaseView portraitLayer;
    protected BaseView landscapeLayer;
    /**
     * Base card sizes from the active state's base-size, used only as aspect ratios in
     * layoutCardView.
     */
    private double mBaseCardHeight;
    private double mBaseCardWidth;
    private double mBaseLandscapeCardHeight;
    private double mBaseLandscapeCardWidth;
    private boolean systemBarVisible;

    /**
     * Rebuilds the whole card whenever UI configs change. It is registered only between activate
     * and deactivate.
     */
    private UIConfigs.Listener configsListener = new UIConfigs.Listener() {
        @Override
        public void onConfigsUpdated() {
            initContent();
        }
    };
    /**
     * Set per loaded card state. It decides whether the panel enables orientation changes.
     */
    private boolean hasLandscapeMode = false;

    public CardWidgetsPanel(Context context, JSONObject contentData) {
        super(context);

        this.contentData = contentData;
        m_HeaderBar = HeaderBar.create(this, "");

        portraitLayer = BaseView.create(this);
        landscapeLayer = BaseView.create(this);
        landscapeLayer.setVisibility(View.GONE);
        // Both layers start hidden; updateOrientation makes one visible once the panel is
        // activated.
        portraitLayer.setVisibility(View.GONE);
    }

    protected void doLayout(int width, int height) {
        super.doLayout(width, height);

        int x = 0;
        int y = 0;
        int w = width;
        int h = height;
        BaseView cardView;

        // Landscape shows only the card, over the full area. Portrait reserves the header bar's
        // height, converted by Screen.ddpY, at the top and gives the card the rest.
        if (landscapeLayer.getVisibility() == View.VISIBLE) {
            m_HeaderBar.setVisibility(GONE);

            cardView = landscapeLayer;
        } else {
            int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
            m_HeaderBar.layout(x, y, x + w, y + headerBarHeight);

            y += headerBarHeight;
            h -= headerBarHeight;

            m_HeaderBar.setVisibility(VISIBLE);

            cardView = portraitLayer;
        }

        layoutCardView(cardView, x, y, w, h);
    }

    public void onPanelDidPush() {
        // The cast requires m_HeaderBar to be a WidgetHeaderBar. It registers this panel for the
        // right button's image actions, so they arrive in onAction like card widget actions.
        HeaderBtn rightHeaderBtn = ((WidgetHeaderBar) m_HeaderBar).rightBtn;
        if(rightHeaderBtn != null && rightHeaderBtn.getImageWidget() != null) {
            Widget.ImageWidget imageWidget = rightHeaderBtn.getImageWidget();
            imageWidget.setActionListener(this);
        }
    }

    /**
     * Fits the card to the base aspect ratio: full width first, then limited by height. Example:
     * base 300x400 in 1080x1200 gives cardH = 1440, which is over 1200. So cardH = 1200 and cardW
     * = 900, and cardX = 540 - 450 = 90, centering the card horizontally. An orientation other
     * than portrait or landscape leaves both ratios 0, so the card gets zero height.
     */
    private void layoutCardView(BaseView cardView, int x, int y, int w, int h) {
        double hRatio = 0;
        double wRatio = 0;

        int orientation = getOrientation();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            hRatio = mBaseCardHeight / mBaseCardWidth;
            wRatio = mBaseCardWidth / mBaseCardHeight;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hRatio = mBaseLandscapeCardHeight / mBaseLandscapeCardWidth;
            wRatio = mBaseLandscapeCardWidth / mBaseLandscapeCardHeight;
        }

        int cardW = w;
        int cardH = (int) (cardW * hRatio);

        if (cardH > h) {
            cardH = h;
            cardW = (int) (cardH * wRatio);
        }

        int cardX = w / 2 + x - cardW / 2;
        int cardY = h / 2 + y - cardH / 2;

        cardView.layout(cardX, cardY, cardX + cardW, cardY + cardH);
        layoutLayer(cardView, 0, 0, cardW, cardH);
    }

    /**
     * Widgets are placed by their position ratios against the card size. For example, xPosRatio
     * 0.25 on a 900 px card puts the widget at x = 225. Each widget is measured with at most the
     * card's size.
     */
    private void layoutLayer(BaseView layer, int x, int y, int w, int h) {
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);

            if (child instanceof Widget) {
                Widget widget = (Widget) child;
                widget.setParentSize(w, h);

                widget.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

                int widgetW = widget.getMeasuredWidth();
                int widgetH = widget.getMeasuredHeight();

                int xPos = x + (int) (widget.getXPosRatio() * w);
                int yPos = y + (int) (widget.getYPosRatio() * h);
                widget.layout(xPos, yPos, xPos + widgetW, yPos + widgetH);
            }
        }
    }

    @Override
    public void activate() {
        super.activate();

        // UIConfigs may not exist yet, so registration is skipped and the card is built from
        // whatever config is available.
        if (UIConfigs.getInstance() != null) {
            UIConfigs.getInstance().addListener(configsListener);
        }

        // Content is built before the orientation is applied, so the visible layer already holds
        // its widgets.
        initContent();
        updateOrientation();
    }

    @Override
    public void deactivate() {
        super.deactivate();

        if (UIConfigs.getInstance() != null) {
            UIConfigs.getInstance().removeListener(configsListener);
        }

        clearContent();
        // Orientation changes are turned off on leaving, even for cards that enabled them.
        uiEnableOrientation(false);
    }

    @Override
    public void onOrientationChanged() {
        super.onOrientationChanged();

        updateOrientation();
        doLayout();
    }

    private void updateOrientation() {
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeLayer.setVisibility(View.VISIBLE);
            portraitLayer.setVisibility(View.GONE);
        } else {
            landscapeLayer.setVisibility(View.GONE);
            portraitLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null heading sets the header content height to 0, which leaves no header space in portrait
     * layout.
     */
    protected void initHeaderBar(JSONObject contentData, String contextUrl) {
        WidgetHeaderBar widgetHeaderBar = (WidgetHeaderBar) m_HeaderBar;
        widgetHeaderBar.clearData();

        if (contentData == null) {
            m_HeaderBar.m_ContentHeight = 0;
        } else {
            WidgetHelper.applyWidgetsHeaderData((WidgetHeaderBar) m_HeaderBar, contentData);
        }

        m_HeaderBar.bringToFront();
    }

    protected abstract JSONObject getState();

    protected void initContent() {
        clearContent();

        if (contentData != null) {
            // content_base_url in the data wins. Otherwise the configured base URL is used, or
            // null when there is no config.
            String contextUrl = contentData.optString("content_base_url", null);
            if (contextUrl == null) {
                if (UIConfigs.getInstance() != null && UIConfigs.getInstance().getConfig() != null) {
                    contextUrl = UIConfigs.getInstance().getConfig().getContentBaseUrl();
                } else {
                    contextUrl = null;
                }
            }

            if(contentData.has("id")) {
                m_PanelId = contentData.optString("id");
            }

            // The heading is only applied while the title is empty, so an existing title is kept
            // across rebuilds.
            if (m_HeaderBar == null || m_HeaderBar.m_TitleView.getText() == null || m_HeaderBar.m_TitleView.getText().toString().isEmpty()) {
                JSONObject headingData = contentData.optJSONObject("heading");
                initHeaderBar(headingData, contextUrl);
            }

            // This local shadows the field: it is the "content" sub-object, not the whole panel
            // data.
            JSONObject contentData = this.contentData.optJSONObject("content");

            if (contentData != null) {
                // Without a back.color entry, the panel keeps its current background color.
                int backColor = m_BackgroundColor;
                JSONObject backData = contentData.optJSONObject("back");
                if (backData != null) {
                    backColor = Utils.Colors.getColor(backData.optString("color"));
                }

                setBackgroundColor(backColor);

                this.cardData = contentData.optJSONObject("card_data");
                initCard();
            }
        }
    }

    protected void clearContent() {
        clearCard();
    }

    private void initCard() {
        clearCard();

        initCardState(getState());
    }

    /**
     * state must be non-null whenever cardData has card_states. A listed layout must contain
     * base-size, which is dereferenced without a check. If the named state is missing,
     * hasLandscapeMode keeps its previous value. The state's meta_params are still applied to
     * whatever widgets exist.
     */
    protected void initCardState(JSONObject state) {
        clearCard();

        if (cardData != null && cardData.has("card_states")) {
            String stateName = state.optString("card_state");
            JSONObject cardStates = cardData.optJSONObject("card_states");
            JSONObject cardStateData = cardStates.optJSONObject(stateName);

            if (cardStateData != null) {
                JSONObject portraitData = cardStateData.optJSONObject("portrait");
                if (portraitData != null) {
                    JSONObject portraitBaseSize = portraitData.optJSONObject("base-size");

                    // optDouble gives NaN for a missing w or h, so the base ratios in
                    // layoutCardView come from whatever these values are.
                    double portraitBaseWidth = portraitBaseSize.optDouble("w");
                    double portraitBaseHeight = portraitBaseSize.optDouble("h");

                    mBaseCardHeight = portraitBaseHeight;
                    mBaseCardWidth = portraitBaseWidth;

                    addWidgetsInLayer(portraitLayer, portraitBaseWidth, portraitBaseHeight, portraitData);
                }

                JSONObject landscapeData = cardStateData.optJSONObject("landscape");

                if (landscapeData != null) {

                    hasLandscapeMode = true;

                    JSONObject landscapeBaseSize = landscapeData.optJSONObject("base-size");

                    double landscapeBaseWidth = landscapeBaseSize.optDouble("w");
                    double landscapeBaseHeight = landscapeBaseSize.optDouble("h");

                    mBaseLandscapeCardHeight = landscapeBaseHeight;
                    mBaseLandscapeCardWidth = landscapeBaseWidth;

                    addWidgetsInLayer(landscapeLayer, landscapeBaseWidth, landscapeBaseHeight, landscapeData);
                } else {
                    hasLandscapeMode = false;
                }
            }

            JSONObject stateMetaDataContent = state.optJSONObject("meta_params");
            initCardMetaContent(stateMetaDataContent);
        }

        // Runs even without card_states, so orientation support is recomputed on every card
        // rebuild.
        checkIfEnableOrientation();
    }

    private void checkIfEnableOrientation() {
        if (hasLandscapeMode) {

            uiEnableOrientation(true);
            Activity activity = getActivity();

            if (activity != null) {
                int flags = activity.getWindow().getAttributes().flags;
                // systemBarVisible is true when the window does not have FLAG_FULLSCREEN set.
                this.systemBarVisible = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN;
                int fullscreenFlags = 0;

                if (systemBarVisible) {
                    fullscreenFlags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                }

                if (fullscreenFlags != 0) {
                    activity.getWindow().clearFlags(fullscreenFlags);
                }

                // Reset system UI visibility where the API supports it
                if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        } else {
            uiEnableOrientation(false);
        }
    }

    /**
     * Widgets are created against the layer's base size, so their positions become ratios of that
     * size. Null widgets are skipped. An exception, including a missing content array, stops the
     * loop, and the widgets added so far stay in the layer.
     */
    private void addWidgetsInLayer(BaseView layer, double base_width, double base_height, JSONObject data) {
        JSONArray widgetsData = data.optJSONArray("content");
        Widget widget;

        String contextUrl;

        if (UIConfigs.getInstance() != null && UIConfigs.getInstance().getConfig() != null) {
            contextUrl = UIConfigs.getInstance().getConfig().getContentBaseUrl();
        } else {
            contextUrl = null;
        }

        try {
            for (int i = 0; i < widgetsData.length(); i++) {
                JSONObject widgetData = widgetsData.getJSONObject(i);
                widget = WidgetHelper.createWidget(getContext(), base_width, base_height, widgetData, contextUrl, this);

                if (widget != null) {
                    layer.addView(widget);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map is cleared before the subclass hook fills local entries. meta_params are put
     * afterwards, so they override local entries with the same name. The combined map then goes to
     * every widget in both layers.
     */
    protected void initCardMetaContent(JSONObject metaData) {
        metaDataContent.clear();

        initCardLocalMetaContent();

        try {
            if (metaData != null) {
                JSONArray names = metaData.names();
                String name;

                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        name = (String) names.get(i);
                        Object dataItem = metaData.get(name);
                        metaDataContent.put(name, dataItem);
                    }
                }
            }

            initCardMetaContentForLayer(portraitLayer);
            initCardMetaContentForLayer(landscapeLayer);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass hook for adding entries to metaDataContent before the state's meta_params are
     * merged in.
     */
    protected void initCardLocalMetaContent() {
    }

    private void initCardMetaContentForLayer(BaseView layer) {
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);

            if (child instanceof Widget) {
                Widget widget = (Widget) child;
                widget.applyMetaData(metaDataContent);
            }
        }
    }

    protected void clearCard() {
        clearWidgetsFromLayer(portraitLayer);
        clearWidgetsFromLayer(landscapeLayer);

        metaDataContent.clear();
    }

    /**
     * Widgets are collected first and removed afterwards, because removing by index while
     * iterating would shift the remaining children and skip some. Children that are not Widgets
     * stay in the layer.
     */
    private void clearWidgetsFromLayer(BaseView layer) {
        List<Widget> listForRemove = new ArrayList<Widget>();

        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);

            if (child instanceof Widget) {
                listForRemove.add((Widget) child);
            }
        }

        for (Widget widget : listForRemove) {
            layer.removeView(widget);
        }
    }

    /**
     * Subclass hook for the "info" command.
     */
    protected void didInfo() {

    }

    @Override
    public void onAction(Widget widget, Widget.WidgetAction action) {
        // Actions without a name are ignored. "info" goes to didInfo, and any other name goes to
        // doAction with its params.
        if (action != null && action.m_Name != null) {
            if (action.m_Name.equals(CardWidgetCommands.INFO)) {
                didInfo();
            } else {
                doAction(action.m_Name, action.m_Params);
            }
        }
    }

    public class CardWidgetCommands {
        public static final String INFO = "info";
    }
}
