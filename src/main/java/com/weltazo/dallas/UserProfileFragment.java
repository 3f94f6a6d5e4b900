/*
 * Lets the user pick a stadium section, row and seat and saves them into the shared user profile.
 * Rows and seats come from a seat manifest database opened in onCreate, while sections are loaded
 * off the main thread by ContentListLoader. The sections appear in a list, filterable through the
 * search box, that replaces the ticket-info panel while it is open. Tapping a section refills the
 * row and seat spinners, changing the row refills the seats, and save-and-close writes all three
 * values to the profile and notifies the host activity, which must implement UserProfileCallback.
 */
package com.weltazo.dallas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.weltazo.dallas.userprofile.SeatManifestDatabase;
import com.weltazo.dallas.userprofile.UserProfileEntity;
import com.weltazo.dallas.utils.OnBackPressedWF;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<String>>,
                                                                            TextWatcher, OnBackPressedWF  {
    private LinearLayout ticketInfo;
    private EditText searchBox;
    private Spinner rowSpinner;
    private Spinner seatSpinner;
    private Button sectionButton;

    private UserProfileEntity userProfile;

    /**
     * Host activity, set in onAttach; the cast there fails at attach time if the activity does not
     * implement the interface.
     */
    private UserProfileCallback mCallback;

    /**
     * Shows the sections; it is created in onActivityCreated, and loader results and filter calls
     * go to it.
     */
    private ContentListAdapter listAdapter;

    /**
     * Opened in onCreate and closed both on save-and-close and in onDestroy; the loader uses its
     * own separate instance.
     */
    private SeatManifestDatabase seatDatabase;

    /**
     * Kept across refills: their contents are cleared and re-added, not replaced by new adapters.
     */
    private ArrayAdapter<String> rowAdapter;
    private ArrayAdapter<String> seatAdapter;

    /**
     * Tells the host that the profile's section, row and seat were saved.
     */
    public interface UserProfileCallback {
        void onUserProfileUpdated(UserProfileFragment frag);
    }

    /**
     * A row change reloads the seat spinner for the section shown on the button and the newly
     * chosen row.
     */
    AdapterView.OnItemSelectedListener rowSelected = new AdapterView.OnItemSelectedListener() {
        private boolean first = true;
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // skip the first selection event, which comes from the initial spinner setup
            if (first) {
                first = false;
            } else {
                String section = sectionButton.getText().toString();
                String row = (String)adapterView.getItemAtPosition(i);

                seatAdapter.clear();
                List<String> seats = seatDatabase.getSeats(section, row);
                for (String seat : seats) {
                    seatAdapter.add(seat);
                }
                seatSpinner.setAdapter(seatAdapter);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * The database and profile are ready here so that onCreateView can fill the spinners from
     * them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seatDatabase = new SeatManifestDatabase(getActivity());
        userProfile = UserProfileEntity.getInstance(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dallas_ticket_info, null);

        sectionButton = (Button)v.findViewById(R.id.section);
        rowSpinner = (Spinner) v.findViewById(R.id.row);
        seatSpinner = (Spinner) v.findViewById(R.id.seat);

        searchBox = (EditText) v.findViewById(R.id.search_box);
        searchBox.addTextChangedListener(this);

        ticketInfo = (LinearLayout) v.findViewById(R.id.ticket_info);

        Button saveAndClose = (Button) v.findViewById(R.id.wf_save_and_close);
        saveAndClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The section comes from the button text, which setupSeatSpinners and a list tap
                // both keep set to the chosen section.
                userProfile.setSection(sectionButton.getText().toString());
                userProfile.setRow(rowSpinner.getSelectedItem().toString());
                userProfile.setSeat(seatSpinner.getSelectedItem().toString());
                userProfile.setLastUpdate();

                seatDatabase.close();

                if (mCallback != null) {
                    mCallback.onUserProfileUpdated(UserProfileFragment.this);
                }
            }
        });

        sectionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Swaps the ticket panel for the section list and search box; onListItemClick and
                // onBackPressed swap them back.
                ticketInfo.setVisibility(View.GONE);
                getListView().setVisibility(View.VISIBLE);
                searchBox.setVisibility(View.VISIBLE);

                // ArrayAdapter.getPosition searches only the items shown now and gives -1 when the
                // text is not among them.
                int position = listAdapter.getPosition(sectionButton.getText().toString());
                getListView().setSelection(position);
            }
        });

        // Runs after the views are found, because it fills the section button and both spinners.
        setupSeatSpinners();

        return v;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Loader id 0 with this fragment as its callback; initLoader reuses an existing loader
        // with that id instead of starting a new one.
        setupLoader();
        try {
            mCallback = (UserProfileCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement UserProfileCallback");
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts empty; onLoadFinished fills it with the loaded sections.
        listAdapter = new ContentListAdapter(getActivity(), R.layout.section_list_item, new ArrayList<String>());
        setListAdapter(listAdapter);
    }

    public void setupLoader() {
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Fills the row and seat spinners from the saved profile. An empty saved value, or one missing
     * from the manifest, falls back to the first entry. The database must return at least one
     * section, and at least one row and one seat for it, or get(0) throws.
     */
    private void setupSeatSpinners() {
        // set up seat UI
        String currentSection = userProfile.getSection();
        // Copied into a local list so contains and get work on it directly.
        List<String> sections = new ArrayList<String>(seatDatabase.getSections());
        if (!sections.contains(currentSection)) currentSection = sections.get(0);
        sectionButton.setText(currentSection);

        String currentRow = userProfile.getRow();
        List<String> rows = new ArrayList<String>(seatDatabase.getRows(currentSection));
        // For example, an empty saved row with manifest rows [A, B] becomes A, so the spinner
        // starts on A.
        if (!rows.contains(currentRow)) currentRow = rows.get(0);

        rowAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rows);
        rowAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rowSpinner.setAdapter(rowAdapter);

        String currentSeat = userProfile.getSeat();
        List<String> seats = new ArrayList<String>(seatDatabase.getSeats(currentSection, currentRow));
        if (!seats.contains(currentSeat)) currentSeat = seats.get(0);

        seatAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, seats);
        seatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seatSpinner.setAdapter(seatAdapter);

        // A saved row or seat missing from the list was replaced by the first one above.
        int position = rows.indexOf(currentRow);
        // indexOf cannot give -1 here, because each value was checked against its list above.
        rowSpinner.setSelection(position);

        position = seats.indexOf(currentSeat);
        seatSpinner.setSelection(position);

        // Attached only after the selections are set; the listener ignores its first event, so the
        // initial selection does not reload the seats.
        rowSpinner.setOnItemSelectedListener(rowSelected);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // restore ticket info view
        ticketInfo.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
        searchBox.setVisibility(View.GONE);

        // getItem reads the shown and possibly filtered list, so the position matches the tapped
        // row.
        String section = listAdapter.getItem(position);
        sectionButton.setText(section);

        // The row list is rebuilt for the new section, and seats are then loaded for its first
        // row.
        rowAdapter.clear();
        List<String> rows = seatDatabase.getRows(section);
        for (String row : rows) {
            rowAdapter.add(row);
        }
        rowSpinner.setAdapter(rowAdapter);

        seatAdapter.clear();
        // rows.get(0) throws if the manifest has no rows for this section.
        List<String> seats = seatDatabase.getSeats(section, rows.get(0));
        for (String seat : seats) {
            seatAdapter.add(seat);
        }
        seatSpinner.setAdapter(seatAdapter);
    }

    public Loader<List<String>> onCreateLoader(int i, Bundle bundle) {
        // Each loader opens and closes its own SeatManifestDatabase in loadInBackground.
        return new ContentListLoader(getActivity());
    }

    public void afterTextChanged(Editable editable) {

    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    /**
     * Each keystroke scrolls the list to the top and refilters it with the whole current text.
     */
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        Log.e("test", "text changed");
        getListView().setSelection(0);
        filterItems(charSequence.toString());
    }

    private void filterItems(String text) {
        Log.e("test", "filter items");

        // Filtering is asynchronous; the adapter changes later, in publishResults.
        listAdapter.getFilter().filter(text);
    }

    public void onLoadFinished(Loader<List<String>> loader, List<String> list) {
        Log.e("test", "Load finished");
        // Replaces both the shown items and the unfiltered copy that the filter searches.
        listAdapter.setData(list);
    }

    public void onLoaderReset(Loader<List<String>> loader) {
        // Empties the adapter on reset so it holds no sections from the released result.
        listAdapter.setData(null);
    }

    /*
    // /////////////////////////////////////////////////////////////
    // Async list loader and list adapter for sections.
    // /////////////////////////////////////////////////////////////
    */
    public static class ContentListLoader extends AsyncTaskLoader<List<String>> {
        /**
         * Last delivered result, cached so that a restart can hand it over again without
         * reloading.
         */
        List<String> mItems;

        public ContentListLoader(Context context) {
            super(context);
        }

        /**
         * Runs on a worker thread, opening a separate database instance and closing it before
         * returning.
         */
        public List<String> loadInBackground() {
            SeatManifestDatabase manifestDatabase = new SeatManifestDatabase(getContext());
            List<String> entries = manifestDatabase.getSections();
            manifestDatabase.close();

            return entries;
        }

        /**
         * Caches the new list, passes it on only while started, and releases the previous list if
         * it is a different one; onReleaseResources does nothing here.
         */
        public void deliverResult(List<String> items) {
            if (isReset()) {
                if (items != null) {
                    onReleaseResources(items);
                }
            }
            List<String> oldItems = mItems;
            mItems = items;

            if (isStarted()) {
                super.deliverResult(items);
            }

            if (oldItems != null && oldItems != items) {
                onReleaseResources(oldItems);
            }
        }

        /**
         * Hands over the cached list at once, then reloads if the content changed or nothing is
         * cached yet; the first start therefore always forces one load.
         */
        protected void onStartLoading() {
            if (mItems != null) {
                deliverResult(mItems);
            }

            if (takeContentChanged() || mItems == null) {
                forceLoad();
            }
        }

        protected void onStopLoading() {
            // Cancels any running load but keeps mItems for the next start.
            cancelLoad();
        }

        public void onCanceled(List<String> items) {
            super.onCanceled(items);
            onReleaseResources(items);
        }

        /**
         * Stops loading and drops the cached list, so the next start loads from scratch.
         */
        protected void onReset() {
            super.onReset();

            onStopLoading();

            if (mItems != null) {
                onReleaseResources(mItems);
                mItems = null;
            }
        }

        protected void onReleaseResources(List<String> items) {
            return;
        }
    }

    class ContentListAdapter extends ArrayAdapter<String> {
        /**
         * Unfiltered copy of every section; the filter reads it on a worker thread, hence the lock
         * around each access.
         */
        private final ArrayList<String> allItems = new ArrayList<String>();
        private Filter filter;

        public ContentListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        public void setData(List<String> data) {
            // clear and add change only the displayed items, and allItems is kept apart so
            // filtering never loses entries.
            clear();
            synchronized (allItems) {
                allItems.clear();
                if (data != null) {
                    allItems.addAll(data);
                }
            }

            if (data != null) {
                for (String d : data) {
                    add(d);
                }
            }
        }

        public Filter getFilter() {
            // Created once and reused; Filter runs performFiltering on a worker thread and
            // publishResults on the main thread.
            if (filter == null) filter = new Filter() {
                @SuppressLint("DefaultLocale")
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    Log.e("test", "run filter");

                    FilterResults results = new FilterResults();
                    ArrayList<String> snapshot;
                    synchronized (allItems) {
                        // Copied under the lock so that setData can change allItems while
                        // filtering runs.
                        snapshot = new ArrayList<String>(allItems);
                    }

                    // Case-insensitive substring match: the term club keeps Club 200 and CLUB 300
                    // but not Main 101. A null or empty term returns every item.
                    if (charSequence != null && charSequence.length() > 0) {
                        ArrayList<String> subItems = new ArrayList<String>();
                        String term = charSequence.toString().toLowerCase();

                        for (String item : snapshot) {
                            if (item.toLowerCase().contains(term.toLowerCase())) {
                                subItems.add(item);
                            }
                        }
                        results.values = subItems;
                        results.count = subItems.size();
                    }
                    else {
                        results.values = snapshot;
                        results.count = snapshot.size();
                    }

                    return results;
                }

                protected void publishResults(CharSequence charSequence, FilterResults results) {
                    // Replaces the shown items with the filtered list and leaves allItems
                    // untouched.
                    ArrayList<String> filtered = (ArrayList<String>)results.values;

                    ContentListAdapter.this.clear();

                    for (String item : filtered) {
                        ContentListAdapter.this.add(item);
                    }
                    notifyDataSetChanged();
                }
            };

            return filter;
        }
    }

    public void onDestroy() {
        super.onDestroy();

        // Closes the database opened in onCreate.
        seatDatabase.close();
    }

    /**
     * The search box's visibility shows whether the section list is open, because the list, the
     * search box and the ticket panel are always switched together.
     */
    public boolean onBackPressed() {
        // return true if the back press was handled here by closing the section list
        boolean handled = false;

        if (searchBox.getVisibility() == View.VISIBLE) {
            ticketInfo.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
            searchBox.setVisibility(View.GONE);
            handled = true;
        }

        return handled;
    }
}
