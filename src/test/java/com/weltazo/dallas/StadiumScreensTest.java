package com.weltazo.dallas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.WeltazoHostActivity;
import com.weltazo.dallas.content.FacilityWebView;
import com.weltazo.dallas.userprofile.UserProfileEntity;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.content.WFTag;
import com.weltazo.wflibrary.database.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The stadium screens as the app opens them, with a seat section saved in the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StadiumScreensTest {

    private WeltazoHostActivity host;

    @Before
    public void setUp() {
        StandInServer.startInProcess();
        UserProfileEntity profile = UserProfileEntity.getInstance(RuntimeEnvironment.getApplication());
        profile.setSection("103");
        profile.setLastUpdate();
    }

    @After
    public void tearDown() {
        Database.close();
    }

    @Test
    public void amenitiesListFacilitiesByTagAndOpenOnesPage() throws Exception {
        open(R.string.amenities);
        final ListFragment tags = (ListFragment) shown();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return tags.getListAdapter() != null && tags.getListAdapter().getCount() > 0;
            }
        }));
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = tags.getListAdapter();
        int restrooms = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((WFTag) adapter.getItem(i)).getName());
            if (names.get(i).equals("Men's Restrooms")) {
                restrooms = i;
            }
        }
        assertTrue(String.valueOf(names), restrooms >= 0);
        tags.getListView().performItemClick(null, restrooms, restrooms);
        TestHost.runFor(200);

        final ListFragment facilities = (ListFragment) shown();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return facilities.getListAdapter() != null && facilities.getListAdapter().getCount() == 2;
            }
        }));
        WFFacility facility = (WFFacility) facilities.getListAdapter().getItem(0);
        assertTrue(facility.getTitle(), facility.getTitle().startsWith("Men's Restroom"));
        facilities.getListView().performItemClick(null, 0, 0);
        TestHost.runFor(200);

        Fragment page = shown();
        assertTrue(String.valueOf(page), page instanceof FacilityWebView);
        WebView web = (WebView) page.getView().findViewById(com.weltazo.dallas.R.id.webview);
        assertEquals("http://127.0.0.1:8089/weltazo/api/1/content/facility/" + facility.getId(),
                shadowOf(web).getLastLoadedUrl());
    }

    private void open(int target) throws Exception {
        host = Robolectric.buildActivity(WeltazoHostActivity.class,
                WeltazoHostActivity.getStartIntent(RuntimeEnvironment.getApplication(), target)).setup().get();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return shown() != null;
            }
        }));
    }

    private Fragment shown() {
        return host.getSupportFragmentManager().findFragmentById(R.id.weltazo_fragment);
    }
}
