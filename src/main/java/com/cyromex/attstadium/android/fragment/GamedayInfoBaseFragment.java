/*
 * Base fragment for game-day info screens: it inflates a layout holding a hero image and a content
 * container, and subclasses add their own views to that container through getContentContainer.
 * Arguments come from packageArguments, which stores either an image URL or a drawable resource id
 * plus optional Padding. onViewCreated shows the resource when its id is present, using -1 as the
 * "absent" value, and otherwise loads the URL through AuthPicasso.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.utils.AuthPicasso;

import java.io.Serializable;

public class GamedayInfoBaseFragment extends Fragment {
    protected static final String ARG_HERO_IMAGE_URL = "ARG_HERO_IMAGE_URL";
    protected static final String ARG_HERO_IMAGE_RES_ID = "ARG_HERO_IMAGE_RES_ID";
    protected static final String ARG_PADDING = "ARG_PADDING";

    private ImageView mHeroImageView;
    private ViewGroup mContentContainer;

    public GamedayInfoBaseFragment() {
    }

    /**
     * This variant stores no resource id, so onViewCreated reads -1 and falls back to the URL.
     */
    public static Bundle packageArguments(String heroImageURL, Padding padding) {
        Bundle args = new Bundle();
        args.putString(ARG_HERO_IMAGE_URL, heroImageURL);
        args.putSerializable(ARG_PADDING, padding);
        return args;
    }

    public static Bundle packageArguments(int heroResId, Padding padding) {
        Bundle args = new Bundle();
        args.putInt(ARG_HERO_IMAGE_RES_ID, heroResId);
        args.putSerializable(ARG_PADDING, padding);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view;
        // Inflating with a null parent means the root view's XML layout parameters are not
        // applied.
        view = inflater.inflate(R.layout.fragment_gameday_info, null);

        mHeroImageView = (ImageView) view.findViewById(R.id.iv_hero_image);
        mContentContainer = (ViewGroup) view.findViewById(R.id.container_content);

        // Arguments must have been set through packageArguments. Padding is null when none was
        // supplied, and the layout's own padding then stays.
        Padding padding = (Padding) getArguments().getSerializable(ARG_PADDING);

        if (padding != null) {
            view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Example: a bundle from the resource-id variant holding a valid drawable id shows that
        // drawable locally and never touches the network.
        int heroResId = getArguments().getInt(ARG_HERO_IMAGE_RES_ID, -1);
        if (heroResId != -1) {
            mHeroImageView.setImageResource(heroResId);
        } else {
            String heroImageURL = getArguments().getString(ARG_HERO_IMAGE_URL);
            setHeroImage(heroImageURL);
        }
    }

    protected void setHeroImage(String heroImageURL) {
        AuthPicasso.with(getActivity())
                .load(heroImageURL)
                .into(mHeroImageView);
    }

    protected ViewGroup getContentContainer() {
        return mContentContainer;
    }

    /**
     * Serializable so it can travel inside the arguments Bundle. The values are pixels passed
     * straight to View.setPadding, and they default to 0.
     */
    public static class Padding implements Serializable {
        private static final long serialVersionUID = 1L;
        private int top = 0;
        private int left = 0;
        private int right = 0;
        private int bottom = 0;

        public Padding() {
        }

        /**
         * Argument order is left, top, right, bottom, matching View.setPadding rather than the
         * field order.
         */
        public Padding(int left, int top, int right, int bottom) {
            super();
            this.top = top;
            this.left = left;
            this.right = right;
            this.bottom = bottom;
        }

    }
}
