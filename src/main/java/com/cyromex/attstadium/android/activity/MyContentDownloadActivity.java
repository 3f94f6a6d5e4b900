/*
 * Shows the current game-day locker image and lets a signed-in user download it. onCreate logs an
 * analytics view and starts the unlock loader, whose result supplies a density-specific image URL
 * and a thumbnail URL. Picasso decodes the image into the target, which keeps the bitmap in
 * mBitmap and shows it. A tap on the download button either sends a user without a session to the
 * FanZone or restarts the download loader with the thumbnail URL and bitmap. A successful download
 * flips imageDownloaded, so later taps open the gallery instead.
 */
package com.cyromex.attstadium.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.cme.models.LockerContent;
import com.cyromex.attstadium.android.mycontent.loaders.DownloadLockerContentLoader;
import com.cyromex.attstadium.android.mycontent.loaders.UnlockLockerContentLoader;
import com.cyromex.attstadium.android.widget.TypefaceButton;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.core.PwLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;

public class MyContentDownloadActivity extends BaseActivity implements View.OnClickListener {
	
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private TypefaceButton mDownloadButton;
    /**
     * Thumbnail URL from the unlocked content; it stays null until the unlock loader has returned
     * data.
     */
    private String mThumbnailURL;
    /**
     * Created in onClick just before the download loader is restarted, and dismissed when that
     * loader finishes, whether it succeeds or reports an error.
     */
    private ProgressDialog mProgressDialog; 
    
    /**
     * Switches the button from downloading to opening the gallery. It lives only in this instance,
     * so it starts false again whenever the activity is recreated.
     */
    private boolean imageDownloaded = false;

    /**
     * Last bitmap Picasso delivered to the target; it is null until onBitmapLoaded runs and is
     * handed as-is to the download loader.
     */
    private Bitmap mBitmap;
    private Context mContext;
    
    private static int UNLOCK_LOCKER_CONTENT_ID = 0;
    private static int DOWNLOAD_LOCKER_CONTENT_ID = 1;
    
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

        setContentView(R.layout.activity_my_content_download);

