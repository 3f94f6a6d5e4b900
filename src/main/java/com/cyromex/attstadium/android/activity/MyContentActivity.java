/*
 * Shows one unlocked locker image for an event and lets the user share it. onCreate reads the
 * event ID from the launching intent and starts loader 0, whose UnlockLockerContentLoader yields a
 * LockerContent. onLoadFinished picks the URL for the screen density, and Picasso draws it into
 * the image view. A non-null URL is stored in mImageUrl, which the share menu item checks before
 * it saves the shown bitmap as a PNG in the Downloads folder and offers it through a chooser.
 */
package com.cyromex.attstadium.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.cme.models.LockerContent;
import com.cyromex.attstadium.android.mycontent.loaders.UnlockLockerContentLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyContentActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<LockerContent> {

    /**
     * Intent extra key that carries the event ID as an int.
     */
    public static String EVENT_ID_KEY = "event_id";

    private ImageView mImageView;
    private ProgressBar mProgressBar;

    /**
     * Event ID from the intent, or 0 when the extra is absent; it reaches the loader as its
     * decimal string, so a missing extra asks for event "0".
     */
    private int mEventID;

    /**
     * The url of the image. If not null then this image can be shared.
     */
    private String mImageUrl;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_my_content);

        setImageView((ImageView) findViewById(R.id.imageView));
        setProgressBar((ProgressBar) findViewById(R.id.progress));

        Intent intent = getIntent();
        mEventID = intent.getIntExtra(EVENT_ID_KEY, 0);

        // Prepare the loader. Either re-connect with an existing one, or start a new one.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setImageView(ImageView imageView) {
        this.mImageView = imageView;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.mProgressBar = progressBar;
    }

    @Override
    public Loader<LockerContent> onCreateLoader(int id, Bundle args) {
        // The loader manager calls this when loader 0 has no existing instance, so mEventID must
        // already be read in onCreate before initLoader runs.
        return new UnlockLockerContentLoader(this, String.valueOf(mEventID));
    }

    @Override
    public void onLoadFinished(Loader<LockerContent> loader, LockerContent data) {
        // Fetch the URL of the image to load
        String imageURL = null;
        // A null result from the loader leaves imageURL null, and control falls through to the
        // error dialog below.
        if (data != null) {
            // We have the content
            switch (getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                    imageURL = data.getHdpiUrl();
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    imageURL = data.getXhdpiUrl();
                    break;
                case DisplayMetrics.DENSITY_XXHIGH: //480 will forward to xxhdpi
                case DisplayMetrics.DENSITY_XXXHIGH:
                    imageURL = data.getXxhdpiUrl();
                    break;
                case DisplayMetrics.DENSITY_LOW: //mdpi and default to mdpi (for 160 DpS).
                case DisplayMetrics.DENSITY_MEDIUM:
                default:
                    imageURL = data.getMdpiURL();
            }
        }

        // Check to see if our URL is null. If it isn't, use it
        if (imageURL != null) {
            this.mImageUrl = imageURL;
            // Both callbacks only hide the spinner, so a failed load leaves the view empty with no
            // message.
            Picasso.with(this).load(imageURL).into(mImageView, new Callback() {
                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);

                }

                @Override
                public void onSuccess() {
                    mProgressBar.setVisibility(View.GONE);
                }
            });

        } else {
            // Something went wrong getting the URL in the API, show an error
            mProgressBar.setVisibility(View.GONE);
            new AlertDialog.Builder(this).setTitle("Error")
                    .setMessage("Please try again later").setPositiveButton("ok", null).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<LockerContent> loader) {
        // Drops the bitmap so the view no longer shows content from a loader that is being reset.
        mImageView.setImageBitmap(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create menu items.
        getMenuInflater().inflate(R.menu.fanzone_share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The share item is reported as handled even when no image URL is set or no bitmap could
        // be written, so nothing else processes it.
        if (item.getItemId() == R.id.menu_item_share) {
            // Handle share action.
            if (mImageUrl != null) {

                // Construct an Intent to share one image.
                Uri bmpUri = getLocalBitmapUri(mImageView);
                if (bmpUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                }
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Writes whatever bitmap the view currently shows to a new PNG in the public Downloads
     * directory and returns a file URI for it. It returns null when the drawable is not a
     * BitmapDrawable (for example before Picasso has set an image) or when the write throws
     * IOException.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public downloads directory
        Uri bmpUri = null;
        try {
            // The millisecond timestamp in the name gives each share its own file, so earlier
            // shared images are not overwritten.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis()
                    + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}
