package com.cynetor.vncoreui.ui.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Container whose children are placed in code: it takes the size its parent gives and hands the
 * layout to doLayout(width, height).
 */
public class BaseView extends ViewGroup {

    public BaseView(Context context) {
        super(context);
    }

    public static BaseView create(ViewGroup parent) {
        BaseView view = new BaseView(parent.getContext());
        parent.addView(view);
        return view;
    }

    /**
     * A child that asked for a layout (a list whose data changed, say) is measured at the size doLayout
     * gave it: only a measured view runs its own layout again when it is placed at the same bounds.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.isLayoutRequested() && child.getWidth() > 0) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        doLayout(r - l, b - t);
    }

    /**
     * Lays the children out again at the current size.
     */
    public void doLayout() {
        doLayout(getWidth(), getHeight());
    }

    /**
     * Subclasses place their children here; the plain view leaves them where its owner put them.
     */
    protected void doLayout(int width, int height) {
    }
}
