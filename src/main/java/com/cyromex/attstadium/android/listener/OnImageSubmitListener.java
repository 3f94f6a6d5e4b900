/*
 * Callback that receives a Bitmap together with an ImageCropFragment.ImageCropMode and a free-form
 * extra string.
 */
package com.cyromex.attstadium.android.listener;

import android.graphics.Bitmap;

import com.cyromex.attstadium.android.fragment.ImageCropFragment;

public interface OnImageSubmitListener {
	public void onImageSubmit(Bitmap image, ImageCropFragment.ImageCropMode mode, String extraData);
}
