/*
 * Carries a highlight as only a page, its text, a style code and a numeric position, with no id,
 * sync state or annotation. Its string codes repeat those of HighLight for yellow, green, blue,
 * pink and underline and add red, orange and dashed, which HighLight.getTypeHighlightValue does
 * not know and maps to -1.
 */
package br.com.ralrilia.escolasabatina.model;

public class HighlightNew {

    public static final String TYPE_HIGHLIGHT_YELLOW_VALUE = "highlight_yellow";
    public static final String TYPE_HIGHLIGHT_GREEN_VALUE  = "highlight_green";
    public static final String TYPE_HIGHLIGHT_BLUE_VALUE   = "highlight_blue";
    public static final String TYPE_HIGHLIGHT_PINK_VALUE   = "highlight_pink";
    public static final String TYPE_HIGHLIGHT_RED_VALUE    = "highlight_red";
    public static final String TYPE_HIGHLIGHT_ORANGE_VALUE = "highlight_orange";
    public static final String TYPE_HIGHLIGHT_UNDERLINE_VALUE = "highlight_under";
    public static final String TYPE_HIGHLIGHT_DASHED_VALUE = "highlight_dashed";

    private Integer page;
    private String  content;
    private String  typeHighlight;
    /**
     * Boxed Double that is null until set, so unboxing it for sorting or arithmetic throws
     * NullPointerException before setPosition is called.
     */
    private Double  position;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTypeHighlight() {
        return typeHighlight;
    }

    public void setTypeHighlight(String typeHighlight) {
        this.typeHighlight = typeHighlight;
    }

    public Double getPosition() {
        return position;
    }

    public void setPosition(Double position) {
        this.position = position;
    }
}
