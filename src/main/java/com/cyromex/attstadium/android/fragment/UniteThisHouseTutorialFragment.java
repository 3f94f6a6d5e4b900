/*
 * Reuses the shared tutorial layout with the cheer text and passes the start button's click to the
 * host through the callback, so the host decides what starting does.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;

/**
 * Explains the cheer and hands the start button's click to the host activity.
 */
public class UniteThisHouseTutorialFragment extends Fragment {

    /**
     * The host activity, cast in onAttach and used only by the click listener.
     */
    private UniteThisHouseTutorialFragmentCallback mCallback;

    /**
     * Must be implemented by any activity that adds this fragment.
     */
    public interface UniteThisHouseTutorialFragmentCallback {
        void onStartClicked();
    }

    public static UniteThisHouseTutorialFragment newInstance() {
        return new UniteThisHouseTutorialFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that doesn't implement the callback fails here with ClassCastException, when the
        // fragment attaches rather than on the first click.
        mCallback = (UniteThisHouseTutorialFragmentCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ((TextView) view.findViewById(R.id.tv_tutorial_text)).setText(R.string.unite_this_house_tutorial);
        view.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does no work of its own on click; the host decides what happens
                // next.
                mCallback.onStartClicked();
            }
        });
        return view;
    }
}
