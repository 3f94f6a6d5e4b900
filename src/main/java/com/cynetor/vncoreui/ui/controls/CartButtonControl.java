/*
 * A rounded clickable view that shows a cart icon at the left, a text at the right and a progress
 * bar, created hidden, centered over both. onMeasure sizes the width from the natural sizes of the
 * icon and text plus gutters. doLayout places the icon after the left gutter, the text flush
 * against the right gutter and the bar in the middle. Callers change the text through update and
 * get the bar through getProgressBar to toggle it.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;

public class CartButtonControl extends BaseView {
    private ImageView iconView;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Scaled once at construction; it only adds width in onMeasure, and the visible gap comes from
     * right-aligning the text.
     */
    private int space = Screen.ddpX(10);
    private double gutterXRatio = 0.05;

    public CartButtonControl(Context context, int backColor, int textColor, int rounding, View.OnClickListener listener) {
        super(context);

        setOnClickListener(listener);
        Drawables.setRounded(this, backColor, rounding);

        iconView = Utils.Icon.create(this, R.drawable.food_and_drink_header_cart_icon);
        titleView = Utils.Label.create(this, "", 18, textColor, 33, Gravity.LEFT);
        progressBar = Utils.Progress.create(this, View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The gutter here is 5% of the offered width, but doLayout takes 5% of the measured width.
        // With 400 offered, a 40 wide icon and an 80 wide text, the width is 40+80+2*20+10=170.
        // Layout then uses a gutter of 8, putting the text at x=82.
        int gutterX = (int)((double)MeasureSpec.getSize(widthMeasureSpec) * gutterXRatio);
        int contentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Fallback width of 1.65 times the height, kept only when either child is null.
        int contentWidth = (int) ((double)contentHeight * 1.65);

        if(iconView != null && titleView != null) {
            // Measure specs of 0 are UNSPECIFIED in both dimensions, so each child reports its
            // natural size.
            iconView.measure(0, 0);
            titleView.measure(0, 0);
            contentWidth = iconView.getMeasuredWidth() + titleView.getMeasuredWidth() + gutterX * 2 + space;
        }

        setMeasuredDimension(contentWidth, contentHeight);
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        int gutterX = (int)((double)contentWidth * gutterXRatio);
        int x = gutterX;

        iconView.measure(0, 0);
        int w = iconView.getMeasuredWidth();
        int h = iconView.getMeasuredHeight();
        int y = (contentHeight / 2) - (h / 2);
        iconView.layout(x, y, x + w, y + h);

        titleView.measure(0, 0);
        w = titleView.getMeasuredWidth();
        h = titleView.getMeasuredHeight();
        x = contentWidth - gutterX - w;
        y = (contentHeight / 2) - (h / 2);
        titleView.layout(x, y, x + w, y + h);

        // The bar is laid out centered whatever its visibility, so showing it later needs no new
        // size.
        if(progressBar != null) {
            progressBar.measure(0, 0);
            w = progressBar.getMeasuredWidth();
            h = progressBar.getMeasuredHeight();
            x = (contentWidth - w) / 2;
            y = (contentHeight - h) / 2;
            progressBar.layout(x, y, x+w, y+h);
        }

    }

    public void update(String title) {
        titleView.setText(title);
    }

    public ProgressBar getProgressBar(){
        return progressBar;
    }
}
