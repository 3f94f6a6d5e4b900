/*
 * Final modal screen of the flow, showing the HTML message from EXTRA_MESSAGE and an optional logo
 * from private storage. One button restarts the flow with a new fetch. Another opens a plain-text
 * share chooser whose text depends on whether the service-good page was in the form. A third
 * returns to the start activity named in a string resource, as Back does. With the alternate
 * layout the screen can also go home by itself after five seconds.
 */
package com.dallemex.lib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallemex.lib.R;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.inject.Inject;

public class ThankYouActivity extends SnitchModalActivity implements View.OnClickListener {

	public static final String EXTRA_MESSAGE = "message";

	// views
	private TextView message;
	private Button home;
	private RelativeLayout share;
	private Button feedback;
    @Inject SnitchForm snitchForm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The alternate layout hides the action bar and may auto-close; both branches call
		// setContentView, which triggers onContentChanged below.
		if(isDallemexLayoutEnabled()) {
			setContentView(R.layout.dallemex_thank_you);
		}
		else {
			if (actionBarAvailable()) {
				getActionBar().hide();
			}
			setContentView(R.layout.dallemex_thank_you_alternate);

			if (shouldAutoCloseThankYouActivity()) {
				final Handler mHandler = new Handler();
				// Posted to the main-thread looper, so navigateHome runs on the UI thread after
				// 5,000 ms.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						navigateHome();
					}
				}, 5000);
			}
		}

		try {
			// A missing logo file is logged and the image view keeps whatever its layout shows.
			FileInputStream logoStream = openFileInput(LOGO_FILE_NAME);
			Bitmap myBitmap;
			try {
				FileDescriptor fd = logoStream.getFD();
				myBitmap = BitmapFactory.decodeFileDescriptor(fd);
			}
			finally {
				logoStream.close();
			}
			ImageView myImage = (ImageView) findViewById(R.id.imageView);
			myImage.setImageBitmap(myBitmap);
		}
		catch(FileNotFoundException fnfe) {
			Log.e(TAG, String.format("Error reading file: %s", fnfe.getMessage()));
		}
		catch(IOException ioe) {
			Log.e(TAG, String.format("Error decoding bitmap file: %s", ioe.getMessage()));
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		home = (Button) findViewById(R.id.dallemex_home);
		// Either layout may omit any of the three buttons, hence the null checks; the message view
		// has no check, so both layouts must contain it.
		if(home != null) home.setOnClickListener(this);
		share = (RelativeLayout) findViewById(R.id.dallemex_share);
		if(share != null) share.setOnClickListener(this);
		feedback = (Button) findViewById(R.id.dallemex_leave_feedback);
		if(feedback != null) feedback.setOnClickListener(this);
		message = (TextView) findViewById(R.id.dallemex_message);
		message.setText(getMessage());
	}

	@Override
	public void onBackPressed() {
		navigateHome();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.dallemex_home) {
			navigateHome();
		}
		else if(id == R.id.dallemex_share) {
			shareSnitch();
		}
		else if(id == R.id.dallemex_leave_feedback) {
			leaveMoreFeedback();
		}
	}

	private boolean isDallemexLayoutEnabled() {
		return getResources().getBoolean(R.bool.dallemex_enable_dallemex_layout);
	}

	private void leaveMoreFeedback() {
		Intent feedback = new Intent(this, getSnitchStartActivityClass());
		// CLEAR_TOP finishes the screens above an existing start activity in the task, and
		// EXTRA_START_SNITCH makes it fetch and begin a new form.
		feedback.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		feedback.putExtra(EXTRA_START_SNITCH, true);
		startActivity(feedback);
	}

	private void shareSnitch() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
		startActivity(Intent.createChooser(sendIntent, getString(R.string.dallemex_thank_you_share)));
	}

	private void navigateHome() {
		Intent snitchStart = new Intent(this, getSnitchStartActivityClass());
		snitchStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // No EXTRA_START_SNITCH here, so a SnitchStartActivity receiving this intent closes in
        // onResume; the earned-star flag is forwarded so its onCreate can open the reward screen
        // first.
        snitchStart.putExtra(USER_STAT_EARNED_STAR, getIntent().getBooleanExtra(USER_STAT_EARNED_STAR, false));
		startActivity(snitchStart);
	}

	private Spanned getMessage() {
		return Html.fromHtml(getIntent().getStringExtra(EXTRA_MESSAGE));
	}

	private Class getSnitchStartActivityClass() {
		try {
			// A class name in the resource that cannot be loaded ends in a RuntimeException
			// instead of being ignored.
			return Class.forName(getString(R.string.dallemex_snitch_start_activity));
		}
		catch(ClassNotFoundException cnfe) {
			throw new RuntimeException(cnfe);
		}
	}

	private String getShareMessage() {
        // Heroic wording is used only when the service-good page was added to the shared form;
        // both variants come from the "twitter" social message in the store.
        return snitchForm.containsPage(SnitchForm.PAGE_SERVICE_GOOD)
            ? store.getSocialMessage("twitter").getHeroicMessage(getSnitchable().getName())
            : store.getSocialMessage("twitter").getDefaultMessage(getSnitchable().getName());
    }
}
