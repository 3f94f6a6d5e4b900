/*
 * Holds one shared drawing state for every hologram view: paints, three vertically repeating
 * gradients, two tiled mask bitmaps and one transform matrix. init has to run before onLayout,
 * because createGradients sets shaders on the paints that init creates. onMeasure stores the size,
 * and onLayout rebuilds the gradients and masks only when the size changes. updateDrawingMatrix
 * turns the current shifts into a translation plus a rotation, which each draw call applies to its
 * gradient. Each masked layer first cuts its mask out of what is already painted, then fills in
 * behind with its gradient. onDestroy drops the bitmaps and paints and forces a rebuild at the
 * next layout.
 */
package com.dranotix.hologram;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.Pair;

/****************************************************************************************************
 * Singleton that handle the drawings for all views. We're not pretty and use pure painter's algorithm here.
 ****************************************************************************************************/
final class HologramViewDelegate {

    /**
     * Created lazily by getInstance and never cleared, so this state outlives any single view.
     * onDestroy resets parts of it instead.
     */
    private static HologramViewDelegate instance;

    private Matrix matrix;
    /**
     * Both shifts start at the midpoint. setShiftY stores a normalized value, so after it is
     * called shiftY no longer lies in the 0 to 1 range that shiftX uses.
     */
    private float shiftY = 0.5f;
    private float shiftX = 0.5f;

    private LinearGradient backgroundGradient;
    private LinearGradient ticketmasterGradient;
    private LinearGradient verifiedGradient;

    private Paint backgroundPaint;
    private Paint ticketmasterPaint;
    private Paint verifiedPaint;

    /**
     * DST_OUT erases destination pixels wherever the mask is opaque.
     */
    private Paint maskPaint;

    // caching
    private Pair<Integer, Integer> lastDimension = new Pair<>(0, 0);
    /**
     * lastDimension holds the size from the last layout pass. Its initial value of (0, 0) means a
     * zero-sized first layout skips the rebuild.
     */
    private Pair<Integer, Integer> tmpDimension = new Pair<>(0, 0);

    private Bitmap tiledVerifiedMask;
    private Bitmap tiledTicketmasterMask;

    /**
     * Cleared by onDestroy so that the next init allocates the paints and the matrix again.
     */
    boolean hasBeenInit;

    // We make a lot of assumption :)
    private int width;
    /**
     * Set by onMeasure. It drives the gradient length, the mask bitmap size, the draw rectangles
     * and the matrix. The arguments to onLayout are used only for the size comparison.
     */
    private int height;

    private HologramViewDelegate() {
    }

    static HologramViewDelegate getInstance() {
        if (instance == null) {
            instance = new HologramViewDelegate();
        }
        return instance;
    }

    void init() {
        // Guarded so that the several views calling init share one set of paints and one matrix.
        if (!hasBeenInit) {
            ticketmasterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_OVER paints behind existing pixels, so the gradient appears only where the
            // destination is transparent, such as the areas the mask cleared.
            ticketmasterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

            // Copies the ticketmaster paint's flags and transfer mode. It receives its own shader
            // later, in createGradients.
            verifiedPaint = new Paint(ticketmasterPaint);

            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            hasBeenInit = true;
            matrix = new Matrix();
        }
    }

    void onLayout(int width, int height, Resources res) {
        tmpDimension = new Pair<Integer, Integer>(width, height);
        // Pair compares by value, so a layout at the same size reuses the existing gradients and
        // masks.
        if (!lastDimension.equals(tmpDimension)) {
            // We need to recompute the shaders & the mask
            createGradients();
            tileMasks(res);
        }

        lastDimension = new Pair<Integer, Integer>(width, height);
    }

