/*
 * Builds the hologram from three layer views inflated from a layout, and keeps the shared drawing
 * delegate in step with the view's size. Measuring passes the measured size to the delegate.
 * Layout lets the delegate rebuild its gradients and masks when that size has changed. update
 * recomputes the delegate's matrix from the current shifts and invalidates all three layers so
 * they redraw with it.
 */
package com.dranotix.hologram;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * View handling the whole hologram image \o/
 */
public class HologramView extends FrameLayout {

    private HologramBackgroundView backgroundView;
    private HologramTicketmasterLayerView ticketmasterLayerView;
    private HologramVerifiedLayerView verifiedLayerView;

    public HologramView(Context context) {
        super(context);
        init(context);
    }

    public HologramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HologramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot set to true adds the inflated children straight into this FrameLayout,
        // which is why findViewById below can find them.
        inflater.inflate(R.layout.layout_hologram, this, true);

        // These casts require each id in the layout to belong to exactly this view class. Any
        // other type throws ClassCastException.
        backgroundView = (HologramBackgroundView) findViewById(R.id.hologramBackgroundLayer);
        ticketmasterLayerView = (HologramTicketmasterLayerView) findViewById(R.id.hologramTicketmasterLayer);
        verifiedLayerView = (HologramVerifiedLayerView) findViewById(R.id.hologramVerifiedLayer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure so the measured size is final. The delegate sizes its
        // gradients, mask bitmaps and draw rectangles from these values.
        HologramViewDelegate.getInstance().onMeasure(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after measurement, so the size stored in the delegate is current when it compares
        // dimensions and rebuilds.
        HologramViewDelegate.getInstance().onLayout(getWidth(), getHeight(), getResources());
    }

    /**
     * Recompute the drawing matrix from the current shifts and redraw all layers.
     */
    public void update() {
        // The matrix is recomputed before invalidating, so each layer's next draw uses the new
        // transform.
        HologramViewDelegate.getInstance().updateDrawingMatrix();
        backgroundView.invalidate();
        ticketmasterLayerView.invalidate();
        verifiedLayerView.invalidate();
    }
}
