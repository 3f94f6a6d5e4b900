/*
 * Checks that deserializing an app configuration also fetches the legal texts it names. The
 * callback's success and failure do nothing; only its deserialize is used, on a one-element JSON
 * array whose config object gives three page URLs under FILES. Two of the pages exist and come
 * back as text; the third does not, and its text stays empty.
 */
package com.cyromex.attstadium.android.io.cme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyromex.attstadium.android.io.cme.models.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The app configuration brings the legal texts from the URLs it names. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigCallbackTest {

    private static final String FILES = "http://127.0.0.1:8089/files/legal/";

    /**
     * Empty handlers, because deserialize needs an instance but this test records no outcome.
     */
    private final AppConfigCallback mCallback = new AppConfigCallback() {
        @Override
        public void success(AppConfig content) {
        }

        @Override
        public void failure(String errorMessage) {
        }
    };

    @Test
    public void legalTextsAreFetchedFromTheConfiguredUrls() {
        // Started before deserialize, because the texts are asserted straight after it returns and
        // so must be fetched during that call.
        StandInServer.startInProcess();
        AppConfig config = mCallback.deserialize("[{\"config\":{"
                + "\"privacyPolicyUrl\":\"" + FILES + "privacy-policy.html\","
                + "\"termsAndConditionsUrl\":\"" + FILES + "terms-and-conditions.html\","
                + "\"mediaConsentFormUrl\":\"" + FILES + "no-such-page.html\"}}]");

        assertTrue(config.getPrivacyText().contains("Stand-in text of the privacy policy page."));
        // Checks only that raw HTML came back, not any particular wording.
        assertTrue(config.getTermsText().contains("<html>"));
        assertEquals("a page that can't be read keeps its old text", "", config.getMediaText());
    }
}
