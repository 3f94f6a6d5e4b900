/*
 * Runs an image crop step, then either shows the cropped picture for sharing or returns an image
 * URL to the caller. The crop fragment is built from the URI and crop mode in the start intent and
 * reports back through onImageSubmit. In fan zone picture mode the activity swaps in
 * ImageSubmitFragment, which takes ownership of the cropped bitmap and offers a share action, and
 * the activity drops its own rotate menu. In every other mode the activity finishes with the URL
 * as its result.
 */
package com.cyromex.attstadium.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.ImageCropFragment;
import com.cyromex.attstadium.android.listener.OnImageSubmitListener;

public class ImageCropActivity extends BaseActivity implements OnImageSubmitListener {

    private ImageCropFragment mFragment;
    /**
     * Decides whether the activity inflates its own menu; cleared once the picture moves to the
     * submit screen.
     */
    private boolean mShowRotateButton = true;

    /**
     * Returns intent for {@link ImageCropActivity} with the URI of the image it
     * shows.
     */
    public static Intent getStartIntent(Context context, Uri imgUri, ImageCropFragment.ImageCropMode imageCropMode) {
        Intent intent = new Intent(context, ImageCropActivity.class);
        intent.putExtra("imgUri", imgUri);
        intent.putExtra("imgCropMode", imageCropMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fragment_container);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The mode comes back as a Serializable extra and the URI as a Parcelable extra, matching
        // how getStartIntent stored them.
        ImageCropFragment.ImageCropMode imageCropMode = (ImageCropFragment.ImageCropMode) getIntent()
                .getSerializableExtra("imgCropMode");
        mFragment = ImageCropFragment.newInstance((Uri) getIntent().getParcelableExtra("imgUri"), imageCropMode);
        // Registered before the commit so the crop fragment can report a submit back to this
        // activity.
        mFragment.setOnImageSubmitListener(this);
        ft.replace(R.id.fragment_container, mFragment);
        ft.commit();

        setTitle("POST-A-PIC");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = false;
        // Returning false adds nothing from the activity; after mShowRotateButton is cleared,
        // invalidateOptionsMenu rebuilds the menu without this item.
        if (mShowRotateButton) {
            getMenuInflater().inflate(R.menu.image_crop_menu, menu);
            res = true;
        }
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            // Selecting the item with this id rotates the image in the crop fragment.
            case R.id.menu_item_submit:
                mFragment.rotate();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    public void onImageSubmit(Bitmap croppedImage, ImageCropFragment.ImageCropMode imageCropMode, String imageUrl) {
        // Only fan zone picture mode keeps the bitmap; the other branch ignores croppedImage and
        // uses imageUrl alone.
        if (imageCropMode == ImageCropFragment.ImageCropMode.ImageCropFanZonePictureMode) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ImageSubmitFragment imgSubmitFragment = ImageSubmitFragment.newInstance();
            // The bitmap is handed over before the commit, so it is already set when the new
            // fragment's view is created and displays it.
            imgSubmitFragment.setCroppedImage(croppedImage);
            // The crop fragment releases its bitmap before it is replaced; from here on the
            // cropped bitmap belongs to the submit fragment.
            mFragment.recycleBitmap();
            ft.replace(R.id.fragment_container, imgSubmitFragment);
            ft.commit();

            mShowRotateButton = false;
            // Update the action bar
            invalidateOptionsMenu();
        } else {
            Intent data = new Intent();
            data.putExtra("imageURL", imageUrl);
            // The caller receives the URL under the "imageURL" extra together with RESULT_OK.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Displays the cropped bitmap and offers a share action. setCroppedImage must be called before
     * the view is created, because onViewCreated shows whatever the field holds at that moment.
     */
    public static class ImageSubmitFragment extends Fragment {
        private Bitmap mCroppedImage;
        private ImageView mSubmittedImage;

        public static ImageSubmitFragment newInstance() {
            ImageSubmitFragment fragment = new ImageSubmitFragment();
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without this call the fragment's own onCreateOptionsMenu and onOptionsItemSelected
            // are never invoked.
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_fanzone_image_submit, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mSubmittedImage = (ImageView) view.findViewById(R.id.image);
            mSubmittedImage.setImageBitmap(mCroppedImage);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // The image view is cleared first so it no longer references the bitmap once the
            // bitmap is recycled.
            if (mSubmittedImage != null) {
                mSubmittedImage.setImageBitmap(null);
            }
            if (mCroppedImage != null) {
                // The fragment owns the bitmap, so after onDestroy it must not be used again,
                // including through getCroppedImage.
                mCroppedImage.recycle();
            }
        }

        public void setCroppedImage(Bitmap bm) {
            mCroppedImage = bm;
        }

        public Bitmap getCroppedImage() {
            return mCroppedImage;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.fanzone_share_menu, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.menu_item_share) {

                // Saves the bitmap to the media store under the title "Fanzone" and returns the
                // new item's content URI as a string, or null if the insert failed, in which case
                // nothing is shared.
                String pathofBmp = MediaStore.Images.Media
                        .insertImage(getActivity().getContentResolver(), mCroppedImage, "Fanzone", null);
                if (pathofBmp == null) {
                    return super.onOptionsItemSelected(item);
                }
                Uri bmpUri = Uri.parse(pathofBmp);
                // ACTION_SEND with the saved image's URI as EXTRA_STREAM hands the picture to the
                // app the user picks.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/png");
                getActivity().startActivity(shareIntent);
            }
            // The share branch also ends here, so the item is passed on to the superclass result
            // instead of being reported as handled.
            return super.onOptionsItemSelected(item);
        }
    }
}
