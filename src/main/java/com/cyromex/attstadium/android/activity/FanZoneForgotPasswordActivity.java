/*
 * Hosts the forgot-password fragment, pre-filled with an email passed in the start intent, and
 * opens the reset-password screen once the request completes. Whatever result that screen returns
 * is passed straight back to this activity's caller, and this activity then closes.
 */
package com.cyromex.attstadium.android.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.fragment.FanZoneForgotPasswordFragment;

public class FanZoneForgotPasswordActivity extends BaseActivity implements
        FanZoneForgotPasswordFragment.FanZoneForgotPasswordCallback {

    private String mEmail;

    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";

    private static final int REQUEST_CODE_RESET_PASSWORD = 665;

    public static Intent getStartIntent(Context context, String email) {
        Intent intent = new Intent(context, FanZoneForgotPasswordActivity.class);
        intent.putExtra(EXTRA_EMAIL, email);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Without the extra, mEmail stays null and the fragment is created with a null email.
        if (getIntent().hasExtra(EXTRA_EMAIL)) {
            mEmail = getIntent().getExtras().getString(EXTRA_EMAIL);
        }
        setContentView(R.layout.activity_fragment_container);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        FanZoneForgotPasswordFragment fragment = FanZoneForgotPasswordFragment.newInstance(mEmail);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public void onForgotPasswordCallComplete(String email) {
        Util.showToast(this, getString(R.string.password_reset_verification_message));
        Intent i = FanZoneResetPasswordActivity.getStartIntent(this, email);
        // Started for a result so onActivityResult can forward the reset screen's outcome.
        ActivityAnimationHelper.startActivityForResult(this, i, REQUEST_CODE_RESET_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, cancel included, becomes this activity's result before it
        // finishes, so the caller sees the reset screen's result code and data directly.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

}
