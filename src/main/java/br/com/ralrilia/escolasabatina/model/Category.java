/*
 * Describes a lesson category with an id, description, order, user id and active flag, and builds
 * such objects or their ids from a JSON array using the key constants declared at the top. Both
 * static parsers walk the array in order and give up on the first element that fails.
 */
package br.com.ralrilia.escolasabatina.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    public static final String LESSON_ID = "id";
    public static final String DESCR = "descr";
    public static final String ORDER = "order";
    public static final String ACTIVE = "active";
    public static final String LESSONS = "lessons";

    public static final String ADULTS = "Adultos";
    public static final String YOUNGS = "Jovens";
    public static final String TEENEGER = "Adolescentes";
    public static final String JUVENILE = "Juvenis";

    /**
     * Primitive long, so it is 0 when unset, and setLessonid unboxes its Long argument: passing
     * null throws NullPointerException.
     */
    public long lessonid;
    public String descr;
    public Integer order;
    public Integer userid;
    public boolean active;

    public Long getLessonid() {
        return lessonid;
    }

    public void setLessonid(Long lessonid) {
        this.lessonid = lessonid;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Category(){

    }

    public Category(String description, Integer order){
        this.descr = description;
        this.order = order;
    }


    public Category(Long id, String description, Integer order){
        this.lessonid = id;
        this.descr = description;
        this.order = order;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    /**
     * Reads only id, descr and order, so active stays false and userid null on every parsed
     * Category. An empty array yields an empty list; if any element lacks a key or is not an
     * object, the stack trace is printed and the whole result becomes null. For example, three
     * elements where the second has no descr return null, not a one-item list.
     */
    public static List<Category> getObjectsFromArray(JSONArray jsonObjects) {

        List<Category> categories = new ArrayList<Category>();

        for(int i = 0; i < jsonObjects.length(); i++) {
            try {
                JSONObject jsonObject = jsonObjects.getJSONObject(i);
                Category category = new Category();
                category.setLessonid(jsonObject.getLong(LESSON_ID));
                category.setDescr(jsonObject.getString(DESCR));
                category.setOrder(jsonObject.getInt(ORDER));

                categories.add(category);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return categories;
    }

    /**
     * Same walk keeping only each id; one bad element makes the method return null.
     */
    public static List<Long> getObjectsIdsFromArray(JSONArray jsonObjects) {

        List<Long> ids = new ArrayList<Long>();

        for(int i = 0; i < jsonObjects.length(); i++) {
            try {
                JSONObject jsonObject = jsonObjects.getJSONObject(i);
                ids.add(jsonObject.getLong(LESSON_ID));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return ids;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
