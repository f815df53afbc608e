package uk.co.selbevel.lebistrotpierre;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads fonts from the assets folder once and keeps them for the life of the process.
 */
public class FontCacheHelper {

    private static final HashMap<String, Typeface> _fonts = new HashMap<>();

    /**
     * Returns the cached Typeface for the asset name, or null when it cannot be loaded.
     */
    public static synchronized Typeface getFont(AssetManager assets, String name) {
        Typeface typeface = _fonts.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(assets, name);
                _fonts.put(name, typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }
}
