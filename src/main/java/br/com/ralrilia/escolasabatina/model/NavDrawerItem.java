/*
 * Immutable row data for the drawer list. All three values are fixed by the constructor and read
 * back through getters, and the type string is what tells an item row from a section title.
 */
package br.com.ralrilia.escolasabatina.model;

/**
 * A row of the drawer list: an "item" with a title and an icon resource (0 for none), or a
 * "section" title.
 */
public class NavDrawerItem {

    private String title;
    private int icon;
    private String type;

    public NavDrawerItem(String title, int icon, String type) {
        this.title = title;
        this.icon = icon;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }
}
