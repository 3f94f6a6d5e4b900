/*
 * Shows the Event parcelled into the start intent as five swipeable tabs: timeline, pre, during,
 * post and other. onCreate builds a padding from the tab-strip height. initNavigation then adds
 * one tab per section to a TabsAdapter in a fixed order, each with an image chosen by
 * isCowboysGameDay and a title chosen by isGameday. The adapter is then attached to the ViewPager
 * and the sliding tab strip. Page selections go to an analytics listener that reports each tab
 * position at most once per activity instance, so its position mapping must match the order in
 * which tabs are added.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.GamedayInfoBaseFragment;
import com.cyromex.attstadium.android.fragment.GamedayInfoTextViewFragment;
import com.cyromex.attstadium.android.fragment.GamedayInfoTimelineFragment;
import com.cyromex.attstadium.android.fragment.adapter.TabsAdapter;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.example.android.common.view.SlidingTabLayout;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.HashMap;
import java.util.Map;

public class GamedayInfoActivity extends BaseActivity {
    private static final String EXTRA_EVENT = "event";

    /**
     * Built in onCreate before initNavigation, because every init method packs it into its
     * fragment's arguments.
     */
    private GamedayInfoBaseFragment.Padding mListPadding;
    private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;

    /**
     * Returns intent for {@link GamedayInfoActivity}
     */
    public static Intent getStartIntent(Context context, Event event) {
        Intent intent = new Intent(context, GamedayInfoActivity.class);
        intent.putExtra(EXTRA_EVENT, event);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.event_information));
        setContentView(R.layout.activity_event_information);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // getDimension returns pixels as a float and the cast truncates, e.g. 48.6 becomes 48.
        int tabHeight = (int) getResources().getDimension(R.dimen.sliding_tab_height);
        mListPadding = new GamedayInfoBaseFragment.Padding(0, tabHeight, 0, 0);

        mTabsAdapter = new TabsAdapter(this);
        // Tabs are added before setAdapter, so the pager's first page count already includes all
        // five.
        initNavigation(mTabsAdapter);
        mViewPager.setAdapter(mTabsAdapter);

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // The custom layout and the id of its title view tell the strip how to render each tab
        // label.
        tabLayout.setCustomTabView(R.layout.tab_view_custom, R.id.tv_tab_title);
        tabLayout.setViewPager(mViewPager);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tab_indicator);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.tab_divider);
            }
        });
        // The listener is a field initialized when the activity object is constructed, so it
        // already exists when onCreate runs.
        tabLayout.setOnPageChangeListener(mAnalyticsPageListener);
        // ViewPager does not call onPageSelected for the page it shows first, so the current page
        // is reported by hand.
        mAnalyticsPageListener.onPageSelected(mViewPager.getCurrentItem());
    }

    /**
     * Only onPageSelected does any work; the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener mAnalyticsPageListener = new ViewPager.OnPageChangeListener() {
        // One flag per tab position 0 to 4, living as long as this activity instance, so returning
        // to a tab in the same instance is not reported again.
        private boolean[] pageTracked = new boolean[] {
                false, false, false, false, false
        };

        // Reports each tab to analytics only the first time it is shown.
        private void trackPage(int position) {

            // The upper bound keeps the index inside the five-element array; e.g. selecting
            // position 2 twice sends one event, because the second call finds pageTracked[2]
            // already true.
            if (position <= 4 && !pageTracked[position]) {
                pageTracked[position] = true;

                Map<String, String> eventParams = new HashMap<String, String>();
                // The single parameter's key is the tab's analytics string and its value is the
                // event title, read again from the intent.
                eventParams.put(getString(getAnalyticEventResourceId(position)), getEvent().getTitle());

                PwAnalyticsModule.addEventWithParameters(GamedayInfoActivity.this,
                        getString(R.string.analytics_event_gameday), eventParams);
            }
        }

        // Maps positions 0 to 4 to the analytics string of the tab added at that position by
        // initNavigation; any other position yields 0.
        private int getAnalyticEventResourceId(int position) {
            int analyticEventResId = 0;

            switch (position) {
                case 0:
                    analyticEventResId = R.string.analytics_gameday_info_timeline;
                    break;
                case 1:
                    analyticEventResId = R.string.analytics_gameday_info_pre_game;
                    break;
                case 2:
                    analyticEventResId = R.string.analytics_gameday_info_during_game;
                    break;
                case 3:
                    analyticEventResId = R.string.analytics_gameday_info_post_game;
                    break;
                case 4:
                    analyticEventResId = R.string.analytics_gameday_info_other;
                    break;
            }

            return analyticEventResId;
        }

        @Override
        public void onPageSelected(int position) {
            trackPage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private Event getEvent() {
        // Reads the event from the intent extras on every call instead of caching it; each tab
        // initializer and each tracked page call it.
        Event event = getIntent().getExtras().getParcelable(EXTRA_EVENT);
        return event;
    }

    /**
     * This call order fixes the tab positions 0 to 4 that the analytics mapping relies on.
     */
    private void initNavigation(TabsAdapter tabsAdapter) {
        initTimelineFragment(tabsAdapter);
        initPregameFragment(tabsAdapter);
        initDuringGameFragment(tabsAdapter);
        initPostGameFragment(tabsAdapter);
        initOtherFragment(tabsAdapter);
    }

    private void initTimelineFragment(TabsAdapter tabsAdapter) {
        // On a Cowboys game day one drawable set is used and otherwise the other; every tab
        // initializer applies the same rule to choose its image.
        int timelineImageResId = AttStadiumApplication.isCowboysGameDay() ? R.drawable.att102_android_gameday_info_image_timeline
                : R.drawable.att202_android_gameday_eventinfo_timeline;

        Bundle args = GamedayInfoTimelineFragment.packageArguments(timelineImageResId, mListPadding, getEvent()
                .getTimelineActivities());
        tabsAdapter.addTab(R.string.event_timeline, GamedayInfoTimelineFragment.class, args);
    }

    private void initPregameFragment(TabsAdapter tabsAdapter) {
        int pregameImageResId;
        if (AttStadiumApplication.isCowboysGameDay()) {
            pregameImageResId = R.drawable.att102_android_gameday_info_image_pregame;
        } else {
            pregameImageResId = R.drawable.att202_android_gameday_eventinfo_pregrame;
        }

        Bundle args = GamedayInfoTextViewFragment.packageArguments(pregameImageResId, mListPadding, getEvent()
                .getPreEvent());
        // isGameday, which is separate from isCowboysGameDay, chooses between game-specific and
        // plain titles for this tab and for the during and post tabs.
        tabsAdapter.addTab(AttStadiumApplication.isGameday() ? R.string.event_pre_game : R.string.event_pre,
                GamedayInfoTextViewFragment.class, args);
    }

    private void initDuringGameFragment(TabsAdapter tabsAdapter) {
        int duringImageResId;
        if (AttStadiumApplication.isCowboysGameDay()) {
            duringImageResId = R.drawable.att102_android_gameday_info_image_during;
        } else {
            duringImageResId = R.drawable.att202_android_gameday_eventinfo_game;
        }

        Bundle args = GamedayInfoTextViewFragment.packageArguments(duringImageResId, mListPadding, getEvent()
                .getDuringEvent());
        tabsAdapter.addTab(AttStadiumApplication.isGameday() ? R.string.event_during_game : R.string.event_during,
                GamedayInfoTextViewFragment.class, args);
    }

    private void initPostGameFragment(TabsAdapter tabsAdapter) {
        int postGameImageResId;
        if (AttStadiumApplication.isCowboysGameDay()) {
            postGameImageResId = R.drawable.att102_android_gameday_info_image_postgame;
        } else {
            postGameImageResId = R.drawable.att202_android_gameday_eventinfo_postgame;
        }

        Bundle args = GamedayInfoTextViewFragment.packageArguments(postGameImageResId, mListPadding, getEvent()
                .getPostEvent());
        tabsAdapter.addTab(AttStadiumApplication.isGameday() ? R.string.event_post_game : R.string.event_post,
                GamedayInfoTextViewFragment.class, args);
    }

    private void initOtherFragment(TabsAdapter tabsAdapter) {
        int otherImageResId = AttStadiumApplication.isCowboysGameDay() ? R.drawable.att102_android_gameday_info_image_postgame
                : R.drawable.att202_android_gameday_eventinfo_other;

        Bundle args = GamedayInfoTextViewFragment.packageArguments(otherImageResId, mListPadding, getEvent()
                .getOtherEvent());
        // The timeline and other tabs keep the same title whether or not it is game day.
        tabsAdapter.addTab(R.string.event_other, GamedayInfoTextViewFragment.class, args);
    }
}
