/*
 * Hosts the reset-password fragment in the shared fragment container and turns its completion
 * callback into an activity result. The email passed to getStartIntent, if any, is forwarded to
 * the fragment. When the fragment reports success, the activity shows a toast and finishes,
 * returning the email and new password under the same extra keys it uses for input.
 */
package com.cyromex.attstadium.android.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.fragment.FanZoneResetPasswordFragment;

public class FanZoneResetPasswordActivity extends BaseActivity
        implements FanZoneResetPasswordFragment.FanZoneResetPasswordCallback {

    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_PASSWORD = "EXTRA_PASSWORD";
    private String mEmail;

    /**
     * Returns intent for {@link FanZoneResetPasswordActivity}
     */
    public static Intent getStartIntent(Context context, String email) {
        Intent intent = new Intent(context, FanZoneResetPasswordActivity.class);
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

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        FanZoneResetPasswordFragment fragment = FanZoneResetPasswordFragment.newInstance(mEmail);

        // replace removes whatever fragment the container already holds, so a recreated activity
        // swaps the restored fragment for a fresh one instead of stacking two.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResetPasswordComplete(String email, String password) {
        Util.showToast(this, getString(R.string.password_reset_success));

        // The result reuses EXTRA_EMAIL and EXTRA_PASSWORD, so the starting activity reads both
        // values with the same public keys.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_PASSWORD, password);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }
}
