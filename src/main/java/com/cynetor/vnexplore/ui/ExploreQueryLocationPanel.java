/*
 * Asks the user where they are when their location is unknown, offering up to three choices (their
 * seat, the last saved placemark, or a placemark picked on a map) plus a Cancel button. The
 * vertical list is built once, in the constructor. Each option row carries an integer Tag, and
 * onClick dispatches on that tag. Depending on the choice, it reports a location object to the
 * Listener, pushes a SeatPanel or ExploreMapsPanel, or pops this panel when no listener was given.
 * Which rows appear depends on bit flags in queryType and on a UI config setting. Every choice
 * except Cancel is blocked while the device is offline.
 */
package com.cynetor.vnexplore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arubanetworks.meridian.editor.Placemark;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnexplore.R;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnshared.ui.panels.SeatPanel;

/**
 * Explore Query Location Panel
 *
 */
@SuppressLint("ViewConstructor")
public class ExploreQueryLocationPanel extends ContentPanel implements View.OnClickListener, ExploreMapsPanel.Listener {

    /**
     * Receivers must accept several result types: the Placemark from didSelectPOI, a
     * MeridianLocation built from the seat, the stored saved-location object for the last POI, or
     * null on cancel or back.
     */
    public interface Listener {
        /**
         * Query Location callback
         *
         * @param locationData Location data.
         *                     <p/>
         *                     If locationData is null, then the query was cancelled ('Cancel' button or back).
         */
        void didQueryLocation(Object locationData);
    }

    @Override
    public void didSelectPOI(Placemark poi) {
        // Called back by the ExploreMapsPanel pushed for SelectPOI. Saving the placemark first
        // means the next build of this panel offers a "Use <name>" row for it.
        Meridian.getInstance().setSavedLocation(new Meridian.Location(poi));
        if (m_Listener != null) {
            m_Listener.didQueryLocation(poi);
        } else {
            popContentPanel();
        }
    }

    /**
     * Values stored as view tags on the rows and the Cancel label. Unknwon is substituted when a
     * view's tag is not an Integer; it matches no switch case, so such a click only runs the
     * connectivity check.
     */
    public static class Tag {
        public final static int Unknwon = -1;
        public final static int MySeat = 0;
        public final static int LastPOI = 1;
        public final static int SelectPOI = 2;
        public final static int Cancel = 3;
    }

    /**
     * Allowed query types
     */
    protected int m_AllowedTypes;

    /**
     * When null, every choice pops this panel instead of reporting a result, and the back button
     * reports nothing.
     */
    protected Listener m_Listener;

    public ExploreQueryLocationPanel(Context context, int queryType) {
        super(context);

        m_PanelId = "explore_query_location_panel";

        // Must be set before buildContent, which reads these flags to choose the rows. The
        // listener is not read during the build, so the three-argument constructor can assign it
        // afterwards.
        m_AllowedTypes = queryType;
        m_Listener = null;

        buildContent();
    }

    public ExploreQueryLocationPanel(Context context, int queryType, Listener listener) {
        this(context, queryType);
        m_Listener = listener;
    }

    @Override
    public void activate() {
        super.activate();

    }

