package com.dallemex.lib.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.dallemex.lib.R;
import com.dallemex.lib.utils.OnSwipeTouchListener;

/**
 * Shows the user a very short tour describing Dallemex.
 */
public class AppTourActivity extends SnitchFlowActivity {

    private ImageView tourImage1;
    private ImageView tourImage2;
    private Button dismissButton;

    /**
     * Which tour image is showing, 1 or 2. onResume resets it to 1.
     */
    int screenNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the views inflated below take this theme.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // This triggers onContentChanged, which fills the view fields used just below. Without it
        // the listeners would be set on null.
        setContentView(R.layout.app_tour);

        //Used to detect swipes on the first image in the tour
        tourImage1.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeLeft() {
                swipedLeft();
            }

            public void onSwipeRight() {
                swipedRight();
            }
        });

        //Used to detect swipes on the second image in the tour
        tourImage2.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeLeft() {
                swipedLeft();
            }

            public void onSwipeRight() {
                swipedRight();
            }
        });

        //When the user hit's the dismiss button in the tour
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tourCompleted();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // We'll be tracking the screen #, so make sure we set it back to 1
        screenNum = 1;
    }

    //Views are looked up whenever the content view is set.
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        tourImage1 = (ImageView) findViewById(R.id.tourImage1);
        tourImage2 = (ImageView) findViewById(R.id.tourImage2);
        dismissButton = (Button) findViewById(R.id.apptour_dissmiss);
    }

    //When the user swipes left
    private void swipedLeft() {
        // A left swipe on the second image ends the tour instead of moving on.
        if (screenNum == 1) {
            screenNum = 2;

            // Image 2 has to be visible before its slide-in animation starts, or it would not
            // show.
            tourImage2.setVisibility(View.VISIBLE);
            tourImage1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dallemex_slide_out_left));
            tourImage2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dallemex_slide_in_right));
            tourImage1.setVisibility(View.GONE);
        } else {
            screenNum = 1;
            tourCompleted();
        }
    }

    private void swipedRight() {

        // A right swipe on the first image does nothing.
        if (screenNum != 1) {
            screenNum = 1;
            tourImage1.setVisibility(View.VISIBLE);
            tourImage2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dallemex_slide_out_right));
            tourImage1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dallemex_slide_in_left));
            tourImage2.setVisibility(View.GONE);
        }
    }

    private void tourCompleted() {
        // Set a persistent flag once the tour is viewed.
        SharedPreferences settings = getSharedPreferences("com.dallemex.lib", 0);

        // The flag is written only the first time, so later completions skip the synchronous
        // commit.
        if (!settings.getBoolean("hasSeenAppTour", false))
            settings.edit().putBoolean("hasSeenAppTour", true).commit();

        // The tour closes whether or not the flag was already set.
        AppTourActivity.this.finish();
    }
}
