/*
 * Collects app-wide values: server and search addresses, JSON field names read from auth replies,
 * keys for stored preferences and user data, side codes, HTML link labels, alarm and sunset time
 * keys, and a dialog theme. Many fields are public and not final, so any code can reassign them at
 * run time.
 */
package br.com.ralrilia.escolasabatina.util;

import br.com.ralrilia.escolasabatina.R;

public class Constants {
    public static final String IdentOSDevice = "2";

    public static boolean webContentsDebuggingEnabled = true;

    /**
     * The %s is filled with the search text, for example through String.format(SEARCH_PROVIDER,
     * query).
     */
    public final static String SEARCH_PROVIDER = "https://www.google.com/search?q=%s";
    public static String BASEREQUESTURL = "https://login-test.example";
    public static String CPB_URL_SERVER_PRODUCTION = "https://api.example/library/getAllLessons.json";
    public final static String STATE_TO_DOWNLOAD = "BAIXAR";
    public final static String STATE_TO_OPEN = "ABRIR";

    /**
     * The concatenation happens once, when Constants is initialized, so a later change to
     * BASEREQUESTURL does not change this URL or the five that follow.
     */
    public static String URLSIGN = BASEREQUESTURL + "/v2/signin.json";
    public static String URLSIGNUP = BASEREQUESTURL + "/v2/signup.json";
    public static String URLRECOVER = BASEREQUESTURL + "/v2/recover.json";
    public static String UrlCreateUser = BASEREQUESTURL + "/api/auth/user/register.json";

    /**
     * Both end in a query parameter with no value, so the value is concatenated on and must
     * already be URL-encoded.
     */
    public static String UrlAuthPassaporteVerifier = BASEREQUESTURL + "/sso/verify.json?result=";
    public static String UrlAuthPassaportGetter = BASEREQUESTURL + "/sso/verify.json?token=";
    public static String ApplicationUUID = "YOUR_APPLICATION_UUID";

    public static String AUTH_RESPONSE_RESULTS = "results";
    /**
     * AUTH_RESPONSE_CODE and AUTH_RESPONSE_STATUS both name the same status field, and the two
     * message keys also share one name.
     */
    public static String AUTH_RESPONSE_CODE = "status";
    public static String AUTH_RESPONSE_MESSAGE = "message";
    public static String AUTH_RESPONSE_STATUS = "status";
    public static String AUTH_RESPONSE_NAME = "nome";
    public static String AUTH_RESPONSE_LASTNAME = "sobrenome";
    public static String AUTH_RESPONSE_EMAIL = "email";
    public static String AUTH_RESPONSE_ID = "id";
    public static String AUTH_CPB_TOKEN_ERROR = "error";
    public static String AUTH_CPB_TOKEN_MESSAGE_ERROR = "message";
    public static String AUTH_CPB_TOKEN = "token";
    public static String AUTH_JWT_TOKEN = "jwt";

    /**
     * The username is sent under the key email, so callers pass the e-mail address here.
     */
    public static String USER_USERNAME = "email";
    public static String USER_PASSWORD = "password";
    public static String USER_APPLICATION = "appId";

    public static String USER_FIRSTNAME_USER_MANAGER = "firstname";
    public static String USER_LASTNAME_USER_MANAGER = "lastname";

    /**
     * These are four distinct codes from 0 to 3, and comparisons should use these names rather
     * than the bare numbers.
     */
    public static int xSideLogin = 1;
    public static int xSideCreateAccount = 2;
    public static int xSideCenterNormal = 0;
    public static int xSideRemmenberPasswd = 3;

    public static String USER_CPBTOKEN = "USER_CPBTOKEN";
    public static String USER_JWTTOKEN = "USER_JWTTOKEN";
    public static String USER_UID = "USER_UID";

    //PREFERENCES
    public static String PREFS_FIRST_OPENNING = "firstOpenning";

    //PREF MODES and VALUES
    //FOR LOGGED USER
    public static String isLogged = "IS_USER_LOGGED";
    public static String USER_AUTOSIGNIN = "USER_AUTOSIGNIN";

    //FOR Session USER
    public static String HAS_LOGGED = "HAS_LOGGED";
    public static String NEW_USER = "NEW_USER";
    public static String FIRST_LOGGED = "FIRST_LOGGED";
    public static String HAS_OPENNED = "HAS_OPENNED";
    public static String USER_ANONYMOUS = "USER_ANONYMOUS";
    public static final String USER_SESSION = "USER_SESSION";
    public static final String USER_SESSIONKEY = "USER_SESSIONKEY";

    //USER KEYS
    public static final String USER_FIREBASE_UID = "USER_FIREBASE_UID";
    public static final String USER_FIRSTNAME = "USER_FIRSTNAME";
    public static String USER_NAME = "USER_NAME";
    public static final String USER_LASTNAME = "USER_LASTNAME";
    /**
     * This has the same value as USER_LASTNAME, so both keys read and write one stored entry.
     */
    public static String USER_KEY_LASTNAME = "USER_LASTNAME";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String USER_ISACTIVE = "USER_ISACTIVE";
    public static final String USER_KEY_ID = "USER_KEY_ID";

    //POLITICAS
    public static String TAG_REF_PROBLEMS = "<a href=''>Esqueceu a senha?</a>";
    /**
     * This and TAG_REF_PROBLEMS are HTML anchors with an empty href, so the text appears as a link
     * only when rendered as HTML.
     */
    public static String TAG_REF_TERMSAGREE = "<a href=''>Aceitar os Termos de Uso e Privacidade</a>";
    public static String TYPE_USER_TERMS = "TYPE_USER_TERMS";
    public static String TYPE_POLITICS = "TYPE_POLITICS";
    public static String TYPE_POLITICS_PRIVACY = "TYPE_POLITICS_PRIVACY";

    public static final String URL_USERVOICE = "http://feedback.example/";

    public static final String ALARM_ACTIVED = "ALARM_ACTIVED";
    public static final String ALARM_TIME_HOUR = "ALARM_TIME_HOUR";
    public static final String ALARM_TIME_MINUTE = "ALARM_TIME_MINUTE";
    public static final String SUNSET_TIME_HOUR = "SUNSET_TIME_HOUR";
    public static final String SUNSET_TIME_MINUTE = "SUNSET_TIME_MINUTE";

    public static String TAG_MANAGER = "GTM-XXXXXXX";

    /**
     * Holds a compiled style resource id, not a name, and it is read when the class loads.
     */
    public static int DialogStyleDefault = R.style.Base_Theme_AppCompat_Light_Dialog_Alert;
}
