package com.cyromex.attstadium.android.mycontent.loaders;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.cme.models.LockerDownloadContent;
import com.cyromex.attstadium.android.io.cme.models.LockerDownloadContentObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A downloaded locker image lands in the signed-in user's locker, which the gallery then lists. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLockerContentLoaderTest {

    @Before
    public void setUp() {
        StandInServer.startInProcess();
    }

    @Test
    public void downloadedImageIsListedInTheUsersLocker() {
        AttStadiumApplication.getInstance().getUserManagementApi().login("fan@example.com", "touchdown1");

        String error = new DownloadLockerContentLoader(RuntimeEnvironment.getApplication(), "1001",
                "http://127.0.0.1:8089/files/locker/1001-thumb.png", null).loadInBackground();
        assertNull(error);

        LockerDownloadContentObject locker = new MyContentLoader(RuntimeEnvironment.getApplication()).loadInBackground();
        boolean found = false;
        for (LockerDownloadContent content : locker.getLockerDownloadObjects()) {
            found |= content.getmEventID() == 1001 && content.getUserID() == 1;
        }
        assertTrue(found);
    }

    @Test
    public void withoutAGamedayEventTheErrorIsReturned() {
        AttStadiumApplication.getInstance().getUserManagementApi().login("fan@example.com", "touchdown1");
        assertNotNull(new DownloadLockerContentLoader(RuntimeEnvironment.getApplication(), null, null, null).loadInBackground());
    }
}
