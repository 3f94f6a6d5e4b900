/*
 * Draws one highlight play as a card: a darkened full-bleed background image, a centred play
 * button, a title row flanked by previous and next arrows, an info line and a description.
 * onMeasure fixes the height from the width, and doLayout stacks the labels in the space below the
 * play button. setHighlight stores the play and tags the play button with it, so the shared click
 * listener can tell which play was tapped. It then calls update, which refills the labels and
 * re-runs layout. The owning pager decides arrow visibility through setPrevAvailable and
 * setNextAvailable.
 */
package com.cynetor.vngamecenter.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.controls.ImageButtonControl;
import com.cynetor.vncoreui.ui.controls.ImageControl;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vngamecenter.R;
import com.cynetor.vngamecenter.data.Game;

public class HighlightView extends BaseView
{
    /**
     * Height-to-width ratio used by onMeasure; a width of 720 gives a height of round(633.6) =
     * 634.
     */
    protected float m_ContentHeightRatio = 0.88f;
    /**
     * Gutter sizes are design units and pass through Screen.ddpX or ddpY before use; the outer
     * gutter is also the column that holds each arrow.
     */
    protected int m_OuterGutterX = 30;
    protected int m_InnerGutterX = 10;
    protected int m_InnerGutterY = 5;

    // Video
    protected int m_PlayButtonSize = 90;

    // Play Data
    protected Game.Play m_Highlight;

    protected ImageControl m_BackImageView;
    protected ImageButtonControl m_PlayButton;
    protected ImageView m_NextArrowView;
    protected ImageView m_PrevArrowView;
    protected TextView m_TitleView;
    protected TextView m_InfoView;
    protected TextView m_DescriptionView;

    /**
     * The listener is attached only to the play button, whose tag is later set to the shown play.
     */
    public HighlightView(Context context, View.OnClickListener listner)
    {
        super(context);

        // Background view
        m_BackImageView = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP);
        m_BackImageView.makeDarker();

        // Play button
        m_PlayButton = ImageButtonControl.create(this, R.drawable.video_play_button_b_64x64, null);

        // Next/prev indicators
        m_NextArrowView = Utils.Icon.create(this, R.drawable.next_indicator_g_10x19);
        m_PrevArrowView = Utils.Icon.create(this, R.drawable.prev_indicator_g_10x19);

        // Information Display
        m_TitleView = Utils.Label.create(this, "", 32,        Color.WHITE,   32);
        m_InfoView = Utils.Label.create(this, "", 20, 0xFFBFBFBF, 6, true);
        m_DescriptionView = Utils.Label.create(this, "", 20, 0xFFF2F2F2, 6, true);

        m_PlayButton.setOnClickListener(listner);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only the width spec is read, and the height spec is ignored, so the view's height always
        // follows its width.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = Math.round(measuredWidth * m_ContentHeightRatio);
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

        // Video Play Button
        int videoButtonWidth = Screen.ddpX(m_PlayButtonSize);
        int videoButtonHeight = Screen.ddpY(m_PlayButtonSize);
        // The button is centred horizontally and placed one third of the way down the leftover
        // height; with w=720, h=634 and a 90px button this gives x=315 and y=(634-90)/3=181.
        int videoButtonX = x + (w - videoButtonWidth) / 2;
        int videoButtonY = y + (h - videoButtonHeight) / 3;
        m_PlayButton.layout(videoButtonX, videoButtonY, videoButtonX + videoButtonWidth, videoButtonY + videoButtonHeight);

        // Info Display Labels
        int outerGutterX = Screen.ddpX(m_OuterGutterX);
        // The labels are inset by one outer gutter on each side, which leaves those gutters free
        // for the arrows.
        x += outerGutterX;
        w = Math.max(w - (outerGutterX * 2), 0);
        // The height budget for the labels starts as the distance from the button's bottom edge to
        // the bottom of the view. Each label and gutter is then subtracted, floored at 0.
        h = Math.max((y + h) - (videoButtonY + videoButtonHeight), 0);
        y = videoButtonY + videoButtonHeight;

        int innerGutterY = Screen.ddpY(m_InnerGutterY);
        h = Math.max(h - innerGutterY, 0);
        // AT_MOST lets the title wrap within the inset width, and a height spec of 0 is
        // UNSPECIFIED, so it takes its natural height.
        m_TitleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
        int titleHeight = m_TitleView.getMeasuredHeight();
        m_TitleView.layout(x, y, x + w, y + titleHeight);

