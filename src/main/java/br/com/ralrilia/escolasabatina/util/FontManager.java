/*
 * Loads Typefaces from app assets and caches them by style name in one shared instance.
 * getInstance must run before getFontTypeFace, which reads the static AssetManager set by the
 * constructor. Later getInstance calls keep the first AssetManager.
 */
package br.com.ralrilia.escolasabatina.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    private HashMap<String, Typeface> stylesMap;

    private static AssetManager assetManager;
    private static FontManager mInstance;

    public static FontManager getInstance(AssetManager aManager) {
        if(mInstance == null) {
            mInstance = new FontManager(aManager);
        }
        return mInstance;
    }

    private FontManager(AssetManager aManager) {
        this.assetManager = aManager;
        stylesMap = new HashMap<String, Typeface>();
    }

    /**
     * Adding the same name again replaces the cached Typeface, and getFontStyle returns null for a
     * name never added.
     */
    public void addFontStyle(String styleName, String pathToFont) {
        Typeface font = Typeface.createFromAsset(assetManager, pathToFont);
        stylesMap.put(styleName, font);
    }

    public Typeface getFontStyle(String styleName) {
        return stylesMap.get(styleName);
    }

    public static Typeface getFontTypeFace(String pathToFont) {
        return Typeface.createFromAsset(assetManager, pathToFont);
    }

}
