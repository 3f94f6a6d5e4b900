/*
 * Wraps one ImageView in a BaseView container that acts as a button, swapping between a normal and
 * a disabled image resource as the enabled state changes. Every constructor and static create
 * helper funnels into the three-argument init, which records both ids, picks the image to show and
 * optionally attaches a click listener to the container. The control sizes itself to its image and
 * centers that image in whatever space layout gives it. m_CurrentImageId remembers the id last
 * shown, so the resource is reloaded only when the choice changes.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.utils.Utils;

public class ImageButtonControl extends BaseView {

    public ImageView m_ImageView = null;
    /**
     * Id last handed to the ImageView by updateImageView; starting at 0 means the first non-zero
     * choice is always applied.
     */
    public int m_CurrentImageId = 0;
    public int m_NormalImageId = 0;
    public int m_DisabledImageId = 0;

    public ImageButtonControl(Context context) {
        super(context);

        // The image view must exist before init runs, because updateImageView dereferences it.
        m_ImageView = Utils.Icon.create(this);
    }

    public ImageButtonControl(Context context, int normalImageId) {
        this(context);

        // Passing the same id for both states means the image stays the same when the button is
        // disabled.
        init(normalImageId, normalImageId);
    }

    public ImageButtonControl(Context context, int normalImageId, int disabledImageId) {
        this(context);

        init(normalImageId, disabledImageId);
    }

    public ImageButtonControl(Context context, int normalImageId, OnClickListener clickListener) {
        this(context);

        init(normalImageId, normalImageId, clickListener);
    }

    public ImageButtonControl(Context context, int normalImageId, int disabledImageId, OnClickListener clickListener) {
        this(context);

        init(normalImageId, disabledImageId, clickListener);
    }

    /**
     * Each create helper builds the control with the parent's context and adds it to the parent
     * before returning it.
     */
    public static ImageButtonControl create(ViewGroup superView) {
        ImageButtonControl view = new ImageButtonControl(superView.getContext());
        superView.addView(view);
        return view;
    }

    public static ImageButtonControl create(ViewGroup superView, int normalImageId) {
        ImageButtonControl view = new ImageButtonControl(superView.getContext(), normalImageId);
        superView.addView(view);
        return view;
    }

    public static ImageButtonControl create(ViewGroup superView, int normalImageId, int disabledImageId) {
        ImageButtonControl view = new ImageButtonControl(superView.getContext(), normalImageId, disabledImageId);
        superView.addView(view);
        return view;
    }

    public static ImageButtonControl create(ViewGroup superView, int normalImageId, OnClickListener clickListener) {
        ImageButtonControl view = new ImageButtonControl(superView.getContext(), normalImageId, clickListener);
        superView.addView(view);
        return view;
    }

    public static ImageButtonControl create(ViewGroup superView, int normalImageId, int disabledImageId, OnClickListener clickListener) {
        ImageButtonControl view = new ImageButtonControl(superView.getContext(), normalImageId, disabledImageId, clickListener);
        superView.addView(view);
        return view;
    }

    public void init(int normalImageId) {
        init(normalImageId, normalImageId, null);
    }

    public void init(int normalImageId, OnClickListener clickListener) {
        init(normalImageId, normalImageId, clickListener);
    }

    public void init(int normalImageId, int disabledImageId) {
        init(normalImageId, disabledImageId, null);
    }

    public void init(int normalImageId, int disabledImageId, OnClickListener clickListener) {
        m_NormalImageId = normalImageId;
        m_DisabledImageId = disabledImageId;

        updateImageView();
        // A null listener leaves any listener already set in place, so calling init again without
        // one does not clear clicks.
        if (clickListener != null) {
            setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the image with the parent's own specs and adopts its size as the button's size.
        m_ImageView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(m_ImageView.getMeasuredWidth(), m_ImageView.getMeasuredHeight());
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        // Specs of 0 are MeasureSpec.UNSPECIFIED, so the image gets its natural size. It is then
        // centered, and if the content area is smaller, x or y goes negative and the image
        // overhangs equally on both sides.
        m_ImageView.measure(0, 0);
        int w = m_ImageView.getMeasuredWidth();
        int h = m_ImageView.getMeasuredHeight();
        int x = (contentWidth - w) / 2;
        int y = (contentHeight - h) / 2;
        m_ImageView.layout(x, y, x + w, y + h);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that isEnabled() already reports the new state when updateImageView
        // picks an id.
        super.setEnabled(enabled);
        m_ImageView.setEnabled(enabled);

        updateImageView();
    }

    protected void updateImageView() {
        int imageId = (isEnabled()) ? m_NormalImageId : m_DisabledImageId;
        int imageId2 = (isEnabled()) ? m_DisabledImageId : m_NormalImageId;
        // Falls back to the other state's id when the preferred one is 0: enabled with normal 0
        // and disabled 42 shows 42. If both ids are 0 the choice is 0, and nothing is set while
        // the current id is also 0.
        imageId = (imageId != 0) ? imageId : imageId2;

        if (imageId != m_CurrentImageId) {
            m_CurrentImageId = imageId;
            m_ImageView.setImageResource(m_CurrentImageId);
        }
    }

    public void setImageResource(int resourceId) {
        // This bypasses m_CurrentImageId, so a later updateImageView that picks the same id as
        // before will not replace this image.
        m_ImageView.setImageResource(resourceId);
    }

}
