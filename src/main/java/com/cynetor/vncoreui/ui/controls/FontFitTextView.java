/*
 * Shrinks a TextView's font so its text fits the view. The starting size comes from Font.FontSize,
 * scaled by Screen.ddpY. refitText keeps that size when the text already fits the width at it, and
 * otherwise binary-searches for a smaller pixel size. onMeasure, onTextChanged and width changes
 * in onSizeChanged all call refitText. m_Paint is a scratch copy of the view's paint, used only
 * for measuring. In single-line mode the text is ellipsized at the end.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.utils.Font;

public class FontFitTextView extends TextView {
  private Paint m_Paint;
  /**
   * The largest size refitText will use; fitting never makes the text bigger than this.
   */
  private int   m_FontSizeInPX;

  public FontFitTextView(Context context, CharSequence title, int size, int color, int fontStyle, int gravity, boolean multiLine) {
    super(context);

    setText(title);

    int fontSize = Font.FontSize.getFontSize(size);
    m_FontSizeInPX = Screen.ddpY(fontSize);
    setTextSize(TypedValue.COMPLEX_UNIT_PX, m_FontSizeInPX);
    setTextColor(color);
    setTypeface(Font.create(fontStyle));

    setGravity(gravity);

    setSingleLine(!multiLine);
    setEllipsize(multiLine ? null : TextUtils.TruncateAt.END);

    m_Paint = new Paint();
    m_Paint.set(getPaint());
  }

  private void refitText(String text, int width, int height) {
    // Before the first layout the width is 0 and nothing changes; onSizeChanged refits once a
    // width is known.
    if (width > 0) {
      int availableWidth = width - getPaddingLeft() - getPaddingRight();
      int availableHeight = height - getPaddingTop() - getPaddingBottom();

      float trySize = m_FontSizeInPX;

      float hi = trySize;
      // The search never goes below 2 px: if even that size doesn't fit, lo stays at 2 and that
      // size is set.
      float lo = 2;

      final float threshold = 1.0f;

      m_Paint.set(this.getPaint());
      m_Paint.setTextSize(trySize);

      // This quick check compares only the width, at the full size; the height is considered only
      // inside the search.
      if (m_Paint.measureText(text) <= availableWidth)
      {
        trySize = m_FontSizeInPX;
      }
      else
      {
        m_Paint.set(this.getPaint());
        Rect bounds = new Rect();

        // Binary search for the largest size that fits the available area
        while ((hi - lo) > threshold) {
          // Example: hi 40 and lo 2 try 21. If the bounds at 21 are narrower and shorter than the
          // space, lo becomes 21 and 30.5 is tried next, and so on until hi and lo are within 1
          // px. lo, the last size that fit, is then used.
          trySize = (hi + lo) / 2;
          m_Paint.setTextSize(trySize);
          m_Paint.getTextBounds(text, 0, text.length(), bounds);
          if (bounds.width() >= availableWidth || bounds.height() >= availableHeight) {
            hi = trySize;
          } else {
            lo = trySize;
          }
        }

        trySize = lo;
      }

      setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = MeasureSpec.getSize(widthMeasureSpec);
    int measuredWidth = getMeasuredWidth();
    int measuredHeight = getMeasuredHeight();

    // Uses the width from the spec but the height TextView just measured, so the height limit is
    // whatever the current text size needed.
    refitText(getText().toString(), width, measuredHeight);
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  protected void onTextChanged(final CharSequence text, final int start,
                               final int before, final int after) {
    refitText(text.toString(), this.getWidth(), this.getHeight());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Only width changes trigger a refit.
    if (w != oldw) {
      refitText(getText().toString(), w, h);
    }
  }
  
  public static FontFitTextView create(ViewGroup parent, CharSequence title, int size, int color, int fontStyle, int gravity, boolean multiLine)
  {
    FontFitTextView label = new FontFitTextView(parent.getContext(), title, size, color, fontStyle, gravity, multiLine);
    parent.addView(label);
    
    return(label);
  }
  
  public static FontFitTextView create(Context context, CharSequence title, int size, int color, int fontStyle, int gravity, boolean multiLine)
  {
    FontFitTextView label = new FontFitTextView(context, title, size, color, fontStyle, gravity, multiLine);
    label.setText(title);
    return(label);
  }
}
