/*
 * Mutable holder of two title strings and an href, all public and null until assigned.
 */
package br.com.ralrilia.escolasabatina.model;

public class IndexReader {

    public String lessonTitle;
    public String lessonSubtitle;
    public String href;

    public IndexReader(){}

}
