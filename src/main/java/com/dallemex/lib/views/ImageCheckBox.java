package com.dallemex.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image that flips between checked and unchecked on each click. The checked state is exposed as
 * android:state_checked, so a selector drawable shows it.
 */
public class ImageCheckBox extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private OnToggleListener onToggleListener;

    /**
     * Called after a click has flipped the state, not when the state is set from code.
     */
    public interface OnToggleListener {
        void onToggle(View v);
    }

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        onToggleListener = listener;
    }

    @Override
    public boolean performClick() {
        toggle();
        if (onToggleListener != null) {
            onToggleListener.onToggle(this);
        }
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