        m_NextArrowView.measure(0, 0);
        int nextArrowWidth = m_NextArrowView.getMeasuredWidth();
        int nextArrowHeight = m_NextArrowView.getMeasuredHeight();
        // x+w is the left edge of the right gutter, so the arrow is centred in it; with a 30px
        // gutter and a 10px arrow, it starts 10px into the gutter.
        int nextArrowX = x + w + (outerGutterX - nextArrowWidth) / 2;
        // The arrow is centred vertically on the title row rather than on the whole card.
        int nextArrowY = y + (titleHeight - nextArrowHeight) / 2;
        m_NextArrowView.layout(nextArrowX, nextArrowY, nextArrowX + nextArrowWidth, nextArrowY + nextArrowHeight);

        m_PrevArrowView.measure(0, 0);
        int prevArrowWidth = m_PrevArrowView.getMeasuredWidth();
        int prevArrowHeight = m_PrevArrowView.getMeasuredHeight();
        // This mirrors the next arrow inside the left gutter; with x=30, a 30px gutter and a 10px
        // arrow, prevArrowX=30-10-10=10, which centres it in 0..30.
        int prevArrowX = x - prevArrowWidth - (outerGutterX - prevArrowWidth) / 2;
        int prevArrowY = y + (titleHeight - prevArrowHeight) / 2;
        m_PrevArrowView.layout(prevArrowX, prevArrowY, prevArrowX + prevArrowWidth, prevArrowY + prevArrowHeight);

        y = y + titleHeight + innerGutterY;
        // h keeps the height still free, but only the description is bounded by it; the title and
        // info labels take their natural heights.
        h = Math.max(h - titleHeight - innerGutterY, 0);
        m_InfoView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
        int infoHeight = m_InfoView.getMeasuredHeight();
        m_InfoView.layout(x, y, x + w, y + infoHeight);

        y = y + infoHeight + innerGutterY;
        h = Math.max(h - infoHeight - innerGutterY, 0);
        // The description is capped at the remaining height, so a long text cannot extend past the
        // bottom of the card.
        m_DescriptionView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        m_DescriptionView.layout(x, y, x + w, y + m_DescriptionView.getMeasuredHeight());
    }

    public void activate()
    {
    }

    public void deactivate()
    {
    }

    public Game.Play getHighlight()
    {
        return m_Highlight;
    }

    public void setHighlight(Game.Play highlight)
    {
        m_Highlight = highlight;
        // The tag lets the click listener read the play from the clicked button.
        m_PlayButton.setTag(highlight);
        update();
    }

    public boolean isNextAvailable()
    {
        // Availability is read back from the arrow's visibility, with no separate flag to keep in
        // step.
        return m_NextArrowView.getVisibility() == View.VISIBLE;
    }

    public void setNextAvailable(boolean show)
    {
        // INVISIBLE keeps the arrow measured and laid out, so toggling it never shifts the other
        // children.
        m_NextArrowView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isPrevAvailable()
    {
        return m_PrevArrowView.getVisibility() == View.VISIBLE;
    }

    public void setPrevAvailable(boolean show)
    {
        m_PrevArrowView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void update()
    {
        // A null highlight clears the image and every label.
        if(m_Highlight != null)
        {
            m_BackImageView.update(m_Highlight.getImage());

            m_TitleView.setText(m_Highlight.getTitle());

            // The info text is built only when both down and yardline exist; for down X, yardline
            // Y, clock Z and quarter 2 it reads "X at Y" on one line and "Z Q2" on the next.
            if(m_Highlight.getDown() != null && m_Highlight.getYardline() != null)
            {
                String info = m_Highlight.getDown() + " at " + m_Highlight.getYardline() + "\n";

                if(m_Highlight.getClock() != null)
                {
                    info += m_Highlight.getClock() + " ";
                }

                long quarter = m_Highlight.getQuarter();
                // Quarter values outside 1 to 4 add no quarter tag.
                if (quarter > 0 && quarter < 5)
                {
                    info += "Q" + quarter;
                }

                m_InfoView.setText(info);
            }
            else
            {
                // With no down or yardline, the info label is cleared.
                m_InfoView.setText(null);
            }

            // If we have a "clean" description, use that, otherwise use raw
            if (m_Highlight.getDescription() != null && m_Highlight.getDescription().length() > 0)
            {
                m_DescriptionView.setText(m_Highlight.getDescription());
            }
            else
            {
                m_DescriptionView.setText(m_Highlight.getRawDescription());
            }
        }
        else
        {
            m_BackImageView.update(null);
            m_TitleView.setText("");
            m_InfoView.setText("");
            m_DescriptionView.setText("");
        }

        // Re-runs layout, because label heights may change with the new text.
        doLayout();
    }
}