        // Track the locker content view
        String gamedayEventID = AttStadiumApplication.getGameDayEventID();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.analytics_viewed_event_id), gamedayEventID);
        // Records a view of the locker screen, keyed by the current game-day event ID.
        PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_event_locker), params); 
		
        mImageView = (ImageView)this.findViewById(R.id.imageView);
        mProgressBar = (ProgressBar)this.findViewById(R.id.progress);
        mDownloadButton = (TypefaceButton)this.findViewById(R.id.downloadButton);
        mDownloadButton.setOnClickListener(this);
        // Must be set before initLoader, because the unlock callbacks build their loader and
        // dialogs from mContext and onCreateLoader can run inside initLoader itself.
        mContext = this;
        
        getSupportLoaderManager().initLoader(UNLOCK_LOCKER_CONTENT_ID, null, mUnlockContentLoader);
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

	public TypefaceButton getDownloadButton() {
		return mDownloadButton;
	}

	public void setDownloadButton(TypefaceButton downloadButton) {
		this.mDownloadButton = downloadButton;
	}

	
	
	private LoaderManager.LoaderCallbacks<LockerContent> mUnlockContentLoader = new LoaderManager.LoaderCallbacks<LockerContent>() {
		
		@Override
		public Loader<LockerContent> onCreateLoader(int id, Bundle args) {
			// Uses the application's game-day event ID rather than an intent extra.
			return new UnlockLockerContentLoader(mContext, AttStadiumApplication.getGameDayEventID());
		}

        @Override
        public void onLoadFinished(Loader<LockerContent> loader, LockerContent data) {
            // Fetch the URL of the image to load
            String imageURL = null;
            if (data != null) {
                // We have the content
                switch (getResources().getDisplayMetrics().densityDpi) {
                    case DisplayMetrics.DENSITY_HIGH: imageURL = data.getHdpiUrl(); break;
                    case DisplayMetrics.DENSITY_XHIGH: imageURL = data.getXhdpiUrl(); break;
                    case DisplayMetrics.DENSITY_XXHIGH: //480 will forward to xxhdpi
                    case DisplayMetrics.DENSITY_XXXHIGH: imageURL = data.getXxhdpiUrl(); break;
                    case DisplayMetrics.DENSITY_LOW: //mdpi or lower(for forwards)
                    case DisplayMetrics.DENSITY_MEDIUM: //mdpi explicit
                    default: imageURL = data.getMdpiURL(); break; //mdpi and default to mdpi (for 160 DpS).
                }

                // Read whenever data is non-null, even if the chosen image URL turns out to be
                // null.
                mThumbnailURL = data.getthumbnailURL();
            }

            // Check to see if our URL is null. If it isn't, use it
            if (imageURL != null) {
                // The target is a field rather than an inline object because Picasso keeps only a
                // weak reference to a Target, and a local one could be garbage-collected before
                // the bitmap arrives.
                Picasso.with(mContext).load(imageURL).into(target);
            } else {
                // Something went wrong getting the URL in the API, show an error
                mProgressBar.setVisibility(View.GONE);
                new AlertDialog.Builder(mContext).setTitle("Error Downloading Content")
                        .setMessage("Please try again later").setPositiveButton("ok", null).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<LockerContent> loader) {
            mImageView.setImageBitmap(null);
        }
    };




    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mBitmap = bitmap;
            mImageView.setImageBitmap(mBitmap);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Clears the view and hides the spinner before showing the failure dialog; mBitmap
            // keeps its previous value.
            mImageView.setImageBitmap(null);
            mProgressBar.setVisibility(View.GONE);
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
            alertDialog.setTitle("Content Fetch Failed");
            alertDialog.setMessage("Please try again later");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener)null);
            alertDialog.show();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Do nothing
        }
    };

	private LoaderManager.LoaderCallbacks<String> mDownloadContentLoader = new LoaderManager.LoaderCallbacks<String>() {

		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			// Built from the values present at restart time. restartLoader in onClick creates a
			// fresh loader on each tap, so it picks up the current thumbnail URL and bitmap.
			return new DownloadLockerContentLoader(mContext, AttStadiumApplication.getGameDayEventID(), mThumbnailURL, mBitmap);
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String error) {
			// A null string means the download succeeded; any other value is the message shown to
			// the user.
			if (error != null) {
                PwLog.d("ERROR: ", error);

                // there was an error during the download, show it to the user
				AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Upload Failed!");
                alertDialog.setMessage(error);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener)null);
                alertDialog.show();
			} else {
				// After success, the button is restyled and relabelled, and the flag makes the
				// next tap open the gallery.
				imageDownloaded = true;
		        mDownloadButton.setBackgroundColor(Color.WHITE);
		        mDownloadButton.setText("VIEW MY CONTENT");
		        mDownloadButton.setTextColor(mContext.getResources().getColor(R.color.camera_bg));
		        mDownloadButton.invalidate();
			}
			// Runs for both outcomes so the non-cancelable dialog closes.
			mProgressDialog.dismiss();
		}

		@Override
		public void onLoaderReset(Loader<String> loader) {
			
		}
		
	};
	
	@Override
	public void onClick(View v) {
		if (!imageDownloaded) {
			// Record the download request
            String gamedayEventID = AttStadiumApplication.getGameDayEventID();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(getString(R.string.analytics_downloaded_event_id), gamedayEventID);
            // Logged on every tap before the session check, so taps that redirect to the FanZone
            // are counted too.
            PwAnalyticsModule.addEventWithParameters(this, getString(R.string.analytics_event_locker), params);

			// Do we have a user logged in and ready to go? If not, button should send them to the FanZone to establish an account
			if (AttStadiumApplication.getInstance().getUserManagementApi().getCurrentSession() == null) {
                // No progress dialog is shown on this path, and the button stays in its download
                // state for the next tap.
                startActivity(FanZoneActivity.getStartIntent(this, true, true, true));
	            
			} else {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Downloading");
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				getSupportLoaderManager().restartLoader(DOWNLOAD_LOCKER_CONTENT_ID, null, mDownloadContentLoader);
			}
    	} else {
			// User has already downloaded the content, show them a gallery activity with all of their downloads in it
    		Intent intent = new Intent(this, MyContentGalleryActivity.class);
    		startActivity(intent);
    	}
	}
}
