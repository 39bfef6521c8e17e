/*
 * Turns an array held in a JSON object into lists of Answer or Annotation models; both methods
 * fetch the array first and rethrow any org.json lookup failure unchecked.
 */
package br.com.ralrilia.escolasabatina.helper;

import br.com.ralrilia.escolasabatina.model.Annotation;
import br.com.ralrilia.escolasabatina.model.Answer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelsHelper {

    public List<Answer> jsonObjectToAnswerList(JSONObject jsonObject, String jsonKey){
        List<Answer> answers = new ArrayList<>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray(jsonKey);


        }catch (JSONException e){
            // A missing key or a value that is not an array surfaces here as a RuntimeException
            // carrying the original JSONException as its cause.
            throw new RuntimeException(e);
        }

        return answers;
    }


    public List<Annotation> jsonObjectToAnnotationList(JSONObject jsonObject, String jsonKey){
        List<Annotation> annotations = new ArrayList<>();

        try {
            JSONArray  jsonArray = jsonObject.getJSONArray("annotations");


        }catch (JSONException e){
            throw new RuntimeException(e);
        }

        return null;
    }

}
