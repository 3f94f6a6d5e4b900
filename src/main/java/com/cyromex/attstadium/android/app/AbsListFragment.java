package com.cyromex.attstadium.android.app;

import android.support.v4.app.ListFragment;

/**
 * List fragment for subclasses that inflate their own layout. The layout's list must carry the id
 * android.R.id.list; getListView and setListAdapter work on that list, so subclasses need not call
 * super.onViewCreated.
 */
public abstract class AbsListFragment extends ListFragment {
}
