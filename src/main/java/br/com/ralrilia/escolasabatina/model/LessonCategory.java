/*
 * Turns catalog JSON from the store into LessonCategory objects and builds their local file paths.
 * The overload taking product identifiers reads a flat array, labels owned or free items "Grátis",
 * derives the zip and folder names from each issueurl and returns the items in reverse order; it
 * lets JSONException propagate. The single-argument overload and getObjectsIdsFromArray read
 * objects that each nest an issues array, and both return null on the first JSON error.
 * getFullZippedPath and getFullUnzippedPath join Context.getFilesDir with pathZipped or
 * pathUnzipped, so those names must first be filled by the flat parser or the setters.
 */
package br.com.ralrilia.escolasabatina.model;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonCategory implements Serializable {

    /**
     * JSON keys read by the parsers; DESCR and DESCRIPTION hold the same key "descr", so either
     * reaches the same field.
     */
    public static final String ISSUEID       = "id";
    public static final String SUBTITLE      = "subtitle";
    public static final String PURCHASED     = "purchased";
    public static final String MAG           = "mag";
    public static final String NUMBER        = "number";
    public static final String DATE          = "date";
    public static final String VERSION       = "version";
    public static final String TITLE         = "title";
    public static final String COVER         = "cover";
    public static final String PRODUCT_IDENTIFIER = "productidentifier";
    public static final String FILE          = "file";
    public static final String ORDER         = "order";
    public static final String PRICE         = "price";
    public static final String DESCR         = "descr";
    public static final String DESCRIPTION   = "descr";
    public static final String ACTIVE        = "active";
    public static final String ISSUES        = "issues";
    public static final String ISSUE_URL     = "issueurl";
    public static final String COVER_URL     = "coverurl";
    public static final String ANDROID_PRICE = "androidprice";


    private static final long serialVersionUID = 1L;

    /**
     * issueid starts at 0 and the flat parser never sets it, so objects built there keep 0;
     * categoryId and status are set only through their setters.
     */
    private long issueid = 0;
    private long categoryId;
    private int status;
    private Boolean purchased;
    private String subtitle;
    private String mag;
    private int number;
    private String date;
    private String title;
    private String cover;
    private String productIdentifier;
    /**
     * active, price, pathZipped and pathUnzipped are public, so code can change them directly as
     * well as through the setters.
     */
    public  boolean active;
    private String description;
    private String URL;
    public String price;
    public String pathZipped;
    public String pathUnzipped;


    public LessonCategory() {
        // Intentionally blank
    }

    /**
     * Builds one object per element of a flat array. Every key except androidprice is mandatory:
     * getString and getInt throw JSONException on a missing key, which escapes the method and
     * abandons the whole list, unlike the nested overload that catches it and returns null.
     */
    public static List<LessonCategory> getObjectsFromArray(JSONArray array, List<String> productIdentifiers) throws JSONException {

        List<LessonCategory> issuesList = new ArrayList<>();

        for (int i = 0, count = array.length(); i < count; i++) {

            JSONObject jsonLessonObject = array.getJSONObject(i);

            LessonCategory lessonDownloaded = new LessonCategory();
            lessonDownloaded.mag = jsonLessonObject.getString(LessonCategory.MAG);

            lessonDownloaded.number = jsonLessonObject.getInt(LessonCategory.NUMBER);

            lessonDownloaded.date = jsonLessonObject.getString(LessonCategory.DATE);
            lessonDownloaded.title = jsonLessonObject.getString(LessonCategory.TITLE);

            // Lower-cased with the device's default locale before the ownership check, so
            // productIdentifiers must hold lower-cased values for contains to match.
            lessonDownloaded.productIdentifier = jsonLessonObject.getString(LessonCategory.PRODUCT_IDENTIFIER).toLowerCase(Locale.getDefault());
            boolean free = false;
            // An absent androidprice leaves free false; a present one counts as free only when it
            // equals "free" ignoring case, so "FREE" qualifies too.
            if(jsonLessonObject.has(LessonCategory.ANDROID_PRICE)){
                free = jsonLessonObject.getString(LessonCategory.ANDROID_PRICE).equalsIgnoreCase("free");
            }

            // An owned or free product gets the fixed label "Grátis" in place of the JSON price; a
            // null productIdentifiers list just skips the ownership test.
            if((productIdentifiers != null && productIdentifiers.contains(lessonDownloaded.productIdentifier))||free){
                lessonDownloaded.price = "Grátis";
            }else{
                lessonDownloaded.price = jsonLessonObject.getString(LessonCategory.PRICE);
            }

            lessonDownloaded.description = jsonLessonObject.getString(LessonCategory.DESCRIPTION);
            lessonDownloaded.URL = jsonLessonObject.getString(LessonCategory.ISSUE_URL);
            lessonDownloaded.cover = jsonLessonObject.getString(LessonCategory.COVER_URL);


            // The file names come from the last path segment of issueurl, e.g. a path ending in
            // /files/lesson2.zip gives pathZipped "lesson2.zip" and pathUnzipped "lesson2";
            // replace removes every ".zip" in the name, not only a trailing one, and a URL with no
            // path segment yields null, so replace throws NullPointerException.
            Uri requestedURI = Uri.parse(lessonDownloaded.URL);
            String lastSegmentURI = requestedURI.getLastPathSegment();

            lessonDownloaded.pathZipped = lastSegmentURI;
            lessonDownloaded.pathUnzipped = lastSegmentURI.replace(".zip", "");

            // Inserting at index 0 reverses the input order, so the last JSON element ends up
            // first in the returned list.
            issuesList.add(0, lessonDownloaded);
        }

        return issuesList;

    }

    /**
     * Reads the nested form: each top-level object must carry an issues array, and each issue in
     * it becomes one object, in JSON order. Any JSONException, e.g. one issue missing its
     * subtitle, discards everything parsed so far and returns null, so callers must check for null
     * rather than an empty list.
     */
    public static List<LessonCategory> getObjectsFromArray(JSONArray array) {
        List<LessonCategory> lessons = new ArrayList<>();

        for (int i = 0, size = array.length(); i < size; i++) {
            try {
                JSONObject objJson = array.getJSONObject(i);

                JSONArray issuesJson = objJson.getJSONArray(ISSUES);

                if (issuesJson != null) {
                    for (int j = 0; j < issuesJson.length(); j++) {
                        JSONObject issueJson = issuesJson.getJSONObject(j);

                        LessonCategory lesson = new LessonCategory();
                        lesson.setIssueid(issueJson.getLong(ISSUEID));
                        lesson.setDate(issueJson.getString(DATE));
                        lesson.setTitle(issueJson.getString(TITLE));
                        lesson.setPrice(issueJson.getString(PRICE));
                        lesson.setCover(issueJson.getString(COVER));
                        lesson.setTitle(issueJson.getString(TITLE));
                        lesson.setSubtitle(issueJson.getString(SUBTITLE));
                        // purchased is true for every value other than exactly "NO", so "no" and
                        // "YES" both count as purchased.
                        lesson.setPurchased(!issueJson.getString(PURCHASED).equals("NO"));

                        lessons.add(lesson);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return lessons;
    }

    /**
     * Walks the same nesting as the overload above but collects only each issue's id, in order; it
     * too returns null on the first JSONException.
     */
    public static List<Long> getObjectsIdsFromArray(JSONArray array) {
        List<Long> lessonsIds = new ArrayList<>();

        for (int i = 0, size = array.length(); i < size; i++) {
            try {
                JSONObject objJson = array.getJSONObject(i);

                JSONArray issuesJson = objJson.getJSONArray(ISSUES);

                if (issuesJson.length() > 0) {
                    for (int j = 0; j < issuesJson.length(); j++) {
                        JSONObject issueJson = issuesJson.getJSONObject(j);

                        lessonsIds.add(issueJson.getLong(ISSUEID));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return lessonsIds;
    }

    /**
     * Joins the app's private files directory, a slash and pathZipped, e.g. a files directory
     * ending in /files and "lesson2.zip" give a path ending in /files/lesson2.zip; if pathZipped
     * was never set the result ends in "/null", since %s formats null as "null".
     */
    public String getFullZippedPath(Context context) {
        return String.format("%s%s%s", context.getFilesDir(), "/", pathZipped);
    }

    /**
     * Same join for the unzipped folder name, with the same "/null" result when pathUnzipped is
     * unset.
     */
    public String getFullUnzippedPath(Context context) {
        return String.format("%s%s%s", context.getFilesDir(), "/", pathUnzipped);
    }

    public long getIssueid() {
        return issueid;
    }

    public void setIssueid(long issueid) {
        this.issueid = issueid;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public Boolean getPurchased() {
        return purchased;
    }

    public void setPurchased(Boolean purchased) {
        this.purchased = purchased;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getMag() {
        return mag;
    }

    public void setMag(String mag) {
        this.mag = mag;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    /**
     * Returns the cover field, which the flat parser fills from coverurl and the nested one from
     * cover.
     */
    public String getCoverURL() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPathZipped() {
        return pathZipped;
    }

    public void setPathZipped(String pathZipped) {
        this.pathZipped = pathZipped;
    }

    public String getPathUnzipped() {
        return pathUnzipped;
    }

    public void setPathUnzipped(String pathUnzipped) {
        this.pathUnzipped = pathUnzipped;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
