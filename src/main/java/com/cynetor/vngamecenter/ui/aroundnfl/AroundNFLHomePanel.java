/*
 * Shows scores for NFL games in a scrolling list under a header bar, and refreshes them about once
 * a minute while the panel is active. activate calls loadStats, which sends one authorised JSON
 * search request to the environment's ES cluster host. When the response arrives, didLoadStats
 * parses it into m_NFLStats. buildContent then rebuilds m_ContentList as an ordered run of data
 * items (spacers, a week heading, and per game a title, score table rows and a drive status bar),
 * or buildNoContent shows a message instead, and the adapter is refreshed. After each response a
 * Timer posts the next loadStats to the UI thread; deactivate cancels both the timer and any
 * request in flight. Each nested data item's getType value (3 to 7) and create method pair it with
 * its own list item view.
 */
package com.cynetor.vngamecenter.ui.aroundnfl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.OAuth;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.ImageButtonControl;
import com.cynetor.vncoreui.ui.controls.ImageControl;
import com.cynetor.vncoreui.ui.controls.RoundedCornerControl;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vngamecenter.R;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.data.NFLStats;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Around the NFL home panel
 */

public class AroundNFLHomePanel extends ContentPanel implements View.OnClickListener
{
    /**
     * Rows of the list in display order. They are always rebuilt from scratch by buildContent or
     * buildNoContent and then pushed to m_ListAdaptor with Update followed by
     * notifyDataSetChanged.
     */
    protected ListViewAdapter.DisplayDataList   m_ContentList = new ListViewAdapter.DisplayDataList(this);

    protected ListViewAdapter   m_ListAdaptor;
    protected ListView          m_ListView;

    /**
     * Background colour for every score cell in ScoresTableListItemView rows, passed as the colour
     * of each ScoresTableListItemView.Item.
     */
    protected int               m_SplitterBackColor = 0xFFE2E4E5;

    /**
     * Non-null only while a stats request is queued. loadStats refuses to queue a second one while
     * it is set. didLoadStats and deactivate clear it.
     */
    protected Http.JsonRequest  m_Request               = null;

    /**
     * Last stats parsed by didLoadStats; buildContent reads it and expects it to be non-null.
     */
    protected NFLStats.List     m_NFLStats              = null;

    /**
     * Refresh timer. Besides scheduling, it is the active flag: the timer task and its UI-thread
     * runnable reload only while this is non-null, and deactivate sets it to null.
     */
    protected Timer             m_Timer                 = null;

    /**
     * Construction
     * @param context Associated context
     */
    public AroundNFLHomePanel(Context context)
    {
        super(context);

        // The title comes from the UI config content strings, with "Around the NFL" as the
        // fallback text.
        m_HeaderBar = HeaderBar.create(this, UIConfigs.getInstance().getConfig().getContentString("panel_title_game_center_around_nfl", "Around the NFL"));

        m_BackgroundColor = 0xFFFFFFFF;
        setBackgroundColor(m_BackgroundColor);

        m_ListAdaptor = new ListViewAdapter(getContext(), 100);

        m_ListView = new ListView(getContext());
        m_ListView.setBackgroundColor(0xFFFFFFFF);
        m_ListView.setAdapter(m_ListAdaptor);
        // Zero divider height, so the only vertical gaps between rows are the SpacingListItemView
        // items added to m_ContentList.
        m_ListView.setDividerHeight(0);

        addView(m_ListView);

        // Until the first response arrives, the list holds only this 10-unit spacer.
        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(10));

