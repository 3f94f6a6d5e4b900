/*
 * Backs a profile form page in the support-library fragment. Tapping the profile image opens a
 * camera/gallery popup menu, and the chosen item is forwarded to the host activity. A remote image
 * URL is loaded into the profile image through a Picasso instance that is built once and retries
 * when a load fails. That URL is also stored in the host's form data. mProfileImage, mProgressBar
 * and mValidator are never assigned here and must be set before the methods that use them run. The
 * FormPage completion state and message are read from mValidator.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.utils.forms.FormCallback;
import com.cyromex.attstadium.android.utils.forms.FormPage;
import com.cyromex.attstadium.android.utils.validation.SimpleRuleValidator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

public class FanZoneProfilePageFragmentBase extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, FormPage {

    /**
     * This view anchors the popup menu and receives the loaded picture, so it must be non-null
     * before showPopupMenu or setImageViewWithURL is called.
     */
    protected ImageView mProfileImage;
    protected FormCallback mCallback;
    /**
     * This is the host activity itself, cast in onAttach alongside mCallback.
     */
    private FanZoneUserProfileFragment.FanZoneProfileCallback mProfilePictureCallback;
    private PopupMenu mPopupMenu;
    protected ProgressBar mProgressBar;
    protected SimpleRuleValidator mValidator;
    /**
     * Counts load failures reported by the Picasso listener. It is reset only when retries run
     * out, not when a load succeeds.
     */
    private int mErrorImageCount = 0;
    private Picasso mPicasso;
    /**
     * Holds the latest URL passed to setImageViewWithURL, which the failure listener reloads
     * instead of the failed Uri.
     */
    private String mImageUrl;

    /**
     * Display the popup menu for options to take a picture from the camera or gallery
     */
    public void showPopupMenu() {
        // The menu is created and inflated on first use only, then reused on later taps.
        if (mPopupMenu == null) {
            mPopupMenu = new PopupMenu(getActivity(), mProfileImage);
            mPopupMenu.setOnMenuItemClickListener(this);
            MenuInflater inflater = mPopupMenu.getMenuInflater();
            inflater.inflate(R.menu.create_account_menu, mPopupMenu.getMenu());
        }
        mPopupMenu.show();
    }

    @Override
    public void onClick(View v) {
        try {
            showPopupMenu();
        } catch (NoClassDefFoundError e) {
            Toast.makeText(getActivity(), R.string.this_feature_is_not_supported_on_your_device, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_new_photo_camera:
                mProfilePictureCallback.getNewProfilePhotoFromCamera();
                break;
            case R.id.menu_new_photo_gallery:
                mProfilePictureCallback.getNewProfilePhotoFromGallery();
                break;
            default:
                // Returning false tells the menu that unknown items were not handled here.
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (FormCallback) activity;
            mProfilePictureCallback = (FanZoneUserProfileFragment.FanZoneProfileCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FormCallback");
        }
    }

    /**
     * Set the ImageView of the user's profile photo by using the Picasso library
     * @param imageURL the image url to pull from
     */
    public void setImageViewWithURL(String imageURL) {
        // The progress bar stays visible until onSuccess runs or the retries are exhausted,
        // because the onError callback does nothing.
        mProgressBar.setVisibility(View.VISIBLE);
        mImageUrl = imageURL;
        if (mPicasso == null) mPicasso = new Picasso.Builder(getActivity()).downloader(new UrlConnectionDownloader(getActivity())).listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                // The retry is issued before the count is bumped. Starting from 0, failures one to
                // six retry with counts 0 to 5, and the seventh sees 6, shows the toast and
                // resets.
                if (mErrorImageCount <= 5) {
                    setImageViewWithURL(mImageUrl);
                    mErrorImageCount++;
                } else {
                    Toast.makeText(getActivity(), R.string.error_image_display_error, Toast.LENGTH_SHORT).show();
                    mProgressBar.setVisibility(View.GONE);
                    mErrorImageCount = 0;
                }
            }
        }).build();
        // The placeholder and the error image are both the default profile picture, so a failed
        // load leaves that picture in place.
        mPicasso.load(imageURL).placeholder(R.drawable.att102_android_fanzone_default_profilepic)
                .error(R.drawable.att102_android_fanzone_default_profilepic).into(mProfileImage, new Callback() {
            @Override
            public void onSuccess() {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override public void onError() {
            }
        });
        // The URL goes into the shared form bundle under "imageurl" at once, before the load
        // finishes and whatever its outcome.
        mCallback.getFormData().putString("imageurl", imageURL);
    }

    @Override
    public void onDestroy() {
        if (mPicasso != null) {
            // Shutting down releases Picasso's resources, and nulling the field makes a later
            // setImageViewWithURL build a fresh instance.
            mPicasso.shutdown();
            mPicasso = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean isCompleted() {
        return mValidator.isValidated();
    }

    @Override
    public String getMessage() {
        // This returns null when the validator reports no offending rule.
        return (mValidator.getFirstOffendingRule() != null) ? mValidator.getFirstOffendingRule().getErrorMessage() : null;
    }
}