    @Override
    public void deactivate() {
        super.deactivate();

    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        int x = 0, y = 0;
        int w = contentWidth, h = contentHeight;

        // The single vertical LinearLayout is forced to exactly fill the panel's content area.
        m_Content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h,
                MeasureSpec.EXACTLY));
        m_Content.layout(x, y, x + w, y + h);
    }

    protected LinearLayout m_Content;

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline, as does a network that is neither connected nor connecting.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Object oTag = v.getTag();
        int iTag;
        if (oTag != null && oTag instanceof Integer) {
            iTag = (Integer) oTag;
        } else {
            iTag = Tag.Unknwon;
        }

        // cancel button was pressed
        if (iTag == Tag.Cancel) {
            // Cancel is checked before connectivity, so the user can always leave the panel while
            // offline.
            if (m_Listener != null) {
                m_Listener.didQueryLocation(null);
            } else {
                popContentPanel();
            }
        } else if(!isOnline()) { // warn about missing connectivity before going on
            // The dialog can only be closed with OK, which just sends analytics. No option is
            // acted on, and the panel stays open so the user can retry.
            AlertDialog.Builder messageAlert = new AlertDialog.Builder(getContext()) ;
            messageAlert.setTitle("Connectivity Error")
                    .setMessage("We have detected a connectivity error.  Please ensure you have connectivity before proceeding to route calculation.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Utils.Alert.sendAnalytics(dialog, id, "We have detected a connectivity error.  Please ensure you have connectivity before proceeding to route calculation.");
                        }
                    }).create().show();
        } else {
            switch (iTag) {
                case Tag.MySeat:
                    if (m_Listener != null) {
                        // With a known seat, its map coordinates and map id become a
                        // MeridianLocation immediately. Without one, a SeatPanel is pushed and
                        // m_SeatListener reports the location after the seat is saved.
                        Seat seat = Stadium.getInstance().getSeat();

                        if (seat != null) {
                            double x = seat.getMapX();
                            double y = seat.getMapY();
                            String mapId = seat.getMapId();
                            MeridianLocation mLocation = Meridian.createMeridianLocation(x, y, mapId);

                            m_Listener.didQueryLocation(mLocation);
                        } else {
                            SeatPanel.SeatPanelData seatData = new SeatPanel.SeatPanelData
                                    ("Seat Location",
                                            "Select your seat to be used as your current location",
                                            "",
                                            "Section or suite",
                                            "Save My Location",
                                            true,
                                            true,
                                            "explore");
                            pushContentPanel(new SeatPanel(getContext(), seatData, m_SeatListener));
                        }
                    } else {
                        popContentPanel();
                    }
                    break;

                case Tag.LastPOI:
                    if (m_Listener != null) {
                        // Passes the stored saved-location object itself, not its placemark.
                        m_Listener.didQueryLocation(Meridian.getInstance().getSavedLocation());
                    } else {
                        popContentPanel();
                    }
                    break;

                case Tag.SelectPOI:
                    // Unlike the other options, this is not gated on m_Listener. The map panel
                    // calls back into didSelectPOI, which handles the no-listener case.
                    pushContentPanel(new ExploreMapsPanel(getContext(), this));
                    break;
            }
        }
    }

    /**
     * SeatPanel is only pushed on the branch where m_Listener is non-null, so onSave can call it
     * directly. If the Stadium still has no seat after saving, nothing is reported. onComplete
     * closes this whole panel.
     */
    SeatPanel.Listener m_SeatListener = new SeatPanel.Listener() {

        @Override
        protected void onSave(SeatPanel panel) {
            Seat seat = Stadium.getInstance().getSeat();
            if (seat != null) {
                double x = seat.getMapX();
                double y = seat.getMapY();
                String mapId = seat.getMapId();
                MeridianLocation mLocation = Meridian.createMeridianLocation(x, y, mapId);
                m_Listener.didQueryLocation(mLocation);
            }
        }

        @Override
        protected void onComplete(SeatPanel panel) {
            ExploreQueryLocationPanel.this.closePanel();
        }
    };

    @Override
    public boolean onBackPressed() {
        // Treats back as a cancel (a null result), then lets the base class handle the back
        // navigation itself.
        if (m_Listener != null) {
            m_Listener.didQueryLocation(null);
        }

        return super.onBackPressed();
    }

    @Override
    public String getAnalyticsPanelName() {
        return "VNExploreQueryLocationPanel";
    }

    protected void buildContent() {
        String title;

        int ygutter = Screen.ddpX(15);
        int xgutter = Screen.ddpX(10);

        m_Content = new LinearLayout(getContext());
        m_Content.setOrientation(LinearLayout.VERTICAL);
        m_Content.setPadding(xgutter, Screen.ddpX(30), xgutter, 0);

        addView(m_Content);

        // Add static warning text
        title = "Unable to determine your location: please select an option below to assist us in directing " +
                "you to your desired destination.";
        Utils.Label.create(m_Content, title, 24, 0xFF191919, 6, Gravity.LEFT, true);

        // Add spacing
        m_Content.addView(new ListItem.Spacing(getContext(), 15));

        // Add header text of selection
        title = "Select your location";
        // lastView tracks the most recently added item, starting with this header. Spacers are
        // only inserted after an existing item, and the final item gets bottom rounding.
        View lastView = Utils.Label.create(m_Content, title, 24, 0xFFFFFFFF, 6, Gravity.LEFT, true);
        lastView.setPadding(xgutter, ygutter, xgutter, ygutter);
        Drawables.setHorizontalGradient(lastView, 0xFF555555, 0xFF1D1F21, 5, Drawables.Rounding.TOP);

        UIConfig uiConfig = null;
        if(UIConfigs.getInstance() != null) {
            uiConfig = UIConfigs.getInstance().getConfig();
        }
        // A missing UIConfigs instance or config counts as false, which hides the seat row even
        // when the Seat flag is set.
        boolean standUsesSeatLocationEx = uiConfig != null && uiConfig.isStandUsesSeatLocationEx();

        // Seat option
        if ((m_AllowedTypes & ExploreStadiumNavigatePanel.NavigationQuery.Seat) != 0 && standUsesSeatLocationEx ) {
            Seat seat = Stadium.getInstance().getSeat();

            // The label shows the seat only when it has an aisle uuid. A seat without one still
            // shows "Select Seat", yet clicking the row uses that seat's coordinates.
            String seatText = "Select Seat";
            if(seat != null && seat.getAisleUuid() != null)
            {
                seatText = String.format("My Seat: %s", seat.toShortString());
            }
            lastView = new LineItem(getContext(), seatText, Tag.MySeat, this);
            m_Content.addView(lastView);
        }

        // Last location option
        if ((m_AllowedTypes & ExploreStadiumNavigatePanel.NavigationQuery.Placemark) != 0) {
            // The "Use ..." row appears only if a location was saved when the panel was built.
            // "Select a Point of Interest" is added whenever the Placemark flag is set.
            if (Meridian.getInstance().getSavedLocation() != null) {
                String savedTitle = Meridian.getInstance().getSavedLocation().getPlacemark().getName();
                title = String.format("Use %s", savedTitle);

                if (lastView != null) {
                    m_Content.addView(new ListItem.Spacing(getContext(), 2));
                }

                lastView = new LineItem(getContext(), title, Tag.LastPOI, this);
                m_Content.addView(lastView);
            }

            if (lastView != null) {
                m_Content.addView(new ListItem.Spacing(getContext(), 3));
            }

            // Select POI option
            lastView = new LineItem(getContext(), "Select a Point of Interest", Tag.SelectPOI, this);
            m_Content.addView(lastView);
        }

        if (lastView != null) {
            // Rounds the bottom of whichever item was added last, which is the header itself when
            // no option rows are shown.
            Drawables.setRounded(lastView, 0xFFFFFFFF, 5, Drawables.Rounding.BOTTOM);
        }
        m_Content.addView(new ListItem.Spacing(getContext(), 10));

        // Cancel Button
        lastView = Utils.Label.create(m_Content, "Cancel", 24, 0xFFFFFFFF, 6, Gravity.CENTER, true);
        lastView.setPadding(xgutter, ygutter, xgutter, ygutter);
        Drawables.setHorizontalGradient(lastView, 0xFF2996C7, 0xFF0D87BF, 5, Drawables.Rounding.ALL);

        lastView.setTag(Tag.Cancel);
        lastView.setOnClickListener(this);
    }

    // Simple message & arrow list item control
    public static class LineItem extends BaseView {
        protected int m_OuterGutterX = 10;
        protected int m_OuterGutterY = 15;

        protected TextView m_Title;
        protected ImageView m_Indicator;

        /**
         * The tag and shared listener let the outer panel's onClick decide what this row does.
         */
        public LineItem(Context context, String title, int tag, OnClickListener listener) {
            super(context);

            setBackgroundColor(0xFFFFFFFF);

            m_Title = Utils.Label.create(this, title, 24, 0xFF595959, 6);
            m_Indicator = Utils.Icon.create(this, R.drawable.next_indicator_g_08x13);

            setTag(tag);
            setOnClickListener(listener);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int contentWidth = MeasureSpec.getSize(widthMeasureSpec);

            int titleW;

            titleW = Math.max(contentWidth - Screen.ddpX(m_OuterGutterX) * 2, 0);
            m_Title.measure(MeasureSpec.makeMeasureSpec(titleW, MeasureSpec.AT_MOST), 0);
            m_Indicator
                    .measure(MeasureSpec.makeMeasureSpec(titleW, MeasureSpec.AT_MOST), 0);

            // Height is twice the vertical gutter plus the taller of title and arrow. Width is
            // whatever the parent offers.
            setMeasuredDimension(contentWidth, Screen.ddpX(m_OuterGutterY) * 2 +
                    Math.max(m_Title.getMeasuredHeight(), m_Indicator.getMeasuredHeight()));
        }

        @Override
        protected void doLayout(int contentWidth, int contentHeight) {
            int x = 0, y = 0;
            int w = contentWidth, h = contentHeight;
            int textH, textY;

            x += Screen.ddpX(m_OuterGutterX);
            // The title loses three horizontal gutters (left edge, title-to-arrow gap, right edge)
            // plus the arrow width. Example: width 300, gutter 10 px, arrow 8 px gives a title
            // from 10 to 272 and an arrow from 282 to 290. Both are vertically centred.
            w = Math.max(w - Screen.ddpX(m_OuterGutterX) * 3
                    - m_Indicator.getMeasuredWidth(), 0);

            textH = m_Title.getMeasuredHeight();
            textY = y + (h - textH) / 2;
            m_Title.layout(x, textY, x + w, textY + textH);

            textH = m_Indicator.getMeasuredHeight();
            textY = y + (h - textH) / 2;
            int arrowX = x + w + Screen.ddpX(m_OuterGutterX);
            m_Indicator.layout(arrowX, textY, arrowX + m_Indicator.getMeasuredWidth(), textY
                    + textH);
        }
    }
}
