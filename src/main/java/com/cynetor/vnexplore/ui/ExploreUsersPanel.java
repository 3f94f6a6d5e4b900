/*
 * Lists users that can be tracked, lets the user start or stop tracking one, and opens a map at
 * the tracked user's location. Each activation registers a Tracker listener, shows a spinner and
 * requests the users. When users arrive, the list is filled and tracked targets are requested.
 * When targets arrive, the matching rows are marked as tracked. Rows carry either their Item (on
 * the checkbox) or a user uuid (on the whole row, only while tracked) as a view tag, and onClick
 * picks the action from that tag type.
 */
package com.cynetor.vnexplore.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.LoadingControl;
import com.cynetor.vncoreui.ui.controls.RoundedRectControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnexplore.R;
import com.cynetor.vnexplore.data.Tracker;

/**
 * Explore Users Panel
 */

public class ExploreUsersPanel extends ContentPanel implements View.OnClickListener {
    //Create a listener for the tracker to alert us when we need to do stuff.
    private Tracker.Listener trackerListener = new Tracker.Listener() {
        @Override
        public void onTargetsLoaded(Tracker.TargetUsers targetUsers) {
            // Target results only change the tracked flags on rows that already exist, so they
            // matter only after onUsersLoaded has filled contentList.
            updateTargets(targetUsers);
        }

        @Override
        public void onUsersLoaded(Tracker.TrackableUsers trackableUsers) {
            // Each users result rebuilds the list from scratch.
            buildContent(trackableUsers);
        }
    };

    /**
     * Basic constructor
     *
     * @param context Context
     */
    public ExploreUsersPanel(Context context) {
        super(context);

        m_PanelId = "explore_users_panel";

        // Header bar with a configurable title
        m_HeaderBar = HeaderBar.create(this, UIConfigs.getInstance().getConfig()
                .getContentString("panel_title_explore_locate_user", "Locate a User"));

        listAdaptor = new ListViewAdapter(getContext(), 3);

        listView = new ListView(getContext());
        listView.setBackgroundColor(m_BackgroundColor);
        listView.setAdapter(listAdaptor);
        addView(listView);

        // Starts empty. It only receives text when there are no users to list.
        statusLabel = Utils.Label.create(this, "", 24, 0xFF191919, 6, Gravity.CENTER, true);

        loadingControl = LoadingControl.create(this, "");
    }

    private ListViewAdapter listAdaptor;
    private ListView listView;
    private TextView statusLabel;
    private LoadingControl loadingControl;

    @Override
    protected void doLayout(int contentWidth, int contentHeight)
    {
        int x = 0, y = 0;
        int w = contentWidth, h = contentHeight;

        // The header sits on top, and the list fills the remaining height.
        int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
        m_HeaderBar.layout(x, y, x + w, y + headerBarHeight);

        y += headerBarHeight;
        h = Math.max(h - headerBarHeight, 0);

        listView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        listView.layout(x, y, x + w, y + h);

        // The status label is measured to at most four fifths of the width and centred on the
        // whole panel, header included. Example: width 500 allows a label up to 400 wide. The
        // loading control takes the full width and the below-header height, but is placed at the
        // top.
        statusLabel.measure(MeasureSpec.makeMeasureSpec(contentWidth * 4/5, MeasureSpec.AT_MOST), 0);
        int statusWidth = statusLabel.getMeasuredWidth();
        int statusHeight = statusLabel.getMeasuredHeight();
        int statusX = (contentWidth - statusWidth) / 2;
        int statusY = (contentHeight - statusHeight) / 2;

        statusLabel.layout(statusX, statusY, statusX + statusWidth, statusY + statusHeight);
        loadingControl.measure(0,0);
        loadingControl.layout(0,0, w, h);
    }

