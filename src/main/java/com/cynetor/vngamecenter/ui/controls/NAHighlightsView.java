/*
 * A placeholder card shown in place of highlights: a background image chosen by a UIConfig image
 * spec, with a message centred over it. Its height follows the background image's own height
 * ratio, not a fixed ratio. update replaces the message and re-runs layout.
 */
package com.cynetor.vngamecenter.ui.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.ui.controls.ImageControl;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.utils.Utils;

public class NAHighlightsView extends BaseView
{
    protected ImageControl m_BackImageView;
    protected TextView m_DescriptionView;

    public NAHighlightsView(Context context, String message, UIConfig.ConfigImageSpec eBackImageName)
    {
        super(context);

        // Background view
        m_BackImageView = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP, eBackImageName);
        m_BackImageView.update();

        // Information Display
        m_DescriptionView = Utils.Label.create(this, message, 20, 0xFF000000, 6, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, true);
        // Adds 20 design units of horizontal padding on each side, inside the full-width label.
        m_DescriptionView.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);

        update(message);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates, so a width of 721 and a ratio of 0.5 give a height of 360.
        int contentHeight = (int)(measuredWidth * m_BackImageView.getHeightRatio());
        setMeasuredDimension(measuredWidth, contentHeight);
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight)
    {
        int x, y, w, h;

        x = 0;
        y = 0;
        w = contentWidth;
        h = contentHeight;

        // Background view
        m_BackImageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        m_BackImageView.layout(x, y, x + w, y + h);

        // Description, centered
        m_DescriptionView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
        int descrWidth = m_DescriptionView.getMeasuredWidth();
        int descrHeight = m_DescriptionView.getMeasuredHeight();
        x = 0;
        // This centres the label vertically; with h=400 and a label height of 100, y=150.
        y = (h/2)-(descrHeight/2);
        m_DescriptionView.layout(x, y, x + descrWidth, y + descrHeight);
    }

    public void update(String message)
    {
        m_DescriptionView.setText(message);

        doLayout();
    }

    public double getHeightRatio()
    {
        // Lets callers size this placeholder the same way onMeasure does.
        return m_BackImageView.getHeightRatio();
    }
}
