package com.cyromex.attstadium.android.widget;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span that reports clicks to a listener without the clicked view.
 */
public class ClickSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick();
    }

    private final OnClickListener mListener;

    public ClickSpan(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick();
        }
    }
}
