/*
 * Wraps the app's private SharedPreferences file named prefs and lists the keys and fixed values
 * used with it. Each Prefs object reaches the same stored data, so a value written through one is
 * read through any other.
 */
package br.com.ralrilia.escolasabatina.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private static final String PREFS_FILENAME = "prefs";
    private SharedPreferences mPrefs;
    private Context mContext;

    public static final String PREFS_ISSUES_CACHE_ON_EXTERNAL_STORAGE = "issuesCacheOnExternalStorage";
    public static final String PREFS_READER_WAS_OPENNED_AND_CHANGED = "readerWasOpennedAndChanged";
    public static final String PREFS_CURRENT_FONT = "currentFont";
    public static final String PREFS_CURRENT_PAGE_BASE = "currentPage";
    public static final String PREFS_CURRENT_SCROLL_BASE = "currentScrolling";

    public static final String PREFS_LOCALSTORAGE_CONTENT = "localStorageContent";

    public static final String PREFS_FONTSMENU_NIGHTMODE = "fontsMenuNightMode";
    public static final String PREFS_FONTSMENU_BRIGHTNESS = "fontsmenuBrightNess";
    public static final String PREFS_FONTSMENU_FONTSIZE = "fontsMenuFontSize";

    /**
     * This has the same text as Constants.PREFS_FIRST_OPENNING, so both name one entry.
     */
    public static final String PREFS_FIRST_OPENNING = "firstOpenning";
    public static final String PREFS_FIRST_OPENNING_LESSON = "firstOpenningLesson";
    public static final String PREFS_SENT_DATA_PURCHASES = "sentDataPurchases";
    public static final String PREFS_ALLOW_ACTIVE_LOCATION = "allowLocationService";

    public static final String PREFS_LASTSYNC = "lastsync";

    public static final String ANDADA_FONT = "Andada";
    public static final String DEFAULT_FONT = "Default";
    public static final String LATO_FONT = "Lato";
    public static final String LORA_FONT = "Lora";
    public static final String RALEWAY_FONT = "Raleway";

    /**
     * Each ESFontSizeN name pairs with ESFontSizeNumberN. The em values scale text relative to its
     * parent size, so 1.288em on a 16px base gives about 20.6px.
     */
    public final static String ESFontSize1 = "textSizeOne";
    public final static String ESFontSize2 = "textSizeTwo";
    public final static String ESFontSize3 = "textSizeThree";
    public final static String ESFontSize4 = "textSizeFour";
    public final static String ESFontSize5 = "textSizeFive";

    public final static String ESFontSizeNumber1 = "1.088em";
    public final static String ESFontSizeNumber2 = "1.188em";
    public final static String ESFontSizeNumber3 = "1.288em";
    public final static String ESFontSizeNumber4 = "1.388em";
    public final static String ESFontSizeNumber5 = "1.588em";

    /**
     * The coordinates and GMT offset are strings and must be parsed before any arithmetic.
     */
    public final static String ESLatitude = "-23.3393048";
    public final static String ESLongitude = "-47.8907999";
    public final static String ESGMToffset = "-3";

    /**
     * getSharedPreferences loads or creates the file, and getPreferences hands out the resulting
     * object for reads and edits.
     */
    public Prefs(Context mContext) {
        this.mContext = mContext;
        mPrefs = mContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes go through getPreferences().edit() and need apply or commit to be kept.
     */
    public SharedPreferences getPreferences() {
        return mPrefs;
    }
}
