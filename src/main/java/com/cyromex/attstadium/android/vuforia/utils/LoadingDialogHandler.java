/*
 * Shows or hides a loading-dialog view in response to handler messages whose what field is
 * SHOW_LOADING_DIALOG or HIDE_LOADING_DIALOG, and ignores any other value. mLoadingDialogContainer
 * must be assigned before either message is handled.
 */
package com.cyromex.attstadium.android.vuforia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

public final class LoadingDialogHandler extends Handler {
    public View mLoadingDialogContainer;

    // Constants for Hiding/Showing Loading dialog
    public static final int HIDE_LOADING_DIALOG = 0;
    public static final int SHOW_LOADING_DIALOG = 1;

    // WeakReference to the outer activity to avoid unwanted reference
    private final WeakReference<Activity> mActivity;

    public LoadingDialogHandler(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = mActivity.get();
        // Once the weakly held activity has been collected, messages are dropped and the view is
        // left alone.
        if (activity == null) {
            return;
        }

        if (msg.what == SHOW_LOADING_DIALOG) {
            mLoadingDialogContainer.setVisibility(View.VISIBLE);

        } else if (msg.what == HIDE_LOADING_DIALOG) {
            // GONE rather than INVISIBLE, so the hidden container takes no layout space.
            mLoadingDialogContainer.setVisibility(View.GONE);
        }
    }

}
