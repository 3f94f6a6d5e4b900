/*
 * Gives list fragments optional padding passed in through their arguments. createPaddingArguments
 * packs four pixel values into a serializable ListPadding under ARGS_LIST_PADDING, and
 * onCreateView applies them to the built-in list view after the superclass has created it.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.Serializable;

public class BaseListFragment extends ListFragment {

    protected static final String ARGS_LIST_PADDING = "args_list_padding";

    private ListView mListView;

    public static Bundle createPaddingArguments(int left, int top, int right, int bottom) {
        Bundle args = new Bundle();
        ListPadding padding = new ListPadding(left, top, right, bottom);
        args.putSerializable(ARGS_LIST_PADDING, padding);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        // When any arguments exist, clipping to padding is turned off, so rows scroll through the
        // padded area instead of being cut at its edge. With no arguments, the list keeps its
        // defaults.
        if (getArguments() != null) {
            // Only touch the listview if arguments are provided
            mListView.setClipToPadding(false);

            ListPadding padding = (ListPadding) getArguments().getSerializable(ARGS_LIST_PADDING);
            // A bundle without ARGS_LIST_PADDING still turns off clipping but leaves the padding
            // unchanged.
            if (padding != null) {
                mListView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        }

        return rootView;
    }

    /**
     * Serializable so it can be stored in a Bundle. All four values default to zero.
     */
    public static class ListPadding implements Serializable {
        private static final long serialVersionUID = 1;

        private int top = 0;
        private int left = 0;
        private int right = 0;
        private int bottom = 0;

        public ListPadding() {

        }

        public ListPadding(int left, int top, int right, int bottom) {
            this.top = top;
            this.left = left;
            this.right = right;
            this.bottom = bottom;
        }

    }

}
