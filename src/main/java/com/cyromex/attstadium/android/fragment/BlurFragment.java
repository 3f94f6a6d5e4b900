package com.cyromex.attstadium.android.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Base of the menu screens: the menu container gets a blurred copy of the part of the background
 * image that lies behind it.
 */
public class BlurFragment extends Fragment {
    /**
     * The background is drawn at 1/SCALE of its size before blurring, which also widens the blur.
     */
    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    /**
     * Waits until both views are laid out (the first draw), then blurs once.
     */
    protected void applyBlur(final View background, final View container) {
        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                if (isAdded() && container.getWidth() > 0 && container.getHeight() > 0) {
                    blur(background, container);
                }
                return true;
            }
        });
    }

    private void blur(View background, View container) {
        int[] backgroundPos = new int[2];
        int[] containerPos = new int[2];
        background.getLocationInWindow(backgroundPos);
        container.getLocationInWindow(containerPos);

        Bitmap overlay = Bitmap.createBitmap(Math.max(1, container.getWidth() / SCALE),
                Math.max(1, container.getHeight() / SCALE), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.scale(1f / SCALE, 1f / SCALE);
        canvas.translate(backgroundPos[0] - containerPos[0], backgroundPos[1] - containerPos[1]);
        background.draw(canvas);

        container.setBackground(new BitmapDrawable(getResources(), boxBlur(overlay)));
    }

    /**
     * Averages every pixel with its neighbours within RADIUS, rows first, then columns.
     */
    static Bitmap boxBlur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blurPass(pixels, w, h, 1, w);
        pixels = blurPass(pixels, h, w, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One direction: lines of length len, step between pixels of a line, lineStep between lines.
     */
    private static int[] blurPass(int[] in, int len, int lines, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int p = in[line * lineStep + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
