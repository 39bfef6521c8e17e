/*
 * Keeps the local study data in step with the server and with the reader screen.
 * persistDataFromServer applies a sync reply of highlights, annotations, answers and their
 * deletion lists, matching records by their local id. persistHTMLHighlights and
 * persistHTMLResponses read what the reader page produced and mark new or changed rows with the
 * status and modified flags that the server path later clears. processLessonsFromServer downloads
 * the library catalogue and upserts categories, issues and lessons for one user. The three DAOs
 * for user content are built once and shared by all calls, while catalogue DAOs are opened and
 * closed around each item.
 */
package br.com.ralrilia.escolasabatina.presenter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import br.com.ralrilia.escolasabatina.dao.AnnotationDAO;
import br.com.ralrilia.escolasabatina.dao.AnswerDAO;
import br.com.ralrilia.escolasabatina.dao.CategoryDAO;
import br.com.ralrilia.escolasabatina.dao.HighLightDAO;
import br.com.ralrilia.escolasabatina.dao.LessonCategoryDAO;
import br.com.ralrilia.escolasabatina.dao.LessonDAO;
import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.model.Annotation;
import br.com.ralrilia.escolasabatina.model.Answer;
import br.com.ralrilia.escolasabatina.model.Category;
import br.com.ralrilia.escolasabatina.model.DownloadedIssue;
import br.com.ralrilia.escolasabatina.model.HighLight;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.service.HttpClientWeb;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPresenter {

    /**
     * Used for the session lookup, the shared preferences and the catalogue DAOs created inside
     * processLessonsFromServer.
     */
    private Context mContext;
    /**
     * Set once in the constructor and set again at the start of persistDataFromServer; only that
     * method reads it, to stamp the user id on the rows it inserts.
     */
    private User mUser;
    private static DataPresenter mInstance;

    /**
     * Created once per instance and reused by every call, unlike the category, issue and lesson
     * DAOs, which are opened and closed per item.
     */
    private HighLightDAO mHighlightDao;
    private AnnotationDAO mAnnotationDao;
    private AnswerDAO mAnswerDao;

    /**
     * Reads the session's current user at construction time, so the value depends on who is logged
     * in when the first instance is built.
     */
    public DataPresenter(Context context) {
        mContext = context;
        mUser = SessionManager.getInstance(context).getCurrentUser();
        mHighlightDao = new HighLightDAO(context);
        mAnnotationDao = new AnnotationDAO(context);
        mAnswerDao = new AnswerDAO(context);
    }

    /**
     * The first caller's context is kept for the life of the instance, and later contexts are
     * ignored. Server inserts are stamped with the session's user at the time they are applied.
     */
    public static synchronized DataPresenter getInstance(Context context)
    {
        // The check runs inside a synchronized method, so two threads making the first call at the
        // same moment still get a single instance.
        if (mInstance == null)
        {
            mInstance = new DataPresenter(context);
        }
        return mInstance;
    }

    /**
     * Expects a JSON object holding six arrays, processed in this order: highlights,
     * highlightsDeleted, annotations, annotationsDeleted, answers, answersDeleted. getJSONArray
     * throws JSONException for a missing key, and the single catch at the end then skips every
     * later section while keeping the rows already written. Server rows are stored with status 3
     * and modified false, which marks them as matching the server.
     */
    public void persistDataFromServer(String json) {
        // Re-read here because the shared instance can outlive a login change; the ids stamped on
        // inserts below come from whoever is logged in now.
        mUser = SessionManager.getInstance(mContext).getCurrentUser();
        try {
            JSONObject jsonMain = new JSONObject(json);
            HighLight highlight;
            Annotation annotation;
            Answer answer;
            JSONObject sub;
            String localId;

            JSONArray highlights = jsonMain.getJSONArray("highlights");
            if (highlights.length() > 0) {

                for (int i = 0; i < highlights.length(); i ++) {
                    sub = highlights.getJSONObject(i);
                    localId = sub.getString("appRecordId");
                    // Records are matched by appRecordId, the local id the app gave them, so a
                    // highlight created on this device is updated in place instead of being
                    // inserted a second time.
                    highlight = mHighlightDao.getHighLightsByLocalId(localId);
                    if (highlight == null) {
                        highlight = new HighLight();
                        highlight.setHighlightid(sub.getLong("identity"));
                        highlight.setDate(sub.getString("date"));
                        highlight.setTypeHighlight(HighLight.getTypeHighlightStr(sub.getInt("type")));
                        highlight.setContentPre(sub.getString("contentPre"));
                        highlight.setContentPost(sub.getString("contentPos"));
                        highlight.setContent(sub.getString("content"));
                        highlight.setIssueid(sub.getInt("lessonId"));
                        highlight.setLocalid(sub.getString("appRecordId")); // get the localId from server
                        highlight.setUserid(mUser.getUserId());
                        highlight.setBase64(sub.getBoolean("base64"));
                        // Status 3 is the value given to rows taken from the server; the reader
                        // path uses 0 for new highlights and 1 for changed ones.
                        highlight.setStatus(3);
                        highlight.setAnnotation(sub.getString("annotation"));
                        // Stored page is one less than the server's value, so a server page of 5
                        // is saved as 4.
                        highlight.setPage(sub.getInt("page") - 1);
                        mHighlightDao.insert(highlight);

                    } else {
                        // Update the highlight
                        highlight.setHighlightid(sub.getLong("identity"));
                        // The update path refreshes the server id, type, note and text only; date,
                        // page, lesson and user stay as stored locally.
                        highlight.setTypeHighlight(HighLight.getTypeHighlightStr(sub.getInt("type")));
                        highlight.setAnnotation(sub.getString("annotation"));
                        highlight.setContentPre(sub.getString("contentPre"));
                        highlight.setContentPost(sub.getString("contentPos"));
                        highlight.setContent(sub.getString("content"));
                        // Clears the modified flag that persistHTMLHighlights sets on a local
                        // edit, so this row now matches the server copy.
                        highlight.setModified(false);
                        highlight.setStatus(3);
                        mHighlightDao.update(highlight);
                    }
                }
            }

            JSONArray highlightsDeleted = jsonMain.getJSONArray("highlightsDeleted");
            if (highlightsDeleted.length() > 0) {
                String id;
                for (int i = 0; i < highlightsDeleted.length(); i++) {
                    // Each entry is cast straight to String; a non-string entry raises
                    // ClassCastException, which the JSONException handler below does not catch.
                    id = (String)highlightsDeleted.get(i);
                    // Deletions are looked up by server id, not by the local id used for inserts
                    // and updates.
                    highlight = mHighlightDao.getHighLightsById(id);
                    if (highlight != null) {
                        // Only ids that exist locally are deleted; ids unknown on this device are
                        // skipped silently.
                        mHighlightDao.deleteById(id);
                    }
                }
            }

            JSONArray annotations = jsonMain.getJSONArray("annotations");
            if (annotations.length() > 0) {
                for (int i = 0; i < annotations.length(); i ++) {
                    sub = annotations.getJSONObject(i);
                    localId = sub.getString("appRecordId");
                    annotation = mAnnotationDao.getAnnotationByLocalId(localId);
                    if (annotation == null) {
                        annotation = new Annotation();
                        // The identity is read as a string and parsed; a non-numeric value throws
                        // NumberFormatException, which ends the whole method.
                        annotation.setAnnotationid(Long.parseLong(sub.getString("identity")));
                        annotation.setIndex(sub.getInt("index"));
                        annotation.setDate(sub.getString("date"));
                        annotation.setContent(sub.getString("content"));
                        annotation.setIssueid(sub.getInt("lessonId"));
                        annotation.setLocalid(sub.getString("appRecordId")); // get the localId from server
                        annotation.setUserid(mUser.getUserId());
                        annotation.setDeleted(sub.getBoolean("deleted"));
                        annotation.setOs(sub.getInt("os"));
                        annotation.setPage(sub.getInt("page") - 1);
                        mAnnotationDao.insert(annotation);
                    } else {
                        // The server id is always refreshed, whatever content the server sent.
                        annotation.setAnnotationid(Long.parseLong(sub.getString("identity")));

                        String content = sub.getString("content");
                        // An empty server text leaves the local text unchanged instead of wiping
                        // it; index, page and deleted flag are never touched on this path.
                        if (!content.isEmpty()) {
                            // Update the content !
                            annotation.setContent(sub.getString("content"));
                        }
                        annotation.setModified(false);
                        mAnnotationDao.update(annotation);
                    }
                }
            }

            JSONArray annotationsDeleted = jsonMain.getJSONArray("annotationsDeleted");
            if (annotationsDeleted.length() > 0) {
                String id;
                for (int i = 0; i < annotationsDeleted.length(); i++) {
                    id = (String)annotationsDeleted.get(i);
                    annotation = mAnnotationDao.getAnnotationById(id);
                    if (annotation != null) {
                        mAnnotationDao.deleteById(id);
                    }
                }
            }

            JSONArray answers = jsonMain.getJSONArray("answers");
            if (answers.length() > 0) {
                for (int i = 0; i < answers.length(); i++) {
                    sub = answers.getJSONObject(i);
                    localId = sub.getString("appRecordId");
                    answer = mAnswerDao.getAnswerByLocalId(localId);
                    if (answer == null) {
                        answer = new Answer();
                        // Answer ids are parsed as int, while annotation ids above are parsed as
                        // long.
                        answer.setAnswerid(Integer.parseInt(sub.getString("identity")));
                        answer.setIndex(sub.getInt("index"));
                        answer.setDate(sub.getString("date"));
                        answer.setContent(sub.getString("content"));
                        answer.setIssueid(sub.getInt("lessonId"));
                        answer.setLocalid(sub.getString("appRecordId")); // get the localId from server
                        answer.setUserid(mUser.getUserId());
                        answer.setOs(sub.getInt("os"));
                        answer.setDeleted(sub.getBoolean("deleted"));
                        answer.setPage(sub.getInt("page") - 1);
                        mAnswerDao.insert(answer);
                    } else {
                        // Same rule as for annotations: the id is always refreshed, the text only
                        // when the server's is not empty.
                        answer.setAnswerid(Integer.parseInt(sub.getString("identity")));
                        String content = sub.getString("content");
                        if (!content.isEmpty()) {
                            // Update the content !
                            answer.setContent(sub.getString("content"));
                        }
                        answer.setModified(false);
                        mAnswerDao.update(answer);
                    }
                }
            }

            JSONArray answersDeleted = jsonMain.getJSONArray("answersDeleted");
            if (answersDeleted.length() > 0) {
                String id;
                for (int i = 0; i < answersDeleted.length(); i++) {
                    id = (String)answersDeleted.get(i);
                    answer = mAnswerDao.getAnswerById(id);
                    if (answer != null) {
                        // Answers are removed with delete(id), while highlights and annotations
                        // use deleteById(id).
                        mAnswerDao.delete(id);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON argument holds the reader page's HTML, not JSON. Every highlight element found is
     * inserted or updated for this user, lesson and page, and stored highlights of that page which
     * no longer appear in the HTML are then removed or flagged as deleted. Nothing happens, not
     * even the listener call, unless issueoptions is "1" and the HTML is longer than 100
     * characters.
     */
    public void persistHTMLHighlights(String JSON, Integer page, Long userId, String lessonId, String issueoptions) {

        List<String> idHighlights = new ArrayList<>();
        List<String> toDelete = new ArrayList<>();

        boolean isBase64 = issueoptions.equals("1");
        // A page of 100 characters or fewer is skipped entirely, so its stored highlights are
        // neither updated nor removed.
        if (JSON.length() > 100 && isBase64) {
            // Matches an highlight in the HTML.
            String pattern = "<highlight id=\"(.*?)\" onclick=\".*?\" class=\"(.*?)\">((.|\\s)*?)</highlight>";
            Pattern pat = Pattern.compile(pattern);
            Matcher matcher = pat.matcher(JSON);
            while (matcher.find()) {
                String idStr = matcher.group(1);
                String type = matcher.group(2);
                String contentStr = matcher.group(3);
                // These take up to 30 characters of surrounding HTML as context, fewer at the page's
                // start or end. They are trimmed below to the text outside any neighbouring tag.
                String contentPre = JSON.substring(Math.max(0, matcher.start() - 30), matcher.start()); // limit to 30 chars
                // With a match from 50 to 80 in a page of 90 characters, contentPre is characters
                // 20 to 49 and contentPost is characters 80 to 89.
                String contentPost = JSON.substring(matcher.end(), Math.min(JSON.length(), matcher.end() + 30));
                String contentPreCleanStr;
                String contentPostCleanStr;

                // Only the presence of a bracket matters; the regexes below do the actual
                // trimming.
                int cutContentPre = contentPre.indexOf(">");
                int cutContentPost = contentPost.indexOf("<");

                if (cutContentPre != -1) {
                    // Matches from just after the last '>' to the end, so contentPre "<p
                    // class=\"a\">Hello " becomes "Hello ".
                    String pattern2 = "((?=[^>]*$)(.|\\s)*$)";
                    Pattern pat2 = Pattern.compile(pattern2);
                    Matcher matcher2 = pat2.matcher(contentPre);
                    if (matcher2.find()) {
                        contentPreCleanStr = matcher2.group();
                    } else {
                        contentPreCleanStr = contentPre;
                    }
                } else {
                    contentPreCleanStr = contentPre;
                }

                if (cutContentPost != -1) {
                    // Takes the text before the first '<', so contentPost " world</p><p>" becomes
                    // " world". A '<' is known to exist here, so the find succeeds.
                    String pattern3 = "^((.|\\s)*?)(?=<)";
                    Pattern pat3 = Pattern.compile(pattern3);
                    Matcher matcher3 = pat3.matcher(contentPost);
                    if (matcher3.find()) {
                        contentPostCleanStr = matcher3.group();
                    } else {
                        contentPostCleanStr = contentPost;
                    }
                } else {
                    contentPostCleanStr = contentPost;
                }

                // The element id from the HTML is the lookup key together with user, lesson and
                // page; a non-numeric lessonId throws NumberFormatException.
                HighLight highlight = mHighlightDao.getHighLightsByFilter(userId, Integer.valueOf(lessonId), page, idStr);

                if (highlight == null) {
                    // create a new highlight
                    highlight = new HighLight();
                    highlight.setTypeHighlight(type);
                    // Context and text are stored Base64-encoded, and setBase64(true) records
                    // that, whereas server rows take the flag from the reply.
                    highlight.setContentPre(Utils.base64Encode(contentPreCleanStr));
                    highlight.setContent(Utils.base64Encode(contentStr));
                    highlight.setContentPost(Utils.base64Encode(contentPostCleanStr));
                    highlight.setPage(page);
                    highlight.setIssueid(Integer.valueOf(lessonId));
                    highlight.setDate(Utils.getDateTime());
                    highlight.setUserid(userId);
                    highlight.setBase64(true);
                    // Status 0 marks a new local highlight. Its local id is the HTML element id,
                    // which persistDataFromServer later matches against appRecordId.
                    highlight.setStatus(0);
                    highlight.setLocalid(idStr);

                    mHighlightDao.insert(highlight);
                } else {
                    // An existing highlight is rewritten only when its class differs, ignoring
                    // case; if the type is unchanged, the stored text and context are kept even
                    // when the page around it changed.
                    if (!highlight.getTypeHighlight().equalsIgnoreCase(type)) {
                        // update highlight.
                        highlight.setTypeHighlight(type);
                        highlight.setContent(Utils.base64Encode(contentStr));
                        highlight.setContentPre(Utils.base64Encode(contentPreCleanStr));
                        highlight.setContentPost(Utils.base64Encode(contentPostCleanStr));
                        highlight.setLastSync(Utils.getDateTime());
                        // Status 1 with modified true marks a local change; persistDataFromServer
                        // resets both once the server returns the record.
                        highlight.setStatus(1);
                        highlight.setModified(true);
                        highlight.setBase64(true);
                        mHighlightDao.update(highlight);
                    }
                }
                // Every matched id is collected, changed or not, so the deletion pass below keeps
                // all highlights still present in the HTML.
                idHighlights.add(highlight.getLocalid());
            }

            if (idHighlights.size() > 0) {
                // Stored ids minus the ids seen in the HTML: with stored [a, b, c] and HTML [a,
                // c], only b is handled below.
                List<String> idHighlightsDB = mHighlightDao.getAllHighLightsIds(userId, Integer.parseInt(lessonId), page, false);
                idHighlightsDB.removeAll(idHighlights);
                toDelete = idHighlightsDB;

                for (String id :toDelete) {
                    // Highlights known by the server are only flagged as deleted.
                    if (mHighlightDao.getHasServerId(id)) {
                        mHighlightDao.updateToDeleted(id);
                    } else {
                        mHighlightDao.delete(id);
                    }
                }

            } else {
                // No highlight left in the HTML: remove the stored ones.
                List<HighLight> highlightsInOtherPages = mHighlightDao.getAllHighLights(userId, Integer.parseInt(lessonId), page, false, false);
                for(HighLight h : highlightsInOtherPages) {
                    if (h.getHighlightid() > 0) {
                        h.setDeleted(true);
                        mHighlightDao.update(h);
                    } else {
                        mHighlightDao.delete(h.getLocalid());
                    }
                }
            }

            // Called whether highlights were found or not, but only after a scan actually ran.
            CustomCenterListener.getInstance().changeHighlightState(true);
        }
    }

    /**
     * Expects a JSON object with "annotations" and "answers" arrays whose items carry content and
     * index; each item is matched by user, lesson, page and index. It returns at once for null or
     * empty input, and also when the reader was not opened and base64 is not "1". Otherwise it
     * ends by setting the readerWasOpennedAndChanged preference.
     */
    public void persistHTMLResponses(String JSON, Integer page, Long userId, String lessonId, boolean wasOpenReader, String base64) {

        if (JSON != null && !JSON.equals("")) {

            boolean isBase64 = base64.equals("1");

            // Goes on when either condition holds; with wasOpenReader false and base64 "0" it
            // returns before any write, and the preference is not set.
            if (!(wasOpenReader || isBase64)) {
                return;
            }

            try {
                JSONObject jsonMain = new JSONObject(JSON);
                JSONArray notesJArray = jsonMain.getJSONArray("annotations");
                JSONObject subJson;
                String content;
                Integer index;
                Annotation annotation;
                if (notesJArray.length() > 0) {
                    Log.d("ReaderActivity :", "");

                    for (int i = 0; i < notesJArray.length(); i++) {
                        subJson = notesJArray.getJSONObject(i);
                        content = subJson.getString("content");
                        index = subJson.getInt("index");

                        // Annotations have no id in this JSON; the index together with user,
                        // lesson and page is what links an item to its stored row.
                        annotation = mAnnotationDao.getAnnotationByFilter(userId, Integer.valueOf(lessonId), page, index);

                        if (annotation == null) {
                            annotation = new Annotation();
                            annotation.setIssueid(Integer.valueOf(lessonId));
                            annotation.setUserid(userId);
                            annotation.setIndex(index);
                            annotation.setContent(content.trim()); // Trim annotation
                            annotation.setPage(page);
                            annotation.setDate(Utils.getDateTime());
                            // A random UUID becomes the local id, which the server later returns
                            // as appRecordId for matching.
                            annotation.setLocalid(Utils.getUUID());
                            annotation.setDeleted(false);
                            // A new annotation is not flagged as modified, unlike the edit path
                            // below.
                            annotation.setModified(false);
                            mAnnotationDao.insert(annotation);
                        } else {
                            if (!annotation.getContent().equals(content)) {
                                // Empty incoming text flags the row as deleted and keeps the old
                                // text, rather than removing the row; any non-empty text also
                                // clears an earlier deleted flag.
                                if (content.length() > 0) {
                                    annotation.setContent(content);
                                    annotation.setDeleted(false);
                                } else {
                                    annotation.setDeleted(true);
                                }
                                // Both outcomes mark the row modified and stamp lastSync so the
                                // change can be sent to the server.
                                annotation.setModified(true);
                                annotation.setLastSync(Utils.getDateTime());
                                mAnnotationDao.update(annotation);
                            }
                        }
                    }
                }
                // A missing "answers" key throws here, after the annotations were already saved,
                // and the catch below skips the rest.
                JSONArray answersJArray = jsonMain.getJSONArray("answers");
                if (answersJArray.length() > 0) {
                    for (int i = 0; i < answersJArray.length(); i++) {
                        subJson = answersJArray.getJSONObject(i);
                        content = subJson.getString("content");
                        index = subJson.getInt("index");

                        // Answers follow the same index-based matching and empty-means-deleted
                        // rule as annotations above.
                        Answer answer = mAnswerDao.getAnswerByFilter(userId, Integer.valueOf(lessonId), page, index);

                        if (answer == null) {
                            answer = new Answer();
                            answer.setContent(content.trim());   // Trim the answer.
                            answer.setIndex(index);
                            answer.setPage(page);
                            answer.setIssueid(Integer.valueOf(lessonId));
                            answer.setDate(Utils.getDateTime());
                            answer.setUserid(userId);
                            answer.setLocalid(Utils.getUUID());
                            answer.setDeleted(false);

                            mAnswerDao.insert(answer);
                        } else {

                            if (!answer.getContent().equals(content)) {
                                if (content.length() > 0) {
                                    answer.setContent(content);
                                    answer.setDeleted(false);
                                } else {
                                    answer.setDeleted(true);
                                }

                                answer.setModified(true);
                                answer.setLastSync(Utils.getDateTime());
                                mAnswerDao.update(answer);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Placed after the catch, so the preference is set even when parsing failed part way.
            Utils.saveToPreference(mContext, "readerWasOpennedAndChanged", true);

        }

    }

    /**
     * Returns false at once without a user id or a network connection. Otherwise it posts the
     * user's data to urlService and reads a JSON array of categories, each with issues, each of
     * which may have subissues. Categories are upserted by user and name, issues by user and issue
     * id, and lessons by user, issue and subissue. It returns true only when the whole reply was
     * processed; an IOException or JSONException returns false and keeps the rows already written.
     */
    public Boolean processLessonsFromServer(User user, String urlService, List<String> purchasedProds) {
        try {

            Boolean processedSuccess = true;

            if (user.getUserId() == null || !Utils.isNetworkConnected(mContext)) {
                return false;
            }

            ConvertHelper helper = new ConvertHelper(mContext);

            String json = helper.dataUserToLibraryJson(user.getUserId().toString(), user.getFirstName());
            Log.d("Json load library", json);

            // The reply must be a JSON array at the top level; anything else throws JSONException
            // and the method returns false.
            String response = new HttpClientWeb().post(urlService, json);

            JSONArray categories;
            categories = new JSONArray(response);

            // looping for all categories.
            if (categories.length() > 0) {

                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.getJSONObject(i);
                    String id = c.getString("id");
                    String name = c.getString("descr");
                    // The order is read as a number and stored through a string round-trip, so a
                    // non-integer order throws JSONException.
                    String order = String.valueOf(c.getInt("order"));
                    boolean active = c.getBoolean("active");

                    // for all issues from a category
                    JSONArray issues = categories.getJSONObject(i).getJSONArray("issues");

                    CategoryDAO cDao = new CategoryDAO(mContext);

                    // Categories are found by their name, not by the server id, so a category
                    // renamed on the server gets a new row.
                    Category category = cDao.getFirstCategoryByUser(user.getUserId(), name);

                    if (category == null) {
                        category = new Category();
                        // This are ids of category, not ids of lesson candidate
                        category.setLessonid(Long.parseLong(id));
                        category.setDescr(name);
                        category.setOrder(Integer.valueOf(order));
                        category.setUserid(user.getUserId().intValue());
                        category.setActive(active);
                        cDao.save(category);
                    } else {
                        category.setLessonid(Long.parseLong(id));
                        category.setDescr(name);
                        category.setOrder(Integer.valueOf(order));
                        category.setUserid(user.getUserId().intValue());
                        category.setActive(active);
                        cDao.update(category);
                    }
                    // Closed after each category; a new DAO is opened on the next pass.
                    cDao.close();

                    for (int k = 0; k < issues.length(); k++) {

                        JSONObject iss = issues.getJSONObject(k);
                        int id_iss = iss.getInt("id");

                        JSONArray subiss;
                        // Subissues are optional; without them the issue itself is stored as a
                        // lesson in the else branch further down.
                        if (issues.getJSONObject(k).has("subissues")) {
                            subiss = issues.getJSONObject(k).getJSONArray("subissues");
                        } else {
                            subiss = null;
                        }

                        LessonCategoryDAO ccdao = new LessonCategoryDAO(mContext);
                        // The category id is rewritten on every pass, so an issue that moves to
                        // another category follows it.
                        LessonCategory lcategory = ccdao.getFirstLessonCategoryByUser(user.getUserId(), id_iss);
                        if (lcategory == null) {
                            lcategory = new LessonCategory();
                            lcategory.setIssueid(id_iss);
                            lcategory.setCategoryId(Long.parseLong(id));
                            lcategory.setTitle(iss.getString("title"));
                            lcategory.setCover(iss.getString("cover"));
                            lcategory.setSubtitle(iss.getString("subtitle"));
                            lcategory.setPrice(iss.getString("price"));
                            // Only the exact string "NO" means not purchased; "no" or an empty
                            // string count as purchased.
                            lcategory.setPurchased(!(iss.getString("purchased").equals("NO")));
                            lcategory.setDate(iss.getString("date"));
                            lcategory.setActive(iss.getBoolean("active"));
                            ccdao.save(lcategory);
                        } else {
                            lcategory.setIssueid(id_iss);
                            lcategory.setCategoryId(Long.parseLong(id));
                            lcategory.setTitle(iss.getString("title"));
                            lcategory.setCover(iss.getString("cover"));
                            lcategory.setSubtitle(iss.getString("subtitle"));
                            lcategory.setPrice(iss.getString("price"));
                            lcategory.setPurchased(!(iss.getString("purchased").equals("NO")));
                            lcategory.setDate(iss.getString("date"));
                            lcategory.setActive(iss.getBoolean("active"));
                            ccdao.update(lcategory);
                        }
                        ccdao.close();

                        if (subiss != null) {
                            if (subiss.length() > 0) {

                                DownloadedIssue disslessson = null;

                                for (int p = 0; p < subiss.length(); p++) {
                                    JSONObject sub = subiss.getJSONObject(p);

                                    long subissueid = sub.getLong("id");

                                    LessonDAO ldao = new LessonDAO(mContext);

                                    // The lesson key is user, issue id and subissue id; a new DAO
                                    // is opened and closed for each subissue.
                                    Lesson lesson = ldao.getFindLessonByUser(user.getUserId(), id_iss, subissueid);

                                    if (disslessson == null) {
                                        disslessson = new DownloadedIssue();
                                    }

                                    if (lesson == null) {
                                        lesson = new Lesson();
                                        lesson.setSubissueid(sub.getLong("id"));
                                        lesson.setIssueid(lcategory.getIssueid());
                                        lesson.setTitle(sub.getString("title"));
                                        lesson.setSubtitle(sub.getString("subtitle"));
                                        lesson.setFile(sub.getString("file"));
                                        lesson.setCover(sub.getString("cover"));
                                        lesson.setDescr(sub.getString("descr"));
                                        lesson.setVersion(sub.getString("version"));
                                        lesson.setPrice(sub.getString("price"));
                                        // Product ids are lowercased with the default locale, and
                                        // the purchase list is checked against the lowercased id,
                                        // so its entries must be lowercase to match; "Lesson.Q1"
                                        // is found only as "lesson.q1".
                                        lesson.setProductIdentifier(sub.getString("productidentifier").toLowerCase(Locale.getDefault()));
                                        lesson.setDate(sub.getString("date"));
                                        lesson.setOrder(sub.getInt("order"));
                                        lesson.setActive(sub.getBoolean("active"));
                                        lesson.setPurchased(!(sub.getString("purchased").equals("NO")));
                                        // The purchase list can only turn purchased on; a product
                                        // missing from it keeps the server's value.
                                        if (purchasedProds != null) {
                                            if (purchasedProds.contains(lesson.getProductIdentifier().toLowerCase())) {
                                                lesson.setPurchased(true);
                                            }
                                        }

                                        // For a file path ending in "/files/abc.zip", pathZipped
                                        // becomes "abc.zip" and pathUnzipped "abc"; replace
                                        // removes every ".zip" in the name, not just the ending.
                                        if (lesson.getFile() != null && lesson.getFile().trim().length() > 0) {
                                            Uri zipUri = Uri.parse(lesson.getFile());
                                            lesson.pathZipped = zipUri.getLastPathSegment();
                                            lesson.pathUnzipped = lesson.pathZipped.replace(".zip", "");
                                        }

                                        ldao.save(lesson);
                                    } else {
                                        lesson.setSubissueid(sub.getLong("id"));
                                        lesson.setIssueid(lcategory.getIssueid());
                                        lesson.setTitle(sub.getString("title"));
                                        lesson.setSubtitle(sub.getString("subtitle"));
                                        lesson.setFile(sub.getString("file"));
                                        lesson.setCover(sub.getString("cover"));
                                        lesson.setDescr(sub.getString("descr"));
                                        lesson.setVersion(sub.getString("version"));
                                        lesson.setPrice(sub.getString("price"));
                                        lesson.setProductIdentifier(sub.getString("productidentifier").toLowerCase(Locale.getDefault()));
                                        lesson.setDate(sub.getString("date"));
                                        lesson.setOrder(sub.getInt("order"));
                                        lesson.setActive(sub.getBoolean("active"));
                                        lesson.setPurchased(!(sub.getString("purchased").equals("NO")));
                                        if (purchasedProds != null) {
                                            if (purchasedProds.contains(lesson.getProductIdentifier().toLowerCase())) {
                                                lesson.setPurchased(true);
                                            }
                                        }

                                        if (lesson.getFile() != null && lesson.getFile().trim().length() > 0) {
                                            Uri zipUri = Uri.parse(lesson.getFile());
                                            lesson.pathZipped = zipUri.getLastPathSegment();
                                            lesson.pathUnzipped = lesson.pathZipped.replace(".zip", "");
                                        }

                                        ldao.update(lesson);
                                    }
                                    ldao.close();
                                }
                            }
                        } else {
                            LessonDAO ldao = new LessonDAO(mContext);
                            // An issue without subissues is looked up with its own id as both the
                            // issue and the subissue key.
                            Lesson lesson = ldao.getFindLessonByUser(
                                    user.getUserId(),
                                    (long)id_iss,
                                    (long)id_iss);

                            if (lesson == null) {
                                lesson = new Lesson();
                            }

                            DownloadedIssue disslesson = new DownloadedIssue();

                            // An issue without subissues is stored as its own lesson.
                            if (lesson.getSubissueid() == null) {
                                // The lesson is saved when it has no subissue id yet and updated
                                // otherwise; either way the subissue id is set to the issue's own
                                // id.
                                lesson.setSubissueid(iss.getLong("id"));
                                lesson.setIssueid(lcategory.getIssueid());
                                lesson.setTitle(iss.getString("title"));
                                lesson.setSubtitle(iss.getString("subtitle"));
                                lesson.setFile(iss.getString("file"));
                                lesson.setCover(iss.getString("cover"));
                                lesson.setDescr(iss.getString("descr"));
                                lesson.setVersion(iss.getString("version"));
                                lesson.setPrice(iss.getString("price"));
                                lesson.setProductIdentifier(iss.getString("productidentifier").toLowerCase(Locale.getDefault()));
                                lesson.setDate(iss.getString("date"));
                                lesson.setOrder(iss.getInt("order"));
                                lesson.setActive(iss.getBoolean("active"));
                                lesson.setPurchased(!(iss.getString("purchased").equals("NO")));
                                if (purchasedProds != null) {
                                    if (purchasedProds.contains(lesson.getProductIdentifier().toLowerCase())) {
                                        lesson.setPurchased(true);
                                    }
                                }

                                if (lesson.getFile() != null && lesson.getFile().trim().length() > 0) {
                                    Uri zipUri = Uri.parse(lesson.getFile());
                                    lesson.pathZipped = zipUri.getLastPathSegment();
                                    lesson.pathUnzipped = lesson.pathZipped.replace(".zip", "");
                                }

                                ldao.save(lesson);
                            } else {
                                lesson.setSubissueid(iss.getLong("id"));
                                lesson.setIssueid(lcategory.getIssueid());
                                lesson.setTitle(iss.getString("title"));
                                lesson.setSubtitle(iss.getString("subtitle"));
                                lesson.setFile(iss.getString("file"));
                                lesson.setCover(iss.getString("cover"));
                                lesson.setDescr(iss.getString("descr"));
                                lesson.setVersion(iss.getString("version"));
                                lesson.setPrice(iss.getString("price"));
                                lesson.setProductIdentifier(iss.getString("productidentifier"));
                                lesson.setDate(iss.getString("date"));
                                lesson.setOrder(iss.getInt("order"));
                                lesson.setActive(iss.getBoolean("active"));
                                lesson.setPurchased(!(iss.getString("purchased").equals("NO")));
                                if (purchasedProds != null) {
                                    if (purchasedProds.contains(lesson.getProductIdentifier().toLowerCase())) {
                                        lesson.setPurchased(true);
                                    }
                                }

                                if (lesson.getFile() != null && lesson.getFile().trim().length() > 0) {
                                    Uri zipUri = Uri.parse(lesson.getFile());
                                    lesson.pathZipped = zipUri.getLastPathSegment();
                                    lesson.pathUnzipped = lesson.pathZipped.replace(".zip", "");
                                }

                                ldao.update(lesson);
                            }
                            ldao.close();
                        }
                    }
                }
            }

            // Reached only when every category, issue and lesson was handled without an exception.
            Utils.saveToPreference(mContext, "issuesCacheOnExternalStorage", true);

            return processedSuccess;

        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }
        // Reached only after an IOException or JSONException has been caught and printed.
        return false;
    }
}
