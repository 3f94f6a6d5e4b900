/*
 * A pager adapter that builds form pages as fragments from a registered class and arguments. It
 * limits how far the user can swipe with a cut-off index: getCount returns cut-off + 1, capped at
 * the number of pages. updateCutoffPage moves the cut-off forward by one when the current page is
 * complete, or back to the current page when it is not, and then notifies the pager.
 * getItemPosition keeps only the primary fragment on each notify, so the others are rebuilt. Live
 * fragments are tracked by position.
 */
package com.cyromex.attstadium.android.utils.forms;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FormPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Entries are added in instantiateItem and removed in destroyItem, so the map holds only
     * fragments the pager currently keeps.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private final List<PageInfo> mPages = new ArrayList<PageInfo>();
    private Fragment mPrimaryItem;
    private Context mContext;
    /**
     * Starts at 0, so getCount returns min(0 + 1, size), which is 1 page until the cut-off is
     * raised.
     */
    private int mCutOffPage;

    public FormPageAdapter(Context ctx, FragmentManager fm) {
        super(fm);
        mContext = ctx;
    }

    public void addPage(int titleResId, Class<?> clss, Bundle args) {
        addPage(titleResId, mContext.getString(titleResId), clss, args);
    }

    public void addPage(int titleResId, String title, Class<?> clss, Bundle args) {
        mPages.add(
                new PageInfo(titleResId, title, clss, args)
        );
        // Notifying makes the pager ask getCount again, so the new page shows up if it is within
        // the cut-off.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int pos) {
        PageInfo page = mPages.get(pos);
        // Fragment.instantiate creates a new instance by reflection, so each page class needs a
        // public no-argument constructor.
        return Fragment.instantiate(mContext, page.clss.getName(), page.args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        Fragment frag = (Fragment)super.instantiateItem(container, pos);
        registeredFragments.put(pos, frag);
        return frag;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every fragment except the primary one makes
        // notifyDataSetChanged destroy and recreate them from their args. The page the user is on
        // is kept as it is.
        if (object == mPrimaryItem) {
            return POSITION_UNCHANGED;
        }

        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mPrimaryItem = (Fragment)object;
    }

    @Override
    public int getCount() {
        // Long arithmetic so an unlimited cut off (Integer.MAX_VALUE) does not overflow
        return (mPages == null) ? 0 : (int) Math.min(mCutOffPage + 1L, mPages.size());
    }

    public int getMaxCount() {
        return (mPages == null) ? 0 : mPages.size();
    }

    public void setCutOffPage(int cutOffPage) {
        // A negative value means there is no limit and is stored as Integer.MAX_VALUE.
        mCutOffPage = cutOffPage < 0 ? Integer.MAX_VALUE : cutOffPage;
    }

    public int getCutOffPage() {
        return mCutOffPage;
    }

    /**
     * Example with 4 pages and cut-off 1: if the current page is complete, nextCutOff becomes 2;
     * since 2 < 4 it is set, getCount becomes 3 and true is returned. If position 0 is incomplete
     * and the cut-off is 2, the cut-off becomes 0 and only one page is shown. If the cut-off is 3
     * and the page is complete, 4 is not < 4, so nothing changes.
     */
    public boolean updateCutoffPage(int currentPosition, boolean isCurrentPageCompleted) {
        boolean cutOffChanged = false;
        int nextCutOff = getCutOffPage();

        // If it is completed, allow progress one up.
        if(isCurrentPageCompleted) {
            if(nextCutOff < getMaxCount()) nextCutOff++;

            // Otherwise, just allow this page as the last page
        } else if(currentPosition != nextCutOff) {
            nextCutOff = currentPosition;
        }

        // If cut off page has changed and within limits,
        // set new cut off page and notify change
        if(nextCutOff != getCutOffPage() && nextCutOff < getMaxCount()) {
            setCutOffPage(nextCutOff);
            notifyDataSetChanged();

            cutOffChanged = true;
        }

        return cutOffChanged;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageInfo page = mPages.get(position);
        return page.title;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the adapter's own SparseArray rather than a copy, so changing it changes the
     * adapter's tracking.
     */
    public SparseArray<Fragment> getRegisteredFragments() {
        return registeredFragments;
    }

    /**
     * Holds everything getItem and getPageTitle need for one page: its title text, its fragment
     * class and the arguments for that fragment.
     */
    final static class PageInfo {
        private final int id;
        private final String title;
        private final Class<?> clss;
        private final Bundle args;

        PageInfo(int _id, String _title, Class<?> _class, Bundle _args) {
            id = _id;
            title = _title;
            clss = _class;
            args = _args;
        }
    }

}
