/*
 * Takes a profile photo in three steps: the profile fragment calls one of the two get-photo
 * methods, the captured or picked image comes back in onActivityResult, and that image is
 * forwarded to ImageCropActivity. The camera's output location is kept in mImageUri and saved with
 * the instance state, because the activity can be destroyed while the camera app runs.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cyromex.attstadium.android.fragment.FanZoneUserProfileFragment;
import com.cyromex.attstadium.android.fragment.ImageCropFragment;

import java.io.File;

/**
 * Takes a new profile photo from the camera or the gallery and hands it to the crop screen, whose
 * result (extra "imageURL") comes back to the subclass with request code 104.
 */
public class CameraActivity extends BaseActivity implements FanZoneUserProfileFragment.FanZoneProfileCallback {

    /**
     * These request codes tell the three results in onActivityResult apart, so subclasses must not
     * reuse them for other requests.
     */
    protected static final int REQUEST_CODE_CAMERA = 100;
    protected static final int REQUEST_CODE_GALLERY = 101;
    protected static final int REQUEST_CODE_CROP = 104;
    private static final String STATE_IMAGE_URI = "state_image_uri";

    /**
     * File the camera writes the full-size photo to; it matters only between
     * getNewProfilePhotoFromCamera and the camera's result.
     */
    private Uri mImageUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_IMAGE_URI, mImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pending camera URI so the captured photo can still be found after rotation
        // or process death.
        mImageUri = savedInstanceState.getParcelable(STATE_IMAGE_URI);
    }

    @Override
    public void getNewProfilePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same file name is used every time, so each new capture overwrites the previous
        // temporary photo.
        mImageUri = Uri.fromFile(new File(getExternalCacheDir(), "profile_tmp"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        // When no app handles the capture intent, startActivityForResult throws
        // ActivityNotFoundException; it is caught and logged, so the tap does nothing instead of
        // crashing.
        try {
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNewProfilePhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    public void logout() {
    }

    @Override
    public void editAccountInfo() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_GALLERY) && resultCode == RESULT_OK) {
            // For a camera result the image is at the URI passed as EXTRA_OUTPUT, so mImageUri is
            // used; for a gallery result the picked content URI is in the returned intent's data.
            Uri uri = requestCode == REQUEST_CODE_CAMERA ? mImageUri : data.getData();
            startActivityForResult(ImageCropActivity.getStartIntent(this, uri,
                    ImageCropFragment.ImageCropMode.ImageCropProfilePictureMode), REQUEST_CODE_CROP);
        } else {
            // Cancelled picks, the crop result and any other request codes go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
