/*
 * Lists upcoming events fetched from the stadium API and opens a detail screen for the tapped
 * event. onAttach builds a caching, cancelable callback and starts the request, and onDetach
 * cancels it, so each attach issues one request. On success, setEvents drops events dated before
 * the start of today and installs an adapter whose rows show each event's image, full date and
 * HTML-decoded title. onStart and onStop open and close an analytics timed event around the span
 * when the fragment is started.
 */
package com.cyromex.attstadium.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.activity.UpcomingEventDetailActivity;
import com.cyromex.attstadium.android.io.CachingCancelableCallback;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.cyromex.attstadium.android.io.api.models.EventsList;
import com.cyromex.attstadium.android.utils.AuthPicasso;
import com.cyromex.attstadium.android.widget.CustomArrayAdapter;
import com.google.gson.reflect.TypeToken;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpcomingEventListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onViewCreated for onItemClick to use; null before the view exists.
     */
    private ListView mListView;
    private CachingCancelableCallback<EventsList> mCancelableCallback;

    @Override
    public void onStart() {
        super.onStart();
        // Paired with endTimedEvent in onStop using the same string resource, so each start/stop
        // cycle records one timed span.
        PwAnalyticsModule.startTimedEvent(getActivity(), getString(R.string.analytics_timed_events));
    }

    @Override
    public void onStop() {
        super.onStop();
        PwAnalyticsModule.endTimedEvent(getActivity(), getString(R.string.analytics_timed_events));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = getListView();

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The callback is built and the request started in onAttach, before any view exists.
        mCancelableCallback = new CachingCancelableCallback<EventsList>(getActivity(), "Events",
                new TypeToken<EventsList>() { }.getType());
        mCancelableCallback.setCallback(new Callback<EventsList>() {
            @Override
            public void success(EventsList eventsList, Response response) {
                // The whole event list goes to setEvents, which does the filtering.
                setEvents(eventsList.getEvents());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("UpcomingEvents", "error " + retrofitError);
                Util.showNoNetworkToast(getActivity());
            }
        });

        AttStadiumApplication.getInstance().
                getAttStadiumApi().
                getEvents("public, max-age=54000", mCancelableCallback);

    }

    @Override
    public void onDetach()
    {
        // Cancelled on detach; the next onAttach creates a new callback and a new request.
        mCancelableCallback.cancel();
        super.onDetach();
    }

    private void setEvents(List<Event> events) {

        // The response can arrive after detach, when getActivity() returns null, so isAdded is
        // checked first and the short-circuit keeps isFinishing from being called on null.
        if (!isAdded() || getActivity().isFinishing()) {
            // Fragment is detached or the activity is finishing; nothing to show.
            return;
        }

        // Filter out old events, keep all future and present events
        List<Event> filteredEvents = new ArrayList<Event>();
        // "today" is the start of the current day, so same-day events that have already started
        // are kept. An event with a null date is left out.
        Calendar startOfDay = Calendar.getInstance();
        // Zeroing the time fields of the current time gives midnight at the start of today.
        // Example: run at 20:00, an event at 19:00 today compares after midnight and is kept,
        // while one at 23:00 yesterday compares before it and is dropped.
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        Date today = startOfDay.getTime();
        // Events keep the order they arrived in; nothing is sorted here.
        for (Event e : events) {
            if (e.getDate() != null && today.compareTo(e.getDate()) <=0
                    )
                filteredEvents.add(e);
        }

        // Every successful response installs a new adapter.
        setListAdapter(new UpcomingEventListAdapter(getActivity(), R.layout.item_row_event, filteredEvents));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map to the filtered events that were handed to the adapter.
        Event event = (Event) mListView.getItemAtPosition(position);
        Intent eventDetailIntent = UpcomingEventDetailActivity.getStartIntent(getActivity(), event);
        ActivityAnimationHelper.startActivity(getActivity(), eventDetailIntent);
    }

    public static UpcomingEventListFragment newInstance() {
        return new UpcomingEventListFragment();
    }

    /**
     * Suppresses the lint warning about building a SimpleDateFormat without an explicit locale;
     * the formatter below uses the device default.
     */
    @SuppressLint("SimpleDateFormat")
    public static class UpcomingEventListAdapter extends CustomArrayAdapter<Event> {

        /**
         * Unlike the detail screen's format, this one includes the year; one formatter instance is
         * shared by every row of the adapter.
         */
        private SimpleDateFormat mDateFormatter = new SimpleDateFormat("EEEE, MMMM d, yyyy");

        public UpcomingEventListAdapter(Context context, int resourceId, List<Event> objects) {
            super(context, resourceId, objects);
        }

        @Override
        public ViewHolder<Event> getViewHolder(int i) {
            return new UpcomingEventViewHolder();
        }

        class UpcomingEventViewHolder implements ViewHolder<Event> {

            private ImageView imageView;
            private TextView dateTextView;
            private TextView titleTextView;
            private int imageWidth, imageHeight;

            @Override
            public void init(int position, Event item, View rowView) {
                // init stores the row's views; updateViews reloads the image, date and title for
                // each event bound to the row.
                imageView = (ImageView) rowView.findViewById(R.id.iv_event_image);
                dateTextView = (TextView) rowView.findViewById(R.id.tv_event_date);
                titleTextView = (TextView) rowView.findViewById(R.id.tv_event_name);
                imageWidth = imageView.getWidth();
                imageHeight = imageView.getHeight();
            }

            @Override
            public void updateViews(int position, Event item, View rowView) {
                // The placeholder shows until the event image finishes loading.
                AuthPicasso.with(mContext).
                        load(item.getImageURL()).
                        placeholder(R.drawable.att103_androi_phone_events_placeholder_image).
                        into(imageView);
                // Events supplied by setEvents always have a date, since its filter drops null
                // dates.
                dateTextView.setText(mDateFormatter.format(item.getDate()));
                titleTextView.setText(Html.fromHtml(item.getTitle()));
            }
        }

    }

}
