/*
 * Shows a month calendar above a scrolling day-by-day list of stadium tours covering one year from
 * today, with blackout notes under the affected days. Once the view exists, two requests start,
 * one for tours and one for blackout dates, each through a caching cancelable callback. Each
 * success stores its result and calls tryInitListView, which builds the adapter only when both
 * results are present, so the responses may arrive in either order. Picking a day in the calendar
 * scrolls the list to that day's header, and scrolling the calendar puts the top month and year in
 * the activity title. The buy and share buttons in list rows send clicks back to this fragment,
 * which opens the ticket page or a share dialog and logs an analytics event.
 */
package com.cyromex.attstadium.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.GenericWebViewActivity;
import com.cyromex.attstadium.android.io.CachingCancelableCallback;
import com.cyromex.attstadium.android.io.api.models.Blackout;
import com.cyromex.attstadium.android.io.api.models.BlackoutList;
import com.cyromex.attstadium.android.io.api.models.Tour;
import com.cyromex.attstadium.android.io.api.models.TourFeed;
import com.cyromex.attstadium.android.widget.CustomArrayAdapter;
import com.google.gson.reflect.TypeToken;
import com.hb.views.PinnedSectionListView;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarRowView;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TourCalendarFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Always formats with Locale.US, and only the first letter of each abbreviated name is shown
	 * in the header row.
	 */
	private DateFormat weekdayNameFormat;
	private CalendarRowView mHeaderRow;
	private CalendarPickerView mCalendarPickerView;
	private PinnedSectionListView mListView;
	private Date mToday;
	private Date mMinDate;
	private Date mMaxDate;
	/**
	 * Full month names for the default locale, indexed by the 0-based Calendar.MONTH value in the
	 * calendar scroll listener.
	 */
	private String[] mMonths = (new DateFormatSymbols()).getMonths();
	/**
	 * Stays null until the tours request succeeds; tryInitListView needs this and mBlackOutDates
	 * before it builds the list.
	 */
	private List<Tour> mTours;
	private BlackoutList mBlackOutDates;
	/**
	 * Both wrappers are kept so onDetach can cancel them and no result is delivered after the
	 * fragment leaves its activity.
	 */
	private CachingCancelableCallback<TourFeed> mCancelableToursCallback;
	private CachingCancelableCallback<BlackoutList> mCancelableBlackoutCallback;

	public static TourCalendarFragment newInstance() {
		return new TourCalendarFragment();
	}

	private Callback<TourFeed> mToursCallback = new Callback<TourFeed>() {
		@Override
		public void success(final TourFeed tours, final Response response) {
			mTours = tours.getTours();
			tryInitListView();
		}

		@Override
		public void failure(RetrofitError error) {
			handleCallbackError(error);
		}
	};

	private Callback<BlackoutList> mBlackoutCallback = new Callback<BlackoutList>() {

		@Override
		public void success(BlackoutList blackouts, Response response) {
			mBlackOutDates = blackouts;
			tryInitListView();
		}

		@Override
		public void failure(RetrofitError error) {
			handleCallbackError(error);
		}
	};

	/**
	 * A network error only shows a toast, and any other error is only printed; the list is then
	 * never built, because tryInitListView needs both results.
	 */
	private void handleCallbackError(RetrofitError error) {
		if (error.isNetworkError()) {
			Toast.makeText(getActivity(),
					"No internet connection available.", Toast.LENGTH_SHORT)
					.show();
		}
		else
			error.printStackTrace();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tour_calendar, null);

		// Clearing and then setting only the year, month and day leaves the time at midnight. For
		// example, at 14:35 on March 10 mMinDate becomes March 10 00:00:00.000.
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.MILLISECOND, 0);
		mMinDate = cal.getTime();

		// mMaxDate is midnight on the same day one year later, e.g. March 10 of the next year.
		cal.add(Calendar.YEAR, 1);
		mMaxDate = cal.getTime();
		mToday = new Date();

		mHeaderRow = (CalendarRowView) v.findViewById(R.id.days_of_week);
		mHeaderRow.setIsHeaderRow(true);
		mCalendarPickerView = (CalendarPickerView) v
				.findViewById(R.id.calendar_view);
		// Must run after mMinDate, mMaxDate and mHeaderRow are set, because the calendar init and
		// the header labels read them.
		initCalendarView();

		mListView = (PinnedSectionListView) v.findViewById(R.id.listview);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The string key and type token are passed to the caching callback along with the TourFeed
		// type. The header value is a Cache-Control max-age of 54000 seconds, which is 15 hours.
		mCancelableToursCallback = new CachingCancelableCallback<TourFeed>(getActivity(), "TourFeed", new TypeToken<TourFeed>() {}.getType());
		mCancelableToursCallback.setCallback(mToursCallback);
		AttStadiumApplication.getInstance().getAttStadiumApi().getTours("public, max-age=54000", mCancelableToursCallback);
		
		mCancelableBlackoutCallback = new CachingCancelableCallback<BlackoutList>(getActivity(), "BlackoutList", new TypeToken<BlackoutList>() {}.getType());
		mCancelableBlackoutCallback.setCallback(mBlackoutCallback);
		AttStadiumApplication.getInstance().getAttStadiumApi().getBlackoutDates("public, max-age=54000", mCancelableBlackoutCallback);
	}

	@Override
	public void onDetach() {
		mCancelableToursCallback.cancel();
		mCancelableBlackoutCallback.cancel();
		super.onDetach();
	}

	private void initCalendarView() {
		Locale locale = Locale.getDefault();
		// The weekday letters come from Locale.US, but the first day of the week comes from the
		// default locale.
		weekdayNameFormat = new SimpleDateFormat("E", Locale.US);
		Calendar c = Calendar.getInstance(locale);
		int oldDay = c.get(Calendar.DAY_OF_WEEK);
		int firstDayOfWeek = c.getFirstDayOfWeek();
		// Values past Calendar.SATURDAY (7) wrap because Calendar is lenient by default. For a
		// Monday-first locale, firstDayOfWeek is 2, i = 6 gives 8, which resolves to a Sunday, so
		// the header reads M T W T F S S.
		for (int i = 0; i < 7; i++) {
			c.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + i);
			TextView textView = (TextView) mHeaderRow.getChildAt(i);
			textView.setText(weekdayNameFormat.format(c.getTime()).substring(0,
					1));
		}
		// Puts back the weekday read before the loop, so the date selected below is derived from
		// the current week again.
		c.set(Calendar.DAY_OF_WEEK, oldDay);

		// detect when user navigates to a new month in the Calendar widget
		// and update the text in the fragment's title bar
		mCalendarPickerView.init(mMinDate, mMaxDate).inMode(
				CalendarPickerView.SelectionMode.SINGLE);
		mCalendarPickerView.selectDate(c.getTime());
		mCalendarPickerView
				.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
					@Override
					public void onDateUnselected(Date date) {
					}

					@Override
					public void onDateSelected(Date date) {
						jumpToDate(mListView, date);
					}
				});
		mCalendarPickerView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// The title follows the month at the top of the visible calendar: the
						// calendar lists one item a month from mMinDate's month on.
						Calendar month = Calendar.getInstance();
						month.setTime(mMinDate);
						month.add(Calendar.MONTH, firstVisibleItem);
						// Scroll callbacks can arrive while the fragment has no activity, so the
						// title is only set when one is attached.
						if (getActivity() != null)
							getActivity().setTitle(
									mMonths[month.get(Calendar.MONTH)] + " "
											+ month.get(Calendar.YEAR));
					}
				});
	}

	private void tryInitListView() {
		Log.d("TourCal", "tryInitListView = " + (mTours != null) + ", " + (mBlackOutDates != null));
		
		// Whichever response arrives second builds the adapter; a repeated success rebuilds it
		// from the stored results.
		if (mTours != null && mBlackOutDates != null) {
			TourDateAdapter adapter = new TourDateAdapter(getActivity(),
					R.layout.item_row_tour_date, R.id.text, mMinDate, mMaxDate,
					mTours, mBlackOutDates);
			// The fragment becomes the click listener that the tour row view holders attach to
			// their buy and share buttons.
			adapter.setOnClickListener(this);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buyTicketsButton: {
			// The tag is the ListItem bound to the button in TourDateViewHolder.updateViews, so
			// item.tour is set.
			ListItem item = (ListItem) v.getTag();
			ActivityAnimationHelper.startActivity(getActivity(), GenericWebViewActivity
					.getStartIntent(getActivity(), item.tour.getTicketUrl()));

			HashMap<String, String> data = new HashMap<String, String>();
			data.put(getString(R.string.analytics_buy), item.tour.getTitle());
			PwAnalyticsModule
					.addEventWithParameters(getActivity(),
							getString(R.string.analytics_event_tour_calendar),
							data);
		}
			break;
		case R.id.shareButton: {
			ListItem item = (ListItem) v.getTag();
			DialogFragment df = ShareDialogFragment.newTourInstance(
					getActivity(), item.tour.getTitle(), item.getDateAsString(),
					item.tour.getTourUrl());
			df.show(getFragmentManager(), "dialog");

			// Report a share event.
			HashMap<String, String> data = new HashMap<String, String>();
			data.put(getString(R.string.analytics_share), item.tour.getTitle());
			PwAnalyticsModule.addEventWithParameters(getActivity(),
					getString(R.string.analytics_event_tour_calendar), data);
		}
			break;
		}
	}

	/**
	 * Scans the adapter rows in order and stops at the first day header whose midnight is at or
	 * after the picked time. If no header qualifies, the position ends at getCount(); with no
	 * adapter the count is 0 and the list goes to the top. For example, with headers starting
	 * March 11, picking March 12 stops at the March 12 header, just after March 11's tour and note
	 * rows.
	 */
	public void jumpToDate(ListView listView, Date jumpTo) {
		Calendar jumpToDate = Calendar.getInstance();
		jumpToDate.clear();
		jumpToDate.setTime(jumpTo);
		Calendar date = Calendar.getInstance();
		int scrollToPos = 0;
		for (scrollToPos = 0; scrollToPos < listView.getCount(); scrollToPos++) {
			ListItem item = (ListItem) mListView.getAdapter().getItem(scrollToPos);
			if (ListItem.TYPE_SECTION == item.type) {
				date.clear();
				Calendar itemDate = Calendar.getInstance();
				itemDate.setTime(item.date);
				// Rebuilds the header date at midnight so that only the day is compared, not its
				// time.
				date.set(itemDate.get(Calendar.YEAR),
						itemDate.get(Calendar.MONTH),
						itemDate.get(Calendar.DAY_OF_MONTH));
				if (date.getTimeInMillis() >= jumpToDate.getTimeInMillis())
					break;
			}
		}

		listView.setSelectionFromTop(scrollToPos, 0);
	}

	/**
	 * Flattens the date range into one list: a pinned header for each day, then an optional
	 * blackout note row, then one row per tour available that day.
	 */
	static class TourDateAdapter extends CustomArrayAdapter<ListItem> implements
			PinnedSectionListView.PinnedSectionListAdapter {
		static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
				"EEEE, MMMM d", Locale.getDefault());
		private final Date mToday;

		public TourDateAdapter(Context context, int resourceId,
				int textViewResourceId, Date minDate, Date maxDate,
				List<Tour> tours, BlackoutList blackoutDates) {
			super(context, resourceId, textViewResourceId);

			Calendar startDate = Calendar.getInstance();
			startDate.setTime(minDate);
			// The range starts the day after minDate and ends the day before maxDate. With
			// mMinDate on March 10, the list runs from March 11 to March 9 of the next year, so
			// today has no header.
			startDate.add(Calendar.DAY_OF_YEAR, 1);

			Calendar endDate = Calendar.getInstance();
			endDate.setTime(maxDate);
			endDate.add(Calendar.DAY_OF_YEAR, -1);

			mToday = new Date();
			int sectionPos = 0;
			int listPos = 0;
			while (!startDate.after(endDate)) {
				Date targetDate = startDate.getTime();
				ListItem section = new ListItem(ListItem.TYPE_SECTION,
						DATE_FORMAT.format(targetDate), null, targetDate);
				// A header takes the current sectionPos before it is incremented, so the tour rows
				// under it record one more than the header's value. Note rows get no positions and
				// keep the default 0.
				section.sectionPosition = sectionPos;
				section.listPosition = listPos++;
				add(section);
				++sectionPos;

				// A blackout note is added right after its day's header and before that day's
				// tours.
				Blackout blackout = blackoutDates.getBlackoutDate(targetDate);
				if (blackout != null) {
					ListItem blackoutListItem = new ListItem(
							ListItem.TYPE_NOTES, blackout.getNotes(), null,
							targetDate);
					add(blackoutListItem);
				}

				for (final Tour t : tours) {
					// The Calendar itself is passed and is only advanced after all tours are
					// checked, so each tour is tested against the same day.
					if (t.isTourAvailable(startDate)) {
						ListItem item = new ListItem(ListItem.TYPE_ITEM,
								t.getTitle(), t, targetDate);
						item.sectionPosition = sectionPos;
						item.listPosition = listPos++;
						add(item);
					}
				}

				startDate.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		@Override
		protected View inflateView(int position, ViewGroup parent) {
			// Headers and notes use their own layouts, while tour rows use the layout given to the
			// constructor.
			return ListItem.TYPE_SECTION == getItemViewType(position) ? mInflater
					.inflate(R.layout.item_section_tour_date, parent, false)
					: getItemViewType(position) == ListItem.TYPE_ITEM ? super.inflateView(
							position, parent)
							: mInflater.inflate(R.layout.item_blackout_notes,
									parent, false);
		}

		@Override
		public int getViewTypeCount() { // returns 3
			// The three type constants 0, 1 and 2 double as view types, so the count is the
			// largest one plus one.
			return ListItem.TYPE_NOTES + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == ListItem.TYPE_SECTION;
		}

		@Override
		public CustomArrayAdapter.ViewHolder<ListItem> getViewHolder(int position) {
			// Note rows also get TourSectionViewHolder, so the notes layout must contain an
			// R.id.text view for the note text.
			return (getItemViewType(position) == ListItem.TYPE_ITEM) ? new TourDateViewHolder()
					: new TourSectionViewHolder();
		}

		static class TourSectionViewHolder implements CustomArrayAdapter.ViewHolder<ListItem> {
			TextView dateTextView;

			@Override
			public void init(int position, ListItem item, View convertView) {
				dateTextView = (TextView) convertView.findViewById(R.id.text);
			}

			@Override
			public void updateViews(int position, ListItem item, View convertView) {
				dateTextView.setText(item.text);
			}
		}

		/**
		 * Not static because it reads the adapter's mToday and mOnClickListener.
		 */
		class TourDateViewHolder implements CustomArrayAdapter.ViewHolder<ListItem> {
			TextView tourNameTextView;
			View buyTicketsButton;
			View shareButton;

			@Override
			public void init(int position, ListItem item, View convertView) {
				tourNameTextView = (TextView) convertView
						.findViewById(R.id.text);
				buyTicketsButton = convertView
						.findViewById(R.id.buyTicketsButton);
				shareButton = convertView.findViewById(R.id.shareButton);

				// Clicks only reach the fragment if setOnClickListener ran before the row views
				// were created.
				if (mOnClickListener != null) {
					buyTicketsButton.setOnClickListener(mOnClickListener);
					shareButton.setOnClickListener(mOnClickListener);
				}

				buyTicketsButton
						.setVisibility(item.date.after(mToday) ? View.VISIBLE
								: View.GONE);
				buyTicketsButton.setEnabled(item.date.after(mToday));
			}

			@Override
			public void updateViews(int position, ListItem item, View convertView) {
				tourNameTextView.setText(item.text);
				if (getItemViewType(position) == ListItem.TYPE_ITEM) {
					// The tag carries the row's ListItem to onClick, which reads the tour's ticket
					// or tour URL from it.
					buyTicketsButton.setTag(item);
					buyTicketsButton
							.setVisibility((item.tour.getTicketUrl() != null) ? View.VISIBLE
									: View.INVISIBLE);
					shareButton.setTag(item);
					shareButton
							.setVisibility((item.tour.getTourUrl() != null) ? View.VISIBLE
									: View.INVISIBLE);
					// Replaces the visibility set earlier in this method. The button is GONE when
					// the day is not after mToday. Otherwise it is VISIBLE if the tour has a
					// ticket URL and INVISIBLE if not, and INVISIBLE still keeps its space in the
					// row.
					buyTicketsButton
							.setVisibility(!item.date.after(mToday) ? View.GONE
									: (item.tour.getTicketUrl() != null) ? View.VISIBLE
									: View.INVISIBLE);
					buyTicketsButton.setEnabled(item.date.after(mToday));
				}
			}

		}
	}

	/**
	 * One row of the tour list, whose type chooses its layout, view holder and pinning.
	 */
	static class ListItem {
		public static final int TYPE_ITEM = 0, TYPE_SECTION = 1, TYPE_NOTES = 2;
		
		static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
				"EEEE, MMMM d", Locale.getDefault());
		public final int type;
		public final String text;
		public final Tour tour;
		public final Date date;
		/**
		 * These are assigned by TourDateAdapter only for header and tour rows.
		 */
		public int sectionPosition;
		public int listPosition;

		public ListItem(int type, String text, Tour tour, Date date) {
			this.type = type;
			this.text = text;
			this.tour = tour;
			this.date = date;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Returns null for a row with no date, and otherwise formats the date like "EEEE, MMMM d"
		 * (e.g. Tuesday, March 11) for the share dialog.
		 */
		public String getDateAsString() {
			return (date != null) ? DATE_FORMAT.format(date) : null;
		}
	}

}
