/*
 * Loads a font typeface from assets once per path and shares it with all callers through a static
 * map.
 */
package com.youku.app.wanju.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.youku.base.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class TypeFaceCache {

    /**
     * Entries are only ever added and stay for the life of the process. The map is used only
     * inside the synchronized getAsset, because HashMap alone is not thread-safe.
     */
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * The typeface of a font asset, loaded once; null when the asset can't be read.
     */
    public static synchronized Typeface getAsset(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                // Only successful loads are stored, so an asset that fails is retried and logged
                // again on every call.
                cache.put(assetPath, typeface);
            } catch (RuntimeException e) {
                Logger.e("TypeFaceCache", "getAsset " + assetPath, e);
            }
        }
        return typeface;
    }
}