    void onMeasure(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void drawBackground(Canvas canvas) {
        canvas.save();
        // The matrix moves the gradient. The gradient reaches the canvas through the shader that
        // createGradients set on backgroundPaint.
        backgroundGradient.setLocalMatrix(matrix);

        if (backgroundPaint == null) {
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        canvas.drawRect(0f, 0f, width, height, backgroundPaint);
        canvas.restore();
    }

    void drawTicketmasterLayer(Canvas canvas) {
        canvas.save();
        // The mask is drawn first to clear its shape. The gradient drawn afterwards with DST_OVER
        // then fills in beneath the pixels that remain.
        canvas.drawBitmap(tiledTicketmasterMask, 0, 0, maskPaint);

        ticketmasterGradient.setLocalMatrix(matrix);
        canvas.drawRect(0f, 0f, width, height, ticketmasterPaint);
        canvas.restore();
    }

    void drawVerifiedLayer(Canvas canvas) {
        canvas.save();
        // Same two steps as the ticketmaster layer, using the verified mask, gradient and paint.
        canvas.drawBitmap(tiledVerifiedMask, 0, 0, maskPaint);

        verifiedGradient.setLocalMatrix(matrix);
        canvas.drawRect(0f, 0f, width, height, verifiedPaint);
        canvas.restore();
    }

    void updateDrawingMatrix() {
        matrix.reset();
        // With both shifts at 0.5 and a 400 by 800 view, the gradients move by (50, 100) and then
        // rotate 45 degrees about (200, 400). The pivot is computed with integer division of the
        // size.
        matrix.postTranslate(shiftX * width / 4f, shiftY * height / 4f);
        matrix.postRotate(90f * shiftX, width / 2, height / 2);
    }

    void setShiftX(float shiftX) {
        // Stored as given, unlike shiftY, which is normalized.
        this.shiftX = shiftX;
    }

    void setShiftY(float shiftY) {
        this.shiftY = normalizeForFrameOfReference(shiftY);
    }

    void onDestroy() {
        hasBeenInit = false;
        // Any size other than 1 by 1 now counts as a change, so the next onLayout rebuilds the
        // gradients and masks. The singleton and its matrix are kept.
        lastDimension = new Pair<Integer, Integer>(1, 1);

        // yes, we're gonna trash your bitmaps
        if (tiledVerifiedMask != null) {
            tiledVerifiedMask.recycle();
            tiledVerifiedMask = null;
        }
        if (tiledTicketmasterMask != null) {
            tiledTicketmasterMask.recycle();
            tiledTicketmasterMask = null;
        }

        maskPaint = null;
        ticketmasterPaint = null;
        verifiedPaint = null;
        backgroundPaint = null;
    }

    private void createGradients() {
        // Each gradient spans one view height from top to bottom and repeats. Its first and last
        // stops share a colour, so shifting it with the matrix gives an unbroken cycle of colours.
        backgroundGradient = new LinearGradient(0, 0, 0, height,
                new int[]{0xffa59ad1, 0xff85a2ba, 0xff86b29b, 0xffb7ae87, 0xffcb989c, 0xffa59ad1},
                new float[]{0f, 0.1f, 0.3f, 0.5f, 0.7f, 1f},
                Shader.TileMode.REPEAT);

        ticketmasterGradient = new LinearGradient(0, 0, 0, height,
                new int[]{0xffa59ad1, 0xff9484db, 0xff71b7de, 0xff95ffdd, 0xffffffa1, 0xfffea19c, 0xff9484db, 0xffa59ad1},
                new float[]{0f, 0.14f, 0.29f, 0.43f, 0.57f, 0.71f, 0.85f, 1f},
                Shader.TileMode.REPEAT);

        verifiedGradient = new LinearGradient(0, 0, 0, height,
                new int[]{0xff71b7de, 0xff71b7de, 0xff95ffdd, 0xffffffa1, 0xfffea19c, 0xff9484db, 0xff71b7de, 0xff71b7de},
                new float[]{0f, 0.14f, 0.29f, 0.43f, 0.57f, 0.71f, 0.85f, 1f},
                Shader.TileMode.REPEAT);

        // Needs the paints created by init. This method is called only from onLayout.
        backgroundPaint.setShader(backgroundGradient);
        ticketmasterPaint.setShader(ticketmasterGradient);
        verifiedPaint.setShader(verifiedGradient);
    }

    private void tileMasks(Resources res) {
        Bitmap verifiedMask = BitmapFactory.decodeResource(res, R.drawable.clip_first);
        Bitmap ticketmasterMask = BitmapFactory.decodeResource(res, R.drawable.clip_second);
        // we have to tile the mask along the way. That's why we need to translate into BitmapDrawable and set the tiled mode
        Rect rect = new Rect(0, 0, width, height);
        BitmapDrawable mask1BitmapDrawable = new BitmapDrawable(res, verifiedMask);
        BitmapDrawable mask2BitmapDrawable = new BitmapDrawable(res, ticketmasterMask);

        mask1BitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mask2BitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mask1BitmapDrawable.setBounds(rect);
        mask2BitmapDrawable.setBounds(rect);

        // finally, draw them into some offscreen bitmaps and keep these tiled bitmaps for later use
        tiledVerifiedMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tiledTicketmasterMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas1 = new Canvas(tiledVerifiedMask);
        Canvas canvas2 = new Canvas(tiledTicketmasterMask);
        mask1BitmapDrawable.draw(canvas1);
        mask2BitmapDrawable.draw(canvas2);

        // the source masks are no longer needed
        verifiedMask.recycle();
        ticketmasterMask.recycle();
    }

    private float normalizeForFrameOfReference(float shiftY) {
        // Maps 0 to 1 onto -1 to 1 and clamps only the lower end. For example, 0.25 gives -0.5,
        // 0.1 gives -0.8, and -0.3 gives -1.6, which is clamped to -1.
        float result = (shiftY - 0.5f) * 2;
        result = result < -1f ? -1f : result;
        return result;
    }
}
