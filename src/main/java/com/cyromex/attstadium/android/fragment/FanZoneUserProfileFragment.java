/*
 * Shows the signed-in user's name and profile picture, and forwards four account actions to the
 * host activity. The name is the username, except for Facebook logins, where it is the first and
 * last name from the user's public data. The picture URL is read from the user on each
 * refreshImageView call and loaded by a Picasso instance built once. That instance's failure
 * listener calls refreshImageView again, and onDestroy shuts it down. Tapping the picture opens a
 * dialog listing camera, gallery, edit-account and log-out actions. showPopupMenu offers the same
 * actions as a popup anchored to the picture and disables the photo items for Facebook logins.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.app.ProgressBarFragment;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

public class FanZoneUserProfileFragment extends ProgressBarFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * This context is set only through newInstance/setContext and is what the getContext override
     * returns.
     */
    private Context mContext;
    private FanZoneProfileCallback mCallback;
    private ImageView mProfileImage;
    private TextView mUsername;
    private PopupMenu mPopupMenu;
    /**
     * Counts Picasso load failures for the retry in refreshImageView. Nothing resets it on
     * success, so earlier failures count toward later ones.
     */
    private int errorImageCount = 0;
    private Picasso mPicasso;

    public static FanZoneUserProfileFragment newInstance(Context context){
        FanZoneUserProfileFragment frag = new FanZoneUserProfileFragment();
        frag.setContext(context);
        Bundle args = new Bundle();
        // An empty arguments bundle is attached.
        frag.setArguments(args);
        return frag;
    }

    public ImageView getProfileImage(){
        return mProfileImage;
    }

    /**
     * onViewCreated overwrites this reference with the layout's image view.
     */
    public void setProfileImage(ImageView profileImage){
        mProfileImage = profileImage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fanzone_user_profile, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mProfileImage = (ImageView)view.findViewById(R.id.iv_profile);
        mProfileImage.setOnClickListener(this);

        mUsername = (TextView)view.findViewById(R.id.tv_username);
        // Any login type other than Facebook shows the account username.
        if(AttStadiumApplication.getInstance().getUserManagementApi().getLoginType() != UserManagementApi.LoginType.LoginTypeFacebook) {
            mUsername.setText(AttStadiumApplication.getInstance().getUserManagementApi().getUser().getUsername());
        } else{
            // For Facebook logins, the first and last names are joined with a single space.
            mUsername.setText(AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().getFirstName() + " " + AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().getLastName());
        }

        refreshImageView();
    }

    // Put in a method so the load-failure listener can call it again
    public void refreshImageView(){
        // Clearing the bitmap stops the previous picture from showing while the next load runs.
        mProfileImage.setImageBitmap(null);
        // Reading the URL fresh on every call lets retries and later refreshes pick up a changed
        // picture.
        final String imageUrl = AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().getProfileImageUrl();
        if (mPicasso == null) {
            // Building this only when null keeps one Picasso per fragment until onDestroy shuts it
            // down and clears the field.
            mPicasso = new Picasso.Builder(getActivity()).downloader(new UrlConnectionDownloader(getActivity()))
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        // The retry is issued before the increment. Failures one to six reload
                        // with counts 0 to 5, and the seventh sees 6, toasts and resets to 0.
                        // Failures loading the default drawable also pass through here.
                        if (errorImageCount <= 5) {
                            refreshImageView();
                            errorImageCount++;
                        } else {
                            Toast.makeText(getActivity(), R.string.error_image_display_error, Toast.LENGTH_SHORT).show();
                            errorImageCount = 0;
                        }
                    }
                })
                .build();
        }
        // With no URL, or with no host activity, only the default picture is loaded.
        if(imageUrl != null  && getActivity() != null){
            mPicasso
                    .load(imageUrl)
                    .placeholder(R.drawable.att102_android_fanzone_default_profilepic)
                    .error(R.drawable.att102_android_fanzone_default_profilepic)
                    .into(mProfileImage);
        } else {
            // Loading the drawable through Picasso, rather than setting it directly, keeps
            // requests for this view going through one loader.
            mPicasso
                    .load(R.drawable.att102_android_fanzone_default_profilepic)
                    .into(mProfileImage);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The tap opens the dialog rather than the popup. As in the profile-page base, a
            // class-loading error becomes a toast.
            showAlertMenu();
        } catch (NoClassDefFoundError e) {
            Toast.makeText(getActivity(), R.string.this_feature_is_not_supported_on_your_device, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_new_photo_camera:
                mCallback.getNewProfilePhotoFromCamera();
                break;
            case R.id.menu_new_photo_gallery:
                mCallback.getNewProfilePhotoFromGallery();
                break;
            case R.id.menu_edit_account:
                mCallback.editAccountInfo();
                break;
            case R.id.menu_log_out:
                mCallback.logout();
                break;
            default:
                // Unknown items are reported as unhandled.
                result = false;
                break;
        }
        return result;
    }

    /**
     * Display the popup menu for options to take a picture from the camera or gallery
     */
    public void showPopupMenu() {
        if (mPopupMenu == null) {
            mPopupMenu = new PopupMenu(getActivity(), mProfileImage);
            mPopupMenu.setOnMenuItemClickListener(this);
            MenuInflater inflater = mPopupMenu.getMenuInflater();
            inflater.inflate(R.menu.profile_menu, mPopupMenu.getMenu());
        }
        // The enabled state is reset on every show, because the menu is reused and the login type
        // can differ between shows.
        Menu popupMenu  = mPopupMenu.getMenu();

        if(AttStadiumApplication.getInstance().getUserManagementApi().getLoginType() == UserManagementApi.LoginType.LoginTypeFacebook) {
            // Facebook logins cannot change the photo from this menu, so both photo items are
            // greyed out.
            popupMenu.findItem(R.id.menu_new_photo_camera).setEnabled(false);
            popupMenu.findItem(R.id.menu_new_photo_gallery).setEnabled(false);
        } else {
            popupMenu.findItem(R.id.menu_new_photo_camera).setEnabled(true);
            popupMenu.findItem(R.id.menu_new_photo_gallery).setEnabled(true);
        }
        mPopupMenu.show();
    }

    public void showAlertMenu(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.FanzoneDialogStyle);
        builder.setTitle("My Fanzone Account:");
        // Positions 0 to 3 must match the order of the fanzone_options array entries: camera,
        // gallery, edit account, log out.
        builder.setItems(R.array.fanzone_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                switch (which){
                    case 0:
                        mCallback.getNewProfilePhotoFromCamera();
                        break;
                    case 1:
                        mCallback.getNewProfilePhotoFromGallery();
                        break;
                    case 2:
                        mCallback.editAccountInfo();
                        break;
                    case 3:
                        mCallback.logout();
                        break;
                    default:
                        // Any other position does nothing.
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement FanZoneProfileCallback fails here with a
        // ClassCastException naming it.
        try {
            mCallback = (FanZoneProfileCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FanZoneProfileCallback");
        }
    }

    @Override
    public void onDestroy() {
        if (mPicasso != null) {
            // Nulling the field after shutdown makes a later refreshImageView build a new
            // instance.
            mPicasso.shutdown();
            mPicasso = null;
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The host activity must implement this, which onAttach enforces by casting. Dialog positions
     * and menu items map onto these four actions.
     */
    public static interface FanZoneProfileCallback{

        public void getNewProfilePhotoFromCamera();
        public void getNewProfilePhotoFromGallery();
        public void logout();
        public void editAccountInfo();
    }
}
