/*
 * Names and asset paths for four Lato fonts. Each FontStyle_ name pairs with the FontPathStyle_
 * path beneath it, matching the two arguments of FontManager.addFontStyle.
 */
package br.com.ralrilia.escolasabatina.util;

public class FontStyles {
    public final static String FontStyle_LATO_REGULAR = "Lato-Regular";
    public final static String FontPathStyle_LATO_REGULAR = "Lato/Lato-Regular.ttf";

    public final static String FontStyle_LATO_BOLD = "Lato-Bold";
    public final static String FontPathStyle_LATO_BOLD = "Lato/Lato-Bold.ttf";

    public final static String FontStyle_LATO_ITALIC = "Lato-Italic";
    public final static String FontPathStyle_LATO_ITALIC = "Lato/Lato-Italic.ttf";

    public final static String FontStyle_LATO_LIGHT = "Lato-Light";
    public final static String FontPathStyle_LATO_LIGHT = "Lato/Lato-Light.ttf";
}
