/*
 * Displays an optional hero image, HTML text and an optional button, all configured through the
 * argument Bundle built by one of the two factory methods. onCreateView reads the arguments. When
 * a content URL is present, it hands them to the activity's loader manager, and LegalTextLoader
 * downloads the page off the main thread and passes the body to onLoadFinished, which drops a
 * leading prefix and renders the rest as HTML. Without a URL the inline content string is rendered
 * directly. Button clicks are forwarded to the host activity, which must implement the listener
 * interface.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.pixplicity.htmlcompat.HtmlCompat;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows a Hero image, Content and an optional Button
 */
public class SettingsInfoFragment extends Fragment implements LoaderManager.LoaderCallbacks<String> {
    private static final String TAG = SettingsInfoFragment.class.getSimpleName();

    /**
     * Argument keys. Each factory writes exactly one of the two hero image keys, and onCreateView
     * checks them in order: resource id first, then URL.
     */
    private static final String ARGS_HERO_IMAGE_RES_ID = "HERO_IMAGE_RES_ID";
    private static final String ARGS_HERO_IMAGE_URL = "HERO_IMAGE_URL";
    private static final String ARGS_CONTENT = "CONTENT";
    private static final String ARGS_CONTENT_URL = "CONTENT_URL";
    private static final String ARGS_SHOW_BUTTON = "SHOW_BUTTON";
    private static final String ARGS_BUTTON_TEXT_RES_ID = "BUTTON_TEXT_RES_ID";

    /**
     * Kept as fields because onLoadFinished and onLoaderReset update them after onCreateView has
     * returned.
     */
    private TextView contentView;
    private ProgressBar progressBar;

    /**
     * Set in onAttach to the host activity itself, cast to the listener type.
     */
    private OnSettingsInfoFragmentButtonClickListener mCallback;


    public interface OnSettingsInfoFragmentButtonClickListener {
        void onButtonClicked();
    }

