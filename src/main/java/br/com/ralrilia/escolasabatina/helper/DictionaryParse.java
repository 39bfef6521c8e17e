/*
 * Encodes a string map into a single delimited "key=value" token string and decodes it back. An
 * empty delimiter falls back to ";". Inside values '=' becomes "|eq|" and the delimiter becomes
 * "|sep|"; parse reverses both, so {"a":"x=y"} gives "a=x|eq|y;" and parses back to x=y.
 */
package br.com.ralrilia.escolasabatina.helper;

import java.util.HashMap;
import java.util.Map;

public class DictionaryParse {

    public static String toTokenString(Map<String, String> values, String delimitador){

        if( delimitador.isEmpty() )
            delimitador = ";";

        String retorno = "";

        for(Map.Entry<String, String> values1 : values.entrySet()){
            retorno += String.format("%s=%s" + delimitador,
                    values1.getKey(),
                    values1.getValue().isEmpty() ? "": values1.getValue().replace("=", "|eq|").replace(delimitador, "|sep|"));
        }

        return retorno;
    }

    public static Map<String, String> parse(String token, String delimitador) {

        Map<String, String> data  = new HashMap<>();

        if( delimitador.isEmpty() )
            delimitador = ";";

        // An empty token returns null, not an empty map, so callers must check for null.
        if(token.isEmpty())
            return null;

        // split treats the delimiter as a regular expression, while the replace calls treat it
        // literally.
        String[] values = token.split(delimitador);
        if (values.length == 0)
            throw new RuntimeException("Token bad formed");

        for(String value : values){

            if( value.isEmpty() ) continue;

            // The limit keeps an empty value: "b=" splits into "b" and "". A later duplicate key
            // replaces an earlier one.
            String[] chave = value.split("=", -1);

            if(chave.length < 2)
                throw new RuntimeException("Token certificate bad formed!");

            data.put(chave[0], chave[1].isEmpty() ? "": chave[1].replace("|eq|", "=").replace("|sep|", delimitador) );

        }

        return data;
    }

}
