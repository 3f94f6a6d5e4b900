/*
 * Shows a placeholder screen for one of nine features that are not available. The caller picks the
 * feature with a TYPE_ constant passed through getInstance. onCreate reads the constant back, and
 * getMessage sets the action bar title and returns the matching message for the text view.
 */
package com.cyromex.attstadium.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;

public class InactiveFeatureActivity extends BaseActivity {
    /**
     * Values 0 to 8 are the keys getMessage switches on, so a new feature needs both a constant
     * here and a case there.
     */
    public static final int TYPE_GAMEDAY_REPLAYS = 0;
    public static final int TYPE_EVENT_DAY = 1;
    public static final int TYPE_PIN_MY_CAR = 2;
    public static final int TYPE_FIND_MY_SEAT = 3;
    public static final int TYPE_AUGMENTED_REALITY = 4;
    public static final int TYPE_CONTACT_SECURITY = 5;
    public static final int TYPE_VIDEO = 6;
    public static final int TYPE_COWBOYS_IQ = 7;
    public static final int TYPE_POST_A_PIC = 8;

    private static String EXTRA_TYPE = "type";

    /**
     * Builds the start intent carrying the feature type under EXTRA_TYPE.
     */
    public static Intent getInstance(Context context, int type) {
        Intent intent = new Intent(context, InactiveFeatureActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inactive_feature);

        TextView inActiveMsg = (TextView) findViewById(R.id.txt_inactive_message);
        // A missing extra defaults to TYPE_GAMEDAY_REPLAYS, so the replays title and message are
        // shown.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_GAMEDAY_REPLAYS);
        inActiveMsg.setText(getMessage(type));
    }

    // Sets the action bar title for the feature and returns its inactive message.
    private String getMessage(int type) {
        // An unknown type matches no case, so the title is left unchanged and the text view gets
        // this empty string.
        String message = "";

        // Each case writes the title directly on the support action bar, so this runs after
        // setContentView and needs an action bar present; e.g. type 4 gives the title "AUGMENTED
        // REALITY" and the inactive_augmented_reality message.
        switch (type) {
            case TYPE_GAMEDAY_REPLAYS:
                getSupportActionBar().setTitle("GAMEDAY REPLAYS");
                message = getString(R.string.inactive_replays);
                break;

            case TYPE_EVENT_DAY:
                getSupportActionBar().setTitle("EVENT DAY SCHEDULE");
                message = getString(R.string.inactive_event_day);
                break;

            case TYPE_PIN_MY_CAR:
                getSupportActionBar().setTitle("PIN MY CAR");
                message = getString(R.string.inactive_pin_my_car);
                break;

            case TYPE_FIND_MY_SEAT:
                getSupportActionBar().setTitle("FIND MY SEAT");
                message = getString(R.string.inactive_find_my_seat);
                break;

            case TYPE_AUGMENTED_REALITY:
                getSupportActionBar().setTitle("AUGMENTED REALITY");
                message = getString(R.string.inactive_augmented_reality);
                break;

            case TYPE_CONTACT_SECURITY:
                getSupportActionBar().setTitle("CONTACT STADIUM SECURITY");
                message = getString(R.string.inactive_contact_security);
                break;

            case TYPE_VIDEO:
                getSupportActionBar().setTitle("VIDEO");
                message = getString(R.string.inactive_video);
                break;

            case TYPE_COWBOYS_IQ:
                getSupportActionBar().setTitle("COWBOYS IQ");
                message = getString(R.string.inactive_cowboys_iq);
                break;

            case TYPE_POST_A_PIC:
                getSupportActionBar().setTitle("POST A PIC");
                message = getString(R.string.inactive_post_a_pic);
                break;
        }

        return message;
    }
}
