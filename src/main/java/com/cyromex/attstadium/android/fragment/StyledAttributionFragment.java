/*
 * Once the attribution notices finish loading, it puts a styled adapter over the loaded list into
 * the base fragment's list view, replacing how the notices are shown.
 */
package com.cyromex.attstadium.android.fragment;

import android.support.v4.content.Loader;

import com.cyromex.attstadium.android.widget.StyledNoticeAdapter;
import com.dorvofen.attribution.AttributionFragment;
import com.dorvofen.attribution.AttributionParser;

import java.util.List;

public class StyledAttributionFragment extends AttributionFragment {

    @Override
    public void onLoadFinished(Loader<List<AttributionParser.Notice>> loader, List<AttributionParser.Notice> data) {
        mListView.setAdapter(new StyledNoticeAdapter(data));
    }
}