    /**
     * URL-image variant. No resource id is stored, so onCreateView reads the default -1 and loads
     * heroImageURL through Picasso, or hides the image if the URL is null.
     */
    public static SettingsInfoFragment newInstance(String content, String contentURL, String heroImageURL, boolean showButton, int buttonTextResId) {
        SettingsInfoFragment fragment = new SettingsInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_CONTENT, content);
        args.putString(ARGS_CONTENT_URL, contentURL);
        args.putString(ARGS_HERO_IMAGE_URL, heroImageURL);
        args.putBoolean(ARGS_SHOW_BUTTON, showButton);
        args.putInt(ARGS_BUTTON_TEXT_RES_ID, buttonTextResId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resource-image variant. Any heroImageResId other than -1 is shown directly, and no image URL
     * is stored.
     */
    public static SettingsInfoFragment newInstance(String content, String contentURL, int heroImageResId, boolean showButton, int buttonTextResId) {
        SettingsInfoFragment fragment = new SettingsInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_CONTENT, content);
        args.putString(ARGS_CONTENT_URL, contentURL);
        args.putInt(ARGS_HERO_IMAGE_RES_ID, heroImageResId);
        args.putBoolean(ARGS_SHOW_BUTTON, showButton);
        args.putInt(ARGS_BUTTON_TEXT_RES_ID, buttonTextResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the listener fails at attach time with a
        // ClassCastException naming that activity.
        try {
            mCallback = (OnSettingsInfoFragmentButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSettingsInfoFragmentButtonClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings_info, null);

        ImageView heroImage = (ImageView) view.findViewById(R.id.iv_hero_image);
        Button button = (Button) view.findViewById(R.id.optionalButton);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        contentView = (TextView) view.findViewById(R.id.tv_content);

        Bundle args = getArguments();
        // -1 is the sentinel for no resource, so a stored resource id takes precedence over an
        // image URL.
        int resId = args.getInt(ARGS_HERO_IMAGE_RES_ID, -1);
        String heroImageURL = args.getString(ARGS_HERO_IMAGE_URL, null);
        if (resId != -1) {
            heroImage.setImageResource(resId);
        } else if (heroImageURL != null) {
            Picasso.with(getActivity()).load(heroImageURL).into(heroImage);
        } else {
            heroImage.setVisibility(View.GONE);
        }

        // Visibility and the click listener both depend on the same flag, so a hidden button never
        // gets a listener.
        button.setVisibility(args.getBoolean(ARGS_SHOW_BUTTON) ? View.VISIBLE : View.GONE);

        // -1 means the button keeps whatever text the layout gives it.
        if (args.getInt(ARGS_BUTTON_TEXT_RES_ID, -1) != -1) {
            button.setText(args.getInt(ARGS_BUTTON_TEXT_RES_ID));
        }

        if (args.getBoolean(ARGS_SHOW_BUTTON)) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onButtonClicked();
                    }
                }
            });
        }

        String contentUrl = args.getString(ARGS_CONTENT_URL);
        // TextUtils.isEmpty treats both null and "" as absent, so an empty URL falls through to
        // the inline content.
        if (!TextUtils.isEmpty(contentUrl)) {
            // restartLoader replaces any earlier loader with id 0 using these arguments, so every
            // view creation starts a fresh download. The spinner stays visible until
            // onLoadFinished or onLoaderReset hides it.
            getActivity().getSupportLoaderManager().restartLoader(0, getArguments(), this);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            String content = args.getString(ARGS_CONTENT);
            // Null content leaves the TextView with its layout text.
            if (content != null) {
                contentView.setText(Html.fromHtml(content));
            }
        }
        // Makes links in the rendered HTML clickable. onLoadFinished sets it again after replacing
        // the text.
        contentView.setMovementMethod(new LinkMovementMethod());
        return view;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // The URL comes from the same Bundle that onCreateView passed to restartLoader.
        return new LegalTextLoader(getActivity(), args.getString(ARGS_CONTENT_URL));
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        progressBar.setVisibility(View.GONE);

        // The loader yields null when the download failed
        if (data == null) {
            return;
        }

        // Everything up to and including the first "px}" is discarded. For example,
        // "a{x:2px}<p>Hi</p>" leaves "<p>Hi</p>", and data without the marker is used whole.
        int index = data.indexOf("px}");
        //Get the text after the index
        String textAfterIndex = index == -1 ? data : data.substring(index + 3);

        Spanned spanned = HtmlCompat.fromHtml(getContext(), textAfterIndex, 0);
        contentView.setText(spanned);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
        // Hides the spinner when the loader's data is discarded, so it does not stay on screen.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A static nested class, so the loader keeps no reference to the fragment instance.
     */
    public static class LegalTextLoader extends AsyncTaskLoader<String> {

        private String contentUrl;

        public LegalTextLoader(Context context, String url) {
            super(context);
            contentUrl = url;
            // Marks the content as changed at construction, so the first onStartLoading sees
            // takeContentChanged() return true and forces a load.
            onContentChanged();
        }

        @Override
        public String loadInBackground() {
            return getContentFromUrl(contentUrl);
        }

        /**
         * Opens the URL through the application's shared OkHttpClient, wrapped in an OkUrlFactory
         * to get an HttpURLConnection, and reads the response body as text. A malformed URL or any
         * I/O failure is printed and yields null, which onLoadFinished treats as nothing to show.
         */
        private String getContentFromUrl(String url) {
            String result = null;
            OkHttpClient client = AttStadiumApplication.getInstance().getOkHttpClient();
            OkUrlFactory okUrlFactory = new OkUrlFactory(client);

            try {
                HttpURLConnection con = okUrlFactory.open(new URL(url));
                InputStream inStream = con.getInputStream();
                result = Util.readTextFromStream(inStream);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;

        }

        /**
         * Starts a load only when the content has changed.
         */
        @Override
        protected void onStartLoading() {
            // takeContentChanged also clears the flag, so a later start, such as after the
            // activity stops and restarts, does not download again unless onContentChanged is
            // called.
            if (takeContentChanged()) {
                forceLoad();
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            // Cancels a background load that is still running when the loader is stopped.
            cancelLoad();
        }
    }
}
