package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.io.cme.AttCMSApi;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.service.fanzone.FanZoneService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** Pictures from the gallery, cropped and uploaded to the stand-in's S3 store: the profile photo, a posted picture. */
@RunWith(RobolectricTestRunner.class)
public class FanZonePhotoTest {

    private FanZoneActivity mFanZone;

    @Before
    public void setUp() {
        StandInServer.startInProcess();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FanZoneService.class),
                Robolectric.buildService(FanZoneService.class).get().onBind(null));
    }

    private FanZoneActivity openFanZone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView items = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(main.getString(R.string.item_fanzone_account))) {
                items.performItemClick(null, i, i);
            }
        }
        return Robolectric.buildActivity(FanZoneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void logIn(String email, String password) throws Exception {
        mFanZone.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(mFanZone).getNextStartedActivity();
        FanZoneLoginActivity login = Robolectric.buildActivity(FanZoneLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntilFinishing(login);
        shadowOf(mFanZone).receiveResult(next, Activity.RESULT_OK, null);
        mFanZone.getFragmentManager().executePendingTransactions();
    }

    /** A picture the gallery hands over: a PNG file made here. */
    private static Intent galleryPick(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Crops and submits in the crop screen; returns it once it has finished. */
    private static ImageCropActivity cropAndSubmit(Intent cropIntent) throws Exception {
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        TestHost.runFor(200);
        crop.findViewById(R.id.submit).performClick();
        return crop;
    }

    /** Lets the system run the upload service the app started, until the object is served at the URL. */
    private static void runUploads(final String url) throws Exception {
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(TransferService.class.getName()));
        Robolectric.buildService(TransferService.class, service).create().startCommand(0, 1);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                try {
                    return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
                } catch (java.io.IOException e) {
                    return false;
                }
            }
        }));
    }

    private static void waitUntilFinishing(final Activity activity) throws Exception {
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        }));
    }

    @Test
    public void profilePhotoFromTheGalleryIsCroppedUploadedAndShownAfterARestart() throws Exception {
        mFanZone = openFanZone();
        logIn("coach@example.com", "sideline4");
        mFanZone.findViewById(R.id.iv_profile).performClick();
        ListView options = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(1), 1, 1);

        Intent pick = shadowOf(mFanZone).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(mFanZone).receiveResult(pick, Activity.RESULT_OK, galleryPick(400, 300));
        Intent cropIntent = shadowOf(mFanZone).getNextStartedActivity();
        ImageCropActivity crop = cropAndSubmit(cropIntent);
        waitUntilFinishing(crop);
        String url = shadowOf(crop).getResultIntent().getStringExtra("imageURL");
        runUploads(url);

        shadowOf(mFanZone).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        final UserManagementApi api = AttStadiumApplication.getInstance().getUserManagementApi();
        final String uploaded = url;
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return uploaded.equals(api.getUser().getPublicData().getProfileImageUrl());
            }
        }));

        assertEquals(url, AttCMSApi.getInstance(mFanZone).searchUser("coach4", 4).getPhotoObjects().get(0).getImageURL());

        // a restart: the session comes back from storage and the fan zone shows the uploaded photo
        UserManagementApi restarted = new UserManagementApi(RuntimeEnvironment.getApplication());
        restarted.recoverSessionData();
        assertEquals(url, restarted.getUser().getPublicData().getProfileImageUrl());
        mFanZone = openFanZone();
        final ImageView photo = (ImageView) mFanZone.findViewById(R.id.iv_profile);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return photo.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 300;
            }
        }));
    }
}
