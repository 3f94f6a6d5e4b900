/*
 * Checks that once the current user's item container has disableUploads set to true in its config
 * content, a picture picked from the camera roll, cropped and submitted still shows on the crop
 * screen, yet no upload service is started and FanZonePhotos.photos(1, false) returns nothing.
 * setUp fetches the container's content, edits it in place and writes it back before the test
 * runs, so the flag is already set when the picture is posted.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.io.cme.AttCMEApi;
import com.dorvofen.cme.PwCMEModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the app configuration's disableUploads set, a posted picture is shown but neither uploaded nor filed. */
@RunWith(RobolectricTestRunner.class)
public class PostAPictureDisabledTest {

    @Before
    public void setUp() throws Exception {
        TestHost.fanZoneService();
        String container = AttCMEApi.getInstance(RuntimeEnvironment.getApplication()).getCurrentUserItemContainerId();
        JSONObject config = PwCMEModule.getContent(RuntimeEnvironment.getApplication(), container, null);
        // getContent's result nests the flag under data.config, and only that nested object is
        // changed here; the content id and the whole data object are then passed to updateContent,
        // so the rest of data is sent back with no change made by this code.
        config.getJSONObject("data").getJSONObject("config").put("disableUploads", true);
        PwCMEModule.updateContent(RuntimeEnvironment.getApplication(), -1, config.getString("id"), null, config.getJSONObject("data"));
    }

    @Test
    public void nothingIsUploaded() throws Exception {
        final ImageCropActivity crop = FanZonePhotos.cropAndSubmit(FanZonePhotos.postAPictureFromTheCameraRoll("fan@example.com", "touchdown1"));
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return FanZonePhotos.showsTheSubmittedPicture(crop);
            }
        }));
        // This is checked only after the picture shows, so the submit has already been handled
        // when the absence of an upload service is asserted.
        assertNull(FanZonePhotos.startedUploadService());
        assertEquals(0, FanZonePhotos.photos(1, false).length());
    }
}
