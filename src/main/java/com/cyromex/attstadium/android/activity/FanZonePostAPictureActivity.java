/*
 * Lets the user post a picture by taking a photo or picking one from the gallery, then hands the
 * image to ImageCropActivity in fan-zone picture mode. The layout's fragment calls takePicture or
 * getPictureFromCameraRoll through PostAPictureCallback, and each choice is logged as an analytics
 * event with its photo source.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.FanZonePostAPictureFragment;
import com.cyromex.attstadium.android.fragment.ImageCropFragment;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.io.File;
import java.util.HashMap;

public class FanZonePostAPictureActivity extends BaseActivity
        implements FanZonePostAPictureFragment.PostAPictureCallback {

    private static final int REQUEST_CODE_CAMERA = 100;
    private static final int REQUEST_CODE_CAMERA_ROLL = 101;
    private static final String STATE_IMAGE_URI = "state_image_uri";

    private FanZonePostAPictureFragment mFragment;
    /**
     * File location the camera writes to; it is kept in instance state because the activity may be
     * recreated while the camera app is open, and onActivityResult still needs it.
     */
    private Uri mImageUri;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (savedInstance != null) {
            mImageUri = savedInstance.getParcelable(STATE_IMAGE_URI);
        }
        setContentView(R.layout.activity_fanzone_post_a_pic);
        // The fragment comes from the layout, so it exists after setContentView and only needs the
        // callback wired up.
        mFragment = ((FanZonePostAPictureFragment) getSupportFragmentManager().findFragmentById(R.id.post_a_pic_fragment));
        mFragment.setPostAPictureCallback(this);
        setTitle("POST-A-PIC");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_IMAGE_URI, mImageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // For the camera the photo is read from mImageUri, set in takePicture, while
                    // for the gallery the picked item arrives as data.getData().
                    startActivity(ImageCropActivity.getStartIntent(this, mImageUri,
                            ImageCropFragment.ImageCropMode.ImageCropFanZonePictureMode));
                }
                break;
            case REQUEST_CODE_CAMERA_ROLL:
                if (resultCode == RESULT_OK) {
                    startActivity(ImageCropActivity.getStartIntent(this, data.getData(),
                            ImageCropFragment.ImageCropMode.ImageCropFanZonePictureMode));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void takePicture() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.analytics_photo_source), getString(R.string.analytics_camera));
        PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_event_post_a_pic), params);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture reuses the same file in the external cache directory, overwriting the
        // previous shot.
        File file = new File(getExternalCacheDir(), "postapic_tmp");
        mImageUri = Uri.fromFile(file);
        // Launch failures, such as no app handling the capture intent, are caught and only
        // printed.
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getPictureFromCameraRoll() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.analytics_photo_source), getString(R.string.analytics_camera_roll));
        PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_event_post_a_pic), params);

        // GET_CONTENT with an image MIME type and CATEGORY_OPENABLE asks for an image the user
        // picks that can be opened as a stream.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_CAMERA_ROLL);
    }
}
