/*
 * Modal variant of the flow screen: setStartAnimation, called by a launcher right after
 * startActivity, slides it up, and finish slides it down.
 */
package com.dallemex.lib.activity;

import android.app.Activity;

import com.dallemex.lib.R;

public class SnitchModalActivity extends SnitchFlowActivity {

	public static void setStartAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.dallemex_slide_up, R.anim.dallemex_no_animation);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish, so this transition replaces the inherited one.
		overridePendingTransition(R.anim.dallemex_no_animation, R.anim.dallemex_slide_down);
	}
}
