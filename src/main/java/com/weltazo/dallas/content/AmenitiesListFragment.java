package com.weltazo.dallas.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.weltazo.dallas.R;
import com.weltazo.dallas.utils.FontsUtil;
import com.weltazo.wflibrary.content.WFFacility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract base class for searchable facility lists, such as FacilityListFragment.
 * Subclasses use the AmenitiesListFragment to avoid any sort of code repetition 
 */
public abstract class AmenitiesListFragment extends ListFragment implements
    LoaderManager.LoaderCallbacks<List<WFFacility>>, TextWatcher {
  /**
   * Views are looked up in onCreateView; loader and filter callbacks reach them only after the
   * view exists.
   */
  private Button showAllButton;
  private ProgressBar progressBar;
  private EditText searchBox;
  private Loader<List<WFFacility>> listLoader;
  // Use of protected to avoid the use of getter.
  protected ContentListAdapter listAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating the view of the layout for this Fragment
    View view = inflater.inflate(R.layout.searchable_list_fragment, container, false);

    // Setting the listener for the Search Box
    searchBox = (EditText) view.findViewById(R.id.search_box);
    // The fragment is its own TextWatcher, so every edit of the search box re-runs the adapter
    // filter.
    searchBox.addTextChangedListener(this);

    // fetching references to GUI Widgets
    progressBar = (ProgressBar) view.findViewById(R.id.content_progress_bar);
    showAllButton = (Button) view.findViewById(R.id.show_all_on_map);

    // Setting the listerner for the button
    showAllButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAllOnMap();
      }
    });

    // Changing the font on Button
    FontsUtil.applyTypeface(showAllButton);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initiating the custom adapter
    listAdapter = getAdapter();
    // attaching the ListAdapter to the List of items
    setListAdapter(listAdapter);
  }

  /**
   * Uses loader id 0, so a fragment holds one list loader and gets the existing one back after a
   * recreation. Call it only after the adapter is set, because onLoadFinished and onLoaderReset
   * write to listAdapter.
   */
  public void setupLoader() {
    // initializing the instance of list loader
    listLoader = getLoaderManager().initLoader(0, null, this);
  }

  /**
   * Abstract method, which returns the items to show in the list.
   */
  public abstract List<WFFacility> getListItems();

  /**
   * Abstract method, which will list all the items on the map.
   */
  public abstract void showAllOnMap();

  /**
   * Custom list adapter for sub classes which implemented the abstract class
   */
  public abstract ContentListAdapter getAdapter();

  /**
   * Does nothing before setupLoader. A started loader reloads at once; a stopped one keeps the
   * flag, and onStartLoading checks it.
   */
  public void onContentChanged() {
    if (listLoader != null) {
      listLoader.onContentChanged();
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // getting the item from the adapter using the position of the item that
    // was clicked
    WFFacility item = listAdapter.getItem(position);
    // passing the retrieved item to the onListItemClicked abstract method which
    // will handle the further processing
    onListItemClicked(item);
  }

  /**
   * Abstract method which will invoke a new fragment and populate it with the
   * corresponding item.
   * 
   * @param item
   */
  public abstract void onListItemClicked(WFFacility item);

  /**
   * The loader keeps this fragment so loadInBackground can call getListItems, which runs off the
   * UI thread.
   */
  @Override
  public Loader<List<WFFacility>> onCreateLoader(int loaderId, Bundle arg1) {
    // setting the new instance of the ContentListLoader class
    return new ContentListLoader(getActivity(), this);
  }

  @Override
  public void afterTextChanged(Editable s) {}

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  /**
   * The whole current text is the filter term. An empty box passes "", which shows every item.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // with the changing text, filter function will be used to show the items
    // with the corresponding description
    filterItems(s.toString());
  }

  /**
   * Take an input from the Search Box and list the items accordingly
   * 
   * @param term
   */
  private void filterItems(String term) {
    // Filtering is asynchronous. Results reach the list later, through publishResults on the UI
    // thread.
    listAdapter.getFilter().filter(term);
  }

  /**
   * The list, search box and show-all button are made visible here, once a result has been
   * delivered.
   */
  @Override
  public void onLoadFinished(Loader<List<WFFacility>> arg0, List<WFFacility> items) {
    // populating the list with the loaded items
    listAdapter.setData(items);

    // setting the visibilty of the GUI elements
    progressBar.setVisibility(View.GONE);
    getListView().setVisibility(View.VISIBLE);
    showAllButton.setVisibility(View.VISIBLE);
    searchBox.setVisibility(View.VISIBLE);
  }

  @Override
  public void onLoaderReset(Loader<List<WFFacility>> arg0) {
    // A null list leaves the adapter empty, not unchanged.
    listAdapter.setData(null);
  }

  /**
   * Custom Implementation of AsyncTaskLoader which will fetch all the items and
   * pass it on to the Activity
   * 
   */
  public static class ContentListLoader extends AsyncTaskLoader<List<WFFacility>> {

    /**
     * Holds the last result so onStartLoading can hand it back without reloading.
     */
    List<WFFacility> mItems;
    private final AmenitiesListFragment parent;

    public ContentListLoader(Context context, AmenitiesListFragment listFragment) {
      super(context);
      parent = listFragment;
    }

    @Override
    public List<WFFacility> loadInBackground() {
      // in this particual state, populating the list with Facilities
      return parent.getListItems();
    }

    /**
     * A result reaches the fragment only while the loader is started. Otherwise it is only cached
     * in mItems for the next start.
     */
    @Override
    public void deliverResult(List<WFFacility> items) {
      if (isReset() && items != null) {
        onReleaseResources(items);
      }
      List<WFFacility> oldItems = mItems;
      mItems = items;
      if (isStarted()) {
        super.deliverResult(items);
      }
      if (oldItems != null && oldItems != items) {
        onReleaseResources(oldItems);
      }
    }

    /**
     * Hands back any cached result first. It then reloads if content changed while stopped, or if
     * nothing was ever loaded.
     */
    @Override
    protected void onStartLoading() {
      if (mItems != null) {
        deliverResult(mItems);
      }
      if (takeContentChanged() || mItems == null) {
        forceLoad();
      }
    }

    /**
     * Cancels a running load; its result then goes to onCanceled, not to the fragment.
     */
    @Override
    protected void onStopLoading() {
      cancelLoad();
    }

    @Override
    public void onCanceled(List<WFFacility> items) {
      super.onCanceled(items);
      onReleaseResources(items);
    }

    /**
     * Drops the cache, so the next start always loads again.
     */
    @Override
    protected void onReset() {
      super.onReset();
      onStopLoading();
      if (mItems != null) {
        onReleaseResources(mItems);
        mItems = null;
      }
    }

    /**
     * Release hook; does nothing here.
     */
    protected void onReleaseResources(List<WFFacility> items) {}

  }

  /**
   * Custom Adapter class, extends the BaseAdapter with the appropriate
   * implementation for the Search/Filter functionality;
   *  NOTE: This custom class is also usable with the list implementations for other
   * fragments
   */
  protected static abstract class ContentListAdapter extends BaseAdapter implements Filterable {
    /**
     * allItems is the full, sorted data. filteredItems is null until a filter result is published,
     * and getList falls back to allItems then.
     */
    private final ArrayList<WFFacility> allItems = new ArrayList<WFFacility>();
    private ArrayList<WFFacility> filteredItems = null;
    private final SearchFilter filter = new SearchFilter();

    /**
     * The arguments are ignored; rows come only from setData.
     */
    public ContentListAdapter(Context context, List<WFFacility> objects) {}

    /**
     * Populating the list with the items provided, attaching the filter to the Adapter
     * 
     * @param items
     */
    public void setData(List<WFFacility> items) {
      // Clears the old filter result, so getList shows allItems until the repeated search is
      // published. That search reapplies the last term to the new data.
      filteredItems = null;
      synchronized (allItems) {
        allItems.clear();
        if (items != null) {
          allItems.addAll(items);
        }
      }
      sort(allItems);
      filter.searchAgain();
    }

    /**
     * Returning the unmodifiable version of the List
     */
    public List<WFFacility> getData() {
      // A read-only view of allItems, not a copy; it follows later setData calls.
      return Collections.unmodifiableList(allItems);
    }

    private List<WFFacility> getList() {
      return (filteredItems == null) ? allItems : filteredItems;
    }

    @Override
    public int getCount() {
      return getList().size();
    }

    @Override
    public WFFacility getItem(int position) {
      return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
      // Ids are positions, so they change whenever filtering or sorting reorders rows.
      return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public Filter getFilter() {
      return filter;
    }

    /**
     * Custom Implementation of Filter which will be used to implement the search
     * functionality
     * 
     */
    private class SearchFilter extends Filter {
      /**
       * Keeps the last term so setData can run the same search again on new data.
       */
      private CharSequence searchTerm = null;

      public void searchAgain() {
        filter(searchTerm);
      }

      /**
       * Runs on the UI thread. With no term, results.values is allItems itself, so the sort below
       * reorders allItems in place.
       */
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // setting the list items which matches the given criteria
        filteredItems = (ArrayList<WFFacility>) results.values;
        sort(filteredItems);
        notifyDataSetChanged();
      }

      @SuppressLint("DefaultLocale")
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        // Runs on the Filter's worker thread. It records the term before matching, so searchAgain
        // reuses it.
        FilterResults result = new FilterResults();
        this.searchTerm = constraint;

        // filter out the item which matches with the given input text
        if ((constraint != null) && !TextUtils.isEmpty(constraint)) {
          ArrayList<WFFacility> subItems = new ArrayList<WFFacility>();
          // Case-insensitive substring match on title or description in the default locale; for
          // example "caf" matches "Cafe Grill".
          String searchTerm = constraint.toString().toLowerCase();

          // matching the title and the description of the items with the given
          // input text
          synchronized (allItems) {
            for (WFFacility f : allItems) {
              if (f.getTitle().toLowerCase().contains(searchTerm.toLowerCase())
                  || f.getDescription().toLowerCase().contains(searchTerm.toLowerCase())) {
                subItems.add(f);
              }
            }
          }
          result.values = subItems;
          result.count = subItems.size();
        } else {
          result.values = allItems;
          result.count = allItems.size();
        }
        return result;
      }

    }

    /**
     * Nearest first. -1 means no distance known and is treated as Float.MAX_VALUE, so such items
     * go last. Distances closer than 0.0001 count as equal and are ordered by lower-cased title;
     * for example 12.5 comes before -1. A null list is ignored.
     */
    @SuppressLint("DefaultLocale")
    private void sort(List<WFFacility> items) {
      synchronized (allItems) {
      if (items != null) {
        Collections.sort(items, new Comparator<WFFacility>() {

          @Override
          public int compare(WFFacility lhs, WFFacility rhs) {
            // unknown distances (-1) sort last; equal distances sort by title
            float a = (lhs.getLastDistance() != -1) ? lhs.getLastDistance() : Float.MAX_VALUE;
            float b = (rhs.getLastDistance() != -1) ? rhs.getLastDistance() : Float.MAX_VALUE;
            // When both are unknown, MAX_VALUE - MAX_VALUE is 0, so two unknown items are also
            // ordered by title.
            float result = a - b;
            if (Math.abs(result) < 0.0001) {
              String titleA = lhs.getTitle().toLowerCase();
              String titleB = rhs.getTitle().toLowerCase();
              return titleA.compareTo(titleB);
            } else {
              return (result > 0.0001) ? 1 : -1;
            }
          }
        });
      }
      }
    }

    /**
     * Re-sorts the visible list on every refresh, so distances set on the items later change the
     * order.
     */
    @Override
    public void notifyDataSetChanged() {
      sort(getList());
      super.notifyDataSetChanged();
    }
  }
}
