/*
 * Holds CSS strings; CSSNightMode_Generic darkens a page by inverting every colour of html.
 */
package br.com.ralrilia.escolasabatina.util;

public class Styles {
    public final static String CSSNightMode_View = "";
    public final static String CSSNightMode_Generic = "html {-webkit-transform: translateZ(0); -webkit-filter: invert(100%)}";
}
