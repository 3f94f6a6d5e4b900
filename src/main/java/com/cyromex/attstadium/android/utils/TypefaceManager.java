/*
 * Loads fonts from the "fonts/" asset folder by file name and caches up to 12 of them. A null name
 * returns Typeface.DEFAULT instead.
 */
package com.cyromex.attstadium.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

public class TypefaceManager {

    /**
     * Every entry counts as size 1, so the cache holds at most 12 typefaces and drops the least
     * recently used one first.
     */
    private static final LruCache<String, Typeface> CACHE = new LruCache<String, Typeface>(12);

    public static Typeface getTypeface(Context context, String typefaceName) {
        Typeface cachedTypeface = null;

        if (typefaceName != null) {
            cachedTypeface = CACHE.get(typefaceName);
            if (cachedTypeface == null) {
                // createFromAsset throws a RuntimeException when the asset does not exist, so a
                // bad name fails here rather than falling back to the default.
                cachedTypeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", typefaceName));
                CACHE.put(typefaceName, cachedTypeface);
            }
        }

        if (cachedTypeface == null) {
            cachedTypeface = Typeface.DEFAULT;
        }

        return cachedTypeface;
    }
}
