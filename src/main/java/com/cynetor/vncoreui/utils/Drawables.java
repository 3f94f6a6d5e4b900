/*
 * Builds GradientDrawable backgrounds for views: two-colour linear gradients, or a solid fill with
 * an optional border, with rounded corners chosen by a bit mask. The horizontal, vertical and
 * shorter overloads fill in orientation, zero rounding or Rounding.ALL and forward to the full
 * setGradient or setRounded. Corner radii are scaled through Screen.ddpX and ddpY: one uniform
 * radius when the mask is exactly ALL, otherwise per-corner radii from createRoundings.
 */
package com.cynetor.vncoreui.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.cynetor.vncoredata.utils.Screen;

public class Drawables {


    public static void setHorizontalGradient(View view, int startColor, int endColor) {
        setGradient(view, startColor, endColor, GradientDrawable.Orientation.LEFT_RIGHT, 0);
    }

    public static void setHorizontalGradient(View view, int startColor, int endColor, int rounding) {
        setGradient(view, startColor, endColor, GradientDrawable.Orientation.LEFT_RIGHT, rounding);
    }

    public static void setHorizontalGradient(View view, int startColor, int endColor, int rounding, int corners) {
        setGradient(view, startColor, endColor, GradientDrawable.Orientation.LEFT_RIGHT, rounding, corners);
    }

    public static void setVerticalGradient(View view, int startColor, int endColor) {
        setGradient(view, startColor, endColor, GradientDrawable.Orientation.TOP_BOTTOM, 0);
    }

    public static void setVerticalGradient(View view, int startColor, int endColor, int rounding) {
        setGradient(view, startColor, endColor, GradientDrawable.Orientation.TOP_BOTTOM, rounding);
    }


    public static void setVerticalGradient(View view, int startColor, int endColor, int rounding, int corners) {
        setGradient(view, startColor, endColor, GradientDrawable.Orientation.TOP_BOTTOM, rounding, corners);
    }

    public static void setGradient(View view, int startColor, int endColor, GradientDrawable.Orientation orientation) {
        setGradient(view, startColor, endColor, orientation, 0);
    }

    public static void setGradient(View view, int startColor, int endColor, GradientDrawable.Orientation orientation, int rounding) {
        setGradient(view, startColor, endColor, orientation, rounding, Drawables.Rounding.ALL);
    }
    /**
     * Zero rounding or a NONE mask leaves corners square; only a mask equal to ALL uses the
     * single-radius call, and any other mask builds per-corner radii.
     */
    public static void setGradient(View view, int startColor, int endColor, GradientDrawable.Orientation orientation, int rounding, int corners) {
        int[] colors = {startColor, endColor};

        final GradientDrawable drawable = new GradientDrawable(orientation, colors);
        if (rounding != 0 && corners != Rounding.NONE) {
            if (corners != Rounding.ALL) {
                drawable.setCornerRadii(createRoundings(rounding, corners));
            } else {
                drawable.setCornerRadius(Screen.ddpX(rounding));
            }
        }

        view.setBackgroundDrawable(drawable);
    }

    public static void setRounded(View view, int color, int rounding) {
        setRounded(view, color, rounding, Rounding.ALL, 0, 0);
    }

    public static void setRounded(View view, int color, int rounding, int corners) {
        setRounded(view, color, rounding, corners, 0, 0);
    }

    /**
     * The border width goes to setStroke unscaled, unlike rounding, which is converted through
     * Screen; no stroke is set when the width is 0.
     */
    public static void setRounded(View view, int color, int rounding, int corners, int borderWidth, int borderColor) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (rounding != 0 && corners != Drawables.Rounding.NONE) {
            if (corners != Drawables.Rounding.ALL) {
                drawable.setCornerRadii(createRoundings(rounding, corners));
            } else {
                drawable.setCornerRadius(Screen.ddpX(rounding));
            }
        }
        if (borderWidth != 0) {
            drawable.setStroke(borderWidth, borderColor);
        }
        view.setBackground(drawable);
    }

    /**
     * Corners absent from the mask keep radius 0. Example: corners TOP (1|2 = 3) fills the first
     * four slots with x and y radii and leaves the bottom four at 0. Bits above 8 have no effect.
     */
    public static float[] createRoundings(int rounding, int corners) {
        int yRadius = Screen.ddpY(rounding);
        int xRadius = Screen.ddpX(rounding);

        // x/y radius pairs: top-left, top-right, bottom-right, bottom-left
        float[] list = new float[8];

        if ((Rounding.TOP_LEFT & corners) != 0) {
            list[0] = xRadius;
            list[1] = yRadius;
        }

        if ((Rounding.TOP_RIGHT & corners) != 0) {
            list[2] = xRadius;
            list[3] = yRadius;
        }

        if ((Rounding.BOTTOM_RIGHT & corners) != 0) {
            list[4] = xRadius;
            list[5] = yRadius;
        }

        if ((Rounding.BOTTOM_LEFT & corners) != 0) {
            list[6] = xRadius;
            list[7] = yRadius;
        }

        return list;
    }

    /**
     * Single corners are distinct bits, so they combine with | into the side and ALL masks.
     */
    public static class Rounding {
        public static int NONE = 0;
        public static int TOP_LEFT = 1;
        public static int TOP_RIGHT = 2;
        public static int BOTTOM_RIGHT = 4;
        public static int BOTTOM_LEFT = 8;
        public static int LEFT = TOP_LEFT | BOTTOM_LEFT;
        public static int RIGHT = TOP_RIGHT | BOTTOM_RIGHT;
        public static int TOP = TOP_LEFT | TOP_RIGHT;
        public static int BOTTOM = BOTTOM_LEFT | BOTTOM_RIGHT;
        public static int ALL = TOP_LEFT | TOP_RIGHT | BOTTOM_RIGHT | BOTTOM_LEFT;

        /**
         * Matching is exact and case-sensitive; any unlisted string gives NONE, and a null
         * argument throws NullPointerException from the string switch.
         */
        public static int fromString(String rounding) {
            int i;
            switch (rounding) {
                case "all":
                    i = ALL;
                    break;
                case "top":
                    i = TOP;
                    break;
                case "left":
                    i = LEFT;
                    break;
                case "right":
                    i = RIGHT;
                    break;
                case "bottom":
                    i = BOTTOM;
                    break;
                case "top_left":
                    i = TOP_LEFT;
                    break;
                case "top_right":
                    i = TOP_RIGHT;
                    break;
                case "bottom_right":
                    i = BOTTOM_RIGHT;
                    break;
                case "bottom_left":
                    i = BOTTOM_LEFT;
                    break;
                default:
                    i = NONE;
                    break;
            }
            return i;
        }
    }
}
