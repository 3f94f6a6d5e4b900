/*
 * Drives the post-a-picture path end to end: a camera-roll picture is cropped and submitted, the
 * test waits until the crop screen shows it, then reads the filed photo record, runs the uploads
 * for its image URL and taps share. The photo record must be read before runUploads because its
 * imageUrl is the argument. The share tap comes last, so the next started activity read from the
 * crop screen is the send intent.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Post-a-Pic at the stadium: the cropped picture is uploaded, filed as a "Photo" and can be shared. */
@RunWith(RobolectricTestRunner.class)
public class PostAPictureTest {

    @Before
    public void setUp() {
        TestHost.fanZoneService();
    }

    @Test
    public void postedPictureIsUploadedFiledAndShared() throws Exception {
        final ImageCropActivity crop = FanZonePhotos.cropAndSubmit(FanZonePhotos.postAPictureFromTheCameraRoll("fan@example.com", "touchdown1"));
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return FanZonePhotos.showsTheSubmittedPicture(crop);
            }
        }));
        // photos(1, false) is read only after the picture shows; index 0 is the photo filed by
        // this test's single post.
        JSONObject photo = FanZonePhotos.photos(1, false).getJSONObject(0);
        assertEquals("vertical", photo.getString("cropType"));
        FanZonePhotos.runUploads(photo.getString("imageUrl"));

        shadowOf(crop).clickMenuItem(R.id.menu_item_share);
        Intent share = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent must carry the picture as its stream extra, not just the send action.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
