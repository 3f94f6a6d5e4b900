/*
 * Shows a text information page, choosing between a generic SettingsInfoFragment and a
 * StyledAttributionFragment. Callers build the launch intent with one of three getStartIntent
 * overloads, which differ in whether the hero image comes as a URL or a resource id.
 * Alternatively, a data URI names a file whose text becomes the content and whose "title" query
 * parameter becomes the title. onCreate merges these inputs, and a non-null title forces the
 * generic fragment. That fragment's button reports back through onButtonClicked, which returns
 * RESULT_OK to the caller.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.fragment.SettingsInfoFragment;
import com.cyromex.attstadium.android.fragment.StyledAttributionFragment;

import java.io.IOException;

public class SettingsInfoActivity extends BaseActivity implements SettingsInfoFragment.OnSettingsInfoFragmentButtonClickListener {

    /**
     * Extra keys shared by the getStartIntent overloads and onCreate; each overload writes its own
     * set, and onCreate supplies defaults for the rest.
     */
    private static final String EXTRA_TITLE_RES_ID = "EXTRA_TITLE_RES_ID";
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    private static final String EXTRA_CONTENT_URL = "EXTRA_CONTENT_URL";
    private static final String EXTRA_HERO_IMAGE_URL = "EXTRA_HERO_IMAGE_URL";
    private static final String EXTRA_HERO_IMAGE_RES_ID = "EXTRA_HERO_IMAGE_RES_ID";
    private static final String EXTRA_BUTTON_TEXT_RES_ID = "EXTRA_BUTTON_TEXT_RES_ID";
    private static final String EXTRA_SHOW_BUTTON = "EXTRA_SHOW_BUTTON";

    /**
     * Short form with no URL, image or button. The null hero image argument resolves to the String
     * overload, and -1 marks no button text.
     */
    public static Intent getStartIntent(Context context, final int titleResId,
            final String content) {
        return getStartIntent(context, titleResId, content, null, null, false, -1);
    }

    /**
     * Stores the hero image as a URL and leaves EXTRA_HERO_IMAGE_RES_ID unset, so onCreate reads
     * -1 for it and takes the URL branch.
     */
    public static Intent getStartIntent(Context context, final int titleResId,
            final String content, final String contentUrl, final String heroImageURL,
            final boolean showButton, final int buttonTextResId) {
        Intent intent = new Intent(context, SettingsInfoActivity.class);
        intent.putExtra(EXTRA_TITLE_RES_ID, titleResId);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CONTENT_URL, contentUrl);
        intent.putExtra(EXTRA_HERO_IMAGE_URL, heroImageURL);
        intent.putExtra(EXTRA_SHOW_BUTTON, showButton);
        intent.putExtra(EXTRA_BUTTON_TEXT_RES_ID, buttonTextResId);
        return intent;
    }

    /**
     * Stores the hero image as a resource id instead; any value other than -1 selects the
     * resource-id fragment factory in onCreate.
     */
    public static Intent getStartIntent(Context context, final int titleResId,
            final String content, final String contentUrl, final int heroImageResId,
            final boolean showButton, final int buttonTextResId) {
        Intent intent = new Intent(context, SettingsInfoActivity.class);
        intent.putExtra(EXTRA_TITLE_RES_ID, titleResId);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CONTENT_URL, contentUrl);
        intent.putExtra(EXTRA_HERO_IMAGE_RES_ID, heroImageResId);
        intent.putExtra(EXTRA_SHOW_BUTTON, showButton);
        intent.putExtra(EXTRA_BUTTON_TEXT_RES_ID, buttonTextResId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);

        Bundle extras = getIntent().getExtras();
        // Without this extra, the title id defaults to the attributions string, and that value
        // alone selects the attribution fragment below.
        int titleResId = extras.getInt(EXTRA_TITLE_RES_ID, R.string.settings_attributions);

        // A plain "title" extra, outside the keys set by getStartIntent, can supply a literal
        // title string.
        String title = ((extras.getString("title") != null)
                ? extras.getString("title") : null);
        String content = extras.getString(EXTRA_CONTENT);
        String contentURL = extras.getString(EXTRA_CONTENT_URL);
        String heroImageURL = extras.getString(EXTRA_HERO_IMAGE_URL, null);
        boolean showButton = extras.getBoolean(EXTRA_SHOW_BUTTON);
        int heroImageResId = extras.getInt(EXTRA_HERO_IMAGE_RES_ID, -1);
        int buttonTextResId = extras.getInt(EXTRA_BUTTON_TEXT_RES_ID, -1);

        Uri intentData = getIntent().getData();
        // A data URI overrides both content and title. For example, a URI ending in
        // "/about.txt?title=About" makes content the text read from "about.txt" by
        // Util.readTextFromFile and makes the title "About".
        if (intentData != null) {
            String assetFileName = intentData.getLastPathSegment();
            // getQueryParameter returns null when there is no "title" parameter, which discards
            // any title taken from the extras.
            title = intentData.getQueryParameter("title");

            if (assetFileName != null) {
                try {
                    content = Util.readTextFromFile(this, assetFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Can't open the desired document.", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment;

        // A literal title wins over the resource id. Setting titleResId to -1 also ensures it no
        // longer equals the attributions id, so the generic fragment is chosen.
        if (title != null) {
            setTitle(title);
            titleResId = -1;
        }

        // For example, getStartIntent(ctx, R.string.settings_attributions, text) with no data URI
        // gives the attribution fragment and never passes text on; any other title id gives
        // SettingsInfoFragment.
        if (titleResId != R.string.settings_attributions) {
            if (heroImageResId != -1) {
                fragment = SettingsInfoFragment
                        .newInstance(content, contentURL, heroImageResId, showButton,
                                buttonTextResId);
            } else {
                fragment = SettingsInfoFragment
                        .newInstance(content, contentURL, heroImageURL, showButton,
                                buttonTextResId);
            }
        } else {
            fragment = new StyledAttributionFragment();
        }

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onButtonClicked() {
        setResult(RESULT_OK);
        finish();
    }
}
