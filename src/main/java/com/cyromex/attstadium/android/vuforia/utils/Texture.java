/*
 * Turns an image from the APK assets, or an existing bitmap, into tightly packed RGBA bytes in a
 * direct native-order buffer, with its width and height, ready for a GL texture upload.
 */
package com.cyromex.attstadium.android.vuforia.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * RGBA pixel data of an image, ready to be uploaded as an OpenGL texture.
 */
public class Texture {
    private static final String LOGTAG = "Texture";

    public int mWidth;
    public int mHeight;
    public ByteBuffer mData;

    /**
     * @return the texture, or null when the asset can't be read
     */
    public static Texture loadTextureFromApk(String fileName, AssetManager assets) {
        InputStream inputStream = null;
        try {
            inputStream = assets.open(fileName, AssetManager.ACCESS_BUFFER);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // decodeStream returns null for data it cannot decode, which also yields null here.
            return bitmap == null ? null : loadTextureFromBitmap(bitmap, new Texture());
        } catch (IOException e) {
            Log.e(LOGTAG, "Failed to load texture '" + fileName + "' from APK");
            return null;
        } finally {
            // The stream is closed on every path, including a failed decode.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Fills texture with the bitmap's pixels as RGBA bytes and returns it.
     */
    public static Texture loadTextureFromBitmap(Bitmap bitmap, Texture texture) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        ByteBuffer data = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            // Each ARGB int becomes R, G, B, A bytes; for example, 0x80FF2010 gives FF 20 10 80.
            // The byte cast keeps the low 8 bits, and the unsigned shift takes alpha from the top
            // byte.
            data.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
        }
        // The puts left the position at the end; rewinding lets the upload read from the first
        // byte.
        data.rewind();

        texture.mWidth = width;
        texture.mHeight = height;
        texture.mData = data;
        return texture;
    }
}