        m_ListAdaptor.Update(m_ContentList);
        m_ListAdaptor.notifyDataSetChanged();
    }

    /**
     * Places the header bar at the top and gives the list all remaining height. Example: with h =
     * 1000 and a scaled header height of 120, the list is laid out from y = 120 with height 880.
     */
    @Override
    protected void doLayout(int w, int h)
    {
        int x      = 0;
        int y      = 0;

        // Header bar
        {
            int height  = Screen.ddpY(m_HeaderBar.m_ContentHeight);

            m_HeaderBar.layout(x, y, x + w, y + height);

            y += height;
            // Clamped at zero so a panel shorter than its header still gives the list a valid,
            // non-negative height.
            h  = Math.max(h - height, 0);
        }

        if (m_ListView != null)
        {
            // Width is forced to the panel width and height is capped by the remaining space; the
            // layout call below then uses that full remaining height.
            m_ListView.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
            );

            m_ListView.layout(x, y, x + w, y + h);
        }
    }

    @Override
    public void activate()
    {
        super.activate();

        // Every activation starts a fresh load at once instead of waiting for the timer.
        loadStats();
    }

    @Override
    public void deactivate()
    {
        // The timer is nulled before the request is cancelled, so a timer firing already posted to
        // the UI thread sees null and does not start a new load after deactivation.
        if (m_Timer != null)
        {
            m_Timer.cancel();
            m_Timer = null;
        }

        if (m_Request != null)
        {
            m_Request.cancel();
            m_Request = null;
        }

        super.deactivate();
    }

    @Override
    public void onClick(View v)
    {
        // Every click the panel receives, from whichever view registered it as listener, is routed
        // to playRedZone.
        playRedZone();
    }

    protected void playRedZone()
    {
        JSONObject  request = new JSONObject();

        try
        {
            // JSONObject.put declares JSONException, which is caught and ignored here.
            request.put("video_type", "red_zone");
        }
        catch (Exception e)
        {
        }
    }

    //
    // Stats
    //

    protected void loadStats()
    {
        // Cancelling here keeps at most one timer alive; the next one is created only when this
        // load's response reaches didLoadStats.
        if (m_Timer != null)
        {
            m_Timer.cancel();
            m_Timer = null;
        }

        // Either the environment or its host may be null; a null host simply skips the request
        // below.
        Environments.Environment env    = Environments.getInstance().getEnvironment();
        String      esHost      = (env != null ? env.getESClusterHost() : null);
        OAuth       userAuth    = User.getInstance().getUserAuthProvider();

        // A request is queued only with a host, a user auth provider and no request already
        // pending. If any of these is missing, the timer has already been cancelled above and no
        // response will create a new one, so automatic refresh stops until the next activate. If a
        // request is still pending, its own response reschedules the timer.
        if ((esHost != null) && (userAuth != null) && (m_Request == null))
        {
            String  loadUrl;

            // The host is prefixed as-is, so it must end with the path separator for the URL to be
            // well formed. The query asks for up to 100 hits sorted by gameDateAndTimeEastern.
            loadUrl = String.format("%snfl/scores/_search?size=100&sort=gameDateAndTimeEastern", esHost);

            m_Request = new Http.JsonRequest(loadUrl, userAuth, new Response.Listener<Http.ObjectQueryResponse>()
            {
                @Override
                public void onResponse(Http.ObjectQueryResponse response)
                {
                    didLoadStats(response);
                }
            });

            // The request object is also kept in m_Request so deactivate can cancel it.
            Requests.getInstance().getQueue().add(m_Request);
        }
    }

    /**
     * Handles a finished stats request, rebuilds the list, then schedules the next refresh whether
     * or not the load succeeded.
     */
    protected void didLoadStats(Http.ObjectQueryResponse response)
    {
        // Cleared first so the loadStats triggered by the next timer firing is allowed to queue a
        // new request.
        m_Request = null;

        // Only an HTTP 200 response is parsed. A null response or any other status code shows the
        // "No statistics" message instead.
        if ((response != null) && (response.getResponseCode() == 200))
        {
            // Build the stats
            {
                m_NFLStats = NFLStats.List.fromJSON(response != null ? response.getObject() : null);
            }

            // If parsing yields null, the list is left unchanged: it keeps the initial spacer or
            // the games from the previous successful load.
            if (m_NFLStats != null)
            {
                buildContent();
            }
        }
        else
        {
            buildNoContent();
        }

        // Refresh interval in milliseconds: 60,000, one minute.
        int     delay = 1000 * 60;

        // Although the task is scheduled at a fixed rate, each firing reaches loadStats, which
        // cancels this timer. The effective cycle is therefore: response, wait 60 s, fetch, next
        // response, new timer.
        m_Timer = new Timer();
        m_Timer.scheduleAtFixedRate(new TimerTask() {
            // Runs on the Timer's own thread, which is why the reload is posted to the UI thread
            // rather than called here.
            @Override
            public void run()
            {
                // Did we get deactivated?
                if (m_Timer != null)
                {
                    // Must fetch from UI thread.
                    Utils.Thread.runOnUiThread(getContext(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Deactivation may have happened after the timer thread posted this.
                            if (m_Timer != null)
                            {
                                // Reaching here means the panel is still active. loadStats cancels
                                // this timer before possibly queueing a new request.
                                loadStats();
                            }
                        }
                    });
                }
            }
        }, delay, delay);
    }

    /**
     * Replaces every row with a spacer, a centred message heading and a bottom spacer. The header
     * and list are then re-laid-out at the current size so the list picks up the new rows.
     */
    protected void buildNoContent()
    {
        m_ContentList.clear();

        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(10));

        String  title;

        title = "No statistics currently available.";

        m_ContentList.add(new HeadingListItemView.Item(title));

        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(25));

        m_ListAdaptor.Update(m_ContentList);
        m_ListAdaptor.notifyDataSetChanged();

        doLayout(getWidth(), getHeight());
    }

    /**
     * Turns m_NFLStats into rows. The list gets one week heading taken from the first item. Then
     * each complete game gets: a "Visitor @ Home" heading, a score table header, a visitor row, a
     * home row and a drive status bar, separated by spacers. Games missing any required part are
     * skipped entirely.
     */
    protected void buildContent()
    {
        // Stops the pending refresh. When called from didLoadStats, that method creates a new
        // timer right after this returns.
        if (m_Timer != null)
        {
            m_Timer.cancel();
            m_Timer = null;
        }

        m_ContentList.clear();

        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(10));

        // m_NFLStats is non-null here because didLoadStats calls this method only after checking
        // it.
        int         l = m_NFLStats.size();

        for (int i = 0; i < l; i++)
        {
            String          title;
            NFLStats.NFLItem item   = m_NFLStats.get(i);

            // Need a week header?
            if ((i == 0) && (item != null))
            {
                // Only the first item's week is shown, once, at the top. Items from other weeks in
                // the same response get no heading of their own.
                m_ContentList.add(new WeekHeadingListItemView.Item(item.getWeek()));

                m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(10));
            }

            // A game produces rows only when the game, both teams, both team scores and the
            // possession team are all present. This single test covers the conditions the blocks
            // below check again.
            if ((item.getGame() != null) && (item.getGame().getHomeTeam() != null) && (item.getGame().getVisitorTeam() != null)
                    && (item.getGame().getScore() != null) && (item.getGame().getScore().getHomeTeamScore() != null) && (item.getGame().getScore().getVisitorTeamScore() != null)
                    && (item.getGame().getPossessionTeam() != null))
            {
                // Header
                {
                    // Game Title
                    if ((item.getGame() != null) && (item.getGame().getHomeTeam() != null) && (item.getGame().getVisitorTeam() != null))
                    {
                        // Visitor first, then home; for example, teams A and B give the title "A @
                        // B".
                        title = item.getGame().getVisitorTeam().getDisplayName() + " @ " + item.getGame().getHomeTeam().getDisplayName();

                        m_ContentList.add(new HeadingListItemView.Item(title));

                        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(3));
                    }
                }

                // Scores
                {
                    if ((item.getGame() != null) && (item.getGame().getScore() != null) && (item.getGame().getScore().getHomeTeamScore() != null) && (item.getGame().getScore().getVisitorTeamScore() != null))
                    {
                        // Header
                        m_ContentList.add(new ScoresTableListItemView.Header());

                        // Visiting Team
                        {
                            // false selects the visitor's score row; it is added before the home
                            // row to match the "Visitor @ Home" title order.
                            m_ContentList.add(new ScoresTableListItemView.Item(item.getGame(), false, m_SplitterBackColor));
                        }

                        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(3));

                        // Home Team
                        {
                            m_ContentList.add(new ScoresTableListItemView.Item(item.getGame(), true, m_SplitterBackColor));
                        }

                        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(3));
                    }
                }

                // Stats
                {
                    if ((item.getGame() != null) && (item.getGame().getPossessionTeam() != null) && (item.getGame().getScore() != null))
                    {
                        String  header  = "";

                        // The local time is passed as an empty string, so a pregame bar reads just
                        // the phase followed by a space. Expanded is false, so the bar is rounded
                        // on all corners.
                        m_ContentList.add(new DriveHeaderListItemView.Item(item.getGame().getPossessionTeam(), item.getGame().getScore(), header, false));

                        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(3));
                        // The 3- and 15-unit spacers together separate this game from the next
                        // one.
                        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(15));
                    }
                }
            }
        }

        m_ContentList.add(new ListViewAdapter.SpacingListItemView.Item(20));

        m_ListAdaptor.Update(m_ContentList);
        m_ListAdaptor.notifyDataSetChanged();

        // Lays out the header and list again at the current panel size so the list picks up the
        // rebuilt rows.
        doLayout(getWidth(), getHeight());
    }

    /**
     * Integer tags that AroundNFLListItemView.update stores with setTag: the item's own tag when a
     * red-zone video URL exists, otherwise Unknwon.
     */
    public static class Tag
    {
        public static final int     Unknwon = 0;

        public static final int     Play    = 1;
        public static final int     Stat    = 2;
    }

    /**
     * List item to define a around the NFL item
     */
    public static class AroundNFLListItemView extends ListViewAdapter.ListItemView
    {
        /**
         * A tile whose height is 0.65 of its width, holding a cropped background image, a centred
         * play button, a title band and a description. Its play button click goes to the listener
         * given at construction.
         */
        protected float                 m_ContentHeightRatio    = 0.65f;

        protected int                   m_TitleLayerH           = 60;
        protected int                   m_OuterGutterX          = 20;
        protected int                   m_InnerGutterX          = 10;
        protected int                   m_OuterGutterY          = 40;

        /**
         * Public size constant of 90; doLayout uses the literal 90 for the play button size.
         */
        public static final int         m_PlayButtonSize        = 90;

        // Controls
        protected ImageView            m_BackImageView         = com.cynetor.vncoreui.utils.Utils.Icon.create(this, R.drawable.tout_around_nfl, ImageView.ScaleType.CENTER_CROP);
        protected ImageButtonControl    m_PlayButton            = ImageButtonControl.create(this, R.drawable.video_play_old);

        protected View                  m_TitleLayer            = com.cynetor.vncoreui.utils.Utils.Layer.create(this);
        protected TextView              m_TitleView             = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 32, 0xFFFFFFFF, 20);
        protected TextView              m_DescriptionView       = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 20, 0xFFFFFFFF, 33, true);

        /**
         * Associated data type item
         */
        private static class Item extends ListViewAdapter.BaseDataType
        {
            /**
             * Copied to the view's tag by update, but only when a red-zone video URL is available.
             */
            public int                  m_Tag;

            /**
             * Construction
             *
             * @param tag           Associated tag value
             */
            public Item(int tag)
            {
                // Set
                m_Tag = tag;
            }

            /**
             * Create the view
             *
             * @return ListItemView
             */
            @Override
            public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listener)
            {
                return new AroundNFLListItemView(context, listener);
            }

            /**
             * Get the item type
             *
             * @return Item type
             */
            @Override
            public int getType()
            {
                // Type 7 separates this item's view kind from the other item classes in this
                // panel, which use 3, 4, 5 and 6.
                return 7;
            }
        }

        /**
         * Construction
         * @param context Associated context
         * @param listner Click listener
         */
        public AroundNFLListItemView(Context context, View.OnClickListener listner)
        {
            super(context);

            // The play button is the only control that reports clicks to the given listener.
            m_PlayButton.setOnClickListener(listner);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Get the specified width
            int     w   = MeasureSpec.getSize(widthMeasureSpec);
            // Height comes from the width only and the parent's height spec is ignored. Example: a
            // width of 1000 gives a height of round(650.0) = 650.
            int     h   = Math.round(w * m_ContentHeightRatio);

            // Always match the parent
            setMeasuredDimension(w, h);
        }

        @Override
        protected void doLayout(int w, int h)
        {
            int     x      = 0;
            int     y      = 0;

            // BackImageView
            {
                // The background fills the whole tile before any gutters are applied.
                m_BackImageView.measure(
                        MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                m_BackImageView.layout(x, y, x + w, y + h);
            }

            // PlayButton
            {
                int     playButtonW = Screen.ddpX(90);
                int     playButtonH = Screen.ddpY(90);
                // The play button is centred on the full tile. Example: w = 1000, h = 650 and a
                // scaled size of 90 give a top-left corner at (455, 280).
                int     playButtonX = x + (w - playButtonW) / 2;
                int     playButtonY = y + (h - playButtonH) / 2;

                m_PlayButton.layout(playButtonX, playButtonY, playButtonX + playButtonW, playButtonY + playButtonH);
            }

            // Outer gutter
            {
                int     outerGutterY = Screen.ddpY(m_OuterGutterY);

                y += outerGutterY;
                // The vertical gutter moves the top down once and removes twice its size from the
                // height. Example: h = 650 with a scaled gutter of 40 gives y = 40 and h = 570.
                h  = Math.max(h - (outerGutterY * 2), 0);
            }

            // Title layer
            int     titleLayerH = Screen.ddpY(m_TitleLayerH);

            // The title band spans the full width because horizontal gutters are applied only
            // after it is placed.
            m_TitleLayer.layout(x, y, x + w, y + titleLayerH);

            // Outer gutter
            {
                int     outerGutterX = Screen.ddpX(m_OuterGutterX);

                x += outerGutterX;
                w  = Math.max(w - (outerGutterX * 2), 0);
            }

            // TitleLabel
            {
                int     innerGutterX = Screen.ddpX(m_InnerGutterX);
                // The inner gutter is taken only from the title's right side; titleX stays at the
                // outer gutter.
                int     titleW       = Math.max(w - innerGutterX, 0);
                int     titleX       = x;
                int     titleY;
                int     titleH;

                // Passing 0 as the height spec means UNSPECIFIED, so the label reports its natural
                // height for at most titleW width.
                m_TitleView.measure(MeasureSpec.makeMeasureSpec(titleW, MeasureSpec.AT_MOST), 0);
                titleH  = m_TitleView.getMeasuredHeight();
                // Centres the title vertically in the band. A title taller than the band starts
                // above the band's top.
                titleY  = y + (titleLayerH - titleH) / 2;

                m_TitleView.layout(titleX, titleY, titleX + titleW, titleY + titleH);
            }

            y += titleLayerH;
            // The description gets whatever height is left below the title band, clamped at zero.
            h  = Math.max(h - titleLayerH, 0);

            // Description
            {
                int     titleW = w;
                int     titleH;

                m_DescriptionView.measure(
                        MeasureSpec.makeMeasureSpec(titleW, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
                );

                titleH = m_DescriptionView.getMeasuredHeight();

                // Laid out at the full gutter width w, even though it was measured with an AT_MOST
                // width, and at its measured height.
                m_DescriptionView.layout(x, y, x + w, y + titleH);
            }
        }

        @Override
        public void update(ListViewAdapter.BaseDataType data)
        {
            if ((data != null) && (data instanceof AroundNFLListItemView.Item))
            {
                AroundNFLListItemView.Item  item    = (AroundNFLListItemView.Item)data;

                // The play button is shown only when a Game instance exists and its red-zone video
                // URL is non-empty; every other case hides it and tags the view Unknwon.
                if (Game.getInstance() != null)
                {
                    String      redzone = Game.getInstance().getRedzoneVideoUrl();

                    if ((redzone != null) && (redzone.length() > 0))
                    {
                        m_PlayButton.setVisibility(View.VISIBLE);

                        setTag(Integer.valueOf(item.m_Tag));
                    }
                    else
                    {
                        m_PlayButton.setVisibility(View.GONE);

                        setTag(Integer.valueOf(Tag.Unknwon));
                    }
                }
                else
                {
                    m_PlayButton.setVisibility(View.GONE);

                    setTag(Integer.valueOf(Tag.Unknwon));
                }

                // Calls the no-argument doLayout of the base class, which recomputes positions
                // after the play button's visibility may have changed.
                doLayout();
            }
        }
    }

    /**
     * List item to define a no data item
     */
    public static class NoDataListItemView extends BaseView
    {
        /**
         * A placeholder view built on BaseView, not a list item type, whose height is 0.6 of its
         * width. It lays a centred message over a cropped background image.
         */
        protected float         m_ContentHeightRatio    = 0.6f;
        protected int           m_TitleLayerH           = 60;
        protected int           m_OuterGutterX          = 20;
        protected int           m_InnerGutterX          = 10;
        protected int           m_OuterGutterY          = 40;

        // Controls
        protected ImageControl  m_BackImageView;
        protected TextView      m_DescriptionView;

        /**
         * Construction
         * @param context Associated context
         */
        public NoDataListItemView(Context context)
        {
            super(context);

            // Create the controls
            {
                UIConfig    cfg = UIConfigs.getInstance().getConfig();

                // The background image spec comes from the UI config key "gamecenter_noplays";
                // without a config, a null spec is passed.
                m_BackImageView = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP, (cfg != null ? cfg.getImageSpec("gamecenter_noplays") : null));
                m_BackImageView.update();

                m_DescriptionView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "Keep track of other games around the NFL while you are attending a game at Levi's® Stadium", 20, 0xFF000000, 6, Gravity.CENTER, true);

                // Horizontal padding of 20 scaled units keeps the centred text away from both
                // edges.
                m_DescriptionView.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Get the specified width
            int     w   = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1000 gives a height of 600. The parent's height spec is ignored.
            int     h   = Math.round(w * m_ContentHeightRatio);

            // Always match the parent
            setMeasuredDimension(w, h);
        }

        @Override
        protected void doLayout(int w, int h)
        {
            int     x      = 0;
            int     y      = 0;

            // BackImageView
            {
                // Both the image and the description fill the whole view; the description is added
                // after the image and sits over it.
                m_BackImageView.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                m_BackImageView.layout(x, y, x + w, y + h);
            }

            // Description
            {
                m_DescriptionView.measure(
                        MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                );
                m_DescriptionView.layout(x, y, x + w, y + h);
            }
        }
    }

    /**
     * List item to define a scores item
     */
    public static class ScoresTableListItemView extends ListViewAdapter.ListItemView
    {
        /**
         * One view class serves two row kinds. With a Header it is the column header row showing
         * 1, 2, 3, 4, OT and T. With an Item it is a team row: logo on the left, then the quarter,
         * overtime and total points.
         */
        protected int                   m_OuterGutter       = 10;
        protected int                   m_Gutter            = 3;

        // Controls
        protected ImageControl          m_IconViewTeam      = null;

        protected TextView              m_TitleView;
        /**
         * Six cells in a fixed order: Q1, Q2, Q3, Q4, OT and total. doLayout and both update
         * branches depend on this count and order.
         */
        protected TextView[]            m_Views             = new TextView[6];


        /**
         * Header and its subclass Item share type 3 and the same create method, so one recycled
         * view can show either row kind; update chooses the mode by the data's class.
         */
        private static class Header extends ListViewAdapter.BaseDataType
        {
            /**
             * Construction
             */
            public Header()
            {
            }

            /**
             * Create the view
             *
             * @return ListItemView
             */
            @Override
            public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listener)
            {
                return new ScoresTableListItemView(context);
            }

            /**
             * Get the item type
             *
             * @return Item type
             */
            @Override
            public int getType()
            {
                // Type 3, shared with Item through inheritance.
                return 3;
            }
        }

        /**
         * Associated data type item
         */
        private static class Item extends Header
        {
            public NFLStats.NFLItemGame m_Game;
            public boolean              m_Home;
            /**
             * Background colour for all six cells of this row.
             */
            public int                  m_Color;


            /**
             * Construction
             *
             * @param game          NFLItemGame item
             * @param home          Home team
             * @param color         Hilite background color
             */
            public Item(NFLStats.NFLItemGame game, boolean home, int color)
            {
                super();

                m_Game  = game;
                m_Home  = home;
                m_Color = color;
            }
        }

        /**
         * Construction
         * @param context Associated context
         */
        public ScoresTableListItemView(Context context)
        {
            super(context);

            // Create the controls
            {
                m_IconViewTeam = ImageControl.create(this);
                m_IconViewTeam.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                m_TitleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 24, 0xFF000000, 20);

                for (int i = 0; i < m_Views.length; i++)
                {
                    // All six cells start as centred grey labels; update restyles the total cell.
                    m_Views[i] = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 20, 0xFF7F7F7F, 6, Gravity.CENTER);
                }
            }
        }

        /**
         * Update the item
         */
        @Override
        @SuppressLint("DefaultLocale")
        public void update(ListViewAdapter.BaseDataType data)
        {
            // Item is tested before Header because Item is a subclass of Header. Testing in the
            // other order would send team rows down the header branch.
            if ((data != null) && (data instanceof Item))
            {
                Item                    item = (Item)data;
                // The score is assumed non-null; buildContent adds Items only for games whose
                // score and both team scores exist.
                NFLStats.NFLItemScore   score = item.m_Game.getScore();
                NFLStats.NFLItemTeamScore  teamScore;

                m_TitleView.setVisibility(View.GONE);
                // Team rows use a content height of 70, against 30 for the header row.
                m_ContentHeight = 70;

                if (item.m_Home)
                {
                    teamScore = score.getHomeTeamScore();
                }
                else
                {
                    teamScore = score.getVisitorTeamScore();
                }

                for (int i = 0; i < m_Views.length; i++)
                {
                    TextView    view = m_Views[i];

                    // Default cell style: row colour, grey text, weight 6. Only the total cell
                    // (index 5) changes to black text with weight 20.
                    int     backColor = item.m_Color;
                    int     textColor = 0xFF7F7F7F;
                    int     weight    = 6;

                    switch (i)
                    {
                        case 0:
                        {
                            String sValue = teamScore.getPointQ1();

                            view.setText(sValue);
                            break;
                        }
                        case 1:
                        {
                            String sValue = teamScore.getPointQ2();

                            view.setText(sValue);
                            break;
                        }
                        case 2:
                        {
                            String sValue = teamScore.getPointQ3();

                            view.setText(sValue);
                            break;
                        }
                        case 3:
                        {
                            String sValue = teamScore.getPointQ4();

                            view.setText(sValue);
                            break;
                        }
                        case 4:
                        {
                            String sValue = teamScore.getPointOT();

                            view.setText(sValue);
                            break;
                        }
                        case 5:
                        {
                            String sValue = teamScore.getPointTotal();

                            view.setText(sValue);

                            backColor   = item.m_Color;
                            textColor   = 0xFF000000;
                            weight      = 20;
                            break;
                        }
                    }

                    com.cynetor.vncoreui.utils.Utils.Label.setFontWeight(view, weight);

                    // Colors
                    {
                        view.setBackgroundColor(backColor);
                        view.setTextColor(textColor);
                    }

                    // Icon
                    {
                        // The logo and its background colour come from the team this row shows;
                        // each cell pass sets the same values.
                        if (item.m_Home)
                        {
                            m_IconViewTeam.update(item.m_Game.getHomeTeam().getLogoIconUrl());
                            m_IconViewTeam.setBackgroundColor(item.m_Game.getHomeTeam().getColor());
                        }
                        else
                        {
                            m_IconViewTeam.update(item.m_Game.getVisitorTeam().getLogoIconUrl());
                            m_IconViewTeam.setBackgroundColor(item.m_Game.getVisitorTeam().getColor());
                        }

                        m_IconViewTeam.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if ((data != null) && (data instanceof Header))
            {
                // Header mode: the team icon is hidden and the title label is shown instead of it.
                m_ContentHeight = 30;

                m_IconViewTeam.setVisibility(View.GONE);
                m_TitleView.setVisibility(View.VISIBLE);

                // The first four cells (length - 2 = 4) get the labels "1" to "4", then index 4
                // gets "OT" and index 5 gets "T".
                for (int i = 0; i < (m_Views.length - 2); i++)
                {
                    TextView    view = m_Views[i];
                    String      sValue = String.format("%d", i + 1);

                    view.setText(sValue);
                    view.setBackgroundColor(0x00000000);
                }

                TextView    view = m_Views[m_Views.length - 2];
                String      sValue = "OT";

                view.setText(sValue);
                view.setBackgroundColor(0x00000000);

                view = m_Views[m_Views.length - 1];
                sValue = "T";

                // Only the "T" header cell gets weight 33 and a grey text colour here.
                com.cynetor.vncoreui.utils.Utils.Label.setFontWeight(view, 33);

                view.setText(sValue);
                view.setBackgroundColor(0x00000000);
                view.setTextColor(0xFF808080);
            }
        }

        /**
         * Layout the content
         */
        @Override
        protected void doLayout(int w, int h)
        {
            // Splits the width into an icon column and six equal cells. Example with w = 1000 and
            // scaled gutters of 10 and 3: the inner width is 980 and titleW is 326. Each cell is
            // 654 / 6 - 3 = 106 wide. The icon gets the leftover, 980 - 109 * 6 = 326. The cells
            // start at x = 339, and the last one ends at 990, the inner right edge.
            int     x      = 0;
            int     y      = 0;

            int     outerGutter = Screen.ddpX(m_OuterGutter);
            int     gutter      = Screen.ddpX(m_Gutter);

            x += outerGutter;
            w -= outerGutter * 2;

            int     titleW  = (w / 3);
            int     cellW   = ((w - titleW) / m_Views.length) - gutter;
            // The icon width is the remainder after the cells, so rounding left over by the
            // integer division goes to the icon rather than to a gap on the right.
            int     iconW   = w - (cellW + gutter) * m_Views.length;

            if (m_IconViewTeam != null)
            {
                m_IconViewTeam.measure(
                        MeasureSpec.makeMeasureSpec(iconW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

                m_IconViewTeam.layout(x, y, x + iconW, y + h);
            }

            // Title

            m_TitleView.measure(MeasureSpec.makeMeasureSpec(w / 5, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // The title is placed at the left edge with exactly w / 5 width, over the icon's area;
            // only one of the two is visible in each mode.
            m_TitleView.layout(x, y, x + m_TitleView.getMeasuredWidth(), y + h);

            // Cells begin after the icon column plus one gutter, even in header mode where the
            // icon is hidden.
            x += iconW + gutter;

            // Views
            for (TextView view : m_Views)
            {
                view.measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                view.layout(x, y, x + cellW, y + h);

                x += cellW + gutter;
            }
        }
    }

    /**
     * List item to define a heading item
     */
    public static class HeadingListItemView extends ListViewAdapter.ListItemView
    {
        /**
         * A centred heading whose row height equals the measured height of its text; the spacers
         * around it supply any vertical space.
         */
        protected int                   m_OutsideGutterX    = 30;

        // Controls
        protected TextView              m_TitleView;

        /**
         * Associated data type item
         */
        private static class Item extends ListViewAdapter.BaseDataType
        {
            public String               m_Title;

            /**
             * Construction
             *
             * @param title         Title item
             */
            public Item(String title)
            {
                m_Title = title;
            }

            /**
             * Create the view
             *
             * @return ListItemView
             */
            @Override
            public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listener)
            {
                return new HeadingListItemView(context);
            }

            /**
             * Get the item type
             *
             * @return Item type
             */
            @Override
            public int getType()
            {
                // Type 5.
                return 5;
            }
        }

        /**
         * Construction
         * @param context Associated context
         */
        public HeadingListItemView(Context context)
        {
            super(context);

            // Create the controls
            {
                m_TitleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 20, 0xFF191919, 33, Gravity.CENTER, true);
            }
        }

        /**
         * Update the item
         */
        @Override
        public void update(ListViewAdapter.BaseDataType data)
        {
            if ((data != null) && (data instanceof Item))
            {
                Item item = (Item)data;

                m_TitleView.setText(item.m_Title);
            }
        }

        /**
         * Measure the content
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Get the specified width
            int     w = MeasureSpec.getSize(widthMeasureSpec);
            // The label is measured with AT_MOST width, the row width less twice the side gutter,
            // and an unspecified height. That measured height becomes the row height.
            int     h;

            {
                int     outsideGutterX = Screen.ddpX(m_OutsideGutterX);
                int     titleW = Math.max(w - (outsideGutterX * 2), 0);
                int     titleH;

                m_TitleView.measure(MeasureSpec.makeMeasureSpec(titleW, MeasureSpec.AT_MOST), 0);
                titleH  = m_TitleView.getMeasuredHeight();

                h = titleH;
            }

            // Must match the parent
            setMeasuredDimension(w, h);
        }

        /**
         * Layout the content
         */
        @Override
        protected void doLayout(int w, int h)
        {
            // Centres the measured title inside the gutter-reduced width. Example: w = 1000, a
            // scaled gutter of 30 and a title 400 wide give titleX = 30 + (940 - 400) / 2 = 300.
            int     x      = 0;
            int     y      = 0;

            {
                int     outsideGutterX = Screen.ddpX(m_OutsideGutterX);

                x += outsideGutterX;
                w  = Math.max(w - (outsideGutterX * 2), 0);
            }

            // TitleLabel
            {
                int     titleW = m_TitleView.getMeasuredWidth();
                int     titleH = m_TitleView.getMeasuredHeight();
                int     titleX = x + (w - titleW) / 2;
                int     titleY = y + (h - titleH) / 2;

                m_TitleView.layout(titleX, titleY, titleX + titleW, titleY + titleH);
            }
        }
    }

    /**
     * List item to define a heading item
     */
    public static class WeekHeadingListItemView extends ListViewAdapter.ListItemView
    {
        /**
         * Same measure and layout as HeadingListItemView, but the week label uses size 28 and
         * weight 6 and a separate type, 6.
         */
        protected int                   m_OutsideGutterX    = 30;

        // Controls
        protected TextView              m_TitleView;

        /**
         * Associated data type item
         */
        private static class Item extends ListViewAdapter.BaseDataType
        {
            /**
             * The week text taken from the first stats item in buildContent.
             */
            public String               m_Title;

            /**
             * Construction
             *
             * @param title         Title item
             */
            public Item(String title)
            {
                m_Title = title;
            }

            /**
             * Create the view
             *
             * @return ListItemView
             */
            @Override
            public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listener)
            {
                return new WeekHeadingListItemView(context);
            }

            /**
             * Get the item type
             *
             * @return Item type
             */
            @Override
            public int getType()
            {
                return 6;
            }
        }

        /**
         * Construction
         * @param context Associated context
         */
        public WeekHeadingListItemView(Context context)
        {
            super(context);

            // Create the controls
            {
                m_TitleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 28, 0xFF191919, 6, Gravity.CENTER, true);
            }
        }

        /**
         * Update the item
         */
        @Override
        public void update(ListViewAdapter.BaseDataType data)
        {
            if ((data != null) && (data instanceof Item))
            {
                Item item = (Item)data;

                m_TitleView.setText(item.m_Title);
            }
        }

        /**
         * Measure the content
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Get the specified width
            int     w = MeasureSpec.getSize(widthMeasureSpec);
            int     h;

            {
                int     outsideGutterX = Screen.ddpX(m_OutsideGutterX);
                int     titleW = Math.max(w - (outsideGutterX * 2), 0);
                int     titleH;

                m_TitleView.measure(MeasureSpec.makeMeasureSpec(titleW, MeasureSpec.AT_MOST), 0);
                titleH  = m_TitleView.getMeasuredHeight();

                h = titleH;
            }

            // Must match the parent
            setMeasuredDimension(w, h);
        }

        /**
         * Layout the content
         */
        @Override
        protected void doLayout(int w, int h)
        {
            int     x      = 0;
            int     y      = 0;

            {
                int     outsideGutterX = Screen.ddpX(m_OutsideGutterX);

                x += outsideGutterX;
                w  = Math.max(w - (outsideGutterX * 2), 0);
            }

            // TitleLabel
            {
                int     titleW = m_TitleView.getMeasuredWidth();
                int     titleH = m_TitleView.getMeasuredHeight();
                int     titleX = x + (w - titleW) / 2;
                int     titleY = y + (h - titleH) / 2;

                m_TitleView.layout(titleX, titleY, titleX + titleW, titleY + titleH);
            }
        }
    }

    /**
     * List item to define an drive header item
     */
    public static class DriveHeaderListItemView extends ListViewAdapter.ListItemView
    {
        /**
         * A rounded bar summarising a game's status. A finished, half-time or pregame game shows
         * its phase on black. A game in progress shows the possession team's colour and logo with
         * the clock, down, distance and yard line.
         */
        protected int                   m_BackPanelRadius   = 5;

        protected int                   m_OuterGutterX      = 10;
        protected int                   m_InnerGutterX      = 15;

        // Controls
        protected RoundedCornerControl  m_BackPanel;
        protected ImageControl          m_IconViewTeam;
        protected TextView              m_TitleView;

        /**
         * Associated data type item
         */
        public static class Item extends ListViewAdapter.BaseDataType
        {
            /**
             * The possession team, supplying the colour, logo and abbreviation for a game in
             * progress.
             */
            public NFLStats.NFLItemTeam   m_NFLItemTeam;
            public NFLStats.NFLItemScore  m_NFLItemScore;
            /**
             * Appended after the phase only in the pregame case.
             */
            public String               m_LocalTime;
            /**
             * true rounds only the top corners; false rounds all four.
             */
            public boolean              m_Expanded;

            /**
             * Construction
             *
             * @param nflTeam       NFL team info
             * @param nflScore      NFL score info
             * @param localTime     Event local time.
             * @param expanded      Expanded
             */
            public Item(NFLStats.NFLItemTeam nflTeam, NFLStats.NFLItemScore nflScore, String localTime, boolean expanded)
            {
                m_NFLItemTeam   = nflTeam;
                m_NFLItemScore  = nflScore;
                m_LocalTime     = localTime;
                m_Expanded      = expanded;
            }

            /**
             * Create the view
             *
             * @return ListItemView
             */
            @Override
            public ListViewAdapter.ListItemView create(Context context, View.OnClickListener listener)
            {
                return new DriveHeaderListItemView(context);
            }

            /**
             * Get the item type
             *
             * @return Item type
             */
            @Override
            public int getType()
            {
                // Type 4.
                return 4;
            }
        }

        /**
         * Construction
         * @param context Associated context
         */
        public DriveHeaderListItemView(Context context)
        {
            super(context, 70);

            // Create the controls
            {
                m_BackPanel = RoundedCornerControl.create(this, m_BackPanelRadius, 0x00000000);

                m_IconViewTeam = ImageControl.create(this);
                m_IconViewTeam.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                m_TitleView = com.cynetor.vncoreui.utils.Utils.Label.create(this, "", 20, 0xFFFFFFFF, 6, Gravity.CENTER, true);
            }
        }

        /**
         * Update the item
         */
        @Override
        public void update(ListViewAdapter.BaseDataType data)
        {
            if ((data != null) && (data instanceof Item))
            {
                Item item = (Item)data;

                // With a null team or score the view is left untouched, so a recycled view keeps
                // whatever it showed before.
                if ((item.m_NFLItemTeam != null) && (item.m_NFLItemScore != null))
                {
                    // Ensure the controls are displayed properly
                    {
                        m_BackPanel.setCorners(item.m_Expanded ? RoundedCornerControl.Rounding.TOP : RoundedCornerControl.Rounding.ALL);

                    }

                    // Phases are matched ignoring case against "final", "final overtime",
                    // "halftime" and "pregame", in that order. Each match gives a black bar, no
                    // icon and the phase text as received.
                    if ((item.m_NFLItemScore.getPhase() != null) && (item.m_NFLItemScore.getPhase().compareToIgnoreCase("final") == 0))
                    {
                        m_BackPanel.setBackColor(0xFF000000);

                        m_IconViewTeam.setVisibility(View.GONE);

                        m_TitleView.setText(String.format("%s", item.m_NFLItemScore.getPhase()));
                    }
                    else if ((item.m_NFLItemScore.getPhase() != null) && (item.m_NFLItemScore.getPhase().compareToIgnoreCase("final overtime") == 0))
                    {
                        m_BackPanel.setBackColor(0xFF000000);

                        m_IconViewTeam.setVisibility(View.GONE);

                        m_TitleView.setText(String.format("%s", item.m_NFLItemScore.getPhase()));
                    }
                    else if ((item.m_NFLItemScore.getPhase() != null) && (item.m_NFLItemScore.getPhase().compareToIgnoreCase("halftime") == 0))
                    {
                        m_BackPanel.setBackColor(0xFF000000);

                        m_IconViewTeam.setVisibility(View.GONE);

                        m_TitleView.setText(String.format("%s", item.m_NFLItemScore.getPhase()));
                    }
                    else if ((item.m_NFLItemScore.getPhase() != null) && (item.m_NFLItemScore.getPhase().compareToIgnoreCase("pregame") == 0))
                    {
                        m_BackPanel.setBackColor(0xFF000000);

                        m_IconViewTeam.setVisibility(View.GONE);

                        // Example: the phase "Pregame" with an empty local time, as buildContent
                        // passes, shows "Pregame " with a trailing space.
                        m_TitleView.setText(String.format("%s", item.m_NFLItemScore.getPhase() + " " + item.m_LocalTime));
                    }
                    else
                    {
                        // Back
                        {
                            // Any other phase, including null, is treated as a game in progress,
                            // coloured with the possession team's colour.
                            int     backColor = item.m_NFLItemTeam.getColor();

                            m_BackPanel.setBackColor(backColor);
                        }

                        // Image
                        {
                            m_IconViewTeam.setVisibility(View.VISIBLE);
                            m_IconViewTeam.update(item.m_NFLItemTeam.getLogoIconUrl());
                        }

                        // Title
                        {
                            String  displayPhase = ((item.m_NFLItemScore.getPhase() != null) ? item.m_NFLItemScore.getPhase() : "");
                            String  displayDown;

                            // Down
                            {
                                String  down = ((item.m_NFLItemScore.getDown() != null) ? item.m_NFLItemScore.getDown() : "");

                                // Both the plain digit and the Q-prefixed form map to the same
                                // ordinal, ignoring case; for example, "q3" gives "3rd Down ". Any
                                // other value, including an empty one, is shown as given followed
                                // by a space.
                                if ((down.compareToIgnoreCase("1") == 0) || (down.compareToIgnoreCase("Q1") == 0))
                                {
                                    displayDown = "1st Down ";
                                }
                                else if ((down.compareToIgnoreCase("2") == 0) || (down.compareToIgnoreCase("Q2") == 0))
                                {
                                    displayDown = "2nd Down ";
                                }
                                else if ((down.compareToIgnoreCase("3") == 0) || (down.compareToIgnoreCase("Q3") == 0))
                                {
                                    displayDown = "3rd Down ";
                                }
                                else if ((down.compareToIgnoreCase("4") == 0) || (down.compareToIgnoreCase("Q4") == 0))
                                {
                                    displayDown = "4th Down ";
                                }
                                else
                                {
                                    displayDown = down + " ";
                                }
                            }

                            if (!displayPhase.contains("overtime"))
                            {
                                if (displayPhase.contains("Overtime"))
                                {
                                }
                            }

                            // Example: the phase "Q2", time "5:32", abbreviation "ABC", down "3",
                            // yards to go "7" and yard line "ABC 40" give "Q2 5:32 ABC 3rd Down
                            // and 7 at the ABC 40 Yard Line". A null time is formatted as the text
                            // "null". A null yards-to-go or yard line drops that phrase.
                            m_TitleView.setText(String.format("%s %s %s %s%s%s",
                                    displayPhase,
                                    item.m_NFLItemScore.getTime(),
                                    item.m_NFLItemTeam.getAbbr(),
                                    displayDown,
                                    (item.m_NFLItemScore.getYardsToGo() != null ? "and " + item.m_NFLItemScore.getYardsToGo() + " " : ""),
                                    (item.m_NFLItemScore.getYardLine() != null ? "at the " + item.m_NFLItemScore.getYardLine() + " Yard Line" : "")));
                        }
                    }
                }
            }
        }

        /**
         * Layout the content
         */
        @Override
        protected void doLayout(int w, int h)
        {
            int     x      = 0;
            int     y      = 0;

            // Outer gutter
            {
                // The back panel is inset by the outer gutter on both sides. Example: w = 1000
                // with a scaled gutter of 10 places it from x = 10 to 990.
                int     outerGutterX = Screen.ddpX(m_OuterGutterX);

                x += outerGutterX;
                w -= outerGutterX * 2;
            }

            // Back
            m_BackPanel.layout(x, y, x + w, y + h);

            // Outer gutter (width only)
            {
                // Only the width shrinks by a second pair of gutters; x stays at the panel's left
                // edge. In the example the content is 960 wide starting at x = 10.
                int     outerGutterX = Screen.ddpX(m_OuterGutterX);

                w  = Math.max(w - (outerGutterX * 2), 0);
            }

            int     titleTW = 0;

            // Image
            {
                // NO Image?
                if ((m_IconViewTeam != null) && (m_IconViewTeam.getVisibility() != View.GONE))
                {
                    // When visible, the icon is a square with sides equal to the row height, and
                    // its width is then reserved before the title.
                    m_IconViewTeam.measure(MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY),   MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

                    int     iconTH = m_IconViewTeam.getMeasuredHeight();
                    int     iconTY = y + (h - iconTH) / 2;

                    titleTW     = m_IconViewTeam.getMeasuredWidth();

                    m_IconViewTeam.layout(x, iconTY, x + titleTW, iconTY + iconTH);
                }
            }

            // Inner gutter
            {
                int     innerGutterX = Screen.ddpX(m_InnerGutterX);

                // The title starts after the icon and the inner gutter. Example: h = 70 and a
                // scaled gutter of 15 give x = 10 + 70 + 15 = 95 and w = 960 - 85 = 875. With the
                // icon hidden, only the gutter is skipped.
                x += (titleTW + innerGutterX);
                w  = Math.max(w - (titleTW + innerGutterX), 0);
            }

            // Title
            {
                int     titleW = w;
                int     titleH;
                int     titleY;

                // Exact width and unspecified height, so the label wraps within the remaining
                // width. It is then centred vertically in the bar.
                m_TitleView.measure(MeasureSpec.makeMeasureSpec(titleW, MeasureSpec.EXACTLY), 0);
                titleH = m_TitleView.getMeasuredHeight();
                titleY = y + (h - titleH) / 2;

                m_TitleView.layout(x, titleY, x + titleW, titleY + titleH);
            }
        }
    }
}
