/*
 * A view that hands its setup and all of its drawing to the shared HologramViewDelegate singleton,
 * which paints the background layer. Each constructor calls the delegate's init, so init runs once
 * for every view created.
 */
package com.dranotix.hologram;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Holographic view. Handle the background part of the hologram
 */
class HologramBackgroundView extends View {

    public HologramBackgroundView(Context context) {
        super(context);
        init();
    }

    public HologramBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HologramBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        HologramViewDelegate.getInstance().init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas goes straight to the delegate and this view adds nothing of its own, so how
        // the background looks depends only on the delegate.
        HologramViewDelegate.getInstance().drawBackground(canvas);
    }
}
