// Stand-in for ExoPlayer 1.x's SubtitleLayout (not served by any registry). Plain stand-in: the current
// cues as one text at the bottom, in the caption colours, sized as a fraction of the view height.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

public class SubtitleLayout extends FrameLayout {
    private final TextView text;
    private float fractionalTextSize = 0.0533f;

    public SubtitleLayout(Context context) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setStyle(CaptionStyleCompat.DEFAULT);
    }

    public void setCues(List<Cue> cues) {
        StringBuilder sb = new StringBuilder();
        if (cues != null) {
            for (Cue cue : cues) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(cue.text);
            }
        }
        text.setText(sb);
    }

    public void setStyle(CaptionStyleCompat style) {
        text.setTextColor(style.foregroundColor);
        text.setBackgroundColor(style.backgroundColor);
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        fractionalTextSize = fractionOfHeight;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fractionalTextSize * (bottom - top));
        super.onLayout(changed, left, top, right, bottom);
    }
}
