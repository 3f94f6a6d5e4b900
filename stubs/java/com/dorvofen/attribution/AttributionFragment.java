// Stand-in for the vendor SDK class com.dorvofen.attribution.AttributionFragment (binary SDK, not served):
// a list of the notices that AttributionParser reads from the app's assets, loaded off the main thread.
package com.dorvofen.attribution;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AttributionFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AttributionParser.Notice>> {

    protected ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(inflater.getContext());
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<AttributionParser.Notice>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<List<AttributionParser.Notice>>(getActivity()) {
            @Override
            protected void onStartLoading() {
                forceLoad();
            }

            @Override
            public List<AttributionParser.Notice> loadInBackground() {
                Context context = getContext();
                try {
                    InputStream in = context.getAssets().open(AttributionParser.NOTICES_ASSET);
                    try {
                        return AttributionParser.parse(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.e("AttributionFragment", "Cannot read " + AttributionParser.NOTICES_ASSET, e);
                    return new ArrayList<AttributionParser.Notice>();
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<AttributionParser.Notice>> loader, List<AttributionParser.Notice> data) {
        mListView.setAdapter(new NoticeAdapter(data));
    }

    @Override
    public void onLoaderReset(Loader<List<AttributionParser.Notice>> loader) {
    }
}
