/*
 * Turns the CME app-config JSON into an AppConfig and fills in its legal texts before handing it
 * back. deserialize keeps the first container's config and then, on the calling thread, downloads
 * the privacy policy, terms and media consent documents through the application's shared OkHttp
 * client, storing each as text on that config. success and failure are left to concrete
 * subclasses.
 */
package com.cyromex.attstadium.android.io.cme;

import android.util.Log;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.io.cme.models.AppConfigContainer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AppConfigCallback implements Callback<AppConfig>{

    private static final String TAG = AppConfigCallback.class.getSimpleName();

    @Override
    public AppConfig deserialize(String jsonString) {
        // The TypeToken subclass keeps the List<AppConfigContainer> element type at runtime, which
        // Gson needs in order to build container objects rather than generic maps.
        TypeToken<List<AppConfigContainer>> token = new TypeToken<List<AppConfigContainer>>() {};
        Gson gson = new Gson();
        List<AppConfigContainer> results = gson.fromJson(jsonString, token.getType());

        AppConfig config = null;
        // A null payload or an empty array leaves config null, which PWCMEAsyncTask reports
        // through failure; with several containers only the first is used.
        if (results != null && results.size() > 0) {
            config = results.get(0).getConfig();
            // Each of the three downloads blocks the thread that called deserialize, and
            // PWCMEAsyncTask also calls deserialize for cached JSON, so the texts are downloaded
            // again on every cache hit.
            fetchLegalText(config);
        }
        return config;
    }

    private void fetchLegalText(AppConfig config){

        Log.d(TAG, "Fetging Legal Text");
        Pattern.compile("<style\b[^>]*>(.*?)</style>");
        OkHttpClient theClient = AttStadiumApplication.getInstance().getOkHttpClient();
        try {
            Log.d(TAG, "Fetching getPrivacyPolicyUrl");
            // A URL that cannot be parsed throws MalformedURLException here and leaves the privacy
            // text as it was.
            URL theURL = new URL(config.getPrivacyPolicyUrl());
            HttpURLConnection theURLConnection = theClient.open(theURL);
            InputStream theInputStream = theURLConnection.getInputStream();
            config.setPrivacyText(Util.readTextFromStream(theInputStream));
            Log.d(TAG, "setPrivacyText: " + config.getPrivacyText());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each document has its own try block, so a failed privacy download does not stop the
        // terms or media downloads.
        try {
            Log.d(TAG, "Fetching getTermsAndConditionsUrll");
            URL theURL = new URL(config.getTermsAndConditionsUrll());
            HttpURLConnection theURLConnection = theClient.open(theURL);
            InputStream theInputStream = theURLConnection.getInputStream();
            config.setTermsText(Util.readTextFromStream(theInputStream));
            Log.d(TAG, "setTermsText: " + config.getTermsText());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        try {

            URL theURL = new URL(config.getMediaConsentFormUrl());
            HttpURLConnection theURLConnection = theClient.open(theURL);
            InputStream theInputStream = theURLConnection.getInputStream();
            config.setMediaText(Util.readTextFromStream(theInputStream));
            Log.d(TAG, "setMediaText: " + config.getMediaText());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
