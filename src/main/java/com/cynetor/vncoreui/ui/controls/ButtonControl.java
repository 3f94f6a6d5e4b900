/*
 * A clickable view that paints a background panel with a left-to-right gradient and puts a label
 * on top of it. Every constructor builds the panel and the label in that order and then attaches
 * the click listener; the shorter constructors delegate to the ones above them. onMeasure fixes
 * the height and takes whatever width is offered. doLayout insets the panel by the extra gutter
 * and the label further by the outer gutter. setButtonEnabled only swaps the panel's background
 * between the gradient and a flat grey fill.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;

public class ButtonControl extends BaseView {
    public View m_BackPanel;
    public TextView m_TextView;
    /**
     * Arbitrary caller payload; only the constructor that takes data sets it, so it is null
     * otherwise.
     */
    public Object data;

    protected int m_BackPanelRadius = 5;

    //------------------------------------------------------------------------------------
    public ButtonControl(Context context, Spanned title, View.OnClickListener listener) {
        super(context);
        m_BackPanel = Utils.Layer.create(this);
        // The gradient colors come from overridable getters, so a subclass can restyle the default
        // button without new constructors.
        Drawables.setGradient(m_BackPanel, getButtonStartColor(), getButtonEndColor(), GradientDrawable.Orientation.LEFT_RIGHT, m_BackPanelRadius);
        m_TextView = Utils.Label.create(this, title, 24, 0xffffffff, 33, Gravity.CENTER);

        setOnClickListener(listener);
    }

    //------------------------------------------------------------------------------------
    public ButtonControl(Context context, String title, int textColor, int startColor, int endColor,
                         OnClickListener listener) {
        super(context);
        m_BackPanel = Utils.Layer.create(this);
        Drawables.setGradient(m_BackPanel, startColor, endColor, GradientDrawable.Orientation.LEFT_RIGHT, m_BackPanelRadius);
        m_TextView = Utils.Label.create(this, title, 24, textColor, 6, Gravity.CENTER);

        setOnClickListener(listener);
    }

    //------------------------------------------------------------------------------------
    public ButtonControl(Context context, String title, int textColor, View.OnClickListener listener) {
        super(context);
        m_BackPanel = Utils.Layer.create(this);
        Drawables.setGradient(m_BackPanel, getButtonStartColor(), getButtonEndColor(), GradientDrawable.Orientation.LEFT_RIGHT, m_BackPanelRadius);
        m_TextView = Utils.Label.create(this, title, 24, textColor, 6, Gravity.CENTER);

        setOnClickListener(listener);
    }

    //------------------------------------------------------------------------------------
    public ButtonControl(Context context, String title, View.OnClickListener listener) {
        this(context, title, 0xFFFFFFFF, listener);
    }

    public ButtonControl(Context context, String title, View.OnClickListener listener, int extraGutter) {
        this(context, title, 0xFFFFFFFF, listener);

        // The this(...) call has already run the field initializers, which reset m_ExtraGutterX to
        // 0, so the value assigned here is the one kept and used at the next layout.
        m_ExtraGutterX = extraGutter;
    }

    public ButtonControl(Context context, String title, View.OnClickListener listener, int extraGutter, Object data) {
        this(context, title, listener, extraGutter);

        this.data = data;
    }

    //------------------------------------------------------------------------------------
    public static ButtonControl create(ViewGroup parent, String title, View.OnClickListener listener) {
        ButtonControl liv = new ButtonControl(parent.getContext(), title, listener);
        parent.addView(liv);
        return liv;
    }

    public static ButtonControl create(ViewGroup parent, String title, int textColor, View.OnClickListener listener) {
        ButtonControl liv = new ButtonControl(parent.getContext(), title, textColor, listener);
        parent.addView(liv);
        return liv;
    }

    //------------------------------------------------------------------------------------
    public int m_ContentH = 60;
    protected int m_OuterGutterX = 10;
    protected int m_InnerGutterX = 15;
    protected int m_ExtraGutterX = 0;

    //------------------------------------------------------------------------------------
    public void setTitle(String title) {
        m_TextView.setText(title);
    }

    public void setTitle(Spanned title) {
        m_TextView.setText(title);
    }

    /**
     * Only the background changes here; the click listener stays attached, and enabling again
     * restores the gradient from the getters.
     */
    public void setButtonEnabled(boolean isEnabled) {
        if(isEnabled) {
            Drawables.setGradient(m_BackPanel, getButtonStartColor(), getButtonEndColor(), GradientDrawable.Orientation.LEFT_RIGHT, m_BackPanelRadius);
        }
        else {
            Drawables.setRounded(m_BackPanel, getDisabledColor(), m_BackPanelRadius, Drawables.Rounding.ALL);
        }
    }

    protected int getDisabledColor() {
        return 0xFF6A6A6A;
    }

    //------------------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores heightMeasureSpec and is always m_ContentH (60 by default) passed
        // through Screen.ddpY, so a parent cannot stretch or shrink it.
        int contentHeight = Screen.ddpY(m_ContentH);

        setMeasuredDimension(contentWidth, contentHeight);
    }

    //------------------------------------------------------------------------------------
    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        // The panel and the label share x and w: each gutter is added to x and taken twice from w,
        // so the label inset stacks on top of the panel inset.
        int x = 0;
        int y = 0;
        int w = contentWidth;
        int h = contentHeight;

        // Back Panel
        int extraGutterX = Screen.ddpX(m_ExtraGutterX);
        x += extraGutterX;
        // Clamped at 0 so that gutters wider than the view give an empty rect rather than a
        // negative width; e.g. a 300 wide view with a scaled extra gutter of 20 puts the panel at
        // x=20 with w=260.
        w = Math.max(w - (extraGutterX * 2), 0);
        m_BackPanel.layout(x, y, x + w, y + h);

        // Title
        int outerGutterX = Screen.ddpX(m_OuterGutterX);
        x += outerGutterX;
        w = Math.max(w - (outerGutterX * 2), 0);
        // AT_MOST caps the label at the inset width, and a height spec of 0 is UNSPECIFIED, so the
        // label reports its natural wrapped height.
        m_TextView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
        int titleH = m_TextView.getMeasuredHeight();
        // Centers vertically; if the label is taller than the button, titleY goes negative and the
        // text overflows above and below equally.
        int titleY = (h - titleH) / 2;
        // The label gets the full inset width, so horizontal centering relies on its CENTER
        // gravity.
        m_TextView.layout(x, titleY, x + w, titleY + titleH);
    }

    protected int getButtonStartColor() {
        return CoreUIModule.getInstance().getCoreUIService().COMMON_COLOR;
    }

    protected int getButtonEndColor() {
        return CoreUIModule.getInstance().getCoreUIService().COMMON_COLOR;
    }
}
