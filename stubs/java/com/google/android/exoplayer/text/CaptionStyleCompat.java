// Stand-in for ExoPlayer 1.x's CaptionStyleCompat (not served by any registry): the caption colours.
package com.google.android.exoplayer.text;

import android.graphics.Color;
import android.view.accessibility.CaptioningManager;

public final class CaptionStyleCompat {
    /**
     * DEFAULT is white text on black only; the library's default also fixes a window colour, an
     * edge type and a typeface.
     */
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK);

    public final int foregroundColor;
    public final int backgroundColor;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle style) {
        // Only the two colours are copied here; the library's version also reads the window
        // colour, edge type and typeface.
        return new CaptionStyleCompat(style.foregroundColor, style.backgroundColor);
    }
}
