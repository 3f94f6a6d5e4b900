/*
 * Lists section ids from the seat manifest in a searchable list and returns the section the user
 * taps to the host activity. Attaching starts loader 0, whose ContentListLoader reads the ids on a
 * background thread. onLoadFinished fills ContentListAdapter and scrolls to the section passed in
 * the arguments. Typing in the search box filters the adapter by substring. A tap sets result code
 * 1 with the id under SECTION_RESULT and finishes the activity.
 */
package com.weltazo.dallas.userprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import com.weltazo.dallas.R;

import java.util.ArrayList;
import java.util.List;

public class SectionsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<String>>, TextWatcher {

	private ContentListAdapter listAdapter;
	private EditText searchBox;
	private LayoutInflater inflater;

	private Loader<List<String>> listLoader;
	
	public static final String INITIAL_SECTION = "initialSection";
	public static final String SECTION_RESULT = "sectionResult";
	private String initialSection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Arguments are read without a null check, so they must be set before this runs; the value
	    // only picks the scroll position once data arrives.
	    initialSection = getArguments().getString(INITIAL_SECTION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
	    this.inflater = inflater;
	    View view = inflater.inflate(R.layout.searchable_list, null);
	    searchBox = (EditText)view.findViewById(R.id.search_box);
	    // The fragment is its own TextWatcher, so each edit reaches onTextChanged.
	    searchBox.addTextChangedListener(this);
	    return view;
	}

	@Override
	public void onAttach(Activity activity){
	    super.onAttach(activity);
		// initLoader reuses a loader with id 0 if the LoaderManager still holds one, so a retained
		// result can be redelivered instead of reloaded.
		setupLoader();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // The backing list starts empty; setData and the filter replace its contents later.
	    listAdapter = new ContentListAdapter(getActivity(),
	            R.layout.gray_list_item, new ArrayList<String>());
	    setListAdapter(listAdapter);
	}

	public void setupLoader() {
	    listLoader = getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	    // position indexes the currently filtered list, so this is the item shown in that row, not
	    // an entry of the full list.
	    String section = listAdapter.getItem(position);
	    Intent result = new Intent();
	    result.putExtra(SECTION_RESULT, section);
	    getActivity().setResult(1, result);
	    getActivity().finish();
	}

	@Override
	public Loader<List<String>> onCreateLoader(int id, Bundle args) {
	    return new ContentListLoader(getActivity(), this);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    // Scrolls to the top before filtering so the view does not stay at an offset the shorter
	    // list may not have.
	    getListView().setSelection(0);
	    filterItems(s.toString());
	}

	private void filterItems(String term){
	    listAdapter.getFilter().filter(term);
	}

	@Override
	public void onLoadFinished(Loader<List<String>> loader, List<String> items) {
	    listAdapter.setData(items);
	    // getPosition searches the adapter's current items and yields -1 when initialSection is
	    // absent or null.
	    int position = listAdapter.getPosition(initialSection);
	    getListView().setSelection(position);
	}

	@Override
	public void onLoaderReset(Loader<List<String>> loader) {
	    // Empties both the displayed list and the retained full list when the loader's data goes
	    // away.
	    listAdapter.setData(null);
	}
	
	/**
	 * Keeps two lists. allItems is the full data set that the filter reads, and the ArrayAdapter's
	 * own list holds whatever subset is shown.
	 */
	class ContentListAdapter extends ArrayAdapter<String> {

	    private final ArrayList<String> allItems = new ArrayList<String>();
	    private Filter filter;
	    
	    public ContentListAdapter(Context context, int textViewResourceId,
	            List<String> objects) {
	        super(context, textViewResourceId, objects);
	    }

	    public void setData(List<String> items){
	        clear();
	        // Locked because performFiltering copies allItems on the filter's worker thread.
	        synchronized (allItems) {
	            allItems.clear();
	            if(items != null) {
	                allItems.addAll(items);
	            }
	        }
	        // Every item is added to the displayed list, so search text entered earlier is not
	        // reapplied to new data.
	        if(items != null) {
	            for(String i : items){
	            	add(i);
	            }
	        }
	    }

