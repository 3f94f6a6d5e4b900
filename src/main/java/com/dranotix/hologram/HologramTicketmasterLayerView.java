/*
 * Draws one layer of the hologram by passing onDraw to the shared HologramViewDelegate singleton.
 * Every constructor calls the delegate's init, which allocates the paints and matrix only the
 * first time, so all layer views share a single set.
 */
package com.dranotix.hologram;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/********************************************************************************************************************************************************************************
 Holographic view. Handle the ticketmaster part of the hologram
 ********************************************************************************************************************************************************************************/
class HologramTicketmasterLayerView extends View {

    public HologramTicketmasterLayerView(Context context) {
        super(context);
        init();
    }

    public HologramTicketmasterLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HologramTicketmasterLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        HologramViewDelegate.getInstance().init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Depends on the tiled mask and gradient that the delegate builds during HologramView's
        // layout pass. Before that pass has run, both are still null.
        HologramViewDelegate.getInstance().drawTicketmasterLayer(canvas);
    }
}
