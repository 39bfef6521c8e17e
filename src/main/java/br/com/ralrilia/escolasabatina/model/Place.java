/*
 * Labels a selectable section with an int id, a title and an optional subtitle, and holds preset
 * id and title pairs for library and store sections. Only the constructor ties an id to a title;
 * the constants themselves aren't linked, so callers pair them, e.g. new
 * Place(PLACE_STORE_LESSON_YOUNG_ID, PLACE_STORE_LESSON_YOUNG).
 */
package br.com.ralrilia.escolasabatina.model;

public class Place {

    /**
     * Library ids are not consecutive: 0, 1, 3, 4 and 10, and no title string here goes with id 3.
     */
    public final static int    PLACE_LIBRARY_LESSON_ADULT_ID       = 0;
    public final static int    PLACE_LIBRARY_LESSON_YOUNG_ID       = 1;
    public final static int    PLACE_LIBRARY_LESSON_JUVENIS_ID     = 3;
    public final static int    PLACE_LIBRARY_LESSON_TEENEGER_ID    = 4;
    public final static int    PLACE_LIBRARY_LESSON_PRIMARY_ID     = 10;
    public final static String PLACE_LIBRARY_LESSON_ADULT          = "Adultos";
    public final static String PLACE_LIBRARY_LESSON_YOUNG          = "Jovens";
    public final static String PLACE_LIBRARY_LESSON_TEENEGER       = "Adolescentes";
    public final static String PLACE_LIBRARY_LESSON_PRIMARY        = "Primários";

    /**
     * Store ids repeat: all products and young are both 1, adult and study-now both 0, so an id
     * alone can't tell those sections apart while the title can.
     */
    public final static int    PLACE_STORE_LESSON_ADULT_ID         = 0;
    public final static int    PLACE_STORE_ALL_PRODUCTS_ID         = 1;
    public final static int    PLACE_STORE_LESSON_YOUNG_ID         = 1;
    public final static int    PLACE_STORE_LESSON_TEENEGER_ID      = 4;
    public final static int    PLACE_STORE_LESSON_PRIMARY_ID       = 10;
    public final static int    PLACE_STORE_STUDY_NOW_ID            = 0;
    public final static String PLACE_STORE_LESSON_ADULT            = "Adultos";
    public final static String PLACE_STORE_ALL_PRODUCTS            = "Todos";
    public final static String PLACE_STORE_LESSON_YOUNG            = "Jovens";
    public final static String PLACE_STORE_LESSON_TEENAGER         = "Adolescentes";
    public final static String PLACE_STORE_LESSON_PRIMARY          = "Primários";
    public final static String PLACE_STORE_STUDY_NOW               = "Estudo Atual";

    private int id;
    private String title;
    /**
     * The constructor leaves subtitle unset, so it stays null until setSubtitle is called.
     */
    private String subtitle;

    public Place(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
