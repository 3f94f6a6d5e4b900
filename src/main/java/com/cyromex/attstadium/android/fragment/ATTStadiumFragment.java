/*
 * Hosts a swipeable pager of three child tabs (events, stadium tours, feed) and sends an analytics
 * event the first time each tab is shown. onCreateView builds the pager, its TabsAdapter and the
 * sliding tab strip, and hands the tracking listener to the strip. onViewCreated then applies the
 * tab id last requested through setCurrentItemWithId and reports whichever page is current, so the
 * first visible tab is tracked too. mCurrentItemId is shared between those two methods, so a tab
 * can be requested before the view exists.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.adapter.TabsAdapter;
import com.example.android.common.view.SlidingTabLayout;
import com.dorvofen.analytics.PwAnalyticsModule;

public class ATTStadiumFragment extends Fragment {

	private TabsAdapter mTabsAdapter;
	private ViewPager mViewPager;
	/**
	 * Tab id last requested through setCurrentItemWithId. It defaults to 0 and is applied again in
	 * onViewCreated whenever the view is rebuilt.
	 */
	private int mCurrentItemId;

	/**
	 * Registered on the tab strip in onCreateView, and also called directly from onViewCreated for
	 * the initial page.
	 */
	private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

		// Only track when opening the page
		private boolean[] mPageTracked = new boolean[] { false, false, false };

		@Override
		public void onPageSelected(int position) {
			trackPage(position);
		}

		public void onPageScrollStateChanged(int state) {
			// Do nothing
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Do nothing
		}

		// Each position is reported at most once per fragment instance. The flag is set before the
		// event is sent, so later swipes back to that tab send nothing.
		private void trackPage(final int position) {
			if (position <= 3) {
				if (!mPageTracked[position]) {
					mPageTracked[position] = true;
					PwAnalyticsModule.addEvent(getActivity(), getString(getAnalyticEventResourceId(position)));
				}
			}
		}

		// Maps positions 0, 1 and 2 to event-name string resources, in the same order as the tabs
		// added in onCreateView. Any other position yields 0.
		private int getAnalyticEventResourceId(int position) {
			int analytics_event_id = 0;
			switch (position) {
				case 0:
					analytics_event_id = R.string.analytics_event_events;
					break;
				case 1:
					analytics_event_id = R.string.analytics_event_tours;
					break;
				case 2:
					analytics_event_id = R.string.analytics_event_the_feed;
					break;
			}
			return analytics_event_id;
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_att_stadium, null);

		mViewPager = (ViewPager) view.findViewById(R.id.pager);

		// Uses the child fragment manager, so the tab fragments belong to this fragment rather
		// than to the activity.
		mTabsAdapter = new TabsAdapter(getActivity(), getChildFragmentManager());

		SlidingTabLayout indicator = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		indicator.setCustomTabView(R.layout.tab_view_custom_weighted, R.id.tv_tab_title);
		// getDimension returns pixels as a float, and the cast truncates it. The list tabs below
		// get this as top padding, which offsets their content by the strip's height.
		int tabHeight = (int) getResources().getDimension(R.dimen.sliding_tab_height);

		mViewPager.setAdapter(mTabsAdapter);

		// Tab 1
		Bundle tab1Arguments = UpcomingEventListFragment.createPaddingArguments(0, tabHeight, 0, 0);
		mTabsAdapter.addTab(R.string.item_events, UpcomingEventListFragment.class, tab1Arguments);

		// Tab 2
		Bundle tab2Arguments = new Bundle();
		mTabsAdapter.addTab(R.string.item_stadium_tours, StadiumToursFragment.class, tab2Arguments);

		// Tab 3
		Bundle tab3Arguments = TwitterFeedFragment.createPaddingArguments(0, tabHeight, 0, 0);
		mTabsAdapter.addTab(R.string.item_feed, TwitterFeedFragment.class, tab3Arguments);

		// Called after all three tabs are added, so the strip can build one title per adapter
		// page.
		indicator.setViewPager(mViewPager);
		indicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.tab_indicator);
			}

			@Override
			public int getDividerColor(int position) {
				return getResources().getColor(R.color.tab_divider);
			}
		});
		// Goes on the strip rather than the pager, because the strip keeps its own pager listener
		// and forwards page events to this one.
		indicator.setOnPageChangeListener(mPageListener);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setCurrentItemWithId(mCurrentItemId);
		mPageListener.onPageSelected(mViewPager.getCurrentItem());
	}

	/**
	 * Returns false and leaves the page unchanged when no tab has this id. Before the fragment has
	 * its view, the id is kept and onViewCreated applies it.
	 */
	public boolean setCurrentItemWithId(int childId) {
		// Stored before the view check, so the request survives until onViewCreated even when this
		// call returns false.
		mCurrentItemId = childId;
		if (getView() == null) {
			return false;
		}
		// For example, an id that belongs to the second tab gives position 1 and a smooth scroll
		// to it.
		int position = mTabsAdapter.getIndexOfItemId(childId);
		if (position != -1) {
			mViewPager.setCurrentItem(position, true);
			return true;
		}
		return false;
	}

}
