/*
 * Builds a horizontal tab bar from a JSON spec and keeps its buttons in step with the selected
 * panel and with an order-count badge. setData reads the bar height, an optional full-frame back
 * icon, a background colour and a "content" array; only "tabbar_button" entries become
 * TabBarButtonWidget children. layoutInFrame gives every button an equal slice of the width.
 * updateTabButtons marks a button selected when one of its actions targets the given panel id.
 * Between activate and deactivate a Stadium listener is registered, and each seat change
 * re-queries the order count for every button's badge.
 */
package com.cynetor.vncoreui.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.cynetor.vncoredata.MessageDispatcher;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.controls.CircleControl;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.stadium.Stadium;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabBarWidget extends Widget {
    private ImageWidget backIcon;
    private int height;


    /**
     * Registered in activate and removed in deactivate, so badges refresh on seat changes only
     * while the bar is active.
     */
    protected DataActivity.Listener m_SeatListener = new Stadium.Listener()
    {
        @Override
        public void onSeatChanged()
        {
            refreshBadges();
        }
    };

    public TabBarWidget(Context context) {
        super(context);

        backIcon=new ImageWidget(context);
        addView(backIcon);
        backIcon.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int contentW = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the spec's "size.h" converted by Screen.ddpY, not from
        // heightMeasureSpec, so it stays 0 until setData has read a size.
        int contentH = Screen.ddpY(height);

        setMeasuredDimension(contentW, contentH);
    }


    @Override
    protected void layoutInFrame(int x, int y, int w, int h) {

        // The back icon spans the whole frame, under the same area the buttons share.
        backIcon.layout(x,y,x+w,y+h);

        // Each slot is an equal share counted over all widgets, hidden ones included, so a hidden
        // widget leaves its slot unused at the end. For example, 1080 px over 4 widgets gives 270
        // px each. With no widgets only the back icon is laid out.
        if(widgets.size()==0){
            return;
        }
        // Integer division leaves the remainder unused at the right, e.g. 1080 px over 7 widgets
        // gives 154 px each and 2 px spare.
        int itemW=w/widgets.size();

        int itemH=h;

        for(Widget widget:widgets){


            if(widget.getVisibility()!=VISIBLE){
                continue;
            }

            // EXACTLY specs make TabBarButtonWidget.onMeasure return exactly itemW by itemH, so x
            // advances by one slot per visible button.
            widget.measure(
                    MeasureSpec.makeMeasureSpec(itemW,MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemH,MeasureSpec.EXACTLY) );
            int buttonW=widget.getMeasuredWidth();
            int buttonH=widget.getMeasuredHeight();

            widget.layout(x,y,x+buttonW,y+buttonH);

            x+=buttonW;
        }


    }

    @Override
    public void activate() {
        super.activate();

        Stadium.getInstance().addListener(m_SeatListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();

        Stadium.getInstance().removeListener(m_SeatListener);
    }

    @Override
    public void setData(JSONObject contentData,
                        String envUrl,
                        double baseWidth,
                        double baseHeight,
                        ActionListener actionListener) {
        // The base setData runs first so the inherited fields are set before the spec is read.
        super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);

        if (contentData != null && contentData.has("spec")) {


            JSONObject spec = contentData.optJSONObject("spec");

            if (spec.has("size")) {
                // These are dips
                height = spec.optJSONObject("size").optInt("h");
            }

            if (spec.has("back-icon")) {
                JSONObject backIconData = spec.optJSONObject("back-icon");

                backIcon.setData(backIconData,
                        envUrl,
                        baseWidth,
                        baseHeight,
                        actionListener);

                // The icon becomes visible only here; a later setData without "back-icon" leaves
                // it visible.
                backIcon.update();
                backIcon.setVisibility(VISIBLE);
            }

            if (spec.has("back")) {

                JSONObject back = spec.optJSONObject("back");
                int color= Utils.Colors.getColor(back.optString("color"));

                setBackgroundColor(color);
            }

            if (spec.has("content")) {

                JSONArray content = spec.optJSONArray("content");

                // setWidgets appends to widgets and adds views without clearing the earlier ones.
                setWidgets(content,
                        envUrl,
                        baseWidth,
                        baseHeight,
                        actionListener);


            }
        }

    }


    private void setWidgets(JSONArray widgetsArr,
                            String envUrl,
                            double baseWidth,
                            double baseHeight,
                            ActionListener actionListener) {

        try {
            for (int i = 0; i < widgetsArr.length(); i++) {
                // A JSONException from any entry stops the loop, and the buttons added before it
                // stay in place.
                JSONObject widgetData = (JSONObject) widgetsArr.get(i);

                Widget widget = null;
                // Entries with no "type" or with any type other than "tabbar_button" are skipped.
                String widgetType = com.cynetor.vncoredata.utils.Utils.JSON.optString(widgetData, "type", null);

                if (widgetType != null) {

                    if (widgetType.equals("tabbar_button")) {
                        widget=new TabBarButtonWidget(getContext());
                        widget.setData(widgetData,
                                envUrl,
                                baseWidth,
                                baseHeight,
                                actionListener);
                    }



                    if (widget != null) {
                        // addView makes the button a child for drawing, and widgets.add gives it
                        // its slot in left-to-right order.
                        addView(widget);
                        widgets.add(widget);
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true on the first button action whose m_Tab equals panel. Non-button widgets and
     * buttons without actions never match, and a null panel never matches.
     */
    public boolean hasPanel(String panel){
        for(int i=0;i<widgets.size();i++) {

            Widget widget=widgets.get(i);

            if(!(widget instanceof TabBarButtonWidget)){
                continue;
            }

            TabBarButtonWidget tbWidget=(TabBarButtonWidget)widget;

            ArrayList<WidgetAction> actions=tbWidget.getActions();

            if(actions==null) continue;

            for (WidgetAction action : actions) {

                String aTab = action.m_Tab;
                if (aTab != null && aTab.equals(panel)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each button is selected when any of its actions targets panelId and deselected otherwise, so
     * an unknown id deselects every button.
     */
    public void updateTabButtons(String panelId) {

        for( int i=0;i<widgets.size();i++) {

            Widget widget=widgets.get(i);

            if(!(widget instanceof TabBarButtonWidget)){
                continue;
            }

            TabBarButtonWidget tbWidget=(TabBarButtonWidget)widget;
            boolean isSelected=false;

            ArrayList<WidgetAction> actions=tbWidget.getActions();

            if(actions!=null) {

                for (WidgetAction action : actions) {

                    String aTab = action.m_Tab;
                    if (aTab != null && aTab.equals(panelId)) {
                        isSelected = true;
                        break;
                    }
                }
            }

            // Called for every button, so the selected look is set and the old one cleared in one
            // pass.
            tbWidget.setButtonSelected(isSelected);

        }
    }

    /**
     * Only re-applies the badge text; icons and titles are left as they are.
     */
    private void refreshBadges(){

        for( int i=0;i<widgets.size();i++) {

            Widget widget=widgets.get(i);

            if(!(widget instanceof TabBarButtonWidget)){
                continue;
            }

            ((TabBarButtonWidget)widget).refresh();
        }
    }

    /**
     * A single tab: icon centred, title at the bottom, and a badge circle with text near the
     * top-right corner, all laid out in the button's own coordinates.
     */
    private class TabBarButtonWidget extends Widget {


        private ImageWidget icon;
        private TextWidget title;

        private JSONObject data;


        /**
         * These multiply the measured badge text size to give the circle size; they remain 0 when
         * "radius-factor" is absent.
         */
        private double radiusFactorW = 0;
        private double radiusFactorH = 0;

        private double wFactor = 0;
        /**
         * hFactor scales the icon against the button height; with the default 0 the icon gets zero
         * size.
         */
        private double hFactor = 0;


        /**
         * Filled from the "panels" key and checked by this class's hasPanel.
         */
        private List<String> panels = new ArrayList<>();

        private CircleControl badgeCircle;

        private TextWidget badgeText;

        public TabBarButtonWidget(Context context) {
            super(context);

            icon = new ImageWidget(context);
            addView(icon);


            title = new TextWidget(context);
            addView(title);


            badgeCircle=new CircleControl(context);
            addView(badgeCircle);

            badgeText=new TextWidget(context);
            addView(badgeText);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec,
                                 int heightMeasureSpec) {

            // Sizes are taken whatever the mode; the tab bar always passes EXACTLY specs.
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(widthSize, heightSize);

        }


        @Override
        public void setData(JSONObject contentData,
                            String envUrl,
                            double baseWidth,
                            double baseHeight,
                            ActionListener actionListener) {

            super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);

            // The whole spec is kept so setButtonSelected can later swap to the "-selected"
            // variants, which needs setData to have run first.
            data = contentData;

            JSONObject sizeFactorData = contentData.optJSONObject("size-factor");
            if( sizeFactorData!=null)
            {
                wFactor = com.cynetor.vncoredata.utils.Utils.JSON.optDouble(sizeFactorData, "w", 0);
                hFactor = com.cynetor.vncoredata.utils.Utils.JSON.optDouble(sizeFactorData, "h", 0);
            }

            JSONObject iconData = contentData.optJSONObject("icon");
            if( iconData!=null)
            {
                icon.setData(iconData, envUrl, baseWidth, baseHeight, actionListener);

                icon.update();

            }

            JSONObject titleData = contentData.optJSONObject("title");
            if( titleData!=null)
            {
                title.setData(titleData, envUrl, baseWidth, baseHeight, actionListener);
            }

            JSONObject badgeData = contentData.optJSONObject("badge");
            if( badgeData!=null)
            {
                JSONObject badgeTextData = badgeData.optJSONObject("text");

                // The badge text spec may be null when "badge" has no "text" object.
                badgeText.setData(badgeTextData,
                        envUrl,
                        baseWidth,
                        baseHeight,
                        actionListener);

                int color=com.cynetor.vncoredata.utils.Utils.JSON.optHtmlColor(badgeData,"color",Color.TRANSPARENT);

                badgeCircle.setCircleColor(color);

                JSONObject radiusFactorData = badgeData.optJSONObject("radius-factor");
                if( radiusFactorData!=null)
                {
                    // optDouble with no fallback gives NaN for a missing key, and the (int) casts
                    // in layout turn NaN into 0.
                    this.radiusFactorW = radiusFactorData.optDouble("w");
                    this.radiusFactorH = radiusFactorData.optDouble("h");
                }

            }

            panels=com.cynetor.vncoredata.utils.Utils.JSON.optStringList(contentData,"panels",new ArrayList<>());

        }

        @Override
        protected void layoutInFrame(int x,
                                     int y,
                                     int w,
                                     int h) {

            int titleWidth = w;

            // A height spec of 0 is UNSPECIFIED, so the title takes its natural height while its
            // width is capped at the button width.
            title.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), 0);

            int tW = title.getMeasuredWidth();
            int tH = title.getMeasuredHeight();

            // The title is centred horizontally and bottom-aligned; e.g. w=270 and tW=100 give
            // tX=85.
            int tX = (w / 2) - (tW / 2);
            int tY = h - tH;


            title.layout(tX, tY, tX + tW, tY + tH);

            // The icon is a square centred in the button, e.g. h=150, hFactor=0.4, w=270 gives a
            // 60 px square at (105,45).
            int iconDimension = (int) (h * hFactor);

            int iconWidth = iconDimension;
            int iconHeight = iconDimension;

            int iX = (w / 2) - (iconWidth / 2);

            int iY = (h / 2) - (iconHeight / 2);


            this.icon.layout(iX, iY, iX + iconWidth, iY + iconHeight);

            // Measured with unspecified specs for its natural size. The badge is placed only when
            // both dimensions are positive; otherwise the circle and text keep their earlier
            // bounds.
            badgeText.measure(0,0);
            int bw=badgeText.getMeasuredWidth();
            int bh=badgeText.getMeasuredHeight();

            if(bw>0&&bh>0){

                // Worked example with w=270, bw=20, bh=30 and both factors 1.5: circleHeight=45,
                // circleWidth=max(30,45)=45, circleX=(int)(270-56.25)=213, circleY=11, text at
                // (225,18).
                int circleHeight=(int)(bh*radiusFactorH);

                int circleWidth=(int)Math.max(bw*radiusFactorW,circleHeight);

                int circleX=(int)(w-(circleWidth*1.25));
                // The top offset is derived from the circle's width, not its height.
                int circleY=circleWidth/4;

                badgeCircle.layout(circleX,circleY,circleX+circleWidth,circleY+circleHeight);


                int textX=(circleWidth/2)+circleX-(bw/2);
                int textY=(circleHeight/2)+circleY-(bh/2);
                badgeText.layout(textX,textY,textX+bw,textY+bh);
            }


        }

        public void setButtonSelected(boolean selected){

            // The title keeps its current spec when the chosen key is missing, but the icon's
            // setData is called even when its key is missing.
            JSONObject titleData = data.optJSONObject(selected?"title-selected":"title");
            if( titleData!=null)
            {
                title.setData(titleData, m_EnvUrl, baseWidth, baseHeight, actionListener);
            }

            JSONObject iconData = data.optJSONObject(selected?"icon-selected":"icon");
            icon.setData(iconData, m_EnvUrl, baseWidth, baseHeight, actionListener);
            icon.update();

            // The badge text is re-applied on every selection change as well as on refresh.
            badgeText.applyMetaData(updateMetaText());

        }

        public void refresh(){
            badgeText.applyMetaData(updateMetaText());
        }

        /**
         * Builds the "orders_count" meta value from the count returned for the "get_orders_count"
         * event, which has to be an Integer. A count of 0 or less gives an empty string, and 3
         * gives "3".
         */
        private HashMap updateMetaText(){

            HashMap<String, String> metaDataContent = new HashMap<String, String>();

            int ordersCount = (Integer)
                    MessageDispatcher.getInstance().notifyModuleForEvent("get_orders_count", null);

            String badgeString = ordersCount>0?String.format("%d", ordersCount):"";

            metaDataContent.put("orders_count", badgeString);

            return metaDataContent;
        }

        /**
         * Matches against the "panels" list, not against the actions that the outer hasPanel
         * checks.
         */
        public boolean hasPanel(String panel) {

            for (int i = 0; i < panels.size(); i++) {
                String panelId=panels.get(i);

                if(panelId.equals(panel)){
                    return true;
                }
            }

            return false;
        }

        }
    }