    @Override
    public void activate() {
        super.activate();
        //Register for tracker updates.
        Tracker.getInstance().addListener(trackerListener);
        //Load the view to spinner
        buildLoadingContent();
        //Start loading users.
        Tracker.getInstance().loadUsers();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Without this, Tracker callbacks would keep updating this panel's views after it leaves
        // the screen.
        Tracker.getInstance().removeListener(trackerListener);
    }

    private void buildLoadingContent()
    {
        // This also hides the list and status label, so an empty result leaves only the status
        // text visible.
        loadingControl.setVisibility(View.VISIBLE);
        statusLabel.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void buildContent(Tracker.TrackableUsers trackableUsers) {
        // The list alternates spacers and users. Example: two users give five entries (spacer,
        // user, spacer, user, spacer). The adapter update and relayout run once per user inside
        // the loop. Targets are requested only after at least one user was listed.
        contentList.clear();
        loadingControl.setVisibility(View.GONE);

        if (trackableUsers != null && trackableUsers.size() != 0) {
            listView.setVisibility(View.VISIBLE);
            contentList.add(new ListViewAdapter.SpacingListItemView.Item(7));
            for (Tracker.TrackableUser trackableUser : trackableUsers) {
                contentList.add(new ExploreUserView.Item(trackableUser));
                contentList.add(new ListViewAdapter.SpacingListItemView.Item(7));
                listAdaptor.Update(contentList);
                doLayout(getWidth(), getHeight());
            }
            Tracker.getInstance().loadTargets();
        } else {
            statusLabel.setVisibility(View.VISIBLE);
            statusLabel.setText("There are not any available users at the moment");
        }
    }

    /** Updates the targets in the list to the new target data.
     *
     * @param targetUsers - A TargetUsers object (List of TargetUser)
     */
    private void updateTargets(Tracker.TargetUsers targetUsers) {
        // A null result leaves every flag unchanged. Otherwise each row is reset to untracked and
        // set tracked if its uuid matches any target uuid, ignoring case. Rows with a null uuid
        // stay untracked.
        if (targetUsers != null) {
            for (ListViewAdapter.BaseDataType bdt : contentList) {
                if (bdt instanceof ExploreUserView.Item) {
                    ExploreUserView.Item item = (ExploreUserView.Item) bdt;
                    Tracker.TrackableUser trackableUser = item.trackableUser;
                    String uuid = trackableUser.getUserUuid();
                    item.isTracking = false;
                    if (uuid != null) {
                        for (Tracker.TargetUser targetUser : targetUsers) {
                            if (uuid.equalsIgnoreCase(targetUser.getUserUuid())) {
                                item.isTracking = true;
                            }
                        }
                    }
                }
            }
            listAdaptor.Update(contentList);
        }
    }

    @Override
    public void onClick(View view) {
        // An Item tag comes from a checkbox or its enlarged touch area. A String tag is the uuid
        // set on a whole row only while that user is tracked. Rows without a tag do nothing.
        Object oTag = view.getTag();

        if (oTag != null)
        {
            if (oTag instanceof ExploreUserView.Item) {
                ExploreUserView.Item item = (ExploreUserView.Item) oTag;
                if (item.trackableUser != null) {
                    String userUuid = item.trackableUser.getUserUuid();
                    User user = User.getInstance();
                    // Clicks on the current user's own row are ignored. A tracked row calls
                    // unTrackUser, which takes no uuid, and any other row starts tracking.
                    // item.isTracking is not changed here.
                    if(userUuid != null && userUuid.compareToIgnoreCase(user.getUserUUID()) != 0) {
                        boolean isTracking = item.isTracking;
                        if (isTracking) {
                            Tracker.getInstance().unTrackUser();
                        } else {
                            Tracker.getInstance().trackUser(userUuid);
                        }
                    }
                }
            } else if (oTag instanceof String) {
                String userUuid = (String) oTag;
                User user = User.getInstance();
                if(userUuid.compareToIgnoreCase(user.getUserUUID()) != 0) {
                    Tracker.UserLocationInfo userLocationInfo = Tracker.getInstance().getCurrentTrackUserData();
                    // A null or empty map id means there is nothing to show, so a dialog is
                    // displayed instead of the map.
                    if (userLocationInfo != null && userLocationInfo.getMapId() != null
                            && !userLocationInfo.getMapId().equals("")) {
                        pushContentPanel(new ExploreMapsPanel(getContext(), userLocationInfo));
                    } else {
                        /** There is a user which is currently unavailable to track.  Display some sort of message. */
                      showNotAvailableMessage();
                    }
                }

            }
        }
    }

    protected void showNotAvailableMessage() {
        final String title;
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        title = String.format("There is currently no location information for this user");
        alert.setTitle(title);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // OK only sends the dialog title to analytics. The alert closes through its
                // default button behaviour.
                Utils.Alert.sendAnalytics(dialog, whichButton, title);
            }
        });

        alert.show();
    }

    /**
     * One list row: a white inset panel, a checkbox with an enlarged square touch area, the user's
     * title, and an arrow shown only while tracking. The same click listener is on all three
     * clickable parts, and the tags set in update decide what each click means.
     */
    private static class ExploreUserView extends ListViewAdapter.ListItemView {

        /**
         * Constructor, the only constructor.
         *
         * @param context Context
         */
        public ExploreUserView(Context context, View.OnClickListener listener) {
            // Field initializers run after super(context) and before this body, so the child views
            // already exist here.
            super(context);

            checkedView.setOnClickListener(listener);
            checkboxClickableArea.setOnClickListener(listener);
            setOnClickListener(listener);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int contentWidth = MeasureSpec.getSize(widthMeasureSpec);

            // The row is a fixed fifth of its width tall. Example: 400 wide gives 80 tall.
            int contentHeight = (int)(contentWidth * 0.2);

            setMeasuredDimension(contentWidth, contentHeight);
        }

        @Override
        protected void doLayout(int contentWidth, int contentHeight) {

            //Child Positional Variables.
            int x = 0, y = 0;
            int w = contentWidth, h = contentHeight;

            //Values for the spacing around.
            int gutterX = (int)(contentWidth * 0.05);

            //Positional layout controls.
            int tempHeight = 0;
            int tempY = 0;
            int tempWidth = 0;

            /** Background Panel. */
            x += gutterX;
            w = Math.max(w - (gutterX * 2), 0); /** Force width to be inset by, the offsets. */
            backPanel.layout(x, y, x + w, y + h);

            /** Increase ClickableArea for the Selection box */
            int checkboxClickableSize = contentHeight; /** Make it square */
            checkboxClickableArea.layout(x,y, x + checkboxClickableSize, y + checkboxClickableSize);

            /** Check Box */
            x += gutterX;
            checkedView.measure(0, 0);

            tempWidth = checkedView.getMeasuredWidth();
            int checkedViewHeight = checkedView.getMeasuredHeight();
            tempY = (h/2) - (checkedViewHeight / 2); /** Assuming measured height is the same as required height. */
            checkedView.layout(x, tempY, x + tempWidth, tempY + checkedViewHeight);

            /** Right Arrow indicator. */
            arrowView.measure(0, 0);

            int arrowViewWidth = arrowView.getMeasuredWidth();
            int arrowViewHeight = arrowView.getMeasuredHeight();
            w -= (gutterX * 4) + (tempWidth + arrowViewWidth); /** Account for, a gutter between the left checkbox, right arrow and two more for insetting */
            x += tempWidth + gutterX;

            /** Measure Title. */
            titleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
            tempHeight = titleView.getMeasuredHeight();
            tempWidth = titleView.getMeasuredWidth();
            tempY = (h / 2) - (tempHeight / 2); /** Assuming measured height is the same as required height. */
            titleView.layout(x, tempY, x + tempWidth, tempY + tempHeight);

            /** Arrow View */
            x = contentWidth - arrowViewWidth - (2 * gutterX);
            tempWidth = arrowViewWidth;
            tempHeight = arrowViewHeight;
            tempY = (h / 2) - (tempHeight / 2); /** Assuming measured height is the same as required height. */
            arrowView.layout(x, tempY, x + tempWidth, tempY + tempHeight);
        }

        @Override
        public void update(ListViewAdapter.BaseDataType data) {
            Item item = (Item) data;
            Tracker.TrackableUser trackableUser = item.trackableUser;

            {
                String title = null;
                // Falls back to the uuid when the user has no name. The current user's row gets "
                // (me)" appended.
                if (trackableUser.getUserName() != null) {
                    title = trackableUser.getUserName();
                } else {
                    title = trackableUser.getUserUuid();
                }
                User user = User.getInstance();
                boolean me = false;
                if(trackableUser.getUserUuid() != null
                        && trackableUser.getUserUuid().compareToIgnoreCase(user.getUserUUID()) == 0) {
                    me = true;
                }
                if (me) {
                    title += " (me)";
                }
                titleView.setText(title);
            }

            {
                int iconId = item.isTracking
                        ? R.drawable.checkbox_on_30 : R.drawable.checkbox_off_32;
                checkedView.setImageResource(iconId);
                // The checkbox and its touch area both carry the Item, so either one toggles
                // tracking through onClick.
                checkedView.setTag(item);
                checkboxClickableArea.setTag(checkedView.getTag());
            }

            {
                User user = User.getInstance();
                if(trackableUser.getUserUuid() != null
                        && trackableUser.getUserUuid().compareToIgnoreCase(user.getUserUUID()) == 0) {
                    // The current user cannot track themselves, so both the checkbox and its touch
                    // area are hidden on their row.
                    checkedView.setVisibility(GONE);
                    checkboxClickableArea.setVisibility(GONE);
                } else {
                    checkedView.setVisibility(VISIBLE);
                    checkboxClickableArea.setVisibility(VISIBLE);
                }

                if(!item.isTracking) {
                    arrowView.setVisibility(GONE);
                } else {
                    arrowView.setVisibility(VISIBLE);
                }
            }

            if (item.isTracking)
            {
                // Only a tracked row gets a uuid tag, which onClick uses to open the map.
                // Untracked rows are cleared to null, so clicking them does nothing.
                setTag(trackableUser.getUserUuid());
            }
            else
            {
                setTag(null);
            }

        }

        //Views
        /** Background panel for raised effect. */
        private RoundedRectControl backPanel = RoundedRectControl.create(this, 5, 0xFFFFFFFF);

        /** Check box view */
        private ImageView checkedView = Utils.Icon.create(this);

        /** Click able Area for the checkbox to make it easier for the user to click it. */
        private View checkboxClickableArea = Utils.Layer.create(this);

        /** Title View.*/
        private TextView titleView = Utils.Label.create(this, "", 24, 0xFF191919, 33, true);

        /** Arrow indicator view. */
        private ImageView arrowView = Utils.Icon.create(this, R.drawable.next_indicator_g_08x13);

        private static class Item extends ListViewAdapter.BaseDataType {
            Tracker.TrackableUser trackableUser;
            /**
             * Stays false until a targets result marks this user as tracked.
             */
            boolean isTracking;

            /**
             * Initialize the object with a field type
             *
             * @param trackableUser - Object describing a user or target
             */
            public Item(Tracker.TrackableUser trackableUser) {
                this.trackableUser = trackableUser;
            }

            @Override
            public ListViewAdapter.ListItemView create(Context context,
                                                       View.OnClickListener listener) {
                return new ExploreUserView(context, listener);
            }

            @Override
            public int getType() {
                return 2;
            }
        }
    }

    /**
     * The list is built in buildContent and rescanned in updateTargets, and the adapter is
     * refreshed after each change.
     */
    private ListViewAdapter.DisplayDataList contentList = new ListViewAdapter.DisplayDataList(this);
}
