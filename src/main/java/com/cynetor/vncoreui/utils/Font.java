package com.cynetor.vncoreui.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

import com.cynetor.vncoredata.CoreDataInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the bundled font files assets/fonts/Family-Weight.EXTENSION (Family.EXTENSION
 * when there is no weight). A file that cannot be read gives the system default typeface.
 */
public class Font {

    public static String DEFAULT_FAMILY = "StagSans";
    public static String DEFAULT_WEIGHT = "Book";
    public static String EXTENSION = "otf";

    private static final Map<String, Typeface> s_Cache = new HashMap<String, Typeface>();

    /**
     * Font codes of the views: 20 is bold, 25 semibold, 32 and 33 medium, anything else the
     * default weight.
     */
    public static Typeface create(int fontCode) {
        String weight;
        switch (fontCode) {
            case 20:
                weight = "Bold";
                break;
            case 25:
                weight = "Semibold";
                break;
            case 32:
            case 33:
                weight = "Medium";
                break;
            default:
                weight = DEFAULT_WEIGHT;
                break;
        }
        return createTypeface(DEFAULT_FAMILY, weight);
    }

    public static Typeface createTypeface(String family, String weight) {
        if (family == null || family.length() == 0)
            family = DEFAULT_FAMILY;

        String name = "fonts/" + family + (weight != null && weight.length() > 0 ? "-" + weight : "") + "." + EXTENSION;

        if (CoreDataInitializer.appContext == null)
            return Typeface.DEFAULT;

        synchronized (s_Cache) {
            Typeface typeface = s_Cache.get(name);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(CoreDataInitializer.appContext.getAssets(), name);
                } catch (Exception e) {
                    typeface = Typeface.DEFAULT;
                }
                s_Cache.put(name, typeface);
            }
            return typeface;
        }
    }

    public static class FontSize {

        /**
         * Scales a design size by the user's font scale setting.
         */
        public static int getFontSize(int size) {
            return Math.round(size * Resources.getSystem().getConfiguration().fontScale);
        }
    }
}
