/*
 * Holds one font name, set at construction and never changed.
 */
package br.com.ralrilia.escolasabatina.model;

/**
 * A reader font, listed by its name.
 */
public class Font {

    private String name;

    public Font(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
