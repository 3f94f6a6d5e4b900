/*
 * Acts as a Picasso Target so a loaded bitmap is passed to the inherited texture-loading routine
 * with this instance as the destination; the prepare and failure callbacks do nothing.
 */
package com.cyromex.attstadium.android.vuforia.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Texture whose bitmap is loaded through Picasso.
 */
public class DynamicTexture extends Texture implements Target {

    public boolean mIsOpenGLTextureGenerated = false;

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitMap, Picasso.LoadedFrom loadbitMapFrom) {
        // Runs only on a successful load.
        loadTextureFromBitmap(bitMap, this);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }
}
