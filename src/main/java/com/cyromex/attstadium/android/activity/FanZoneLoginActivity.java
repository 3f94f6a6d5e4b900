/*
 * Hosts the login fragment and, when the user picks forgot password, runs that flow for a result.
 * Credentials it returns are kept in fields and pushed into the login fragment on every resume,
 * which Android calls after onActivityResult, so the form shows them once the user is back.
 */
package com.cyromex.attstadium.android.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.FanZoneLoginFragment;

public class FanZoneLoginActivity extends BaseActivity implements FanZoneLoginFragment.FanZoneLoginCallback {

    /**
     * Null until a forgot-password flow returns OK with data; onResume passes these values on even
     * while they are null.
     */
    private String mEmail;
    private String mPassword;

    private static final String FRAGMENT_TAG_FANZONE_LOGIN = "FANZONE_LOGIN_FRAGMENT";

    private static final int REQUEST_CODE_FORGOT_PASSWORD = 400;

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, FanZoneLoginActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        FanZoneLoginFragment fragment = FanZoneLoginFragment.newInstance();
        // The tag lets onResume find this fragment again, including after the activity is
        // recreated.
        transaction.replace(R.id.fragment_container, fragment, FRAGMENT_TAG_FANZONE_LOGIN);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        FanZoneLoginFragment frag = (FanZoneLoginFragment) getFragmentManager().findFragmentByTag(
                FRAGMENT_TAG_FANZONE_LOGIN);
        if (frag != null) {
            frag.prepulateData(mEmail, mPassword);
        }
    }

    @Override
    public void onForgotPasswordClicked(String email) {
        Intent i = FanZoneForgotPasswordActivity.getStartIntent(this, email);
        ActivityAnimationHelper.startActivityForResult(this, i, REQUEST_CODE_FORGOT_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FORGOT_PASSWORD:
                // Only an OK result carrying data replaces the stored credentials; a cancel leaves
                // the earlier values in place.
                if (resultCode == RESULT_OK && data != null) {
                    mEmail = data.getStringExtra(FanZoneForgotPasswordActivity.EXTRA_EMAIL);
                    mPassword = data.getStringExtra("EXTRA_PASSWORD");
                }
                break;
            default:
                break;

        }
    }
}