	    @Override
	    public Filter getFilter() {
	        // Created once and reused, so a new filter request replaces any request still pending
	        // on the same Filter.
	        if (filter == null) filter = new Filter(){

	            @Override
	            protected void publishResults(CharSequence constraint,
	                    FilterResults results) {
	                // Runs on the UI thread and replaces the displayed items with the filtered
	                // list.
	                ArrayList<String> filtered = (ArrayList<String>) results.values;
	                clear();
	                
	                for(String item : filtered) {
	                	add(item);
	                }
	                notifyDataSetChanged();
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	                Log.e("test", "run filter");
	                FilterResults result = new FilterResults();
	                ArrayList<String> snapshot;
	                // The copy is made under the lock so setData can change allItems while
	                // matching runs on the snapshot.
	                synchronized (allItems) {
	                    snapshot = new ArrayList<String>(allItems);
	                }
	                // Case-insensitive substring match: searching 4 keeps 104 and 45 but drops
	                // 110. A null or empty constraint returns the whole snapshot.
	                if(constraint != null && constraint.length() > 0) {
	                	ArrayList<String> subItems = new ArrayList<String>();
	                	String searchTerm = constraint.toString().toLowerCase();
	                    for(String item : snapshot) {
	                    	if(item.toLowerCase().contains(searchTerm.toLowerCase()))
	                    		subItems.add(item);
	                    }
	                	result.values = subItems;
	                	result.count = subItems.size();
	                } else {
	                    result.values = snapshot;
	                    result.count = snapshot.size();
	                }
	                
	                return result;
	            }
	        };
	        
	        return filter;
	    }

	}

    /**
     * Caches its last result in mItems and redelivers it on restart. It reloads only when nothing
     * is cached or the content changed. Stopping cancels a load in flight, and resetting drops the
     * cache.
     */
    public static class ContentListLoader extends AsyncTaskLoader<List<String>> {

	    List<String> mItems;
	    
	    private final SectionsListFragment parent;
	    public ContentListLoader(Context context, SectionsListFragment parent) {
			super(context);
			this.parent = parent;
		}

		@Override
	    public List<String> loadInBackground() {
	    	// Opens and closes its own database for each load, so nothing stays open between
	    	// loads.
	    	SeatManifestDatabase seatDatabase = new SeatManifestDatabase(getContext());
	    	List<String> sections = seatDatabase.getSections();
	    	seatDatabase.close();
	        return sections;
	    }

	    @Override
	    public void deliverResult(List<String> items) {
	        if (isReset()) {
	            if (items != null) {
	                onReleaseResources(items);
	            }
	        }
	        // Swaps in the new result first and hands it on only while started. It then releases
	        // the previous result if that is a different list.
	        List<String> oldItems = mItems;
	        mItems = items;

	        if (isStarted()) {
	            super.deliverResult(items);
	        }

	        if (oldItems != null && oldItems != items) {
	            onReleaseResources(oldItems);
	        }
	    }

	    @Override
	    protected void onStartLoading() {
	        // Redelivers the cached list at once so the fragment repopulates without waiting for
	        // the database.
	        if (mItems != null) {
	            deliverResult(mItems);
	        }

	        // takeContentChanged also clears the changed flag, so one change triggers one reload.
	        if (takeContentChanged() || mItems == null) {
	            forceLoad();
	        }
	    }

	    @Override
	    protected void onStopLoading() {
	        // Attempt to cancel the current load task if possible.
	        cancelLoad();
	    }

	    @Override
	    public void onCanceled(List<String> items) {
	        super.onCanceled(items);

	        onReleaseResources(items);
	    }

	    @Override
	    protected void onReset() {
	        super.onReset();

	        // Ensure the loader is stopped
	        onStopLoading();

	        // Dropping the cache makes the next start reload from the database.
	        if (mItems != null) {
	            onReleaseResources(mItems);
	            mItems = null;
	        }
	    }

	    /**
	     * Does nothing, since a list of strings holds no resources; it is the single place where
	     * per-result resources would be freed.
	     */
	    protected void onReleaseResources(List<String> items) {
	    	
	    }

	}
}
