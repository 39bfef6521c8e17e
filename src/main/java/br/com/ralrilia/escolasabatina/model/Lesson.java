/*
 * Serializable bean for one lesson record, filled by setters after the no-argument constructor.
 * Besides its catalogue fields it keeps two paths relative to the app's files dir, pathZipped and
 * pathUnzipped, which the getFull methods join onto Context.getFilesDir(). Clearing pathUnzipped
 * makes both unzipped-path getters return null. getObjectsIdsFromArray works on raw catalogue JSON
 * and only collects ids.
 */
package br.com.ralrilia.escolasabatina.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One lesson of an issue (a "subissue"): the zip it is sold as and, once downloaded, the folder it
 * was unzipped to. Both paths are relative to the app's files dir.
 */
public class Lesson implements Serializable {

    /**
     * Fixed, so lessons serialized by one build read back in another as long as field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed and nullable, unlike issueid, which defaults to 0.
     */
    private Long subissueid;
    private long issueid;
    private String title;
    private String subtitle;
    private String descr;
    private String cover;
    private String date;
    private String file;
    private int order;
    private String price;
    private String productIdentifier;
    private boolean purchased;
    private String status;
    private String version;
    private boolean active;
    private String pathLibrary;
    /**
     * Public, so they can be set without setters; pathUnzipped also has a getter and a setter.
     */
    public String pathZipped;
    public String pathUnzipped;

    public Lesson() {
    }

    /**
     * Ids of every subissue of every issue of every category in a catalogue reply; null when the
     * reply does not have that shape.
     */
    public static List<Long> getObjectsIdsFromArray(JSONArray array) {
        List<Long> lessonsIds = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // Expected shape: categories, each with an issues array under
                // LessonCategory.ISSUES, and each issue with a "subissues" array of objects
                // holding a numeric "id".
                JSONArray issues = array.getJSONObject(i).getJSONArray(LessonCategory.ISSUES);
                for (int j = 0; j < issues.length(); j++) {
                    JSONArray subissues = issues.getJSONObject(j).getJSONArray("subissues");
                    for (int k = 0; k < subissues.length(); k++) {
                        JSONObject subissue = subissues.getJSONObject(k);
                        // Ids are added in category, issue, then subissue order, and duplicates
                        // are kept.
                        lessonsIds.add(subissue.getLong("id"));
                    }
                }
            }
        } catch (JSONException e) {
            // One missing key or wrong type anywhere discards the ids collected so far and gives
            // null, not a partial list.
            e.printStackTrace();
            return null;
        }
        return lessonsIds;
    }

    public String getFullZippedPath(Context context) {
        // Example: pathZipped "lessons/1.zip" gives "<filesDir>/lessons/1.zip".
        return String.format("%s%s%s", context.getFilesDir(), "/", pathZipped);
    }

    /**
     * The unzipped folder, or null once the lesson's files were removed (pathUnzipped cleared), so
     * a library record saved then has no path.
     */
    public String getFullUnzippedPath(Context context) {
        return pathUnzipped == null ? null : String.format("%s%s%s", context.getFilesDir(), "/", pathUnzipped);
    }

    /**
     * The unzipped folder, or null when nothing was unzipped there.
     */
    public String getFullUnzippedPathVerified(Context context) {
        String path = getFullUnzippedPath(context);
        // Also null when the path exists but is a plain file, or when the folder was deleted
        // without clearing pathUnzipped.
        return path != null && new File(path).isDirectory() ? path : null;
    }

    public Long getSubissueid() {
        return subissueid;
    }

    public void setSubissueid(Long subissueid) {
        this.subissueid = subissueid;
    }

    public long getIssueid() {
        return issueid;
    }

    public void setIssueid(long issueid) {
        this.issueid = issueid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public boolean getPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPathLibrary() {
        return pathLibrary;
    }

    public void setPathLibrary(String pathLibrary) {
        this.pathLibrary = pathLibrary;
    }

    public String getPathUnzipped() {
        return pathUnzipped;
    }

    public void setPathUnzipped(String pathUnzipped) {
        this.pathUnzipped = pathUnzipped;
    }
}
