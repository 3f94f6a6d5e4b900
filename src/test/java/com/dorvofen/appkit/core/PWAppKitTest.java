/*
 * Covers PWAppKit's fetch outcomes against the in-process StandInServer. fetch sets the
 * environment, starts fetchConfiguration and polls until the listener has recorded either a result
 * or a failure. The upgrade test first PUTs a configuration plist for the dev environment to the
 * server so that the fetch reads it back, while the failure test fetches STAGE with nothing
 * uploaded.
 */
package com.dorvofen.appkit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyromex.attstadium.android.TestHost;
import com.dorvofen.appkit.configuration.models.PWAppConfiguration;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** PWAppKit's upgrade and failure branches (the fetch itself: VideoSplashFetchTest). */
@RunWith(RobolectricTestRunner.class)
public class PWAppKitTest {

    private Context mContext;
    private PWAppConfiguration mConfiguration;
    /**
     * Boxed so that null means no callback has arrived yet; fetch polls on it together with
     * mFailed.
     */
    private Boolean mRequiresUpgrade;
    private boolean mFailed;

    private final PWAppKitListener mListener = new PWAppKitListener() {
        @Override
        public void onConfigurationFetched(PWAppConfiguration configuration, boolean requiresUpgrade) {
            mConfiguration = configuration;
            mRequiresUpgrade = requiresUpgrade;
        }

        @Override
        public void onConfigurationFetchFailed() {
            mFailed = true;
        }
    };

    @Before
    public void setUp() {
        StandInServer.startInProcess();
        mContext = RuntimeEnvironment.getApplication();
    }

    private void fetch(PWAppKit.Environment environment) throws Exception {
        PWAppKit.getInstance().setEnvironment(environment);
        PWAppKit.getInstance().fetchConfiguration(mContext, mListener);
        // runUntil's result is not asserted here; each test checks the recorded fields itself.
        TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return mRequiresUpgrade != null || mFailed;
            }
        });
    }

    @Test
    public void aMinimumVersionAboveTheAppsRequiresAnUpgrade() throws Exception {
        // Uploads the dev plist, named after the package, to the configuration URL taken from the
        // app's resources.
        HttpURLConnection put = (HttpURLConnection) new URL(mContext.getString(com.cyromex.attstadium.android.R.string.app_configuration_url)
                + mContext.getPackageName() + "-android-dev.plist").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        OutputStream out = put.getOutputStream();
        out.write(("<plist version=\"1.0\"><dict><key>forceUpgradeEnabled</key><true/>"
                + "<key>minimumSupportedVersion</key><string>2</string><key>appLaunchInterval</key><integer>3</integer></dict></plist>").getBytes("UTF-8"));
        out.close();
        assertEquals(200, put.getResponseCode());

        fetch(PWAppKit.Environment.DEV);
        assertTrue(mRequiresUpgrade);
        assertEquals(3, mConfiguration.getAppLaunchInterval());
    }

    @Test
    public void failsWhenTheServerHasNoneAndNothingIsCached() throws Exception {
        // No plist was uploaded for STAGE and nothing is cached, so only the failure callback may
        // run.
        fetch(PWAppKit.Environment.STAGE);
        assertTrue(mFailed);
        assertNull(mConfiguration);
    }
}
