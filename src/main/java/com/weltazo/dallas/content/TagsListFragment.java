package com.weltazo.dallas.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;

import com.weltazo.dallas.R;
import com.weltazo.wflibrary.content.WFTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list of WFTag items that are loaded off the UI thread and filtered by text typed into a
 * watched field. Subclasses supply the rows, the items and the click handling.
 */
public abstract class TagsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<WFTag>>,
TextWatcher{

	private final List<WFTag> facilities = new ArrayList<WFTag>();
	ContentListAdapter listAdapter;
	private Loader<List<WFTag>> listLoader;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listAdapter = new ContentListAdapter(getActivity(), R.layout.whats_here_list_item, facilities);
		setListAdapter(listAdapter);
		// The list stays hidden until onLoadFinished shows it.
		setListShown(false); // Hide it until the listAdapter has finished loading.
	}
	
	// Do this after you've gotten the activity.
	public void setupLoader()
	{
		// Loader id 0. initLoader reuses an existing loader with that id instead of creating a
		// second one.
		listLoader = getLoaderManager().initLoader(0, null, this);
	}
	/**
	 * Does nothing until setupLoader has run. Otherwise it marks the content as changed, so the
	 * loader reloads now if started, or on its next start.
	 */
	public void onContentChanged()
	{
		if (listLoader != null)
		{
			listLoader.onContentChanged();
		}
	}
	abstract public View getView(int position, View convertView, ViewGroup parent);

	public abstract void onListItemClicked(WFTag item);

	abstract public List<WFTag> getListItems();
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		WFTag item = listAdapter.getItem(position);
		onListItemClicked(item);
	}

	@Override
	public Loader<List<WFTag>> onCreateLoader(int id, Bundle args) {
		return new ContentListLoader(getActivity(), this);
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke re-filters against the full loaded list.
		filterItems(s.toString());
	}

	private void filterItems(String term) {
		listAdapter.getFilter().filter(term);
	}

	@Override
	public void onLoadFinished(Loader<List<WFTag>> loader, List<WFTag> items) {
		// setData replaces both the unfiltered copy and the visible rows. The list is shown with
		// animation only when the fragment is resumed.
		listAdapter.setData(items);
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<WFTag>> loader) {
		// null empties both the visible rows and the unfiltered copy.
		listAdapter.setData(null);
	}

	public static class ContentListLoader extends AsyncTaskLoader<List<WFTag>> {

		List<WFTag> mItems;
		private final TagsListFragment parent;


		public ContentListLoader(Context context, TagsListFragment parent) {
			super(context);
			this.parent = parent;
		}

		@Override
		public List<WFTag> loadInBackground() {
			// Runs on the loader's worker thread, so getListItems must not touch views.
			List<WFTag> items = parent.getListItems();
			return items;
		}

		/* Runs on the UI thread */
		@Override
		public void deliverResult(List<WFTag> items) {
			if (isReset()) {
				// An async query came in while the loader is stopped
				if (items != null) {
					onReleaseResources(items);
				}
			}
			List<WFTag> oldItems = mItems;
			mItems = items;

			// Results reach the callbacks only while started. Otherwise they stay in mItems for
			// the next onStartLoading.
			if (isStarted()) {
				super.deliverResult(items);
			}

			if (oldItems != null && oldItems != items) {
				onReleaseResources(oldItems);
			}
		}

		/**
		 * Starts an asynchronous load of the tag list data. When the result is ready the callbacks
		 * will be called on the UI thread. If a previous load has been completed and is still valid
		 * the result may be passed to the callbacks immediately.
		 * Must be called from the UI thread
		 */
		@Override
		protected void onStartLoading() {
			// A cached result is delivered at once. A reload happens only if the content changed
			// or nothing is cached.
			if (mItems != null) {
				deliverResult(mItems);
			}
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
		public void onCanceled(List<WFTag> items) {
			super.onCanceled(items);

			// At this point we can release the resources associated with 'items'
			// if needed.
			onReleaseResources(items);
		}

		@Override
		protected void onReset() {
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			// At this point we can release the resources associated with 'mItems'
			// if needed.
			if (mItems != null) {
				onReleaseResources(mItems);
				mItems = null;
			}
		}

		protected void onReleaseResources(List<WFTag> items) {
			//nothing to do.
		}
	}

	class ContentListAdapter extends ArrayAdapter<WFTag> {
		/**
		 * Unfiltered copy of the loaded items. Filtering always searches this list, so widening
		 * the search term brings back rows an earlier term removed.
		 */
		private final ArrayList<WFTag> allItems = new ArrayList<WFTag>();
		private Filter filter;
		public ContentListAdapter(Context context, int textViewResourceId,
				List<WFTag> objects) {
			super(context, textViewResourceId, objects);
		}

		public void setData(List<WFTag> items) {
			clear();
			synchronized (allItems) {
				allItems.clear();
				if (items != null) {
					allItems.addAll(items);
				}
			}
			if (items != null) {
				for (WFTag i : items) {
					add(i);
				}
			}
		}
		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			return TagsListFragment.this.getView(position, convertView, parent);
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
			filter = new Filter() {
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// publishResults runs on the UI thread and replaces the visible rows with the
					// filter's result.
					ArrayList<WFTag> filtered = (ArrayList<WFTag>) results.values;
					ContentListAdapter.this.clear();
					for (WFTag item : filtered) {
						ContentListAdapter.this.add(item);
					}
					ContentListAdapter.this.notifyDataSetChanged();
				}
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults result = new FilterResults();
					ArrayList<WFTag> snapshot;
					synchronized (allItems) {
						snapshot = new ArrayList<WFTag>(allItems);
					}

					// Case-insensitive substring match on the tag name, so "food" matches "Food
					// Court". A null or empty term returns every item.
					if(constraint != null && constraint.length() > 0) {
						ArrayList<WFTag> subItems = new ArrayList<WFTag>();
						String searchTerm = constraint.toString().toLowerCase();

						for (WFTag item: snapshot) {
							if (item.getName().toLowerCase().contains(searchTerm)){
								subItems.add(item);
							}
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
			}
			return filter;
		}
	}
}
