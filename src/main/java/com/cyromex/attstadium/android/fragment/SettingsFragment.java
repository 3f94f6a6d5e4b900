/*
 * Shows the app's settings as a preference screen and turns taps on its entries into navigation:
 * info pages, feedback forms, an email draft, app rating and the fan zone. onCreate registers this
 * fragment as the click listener for nine preference keys. onPreferenceClick routes a tap by key
 * for the fan zone and by title resource for the rest. Each resume rewrites the fan zone entry's
 * title and icon from the current login session, loading a profile picture asynchronously. The
 * version label lives in a custom layout inflated in onCreateView and is filled in
 * onActivityCreated.
 */
package com.cyromex.attstadium.android.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.activity.FanZoneActivity;
import com.cyromex.attstadium.android.activity.SettingsInfoActivity;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.io.usermanagement.models.User;
import com.cyromex.attstadium.android.utils.RateThisApp;
import com.dallemex.lib.activity.SnitchStartActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private TextView mVersion;
    /**
     * Holds the Picasso target for the profile picture; Picasso keeps only a weak reference to
     * targets, so this field keeps the callback reachable until the bitmap arrives.
     */
    private Target mProfileTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be inflated before the lookups below, and each key must exist in that
        // resource, since findPreference returns null for unknown keys.
        addPreferencesFromResource(R.xml.settings);

        getPreferenceScreen().findPreference("pref_feedback_gameday").setOnPreferenceClickListener(this);

		getPreferenceScreen().findPreference("pref_feedback_tour").setOnPreferenceClickListener(this);

		getPreferenceScreen().findPreference("pref_feedback_app").setOnPreferenceClickListener(this);

        getPreferenceScreen().findPreference("pref_terms_conditions").setOnPreferenceClickListener(this);

        getPreferenceScreen().findPreference("pref_privacy_policy").setOnPreferenceClickListener(this);

        getPreferenceScreen().findPreference("pref_attributions").setOnPreferenceClickListener(this);

        getPreferenceScreen().findPreference("pref_fanzone").setOnPreferenceClickListener(this);

        getPreferenceScreen().findPreference("pref_about").setOnPreferenceClickListener(this);

        getPreferenceScreen().findPreference("pref_rate_this_app").setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the layout must contain tv_version, which onActivityCreated
        // fills.
        View v = inflater.inflate(R.layout.custom_preferences_list, null);
        mVersion = (TextView) v.findViewById(R.id.tv_version);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the fan zone shows the current login state.
        checkFanZoneLogin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            final PackageManager pm = getActivity().getPackageManager();
            // The label reads "v", the version name, a dot and the version code; for example, name
            // 2.1 and code 45 give v2.1.45.
            String version = pm.getPackageInfo(getActivity().getPackageName(), 0).versionName;
            int versionCode = pm.getPackageInfo(getActivity().getPackageName(), 0).versionCode;

            mVersion.setText("v"+version + "."+versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure leaves the label unset but keeps the screen usable.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Starts true; only the default branch reports the tap as unhandled, which leaves the
        // framework to act on the preference.
        boolean bHandled = true;

        // Fan zone is matched by key before the title switch, because checkFanZoneLogin replaces
        // its title with a plain string, after which its title resource no longer equals
        // settings_fanzone.
        if(preference.getKey().equalsIgnoreCase("pref_fanzone")) {
            openFanZoneSettings();
        } else {
            // The other entries are told apart by title resource id, so changing a title resource
            // in the settings XML changes which branch runs.
            switch (preference.getTitleRes()) {
                case R.string.settings_about_att_stadium:
                    openAboutThisApp();
                    break;

                case R.string.settings_feedback_gameday:
                    openDallemexFeedback(true);
                    break;

                case R.string.settings_feedback_tour:
                    openDallemexFeedback(false);
                    break;

                case R.string.settings_feedback_app:
                    sendFeedback();
                    break;

                case R.string.settings_terms:
                    openTermsAndConditions();
                    break;

                case R.string.settings_privacy:
                    openPrivacyPolicy();
                    break;

                case R.string.settings_attributions:
                    openAttributions();
                    break;

                case R.string.settings_fanzone:
                    openFanZoneSettings();
                    break;

                case R.string.settings_rate_this_app:
                    rateThisApp();
                    break;

                default:
                    bHandled = false;
                    break;
            }
        }

        // return true if could handle, else let system run
        return bHandled;
    }


    public void openAboutThisApp() {
        try {
            // about.htm is read through Util and passed as text with a local drawable as hero
            // image; a read failure shows a short toast instead.
            String about = Util.readTextFromFile(getActivity(), "about.htm");
            openSettingsInfoActivty(R.string.settings_about_att_stadium, about, null, R.drawable.att105_android_settings_aboutattstadium_image);
        } catch(IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Can't open about text.", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendFeedback() {
        // Launch mail client with feedback email address
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.app_feedback_email), null));
        // Subject and body carry the app name, version, device maker, model and Android release,
        // so every message arrives with device context; the subject becomes "<app name> (Android)
        // Feedback".
        final String applicationName = getString(R.string.app_name);
        sendTo.putExtra(Intent.EXTRA_SUBJECT, String.format("%s (Android) Feedback", applicationName));

        StringBuilder body = new StringBuilder();
        body.append("I would like to send feedback regarding...\n\n");
        body.append(String.format("%s (Android) \n", applicationName));
        body.append("v").append(Util.getVersion(getActivity())).append("\n");
        body.append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        body.append("Firmware ").append(Build.VERSION.RELEASE).append("\n");

        sendTo.putExtra(Intent.EXTRA_TEXT, body.toString());

        ActivityAnimationHelper.startActivity(getActivity(), sendTo);
    }

    public void openTermsAndConditions() {
        String terms = null;
        try {
            // A missing application instance or app config surfaces as a NullPointerException,
            // caught to show a toast instead of opening the page.
            terms = AttStadiumApplication.getInstance().getAppConfig().getTermsAndConditionsUrll();
            openSettingsInfoActivty(R.string.settings_terms, null, terms, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Can't open Terms and Conditions.", Toast.LENGTH_SHORT).show();
        }

    }

    public void openPrivacyPolicy() {
        try {
            // Same null handling as terms and conditions.
            String privacyTextUrl = AttStadiumApplication.getInstance().getAppConfig().getPrivacyPolicyUrl();
            openSettingsInfoActivty(R.string.settings_privacy, null, privacyTextUrl, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Can't open privacy policy.", Toast.LENGTH_SHORT).show();
        }
    }

    public void openAttributions() {
        // The null hero argument resolves to the String overload, since null cannot be passed as
        // an int.
        openSettingsInfoActivty(R.string.settings_attributions, null, null, null);
    }

    public void openGamedayFeedback() {

    }

    public void openTourFeedback() {

    }

    public void rateThisApp() {
        RateThisApp.rate(getActivity());
    }

    /**
     * Hero image given by URL; both overloads pass false and -1 as the remaining start-intent
     * arguments.
     */
    public void openSettingsInfoActivty(int titleResId, String infoText, String infoUrl, String heroImageUrl) {
        Intent intent = SettingsInfoActivity.getStartIntent(getActivity(), titleResId, infoText, infoUrl,
                heroImageUrl, false, -1);
        ActivityAnimationHelper.startActivity(getActivity(), intent);
    }

    /**
     * Hero image given as a drawable resource, as the about page uses.
     */
    public void openSettingsInfoActivty(int titleResId, String infoText, String infoUrl, int heroImageResId) {
        Intent intent = SettingsInfoActivity.getStartIntent(getActivity(), titleResId, infoText, infoUrl,
                heroImageResId, false, -1);
        ActivityAnimationHelper.startActivity(getActivity(), intent);
    }

    private void checkFanZoneLogin() {
        // Looked up on each call; the null check turns this into a no-op when the screen lacks the
        // fan zone entry.
        final Preference fanzone = getPreferenceScreen().findPreference("pref_fanzone");
        if(fanzone != null) {
            UserManagementApi userMgmt = AttStadiumApplication.getInstance().getUserManagementApi();
            // Signed in only when both a session and a user exist; otherwise the entry is reset
            // below.
            if (userMgmt.getCurrentSession() != null && userMgmt.getUser() != null) {
                User.PublicData data = userMgmt.getUser().getPublicData();
                // Email logins show the username; every other login type shows first and last name
                // joined by a space.
                if (userMgmt.getLoginType() == UserManagementApi.LoginType.LoginTypeEmail) {
                    fanzone.setTitle(userMgmt.getUser().getUsername());
                } else {
                    String name = userMgmt.getUser().getPublicData().getFirstName()
                            + " "
                            + userMgmt.getUser().getPublicData().getLastName();
                    fanzone.setTitle(name);
                }

                // The default icon is set first so a slow or failed image load still shows a
                // profile icon; onBitmapLoaded later replaces it.
                fanzone.setIcon(R.drawable.att105_android_fanzone_profileicon_default);
                // Loads only a non-null, non-empty URL from non-null public data.
                if (data != null && data.getProfileImageUrl() != null && !data.getProfileImageUrl().isEmpty()) {
                    Picasso p = Picasso.with(getActivity());
                    p.load(data.getProfileImageUrl()).into(mProfileTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            fanzone.setIcon(new BitmapDrawable(getResources(), bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                }
            } else {
                // Signed out: restores the resource title, which the title switch can match again,
                // and removes the icon.
                fanzone.setTitle(R.string.settings_fanzone);
                fanzone.setIcon(null);
            }
        }
    }

    public void openFanZoneSettings(){
        ActivityAnimationHelper.startActivity(getActivity(), FanZoneActivity.getStartIntent(getActivity(), true, false, false));
    }

    public void openDallemexFeedback(boolean isGameDay) {
        // Both feedback entries open the same activity with start_snitch set; only the entity_id
        // extra, read from a string resource, differs between game day and tour.
        Intent intent = new Intent(getActivity(), SnitchStartActivity.class);
        intent.putExtra("start_snitch", true);

        if (isGameDay) {
            intent.putExtra("entity_id", getString(R.string.dallemex_gameday_id));
        } else {
            intent.putExtra("entity_id", getString(R.string.dallemex_tours_id));
        }

        startActivity(intent);
    }
}
