/*
 * Sets a profile photo twice through the gallery and checks that the profile photo content holds
 * one record with the latest URL. It then rebuilds UserManagementApi from stored session data and
 * checks that the fan zone loads the photo. setPhotoFromTheGallery walks the chain in a fixed
 * order: profile image tap, second dialog option, gallery result, crop, upload, then the crop
 * result handed back to the fan zone. It then waits until the user's profile image URL matches.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A profile photo from the gallery, cropped square and uploaded to the stand-in's S3 store. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    @Before
    public void setUp() {
        TestHost.fanZoneService();
    }

    /** Profile menu → gallery → crop → upload; returns the uploaded photo's URL once the profile has it. */
    private static String setPhotoFromTheGallery(FanZoneActivity fanZone, int width, int height) throws Exception {
        fanZone.findViewById(R.id.iv_profile).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is the second list entry, and the gallery pick intent asserted next depends
        // on that choice.
        options.performItemClick(options.getChildAt(1), 1, 1);
        Intent pick = shadowOf(fanZone).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery result carries a picture of the given width and height, and the fan zone
        // answers it by starting the crop activity read on the next line.
        shadowOf(fanZone).receiveResult(pick, Activity.RESULT_OK, FanZonePhotos.galleryPick(width, height));

        Intent cropIntent = shadowOf(fanZone).getNextStartedActivity();
        ImageCropActivity crop = FanZonePhotos.cropAndSubmit(cropIntent);
        FanZonePhotos.waitUntilFinishing(crop);
        // The crop screen's result intent holds the image URL under imageURL, and it is read only
        // once the crop screen is finishing.
        final String url = shadowOf(crop).getResultIntent().getStringExtra("imageURL");
        // Uploads for that URL are run before the crop result is delivered back to the fan zone.
        FanZonePhotos.runUploads(url);
        // Robolectric does not route a started activity's result on its own, so the crop screen's
        // code and intent are delivered to the fan zone by hand, matched to the original crop
        // intent.
        shadowOf(fanZone).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return url.equals(AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().getProfileImageUrl());
            }
        }));
        return url;
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndShownAfterARestart() throws Exception {
        FanZoneActivity fanZone = FanZonePhotos.openFanZoneLoggedIn("coach@example.com", "sideline4");
        String first = setPhotoFromTheGallery(fanZone, 400, 300);
        // photos(4, true) lists the profile photo records; after the first photo, its first record
        // holds that URL.
        assertEquals(first, FanZonePhotos.photos(4, true).getJSONObject(0).getString("imageUrl"));
        // a new photo updates the fan's profile photo content
        String url = setPhotoFromTheGallery(fanZone, 500, 400);
        // A count of 1 shows that the second photo updated the existing record instead of adding a
        // second one.
        assertEquals(1, FanZonePhotos.photos(4, true).length());
        assertEquals(url, FanZonePhotos.photos(4, true).getJSONObject(0).getString("imageUrl"));

        // a restart: the session comes back from storage, and the fan zone shows the 400x400 crop
        UserManagementApi restarted = new UserManagementApi(RuntimeEnvironment.getApplication());
        restarted.recoverSessionData();
        // recoverSessionData reads the session from storage, so this new instance sees the URL
        // without logging in again.
        assertEquals(url, restarted.getUser().getPublicData().getProfileImageUrl());
        final ImageView photo = (ImageView) FanZonePhotos.openFanZone().findViewById(R.id.iv_profile);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // Waits for both a BitmapDrawable and a width of 400; the source picture was 500
                // by 400, so a square crop to its shorter side gives this width.
                return photo.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 400;
            }
        }));
    }
}
