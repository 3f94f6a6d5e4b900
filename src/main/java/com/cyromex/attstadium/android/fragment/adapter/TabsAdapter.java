package com.cyromex.attstadium.android.fragment.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter backed by a list of TabInfo. Fragments are built on demand from a class name and
 * arguments, and the state pager may destroy and rebuild them.
 */
public class TabsAdapter extends FragmentStatePagerAdapter {

    private final List<TabInfo> mTabs = new ArrayList<>();
    private final Context mContext;

    /**
     * @param context context used to resolve titles and instantiate fragments
     * @param fm fragment manager
     */
    public TabsAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    /**
     * @param activity activity providing the context and the fragment manager
     */
    public TabsAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
    }

    /**
     * Adds a new Tab to this adapter.
     *
     * @param id String resource id to be used as a tab title.
     */
    public void addTab(final int id, final Class<?> clss, final Bundle args) {
        // The string resource id is used as both the tab id and the title key. The title is
        // resolved once, when the tab is added.
        addTab(id, mContext.getString(id), clss, args);
    }

    /**
     * Adds a new Tab to this adapter.
     */
    public void addTab(int id, String title, Class<?> clss, Bundle args) {
        final TabInfo info = new TabInfo(id, title, clss, args);
        mTabs.add(info);
        // Tells the pager about the new tab, so tabs added after the adapter is attached still
        // appear.
        notifyDataSetChanged();
    }

    /**
     * Returns the tab index for the ID.
     *
     * @param id tab ID.
     * @return index of the item or -1.
     */
    public int getIndexOfItemId(final int id) {
        // If ids repeat, the first matching tab wins. -1 means no tab has this id.
        int index = -1;
        TabInfo info;
        for (int i = 0; i < mTabs.size(); i++) {
            info = mTabs.get(i);
            if (info.id == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // Builds a new instance on every call. The class needs a public no-argument constructor,
        // as Fragment.instantiate requires.
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabInfo info = mTabs.get(position);
        return info.title;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so pages
        // follow changes to the tab list.
        return POSITION_NONE;
    }

    /**
     * Holds the tab info.
     *
     */
    static final class TabInfo {

        /**
         * The tab ID.
         */
        private final int id;

        /**
         * The tab title.
         */
        private final String title;

        /**
         * The tab fragment class.
         */
        private final Class<?> clss;

        /**
         * The arguments sent to the fragment.
         */
        private final Bundle args;

        /**
         * Constructor.
         */
        TabInfo(int _id, String _title, Class<?> _class, Bundle _args) {
            this.id = _id;
            this.title = _title;
            this.clss = _class;
            this.args = _args;
        }
    }
}
