/*
 * Builds the JSON request bodies the app sends to its server (login, sign-up, purchases, library
 * and sync) with org.json's JSONStringer, and turns server replies into Verse, HighLight and User
 * objects. Most builders take every value as a parameter, so they work on an instance made with
 * the no-argument constructor, and the static ones need no instance at all. synchronize first
 * loads pending highlights, annotations and answers through the DAOs into the list fields and then
 * writes them out. The two-argument dataUserToLibraryJson reads the stored context. Both of these
 * therefore need the Context constructor. Every JSONException is rethrown unchecked, so callers
 * see a RuntimeException rather than a checked error.
 */
package br.com.ralrilia.escolasabatina.helper;

import android.content.Context;

import br.com.ralrilia.escolasabatina.dao.AnnotationDAO;
import br.com.ralrilia.escolasabatina.dao.AnswerDAO;
import br.com.ralrilia.escolasabatina.dao.HighLightDAO;
import br.com.ralrilia.escolasabatina.model.Annotation;
import br.com.ralrilia.escolasabatina.model.Answer;
import br.com.ralrilia.escolasabatina.model.HighLight;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.model.Verse;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class ConvertHelper {

    /**
     * Set only by the Context constructor. synchronize reads a user's pending records through
     * these DAOs.
     */
    private HighLightDAO mHighlightDao;
    private AnnotationDAO mAnnotationDao;
    private AnswerDAO mAnswerDao;
    /**
     * Overwritten on each synchronize call and read back while that call writes the payload. No
     * other method reads them.
     */
    private List<HighLight> highlights;
    private List<HighLight> highlightsDeleteds;
    private List<Annotation> annotations;
    private List<Annotation> annotationsDeleteds;
    private List<Answer> answers;
    private List<Answer> answersDeleted;
    /**
     * Passed to Utils.getUdidDevice by the two-argument dataUserToLibraryJson.
     */
    private Context mContext;

    public ConvertHelper(Context context) {
        mContext = context;

        mHighlightDao = new HighLightDAO(context);
        mAnnotationDao = new AnnotationDAO(context);
        mAnswerDao = new AnswerDAO(context);
    }

    /**
     * Leaves the context and the DAOs null, so only builders that take all their values as
     * parameters, and the static methods, work from this instance.
     */
    public ConvertHelper() {
    }

    /**
     * Expects a response holding an object with "title" and "text", alone or first in an array. A
     * missing key throws.
     */
    public static Verse getVerseFromJson(String string) {
        try {
            Object value = new JSONTokener(string).nextValue();
            // nextValue lets one path accept either a bare object or an array. For an array only
            // index 0 is read, so an empty array throws and extra elements are ignored.
            JSONObject json = value instanceof JSONArray ? ((JSONArray) value).getJSONObject(0) : (JSONObject) value;
            Verse verse = new Verse();
            verse.title = json.getString("title");
            verse.text = json.getString("text");
            return verse;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads "id" into the local id and "annotation" into the annotation text. Removing the
     * brackets lets a reply wrapped in a one-element array parse as a plain object.
     */
    public static HighLight getHighlightAnnotationFromJson(String string) {
        try {
            string = string.replace("[", "");
            string = string.replace("]", "");

            JSONObject json = new JSONObject(string);

            HighLight highLight = new HighLight();
            highLight.setLocalid(json.getString("id"));
            highLight.setAnnotation(json.getString("annotation"));

            return highLight;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same parse as getHighlightAnnotationFromJson: the same two keys fill the same two fields.
     */
    public static HighLight getHighlightDataFromJson(String string) {
        try {
            string = string.replace("[", "");
            string = string.replace("]", "");

            JSONObject json = new JSONObject(string);

            HighLight highLight = new HighLight();
            highLight.setLocalid(json.getString("id"));
            highLight.setAnnotation(json.getString("annotation"));

            return highLight;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Body with keys userid, code and os, all written as JSON strings in that order.
     */
    public String redeemToJson(String userid, String code, String os) {
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("userid").value(userid)
                    .key("code").value(code)
                    .key("os").value(os)
                    .endObject();
            return jsonStringer.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the other builders, the key names here come from Constants, so changing those
     * constants changes what the server receives.
     */
    public String getSignUp(String user, String pass, String firstname, String lastname) {
        JSONStringer jsonStringer;
        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key(Constants.USER_USERNAME).value(user)
                    .key(Constants.USER_PASSWORD).value(pass)
                    .key(Constants.USER_FIRSTNAME_USER_MANAGER).value(firstname)
                    .key(Constants.USER_LASTNAME_USER_MANAGER).value(lastname)
                    .endObject();
            return jsonStringer.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Static, so it needs no instance. Latitude, longitude and offset arrive as strings and are
     * written as JSON strings, not numbers.
     */
    public static String sunsetPurchase(String userid, String latitude, String longitude, String gmtOffset) {
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("userid").value(userid)
                    .key("latitude").value(latitude)
                    .key("longitude").value(longitude)
                    .key("gmtoffset").value(gmtOffset)
                    .endObject();
            return jsonStringer.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the items as a JSON array in list order. An empty list gives "items":[] and a null
     * list throws before anything is returned.
     */
    public String appPurchasesToJson(String userId, String os, List<String> itens){
        JSONStringer jsonStringer;

        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("userid").value(userId)
                    .key("os").value(os)
                    .key("items").array();

                for (int i = 0; i < itens.size(); i++) jsonStringer.value(itens.get(i));

            // The array must be closed before the object because JSONStringer requires closing in
            // the reverse order of opening, otherwise it throws.
            return jsonStringer.endArray().endObject().toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Login body with seven string keys. Any null argument is written as JSON null.
     */
    public String loginToJson(String email, String password, String udid, String deviceName, String deviceModel, String version, String os){
        JSONStringer jsonStringer;
        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("email").value(email)
                    .key("password").value(password)
                    .key("udid").value(udid)
                    .key("deviceName").value(deviceName)
                    .key("deviceModel").value(deviceModel)
                    .key("version").value(version)
                    .key("os").value(os)
                    .endObject();
            return jsonStringer.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public User jsonLoginToObject(String json) {
        try {
            new JSONObject(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String forgotToJson(String email){
        JSONStringer jsonStringer;
        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("email").value(email)
                    .endObject();
            return jsonStringer.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces the same nine keys as the User overload below, with the account fields taken from
     * separate parameters.
     */
    public String createToJson(String fName, String lName, String email, String pass, String udid, String deviceName, String deviceModel, String version, String Os){
        JSONStringer js;
        try {
            js = new JSONStringer()
                    .object()
                    .key("firstname").value(fName)
                    .key("lastname").value(lName)
                    .key("email").value(email)
                    .key("password").value(pass)
                    .key("udid").value(udid)
                    .key("deviceName").value(deviceName)
                    .key("deviceModel").value(deviceModel)
                    .key("version").value(version)
                    .key("os").value(Os)
                    .endObject();
            return js.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes first name, last name, email and password from the User. The device fields still come
     * from the parameters.
     */
    public String createToJson(User user, String udid, String deviceName, String deviceModel, String version, String os){
        JSONStringer js;
        try {
            js = new JSONStringer()
                    .object()
                    .key("firstname").value(user.getFirstName())
                    .key("lastname").value(user.getLastName())
                    .key("email").value(user.getEmail())
                    .key("password").value(user.getPassword())
                    .key("udid").value(udid)
                    .key("deviceName").value(deviceName)
                    .key("deviceModel").value(deviceModel)
                    .key("version").value(version)
                    .key("os").value(os)
                    .endObject();
            return js.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String userToJson(String userId){
        JSONStringer js;
        try {
            js = new JSONStringer()
                    .object()
                    .key("userid").value(userId)
                    .endObject();
            return js.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The os value is fixed to the string "2" here instead of being passed in.
     */
    public static String userPurchaseToJson(String userId, String issueId){
        JSONStringer js;
        try {
            js = new JSONStringer()
                    .object()
                    .key("userid").value(userId)
                    .key("issueid").value(issueId)
                    .key("os").value("2")
                    .endObject();
            return js.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same key set as the two-argument overload, but the caller supplies every device value.
     */
    public String dataUserToLibraryJson(String userId, String udid, String deviceName, String deviceModel, String version, String os){
        JSONStringer js;
        try {
            js = new JSONStringer()
                    .object()
                        .key("userid").value(userId)
                        .key("udid").value(udid)
                        .key("deviceName").value(deviceName)
                        .key("deviceModel").value(deviceModel)
                        .key("version").value(version)
                        .key("os").value(os)
                    .endObject();
            return js.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills the device fields itself from Utils and the stored context, so it needs the Context
     * constructor. deviceName joins the short device name, " de " and userDisplay; with
     * userDisplay "X" it becomes the short name followed by " de X".
     */
    public String dataUserToLibraryJson(String userId, String userDisplay){
        JSONStringer js;

        String udid = Utils.getUdidDevice(mContext);
        String deviceName = Utils.getDeviceShortName() + " de " + userDisplay;
        String deviceModel = Utils.getDeviceFullName();
        String version = Utils.getDeviceVersionOS();
        String os = "2";

        try {
            js = new JSONStringer()
                    .object()
                        .key("userid").value(userId)
                        .key("udid").value(udid)
                        .key("deviceName").value(deviceName)
                        .key("deviceModel").value(deviceModel)
                        .key("version").value(version)
                        .key("os").value(os)
                    .endObject();
            return js.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Nests one object per kind (highlights, annotations, answers), each holding a
     * createdAndUpdated array of full records and a deleted array of bare ids. Every list is sized
     * up front, so none may be null.
     */
    public String savedDataToSyncJson( String userId, String udid, String os, List<HighLight> _highlights, List<HighLight> _highlightsDeleteds,
                                       List<Annotation> _annotations, List<Annotation> _annotationDeleteds, List<Answer> _answers,
                                       List<Answer> _answerDeleteds, String lastSync) {
        int sizeAnnotation = _annotations.size();
        int sizeAnnotationDeleteds =_annotationDeleteds.size();
        int sizeHighlight = _highlights.size();
        int sizeHighlightDeleteds = _highlightsDeleteds.size();
        int sizeAnswer = _answers.size();
        int sizeAnswerDeleteds = _answerDeleteds.size();

        JSONStringer js;
        try {
            js = new JSONStringer()
                    .object()
                    .key("userid").value(userId)
                    .key("os").value(os)
                    .key("udid").value(udid)
                    .key("lastSync").value(lastSync)
                    .key("highlights").object()
                    .key("createdAndUpdated").array();

            for (int i = 0; i < sizeHighlight; i++) {

                js.object()
                        .key("content").value(_highlights.get(i).getContent())
                        .key("contentPost").value(_highlights.get(i).getContentPost())
                        .key("contentPre").value(_highlights.get(i).getContentPre())
                        .key("date").value(_highlights.get(i).getDate());

                // A highlight with no server id is still written with the key, as an empty string,
                // so every record carries highlightid.
                if( _highlights.get(i).getHighlightid() == null )
                    js.key("highlightid").value("");
                else
                    js.key("highlightid").value(_highlights.get(i).getHighlightid().toString());

                // The record's stored lastSync value is not sent. A non-null lastSync is replaced
                // by the current Utils.getDateTime(), and a null one becomes "".
                js.key("typeHighlight").value(_highlights.get(i).getTypeHighlight())
                        .key("issueid").value(_highlights.get(i).getIssueid().toString())
                        .key("lastSync").value(_highlights.get(i).getLastSync() == null ? "" : Utils.getDateTime())
                        .key("localid").value(_highlights.get(i).getLocalid())
                        .key("page").value((_highlights.get(i).getPage() + 1))
                .endObject();
            }

            js.endArray()
                    .key("deleted").array();
            // Each deleted entry is a bare id, and a null id becomes "". The array therefore has
            // as many entries as the list.
            for (int i = 0; i < sizeHighlightDeleteds; i++)
                if( _highlightsDeleteds.get(i).getHighlightid() == null )
                    js.value("");
                else
                    js.value(_highlightsDeleteds.get(i).getHighlightid());

            js.endArray()
                    .endObject()
                    .key("annotations").object()
                    .key("createdAndUpdated").array();

            for (int i = 0; i < sizeAnnotation; i++) {

                js.object()
                        .key("content").value(_annotations.get(i).getContent())
                        .key("date").value(_annotations.get(i).getDate());

                // An id of 0 stands for "no server id" and is sent as an empty string; any other
                // id is sent as its string form.
                if( _annotations.get(i).getAnnotationid() == 0 )
                    js.key("annotationid").value("");
                else
                    js.key("annotationid").value(_annotations.get(i).getAnnotationid().toString());

                // issueid and index are sent as strings through toString, and page is again
                // shifted up by one.
                js.key("issueid").value(_annotations.get(i).getIssueid().toString())
                        .key("lastSync").value(_annotations.get(i).getLastSync() == null ? "" : Utils.getDateTime())
                        .key("localid").value(_annotations.get(i).getLocalid())
                        .key("index").value(_annotations.get(i).getIndex().toString())
                        .key("page").value((_annotations.get(i).getPage() + 1))
                    .endObject();
            }

            js.endArray()
                    .key("deleted").array();

            // Deleted annotations are sent as ids, with 0 written as "", so the array keeps one
            // entry per deleted record.
            for (int i = 0; i < sizeAnnotationDeleteds; i++)
                if( _annotationDeleteds.get(i).getAnnotationid() == 0 )
                    js.value("");
                else
                    js.value(_annotationDeleteds.get(i).getAnnotationid());

            // Closes the highlights deleted array and the highlights object before opening
            // annotations, keeping the nesting balanced.
            js.endArray()
                    .endObject()
                    .key("answers").object()
                    .key("createdAndUpdated").array();

            for (int i = 0; i < sizeAnswer; i++) {

                js.object()
                        .key("content").value(_answers.get(i).getContent())
                        .key("date").value(_answers.get(i).getDate());

                // Answers follow the annotation rules: an id of 0 is written as "", and page is
                // shifted up by one.
                if( _answers.get(i).getAnswerid() == 0 )
                    js.key("answerid").value("");
                else
                    js.key("answerid").value(_answers.get(i).getAnswerid().toString());

                js.key("issueid").value(_answers.get(i).getIssueid().toString())
                        .key("lastSync").value(_answers.get(i).getLastSync() == null ? "" : Utils.getDateTime())
                        .key("localid").value(_answers.get(i).getLocalid())
                        .key("index").value(_answers.get(i).getIndex().toString())
                        .key("page").value((_answers.get(i).getPage() + 1))
                        .endObject();
            }

            js.endArray()
                    .key("deleted").array();
            for (int i = 0; i < sizeAnswerDeleteds; i++)
                if( _answerDeleteds.get(i).getAnswerid() == 0 )
                    js.value("");
                else
                    js.value(_answerDeleteds.get(i).getAnswerid());

            // Closes the answers deleted array, the answers object and then the root object. A
            // missing close would make toString return an unterminated document.
            js.endArray()
                    .endObject()
                .endObject();

            return js.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the user's pending records through the DAOs and writes them as flat arrays
     * (highlights, highlightsDeleted, annotations, annotationsDeleted, answers, answersDeleted)
     * instead of the nested layout of savedDataToSyncJson. Each record also carries userid, os "2"
     * and deleted false.
     */
    public String synchronize(String userId, String udid, String lastSync, Boolean base64){
        JSONStringer js;
        // userId must be a decimal string in int range, or Integer.parseInt throws
        // NumberFormatException before any JSON is built.
        highlights = mHighlightDao.getHighLightsCreateUpdate(Integer.parseInt(userId),false,null,true);
        highlightsDeleteds = mHighlightDao.getHighLightsDeleteds(Integer.parseInt(userId), true);
        annotations = mAnnotationDao.getAnnotationsCreateUpdate(Integer.parseInt(userId),false,null,true);
        annotationsDeleteds = mAnnotationDao.getAnnotationsDeleteds(Integer.parseInt(userId), true);
        answers = mAnswerDao.getAnswerCreateUpdate(Integer.parseInt(userId), false, null, true);
        answersDeleted = mAnswerDao.getAnswerDeleteds(Integer.parseInt(userId), true);
        try {
            js = new JSONStringer()
                    .object()
                        .key("userid").value(userId)
                        .key("lastSync").value(lastSync)
                        .key("base64").value(base64)
                        .key("highlights").array();
                            for (int i = 0; i < highlights.size(); i++) {
                                js.object();
                                // Here the id key is left out when there is no server id, whereas
                                // savedDataToSyncJson writes it as "".
                                if( highlights.get(i).getHighlightid() != null )
                                    js.key("highlightid").value(highlights.get(i).getHighlightid().toString());

                                js.key("userid").value(userId)
                                        .key("typeHighlight").value(HighLight.getTypeHighlightValue(highlights.get(i).getTypeHighlight()))
                                        .key("contentPost").value(highlights.get(i).getContentPost())
                                        .key("contentPre").value(highlights.get(i).getContentPre())
                                        .key("content").value(highlights.get(i).getContent())
                                        .key("page").value((highlights.get(i).getPage() + 1))
                                        .key("date").value(highlights.get(i).getDate())
                                        .key("localid").value(highlights.get(i).getLocalid())
                                        .key("os").value("2")
                                        .key("issueid").value(highlights.get(i).getIssueid().toString())
                                        .key("annotation").value(highlights.get(i).getAnnotation())
                                        .key("base64").value(highlights.get(i).getBase64())
                                        .key("deleted").value(false)
                                        .endObject();
                            }
                        js.endArray()
                            .key("highlightsDeleted").array();
                                // Deleted highlights become bare ids, with null written as "", one
                                // entry per record.
                                for (int i = 0; i < highlightsDeleteds.size(); i++)
                                    if( highlightsDeleteds.get(i).getHighlightid() == null )
                                        js.value("");
                                    else
                                        js.value(highlightsDeleteds.get(i).getHighlightid());
                            js.endArray()
                        .key("annotations").array();
                            for (int i = 0; i < annotations.size(); i++) {
                                js.object();
                                // An annotation id of 0 means none, so the key is omitted for that
                                // record.
                                if( annotations.get(i).getAnnotationid() != 0 )
                                    js.key("annotationid").value(annotations.get(i).getAnnotationid().toString());

                                js.key("content").value(annotations.get(i).getContent())
                                        .key("date").value(annotations.get(i).getDate())
                                        .key("index").value(annotations.get(i).getIndex().toString())
                                        .key("issueid").value(annotations.get(i).getIssueid().toString())
                                        .key("localid").value(annotations.get(i).getLocalid())
                                        .key("page").value((annotations.get(i).getPage() + 1))
                                        .key("userid").value(userId)
                                        .key("os").value("2")
                                        .key("deleted").value(false)
                                        .endObject();
                            }
                        js.endArray()
                            .key("annotationsDeleted").array();
                                // Deleted annotations with id 0 are written as "", so the array
                                // length matches the list.
                                for (int i = 0; i < annotationsDeleteds.size(); i++)
                                    if( annotationsDeleteds.get(i).getAnnotationid() == 0 )
                                        js.value("");
                                    else
                                        js.value(annotationsDeleteds.get(i).getAnnotationid());
                            js.endArray()
                        .key("answers").array();
                            for (int i = 0; i < answers.size(); i++) {
                                js.object();

                                // An answer id of 0 means none, so the key is omitted, as for
                                // annotations.
                                if( answers.get(i).getAnswerid() != 0 )
                                    js.key("answerid").value(answers.get(i).getAnswerid().toString());

                                js.key("content").value(answers.get(i).getContent())
                                        .key("date").value(answers.get(i).getDate())
                                        .key("index").value(answers.get(i).getIndex().toString())
                                        .key("issueid").value(answers.get(i).getIssueid().toString())
                                        .key("localid").value(answers.get(i).getLocalid())
                                        .key("page").value((answers.get(i).getPage() + 1))
                                        .key("userid").value(userId)
                                        .key("os").value("2")
                                        .key("deleted").value(false)
                                        .endObject();
                            }
                        js.endArray()
                            .key("answersDeleted").array();
                                // Deleted answers are written as ids, with 0 sent as "".
                                for (int i = 0; i < answersDeleted.size(); i++)
                                    if( answersDeleted.get(i).getAnswerid() == 0 )
                                        js.value("");
                                    else
                                        js.value(answersDeleted.get(i).getAnswerid());
                            // Closes the last array and the root object. Each array above is
                            // closed before the next key because JSONStringer rejects a key while
                            // an array is open.
                            js.endArray()
                        .endObject();
            return js.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Minimal body with userid, udid and os for the first load.
     */
    public String sendDataToFirstLoad( String userId, String udid, String os) {

        JSONStringer js;

        try {
            js = new JSONStringer()
                    .object()
                        .key("userid").value(userId)
                        .key("udid").value(udid)
                        .key("os").value(os)
                        .endObject();

            return js.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes the session from "data" and the profile from "extraData", a ";"-delimited key=value
     * string decoded by DictionaryParse. For extraData "uid=42;lastName=" the user id becomes 42
     * and the last name "". An empty extraData makes parse return null, and the following get then
     * throws; a missing uid makes Long.parseLong throw.
     */
    public static User jsonToUser( String string ){
        User user = new User();

        try {
            JSONObject json = new JSONObject(string);

            user.setSession(json.getString("data"));

            Map<String, String> params = DictionaryParse.parse(json.getString("extraData"), ";");

            user.setUserId(Long.parseLong(params.get("uid")));
            user.setFirstName(params.get("udisplay"));
            user.setEmail(params.get("principal"));
            user.setLastName(params.get("lastName"));
            user.setPassword(params.get("cpwd"));
            // Each parsed user is marked active, whatever the reply holds.
            user.setIsActive(true);

            return user;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a flat object with keys id, nome, sobrenome and email. id must be a string holding a
     * long, for example "42", or parsing throws.
     */
    public static User jsonToUserDefault( String string ){
        User user = new User();

        try {
            JSONObject json = new JSONObject(string);

            user.setUserId(Long.parseLong(json.getString("id")));
            user.setFirstName(json.getString("nome"));
            user.setLastName(json.getString("sobrenome"));
            user.setEmail(json.getString("email"));
            user.setIsActive(true);

            return user;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes an already parsed object with upper-case keys. USER_KEY_ID is parsed to a long, and
     * the Firebase uid is stored as given.
     */
    public static User jsonToUserDefaultNew( JSONObject json ){
        User user = new User();

        try {
            user.setUserId(Long.parseLong(json.getString("USER_KEY_ID")));
            user.setFirstName(json.getString("USER_FIRSTNAME"));
            user.setLastName(json.getString("USER_LASTNAME"));
            user.setEmail(json.getString("USER_EMAIL"));
            user.setIsActive(true);
            user.setFirebaseUid(json.getString("USER_FIREBASE_UID"));

            return user;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * With isMobile true the body adds application and device fields. With false it holds only
     * username, password and isNotEncrypted. os is an int and is written as a JSON number.
     */
    public static String loginToJson(String userName, String password, boolean isNotEncrypted ,
                                     String applicationId,
                                     String deviceGuid,
                                     String deviceModel,
                                     String deviceName,
                                     String osVersion,
                                     int os,
                                     boolean isMobile){

        JSONStringer jsonStringer;

        if(isMobile){

            try {
                jsonStringer = new JSONStringer()
                        .object()
                        .key("username").value(userName)
                        .key("password").value(password)
                        .key("isNotEncrypted").value(isNotEncrypted)
                        .key("applicationId").value(applicationId)
                        .key("deviceGuid").value(deviceGuid)
                        .key("deviceModel").value(deviceModel)
                        .key("deviceName").value(deviceName)
                        .key("osVersion").value(osVersion)
                        .key("os").value(os)
                        .key("isMobile").value(1)
                        .endObject();

                return jsonStringer.toString();
            } catch (JSONException e){
                throw new RuntimeException(e);
            }
        }

        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("username").value(userName)
                    .key("password").value(password)
                    .key("isNotEncrypted").value(isNotEncrypted)
                    .endObject();

            return jsonStringer.toString();
        } catch (JSONException e){
            throw new RuntimeException(e);
        }
    }
}
