/*
 * Shows the details of one tour category, chosen by the button id passed in the arguments.
 * onViewCreated builds a parallax list with a hero image header and an info header holding
 * calendar, buy and info buttons, then requests the tour feed through a caching, cancelable
 * callback that reports back to success or failure on this fragment. success maps the button id to
 * a search word and hands the first matching tour to updateViews, which fills the headers and
 * rebuilds the mItems list behind TourPriceAdapter. The buy button and the share menu item do
 * nothing until a tour has been loaded into mTour.
 */
package com.cyromex.attstadium.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.GenericWebViewActivity;
import com.cyromex.attstadium.android.activity.TourCalendarActivity;
import com.cyromex.attstadium.android.activity.TourInfoRequestActivity;
import com.cyromex.attstadium.android.app.AbsListFragment;
import com.cyromex.attstadium.android.io.CachingCancelableCallback;
import com.cyromex.attstadium.android.io.api.models.Tour;
import com.cyromex.attstadium.android.io.api.models.TourFeed;
import com.cyromex.attstadium.android.utils.AuthPicasso;
import com.cyromex.attstadium.android.widget.CustomArrayAdapter;
import com.google.gson.reflect.TypeToken;
import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TourDetailFragment extends AbsListFragment implements View.OnClickListener, Callback<TourFeed> {
    /**
     * The stored value is an int button id, not a name; success, getAnalyticsTourTitle and
     * onViewCreated compare it against R.id constants.
     */
    public static final String ARG_TOUR_ID = "tourName";

    private ParallaxListView mParallaxListView;
    private ImageView mHeroImage;
    private View mTourInfoView;
    private View mCalendarButton;
    private View mBuyButton;
    private View mInfoButton;
    private TextView mTourTitle;

    private TourPriceAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; updateViews mutates it in place and then notifies the
     * adapter, so this instance must not be replaced once the adapter exists.
     */
    private List<ListItem> mItems;
    /**
     * Null until success finds a matching tour; onClick and onOptionsItemSelected check it before
     * use.
     */
    private Tour mTour;

    /**
     * Created in onViewCreated and cancelled in onDetach, so onDetach relies on onViewCreated
     * having run first.
     */
    private CachingCancelableCallback<TourFeed> mCancelableCallback;

    /**
     * The id should be one of the five tour button ids; any other value makes success return
     * without showing anything and makes the analytics title null.
     */
    public static TourDetailFragment newInstance(int id) {
        TourDetailFragment tourDetailFragment = new TourDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TOUR_ID, id);
        tourDetailFragment.setArguments(args);
        return tourDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the view event only on first creation, not when the fragment is recreated from
        // saved state, such as after a rotation.
        if (savedInstanceState == null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(getString(R.string.analytics_tour_detail), getAnalyticsTourTitle());
            PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_event_tours), params);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause ends this same timed event name with an identical parameter map, so each visible
        // period is bracketed by one start and one end.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.analytics_timed_tour_detail), getAnalyticsTourTitle());
        PwAnalyticsModule.startTimedEventWithParameters(getActivity(),
                getString(R.string.analytics_timed_tours), params);
    }

    @Override
    public void onPause() {
        super.onPause();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.analytics_timed_tour_detail), getAnalyticsTourTitle());
        PwAnalyticsModule.endTimedEventWithParameters(getActivity(), getString(R.string.analytics_timed_tours), params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tour_detail_listview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mParallaxListView = (ParallaxListView) getListView();
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // Both headers are inflated against the list for layout params but not attached;
        // addParallaxedHeaderView and addHeaderView attach them below.
        mHeroImage = (ImageView) inflater.inflate(R.layout.header_tour_detail_hero, mParallaxListView, false);
        mTourInfoView = inflater.inflate(R.layout.item_tour_info, mParallaxListView, false);

        // Must exist before the feed request is issued, because updateViews fills it and hands it
        // to the adapter.
        mItems = new ArrayList<ListItem>();

        mParallaxListView.addParallaxedHeaderView(mHeroImage);

        mCalendarButton = mTourInfoView.findViewById(R.id.btn_calendar);
        mCalendarButton.setOnClickListener(this);
        mBuyButton = mTourInfoView.findViewById(R.id.buyTicketsButton);
        mBuyButton.setOnClickListener(this);
        mInfoButton = mTourInfoView.findViewById(R.id.infoButton);
        mInfoButton.setOnClickListener(this);

        // Added after the parallax hero, so the info block sits below the image and above the
        // pricing rows.
        mParallaxListView.addHeaderView(mTourInfoView);

        mTourTitle = (TextView) mTourInfoView.findViewById(R.id.tv_title);

        // The "TourFeed" key and the anonymous TypeToken subclass, which captures the generic type
        // for Gson, let the caching callback store and restore the feed as a TourFeed.
        mCancelableCallback = new CachingCancelableCallback<TourFeed>(getActivity(), "TourFeed",
                new TypeToken<TourFeed>() {
                }.getType());
        // Set before the request below is issued, so results are routed to success and failure on
        // this fragment.
        mCancelableCallback.setCallback(this);

        AttStadiumApplication.getInstance().getAttStadiumApi()
                .getTours("public, max-age=54000", mCancelableCallback);

        // Educational tours have no calendar entry, so that button is removed from the layout.
        if (getArguments().getInt(ARG_TOUR_ID) == R.id.btn_educational_tours)
            mCalendarButton.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        mCancelableCallback.cancel();
        super.onDetach();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void success(TourFeed feed, Response response) {
        // Turns the button id into a lowercase word to search tour titles with; for example
        // btn_art_tours gives "art", and a title of "Stadium Art Tour" lowercases to "stadium art
        // tour", which contains it.
        int tourId = getArguments().getInt(ARG_TOUR_ID);
        String tourQuery = null;
        switch (tourId) {
            case R.id.btn_vip_guided_tours:
                tourQuery = "vip";
                break;
            case R.id.btn_self_guided_tours:
                tourQuery = "self";
                break;
            case R.id.btn_art_tours:
                tourQuery = "art";
                break;
            case R.id.btn_educational_tours:
                tourQuery = "educational";
                break;
            case R.id.btn_rally_days:
                tourQuery = "rally";
                break;
        }

        // An unknown id leaves the screen empty and the headers unfilled.
        if (tourQuery == null) return;

        // Only the first matching tour in feed order is shown; the loop breaks after it.
        for (Tour tour : feed.getTours()) {
            tour.getTitle().split("");
            if (tour.getTitle().equals("Test Tour") || tour.getTitle().toLowerCase().contains(tourQuery)) {
                updateViews(tour);
                break;
            }
        }
    }

    private void updateViews(Tour tour) {
        mTour = tour;

        mTourTitle.setText(tour.getTitle());
        // Educational tours hide the buy button with INVISIBLE, keeping its space, and show the
        // info-request button; other tours show buy only when a ticket URL exists (GONE otherwise)
        // and always hide the info button.
        if (mTour.getTitle().toLowerCase(Locale.getDefault()).contains("educational")) {
            mBuyButton.setVisibility(View.INVISIBLE);
            mInfoButton.setVisibility(View.VISIBLE);
        } else {
            mBuyButton.setVisibility(mTour.getTicketUrl() == null ? View.GONE : View.VISIBLE);
            mInfoButton.setVisibility(View.GONE);
        }

        AuthPicasso.with(getActivity()).load(tour.getTourImage()).into(mHeroImage);

        // The adapter is created once, on the first successful load, and reused; later calls only
        // refill mItems.
        if (mAdapter == null) {
            mAdapter = new TourPriceAdapter(getActivity(), mItems);
            setListAdapter(mAdapter);
        }

        // Rows are the "Pricing" section, one row per price in feed order, the "Description"
        // section, then one description row; a tour with two prices gives five rows.
        mItems.clear();
        mItems.add(new ListItem(ListItem.TYPE_SECTION, "Pricing"));
        for (Tour.Price price : tour.getPrices()) {
            mItems.add(new ListItem(price));
        }
        mItems.add(new ListItem(ListItem.TYPE_SECTION, "Description"));
        mItems.add(new ListItem(ListItem.TYPE_DESCRIPTION, tour.getDescription()));

        // Called once after all mutations so the list redraws from the complete item set.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void failure(RetrofitError error) {
        // Only network errors are shown to the user; every error is printed and logged.
        if (error.isNetworkError()) {
            Toast.makeText(getActivity(), "No internet connection available.", Toast.LENGTH_SHORT).show();
        }
        error.printStackTrace();
        Log.e("Test", "Retrofit error" + error.getLocalizedMessage());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_calendar:
                openCalendar();
                break;
            case R.id.buyTicketsButton:
                // Ignored until a tour has loaded; it then opens the ticket URL and records a buy
                // event with the tour's raw title.
                if (mTour == null) return;

                ActivityAnimationHelper.startActivity(getActivity(), GenericWebViewActivity.getStartIntent(getActivity(), mTour.getTicketUrl()));

                HashMap<String, String> params = new HashMap<String, String>();
                params.put(getString(R.string.analytics_buy), mTour.getTitle());
                PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_event_tours), params);
                break;
            case R.id.infoButton:
                ActivityAnimationHelper.startActivity(getActivity(), TourInfoRequestActivity.getStartIntent(getActivity()));
                break;
        }
    }

    /**
     * Opens the calendar screen without passing the tour, and logs the category's analytics title.
     */
    public void openCalendar() {
        Intent intent = new Intent(getActivity(), TourCalendarActivity.class);
        ActivityAnimationHelper.startActivity(getActivity(), intent);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.analytics_tour_calendar_tour), getAnalyticsTourTitle());
        PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_event_tour_calendar), params);
    }

    /**
     * Maps the button id to a string resource and returns its text, or null for an unknown id; 0
     * marks "no match" because valid resource ids are nonzero.
     */
    private String getAnalyticsTourTitle() {
        int tourId = getArguments().getInt(ARG_TOUR_ID);
        int tourTitle = 0;
        switch (tourId) {
            case R.id.btn_vip_guided_tours:
                tourTitle = R.string.analytics_tour_vip;
                break;
            case R.id.btn_self_guided_tours:
                tourTitle = R.string.analytics_tour_self;
                break;
            case R.id.btn_art_tours:
                tourTitle = R.string.analytics_tour_art;
                break;
            case R.id.btn_educational_tours:
                tourTitle = R.string.analytics_tour_educational;
                break;
            case R.id.btn_rally_days:
                tourTitle = R.string.analytics_tour_rally;
                break;
        }

        return tourTitle != 0 ? getString(tourTitle) : null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_detail_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Share consumes the click even when no tour is loaded yet, so nothing happens before the
        // feed arrives.
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                if (mTour != null)
                    shareTour();

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void shareTour() {
        DialogFragment shareFragment = ShareDialogFragment.newTourInstance(
                getActivity(), mTour.getTitle(), mTour.getTourUrl());

        shareFragment.show(getChildFragmentManager(), "dialog");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.analytics_share), getPlainTextTitle());
        PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_event_events), params);
    }

    /**
     * Html.fromHtml strips markup and decodes entities, so a title like "Art &amp; Tour" is logged
     * as "Art & Tour".
     */
    private String getPlainTextTitle() {
        String plainTitle = Html.fromHtml(mTour.getTitle()).toString();

        return plainTitle;
    }

    /* Static inner classes */
    static class ListItem {
        /**
         * These values double as the adapter's view types, so they must stay within 0 to 2 to
         * match getViewTypeCount's 3.
         */
        static final int TYPE_SECTION = 0;
        static final int TYPE_PRICE = 1;
        static final int TYPE_DESCRIPTION = 2;

        /**
         * Price rows carry price and leave text null; section and description rows carry text and
         * leave price null.
         */
        int type;
        String text;
        Tour.Price price;

        public ListItem(Tour.Price price) {
            this.type = TYPE_PRICE;
            this.price = price;
        }

        public ListItem(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    /**
     * Renders mItems with a different row layout for each ListItem type.
     */
    static class TourPriceAdapter extends CustomArrayAdapter<ListItem> {

        public TourPriceAdapter(Context context, List<ListItem> objects) {
            // The layout resource is 0 because inflateView picks the layout per row type.
            super(context, 0, objects);
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is display only, so no row can be clicked or selected.
            return false;
        }

        @Override
        protected View inflateView(int position, ViewGroup parent) {
            int type = getItemViewType(position);
            View convertView;

            // Any unexpected type falls through to the description layout.
            switch (type) {
                case ListItem.TYPE_SECTION:
                    convertView = mInflater.inflate(R.layout.item_tour_section, parent, false);
                    break;
                case ListItem.TYPE_PRICE:
                    convertView = mInflater.inflate(R.layout.item_tour_pricing, parent, false);
                    break;
                case ListItem.TYPE_DESCRIPTION:
                default:
                    convertView = mInflater.inflate(R.layout.item_tour_description, parent, false);
                    break;
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of ListItem types; ListView needs every getItemViewType result
            // to lie in 0 to 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public PriceViewHolder getViewHolder(int position) {
            // Each call gets a fresh holder; init binds its TextViews for the row type and
            // updateViews fills them.
            return new PriceViewHolder();
        }

        class PriceViewHolder implements CustomArrayAdapter.ViewHolder<ListItem> {
            TextView label;
            TextView priceAmount;

            @Override
            public void init(int position, ListItem item, View convertView) {
                // Section and description layouts both expose R.id.text; only price rows have a
                // second TextView, so priceAmount stays null for the other types.
                int type = getItemViewType(position);

                switch (type) {
                    case ListItem.TYPE_SECTION:
                        label = (TextView) convertView.findViewById(R.id.text);
                        break;
                    case ListItem.TYPE_PRICE:
                        label = (TextView) convertView.findViewById(R.id.tv_pricing_label);
                        priceAmount = (TextView) convertView.findViewById(R.id.tv_pricing_value);
                        break;
                    case ListItem.TYPE_DESCRIPTION:
                    default:
                        label = (TextView) convertView.findViewById(R.id.text);
                        break;
                }
            }

            @Override
            public void updateViews(int position, ListItem item, View convertView) {
                int type = getItemViewType(position);

                switch (type) {
                    case ListItem.TYPE_SECTION:
                    case ListItem.TYPE_DESCRIPTION:
                        // Text goes through Html.fromHtml, so markup in a description is rendered
                        // rather than shown literally.
                        label.setText(Html.fromHtml(item.text));
                        break;
                    case ListItem.TYPE_PRICE:
                        label.setText(item.price.getLabel());
                        String price = item.price.getAmount();
                        // Only the exact string "0.00" (case ignored) shows as blank; "25.00"
                        // becomes "$25.00", and any other form, such as "0", still gets the "$"
                        // prefix.
                        if (price.equalsIgnoreCase("0.00")) {
                            price = "";
                        } else {
                            price = "$" + price;
                        }

                        priceAmount.setText(price);
                        break;
                }
            }
        }
    }
}
