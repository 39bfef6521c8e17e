/*
 * Mutable holder of a public title and text, both null until assigned.
 */
package br.com.ralrilia.escolasabatina.model;

public class Verse {

    public String title;
    public String text;

    public Verse(){}

}
