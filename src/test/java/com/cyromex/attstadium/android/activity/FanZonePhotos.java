/*
 * Helpers that walk the photo tests through the fan zone in the order a fan would. They log in
 * through the drawer, stand at the geofence, go to Post-a-Pic and the camera roll with a generated
 * PNG, then crop and submit. Afterwards they can check the started upload service and the user's
 * items in the content engine. postAPictureFromTheCameraRoll returns the crop intent that
 * cropAndSubmit expects. runUploads needs the upload service the app started during the flow. All
 * members are static.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.io.cme.AttCMEApi;
import com.dorvofen.cme.PwCMEModule;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;


/** The fan zone's picture screens as a fan goes through them, for the photo tests (one JVM per test class). */
final class FanZonePhotos {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private FanZonePhotos() {
    }

    /** MainActivity → fan zone, logged in with the password. */
    static FanZoneActivity openFanZoneLoggedIn(String email, String password) throws Exception {
        FanZoneActivity fanZone = openFanZone();
        TestHost.logIn(fanZone, email, password);
        // Committing the login transaction here means callers get a fan zone that already shows
        // the profile fragment.
        fanZone.getFragmentManager().executePendingTransactions();
        return fanZone;
    }

    static FanZoneActivity openFanZone() throws Exception {
        return (FanZoneActivity) TestHost.drawer(R.string.item_fanzone_account);
    }

    /** A picture the gallery hands over: a PNG file made here. */
    static Intent galleryPick(int width, int height) throws Exception {
        // Every call writes to the same cache file, so a second pick overwrites the first picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        // A new TYPE_INT_RGB image has all pixels zero, so this writes a black PNG of the
        // requested size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Fan zone (logged in, at the stadium) → Post-a-Pic → camera roll; returns the crop screen's intent. */
    static Intent postAPictureFromTheCameraRoll(String email, String password) throws Exception {
        // Location permission and an enabled GPS provider must be set before the fan zone opens,
        // so that it receives the fix below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FanZoneActivity fanZone = openFanZoneLoggedIn(email, password);
        // A fix at the geofence centre puts the fan inside the stadium; runFor(200) gives the app
        // time to react.
        Location stadium = new Location(LocationManager.GPS_PROVIDER);
        stadium.setLatitude(AttStadiumApplication.getInstance().getAppConfig().getGeoFenceLocation().getLatitude());
        stadium.setLongitude(AttStadiumApplication.getInstance().getAppConfig().getGeoFenceLocation().getLongitude());
        stadium.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(stadium);
        TestHost.runFor(200);

        fanZone.findViewById(R.id.btn_post_picture).performClick();
        // The Post-a-Pic screen is built from whatever activity the button started next.
        FanZonePostAPictureActivity post = Robolectric.buildActivity(FanZonePostAPictureActivity.class,
                shadowOf(fanZone).getNextStartedActivity()).setup().get();
        post.findViewById(R.id.camera_roll).performClick();
        Intent pick = shadowOf(post).getNextStartedActivity();
        // Choosing the camera roll must ask for content with ACTION_GET_CONTENT, as a gallery pick
        // does.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 400x400 generated image is returned as the picker's result; the post screen is
        // expected to start the crop screen from it.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, galleryPick(400, 400));
        // The intent the post screen starts after receiving the picture; null if it started
        // nothing.
        return shadowOf(post).getNextStartedActivity();
    }

    /** Opens the crop screen, lets it show the picture and submits the crop. */
    static ImageCropActivity cropAndSubmit(Intent cropIntent) throws Exception {
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        // runFor(200) lets the crop screen load and show the picture before submit is pressed.
        TestHost.runFor(200);
        crop.findViewById(R.id.submit).performClick();
        return crop;
    }

    /** The fan's pictures in the content engine's "Photo" structure: profile photos or posted ones. */
    static JSONArray photos(int userId, boolean profilePic) throws Exception {
        AttCMEApi cme = AttCMEApi.getInstance(RuntimeEnvironment.getApplication());
        // Reads at most 100 items, starting at offset 0, from the current user's item container.
        // The structure id string must parse as an integer, or Integer.parseInt throws.
        JSONArray all = PwCMEModule.getContents(RuntimeEnvironment.getApplication(), cme.getCurrentUserItemContainerId(),
                Integer.parseInt(cme.getCurrentUserItemStructureId()), null, 100, 0).getContents();
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            // Keeps only items whose userId matches and whose profilePic flag equals the one asked
            // for. getInt and getBoolean throw if an item lacks either field.
            if (all.getJSONObject(i).getInt("userId") == userId && all.getJSONObject(i).getBoolean("profilePic") == profilePic) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** The upload service the app started, or null. */
    static Intent startedUploadService() {
        // Each call removes one recorded service intent, so non-matching services are consumed
        // while searching.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(TransferService.class.getName())) {
                return service;
            }
        }
        return null;
    }

    /** Lets the system run the upload service the app started, until the object is served at the URL. */
    static void runUploads(final String url) throws Exception {
        // Creates the service from the intent the app recorded and delivers one start command with
        // flags 0 and startId 1, since Robolectric does not run started services itself.
        Robolectric.buildService(TransferService.class, startedUploadService()).create().startCommand(0, 1);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                try {
                    // Polls the upload's URL until it answers 200. Connection errors count as not
                    // yet uploaded rather than failing the wait.
                    return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
                } catch (java.io.IOException e) {
                    return false;
                }
            }
        }));
    }

    static void waitUntilFinishing(final Activity activity) throws Exception {
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        }));
    }

    static boolean showsTheSubmittedPicture(ImageCropActivity crop) {
        // After a successful submit the crop screen replaces its fragment with
        // ImageSubmitFragment.
        return crop.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof ImageCropActivity.ImageSubmitFragment;
    }
}
