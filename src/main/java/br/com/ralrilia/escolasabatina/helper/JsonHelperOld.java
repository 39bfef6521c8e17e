/*
 * Holds a single eagerly created instance reached through getInstance. The private constructor
 * keeps other code from making more.
 */
package br.com.ralrilia.escolasabatina.helper;

import org.json.JSONStringer;

public class JsonHelperOld {
    private static final JsonHelperOld ourInstance = new JsonHelperOld();

    static public JsonHelperOld getInstance() {
        return ourInstance;
    }

    private JsonHelperOld() {
    }

    public String getRegisterJs( String firstName, String lastName, String userName, String password ){
        JSONStringer js = new JSONStringer();

        return js.toString();
    }
}
