/*
 * Defines the schema of the app's local SQLite file, escolasabatina.db, as table and column name
 * constants plus one CREATE statement per table, and manages that file through SQLiteOpenHelper.
 * The framework calls onCreate when the file is first created and onUpgrade when the stored
 * version is below DATABASE_VERSION; onUpgrade drops all nine tables and rebuilds them through
 * onCreate, so every upgrade discards local data. DAOs such as CategoryDAO use the column
 * constants both to build SQL and to read cursors by name, so changing a constant's value renames
 * that column wherever it is used. A lazily created shared instance is available through
 * getInstance, alongside the public constructor.
 */
package br.com.ralrilia.escolasabatina.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Constant names and SQL names differ: the CATEGORY constants describe table "lesson", the
 * LESSONCATEGORY constants describe "issue" and the LESSON constants describe "subissue", so raw
 * SQL must use the string values.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Tag constant; the log calls in this class pass their own tags instead.
     */
    public static final String LOG = "DatabaseHelper";
    /**
     * Shared instance handed out by getInstance; null until the first call.
     */
    private static DatabaseManager mInstance = null;

    // Database Version
    public static final int DATABASE_VERSION = 20;

    // Database Name
    public static final String DATABASE_NAME = "escolasabatina.db";

    //------------------ Tables -----------------------

    //User Table
    public static final String TABLE_USER = "user";

    /**
     * The same column name userid is used by CATEGORY_USER_ID, ANSWER_USERID, ANNOTATION_USERID,
     * HIGHLIGHT_USERID and LIBRARY_USER_ID.
     */
    public static final String USER_KEY_ID = "userid";
    public static final String USER_FIRSTNAME = "firstname";
    public static final String USER_LASTNAME = "lastname";
    public static final String USER_ISACTIVE = "isactive";
    public static final String USER_SESSION = "session";
    public static final String USER_SESSIONKEY = "sessionkey";
    public static final String USER_EMAIL = "email";

    //Category Table
    public static final String TABLE_CATEGORY = "lesson";

    /**
     * Key CategoryDAO matches on for upserts, updates and deletes; the table declares no primary
     * key, so one row per lessonid holds only because CategoryDAO.save checks before inserting.
     */
    public static final String CATEGORY_KEY_ID = "lessonid";
    public static final String CATEGORY_DESCR = "descr";
    public static final String CATEGORY_ORDER = "ord";
    public static final String CATEGORY_USER_ID = "userid";

    //LessonCategorias Table
    public static final String TABLE_LESSONCATEGORY = "issue";

    public static final String LESSONCATEGORY_KEY_ID = "issueid";
    /**
     * Same column name as CATEGORY_KEY_ID in table "lesson".
     */
    public static final String LESSONCATEGORY_LESSONID = "lessonid";
    public static final String LESSONCATEGORY_COVER = "cover";
    public static final String LESSONCATEGORY_DATE = "date";
    public static final String LESSONCATEGORY_PRICE = "price";
    public static final String LESSONCATEGORY_PURCHASED = "purchased";
    public static final String LESSONCATEGORY_STATUS = "status";
    public static final String LESSONCATEGORY_SUBTITLE = "subtitle";
    public static final String LESSONCATEGORY_TITLE = "title";


    //Lesson Table
    public static final String TABLE_LESSON = "subissue";

    public static final String LESSON_KEY_ID = "subissueid";
    /**
     * Same column name as LESSONCATEGORY_KEY_ID; the answer, annotation and highlight tables also
     * name a column issueid.
     */
    public static final String LESSON_ISSUEID = "issueid";
    public static final String LESSON_COVER = "cover";
    public static final String LESSON_DATE = "date";
    public static final String LESSON_DESCR = "descr";
    public static final String LESSON_FILE = "file";
    public static final String LESSON_ORDER = "ord";
    public static final String LESSON_PRICE = "price";
    public static final String LESSON_PRODUCTIDENTIFIER = "productidentifier";
    public static final String LESSON_PURCHASED = "purchased";
    /**
     * Declared TEXT in CREATE_TABLE_SUBISSUE, while the status columns of issue, answer,
     * annotation and highlight are INTEGER.
     */
    public static final String LESSON_STATUS = "status";
    public static final String LESSON_TITLE = "title";
    public static final String LESSON_SUBTITLE = "subtitle";
    public static final String LESSON_VERSION = "version";

    //Downloaded Lesson Table
    public static final String TABLE_DOWNLOADEDLESSON = "downloadedissue";

    public static final String DOWNLOADED_ISSUE_KEY_ID = "downloadedid";
    public static final String DOWNLOADED_ISSUE_PATH = "path";
    /**
     * Same column name as LESSON_KEY_ID; LIBRARY_LESSON_ID also maps to subissueid.
     */
    public static final String DOWNLOADED_ISSUE_SUBISSUEID = "subissueid";


    //Answer Table
    public static final String TABLE_ANSWER = "answer";

    public static final String ANSWER_KEY_ID = "answerid";
    public static final String ANSWER_ISSUEID = "issueid";
    public static final String ANSWER_USERID = "userid";
    public static final String ANSWER_CONTENT = "content";
    /**
     * pindex is also the column name behind ANNOTATION_INDEX and HIGHLIGHT_INDEX.
     */
    public static final String ANSWER_INDEX = "pindex";
    public static final String ANSWER_LOCALID = "localid";
    public static final String ANSWER_TYPEANSWER = "typeanswer";
    public static final String ANSWER_DELETED = "deleted";
    public static final String ANSWER_MODIFIED = "modified";
    public static final String ANSWER_DATE = "date";
    public static final String ANSWER_LASTSYNC = "lastsync";
    public static final String ANSWER_STATUS = "status";
    public static final String ANSWER_OS = "os";
    public static final String ANSWER_PAGE = "page";


    //Annotation Table
    public static final String TABLE_ANNOTATION = "annotation";

    public static final String ANNOTATION_KEY_ID = "annotationid";
    public static final String ANNOTATION_ISSUEID = "issueid";
    public static final String ANNOTATION_CONTENT = "content";
    public static final String ANNOTATION_DATE = "date";
    public static final String ANNOTATION_PAGE = "page";
    public static final String ANNOTATION_INDEX = "pindex";
    public static final String ANNOTATION_MODIFIED = "modified";
    public static final String ANNOTATION_LOCALID = "localid";
    public static final String ANNOTATION_TYPEANNOTATION = "typeannotation";
    public static final String ANNOTATION_DELETED = "deleted";
    public static final String ANNOTATION_USERID = "userid";
    public static final String ANNOTATION_OS = "os";
    public static final String ANNOTATION_STATUS = "status";
    public static final String ANNOTATION_LASTSYNC = "lastsync";


    //Highlight Table
    public static final String TABLE_HIGHLIGHT = "highlight";

    public static final String HIGHLIGHT_KEY_ID = "highlightid";
    public static final String HIGHLIGHT_ISSUEID = "issueid";
    public static final String HIGHLIGHT_CONTENT = "content";
    public static final String HIGHLIGHT_CONTENTPOST = "contentpost";
    public static final String HIGHLIGHT_CONTENTPRE = "contentpre";
    public static final String HIGHLIGHT_DATE = "date";
    public static final String HIGHLIGHT_DELETED = "deleted";
    public static final String HIGHLIGHT_LASTSYNC = "lastsync";
    public static final String HIGHLIGHT_LOCALID = "localid";
    public static final String HIGHLIGHT_TYPEHIGHLIGHT = "typehighlight";
    public static final String HIGHLIGHT_MODIFIED = "modified";
    public static final String HIGHLIGHT_PAGE = "page";
    public static final String HIGHLIGHT_USERID = "userid";
    public static final String HIGHLIGHT_BASE64 = "base64";
    public static final String HIGHLIGHT_STATUS = "status";
    public static final String HIGHLIGHT_OS = "os";
    public static final String HIGHLIGHT_INDEX = "pindex";
    public static final String HIGHLIGHT_ANNOTATION = "annotation";

    //Library Table
    public static final String TABLE_LIBRARY = "library";

    public static final String LIBRARY_KEY_ID = "libraryid";
    public static final String LIBRARY_LESSON_ID = "subissueid";
    public static final String LIBRARY_USER_ID = "userid";
    public static final String LIBRARY_PATH = "path";

    //------------------ Create statements -----------------------

    public static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + "("
            + USER_KEY_ID + " INTEGER,"
            + USER_FIRSTNAME + " TEXT,"
            + USER_LASTNAME + " TEXT,"
            + USER_ISACTIVE + " INTEGER,"
            + USER_SESSION + " TEXT,"
            + USER_SESSIONKEY + " TEXT,"
            + USER_EMAIL + " TEXT);";

    /**
     * Creates table "lesson" with no primary key or constraints, so SQLite accepts duplicate
     * lessonid values; without IF NOT EXISTS, running it against an existing table throws
     * SQLException.
     */
    public static final String CREATE_TABLE_LESSON = "CREATE TABLE " + TABLE_CATEGORY + "("
            + CATEGORY_KEY_ID + " INTEGER ,"
            + CATEGORY_DESCR + " TEXT,"
            + CATEGORY_ORDER + " INTEGER ,"
            + CATEGORY_USER_ID + " INTEGER);";

    /**
     * Creates table "issue"; like most tables here it has no key, every column is nullable, and
     * date is declared DATETIME, which SQLite stores under numeric affinity.
     */
    public static final String CREATE_TABLE_ISSUE = "CREATE TABLE " + TABLE_LESSONCATEGORY + "("
            + LESSONCATEGORY_KEY_ID + " INTEGER,"
            + LESSONCATEGORY_LESSONID + " INTEGER,"
            + LESSONCATEGORY_COVER + " TEXT,"
            + LESSONCATEGORY_DATE + " DATETIME,"
            + LESSONCATEGORY_PRICE + " TEXT,"
            + LESSONCATEGORY_PURCHASED + " INTEGER,"
            + LESSONCATEGORY_STATUS + " INTEGER,"
            + LESSONCATEGORY_SUBTITLE + " TEXT,"
            + LESSONCATEGORY_TITLE + " TEXT);";

    /**
     * Creates table "subissue" with fourteen columns; as with "lesson", nothing prevents two rows
     * from sharing a subissueid.
     */
    public static final String CREATE_TABLE_SUBISSUE = "CREATE TABLE " + TABLE_LESSON + "("
            + LESSON_KEY_ID + " INTEGER,"
            + LESSON_ISSUEID + " INTEGER,"
            + LESSON_COVER + " TEXT,"
            + LESSON_DATE + " DATETIME,"
            + LESSON_DESCR + " TEXT,"
            + LESSON_FILE + " TEXT,"
            + LESSON_ORDER + " INTEGER,"
            + LESSON_PRICE + " TEXT,"
            + LESSON_PRODUCTIDENTIFIER + " TEXT,"
            + LESSON_PURCHASED + " INTEGER,"
            + LESSON_STATUS + " TEXT,"
            + LESSON_TITLE + " TEXT,"
            + LESSON_SUBTITLE + " TEXT,"
            + LESSON_VERSION + " TEXT);";

    /**
     * Creates table "downloadedissue" holding a path and a subissueid per row; no constraint stops
     * two rows from sharing either value.
     */
    public static final String CREATE_TABLE_DOWNLOADED_ISSUE = "CREATE TABLE " + TABLE_DOWNLOADEDLESSON + "("
            + DOWNLOADED_ISSUE_KEY_ID + " INTEGER,"
            + DOWNLOADED_ISSUE_PATH + " TEXT,"
            + DOWNLOADED_ISSUE_SUBISSUEID + " INTEGER);";

    /**
     * Creates table "answer"; its column list follows the constant order, so the table has
     * fourteen columns ending with page.
     */
    public static final String CREATE_TABLE_ANSWER = "CREATE TABLE " + TABLE_ANSWER + "("
            + ANSWER_KEY_ID + " INTEGER,"
            + ANSWER_ISSUEID + " INTEGER,"
            + ANSWER_USERID + " INTEGER,"
            + ANSWER_CONTENT + " INTEGER,"
            + ANSWER_INDEX + " INTEGER,"
            + ANSWER_LOCALID + " TEXT,"
            + ANSWER_TYPEANSWER + " TEXT,"
            + ANSWER_DELETED + " INTEGER,"
            + ANSWER_MODIFIED + " INTEGER,"
            + ANSWER_DATE + " DATETIME,"
            + ANSWER_LASTSYNC + " DATETIME,"
            + ANSWER_STATUS + " INTEGER,"
            + ANSWER_OS + " INTEGER,"
            + ANSWER_PAGE + " INTEGER);";


    /**
     * Creates table "annotation" with the same kind of sync columns as answer and highlight:
     * localid, deleted, modified, status, os and lastsync.
     */
    public static final String CREATE_TABLE_ANNOTATION = "CREATE TABLE " + TABLE_ANNOTATION + "("
            + ANNOTATION_KEY_ID + " INTEGER,"
            + ANNOTATION_ISSUEID + " INTEGER,"
            + ANNOTATION_CONTENT + " TEXT,"
            + ANNOTATION_DATE + " DATETIME,"
            + ANNOTATION_PAGE + " INTEGER,"
            + ANNOTATION_INDEX + " INTEGER,"
            + ANNOTATION_MODIFIED + " INTEGER,"
            + ANNOTATION_LOCALID + " TEXT,"
            + ANNOTATION_TYPEANNOTATION + " TEXT,"
            + ANNOTATION_DELETED + " INTEGER,"
            + ANNOTATION_USERID + " INTEGER,"
            + ANNOTATION_OS + " INTEGER,"
            + ANNOTATION_STATUS + " INTEGER,"
            + ANNOTATION_LASTSYNC + " DATETIME);";

    /**
     * Creates table "highlight"; annotation is declared before pindex here, so physical column
     * order differs from the constant order, which only matters to code reading columns by
     * position.
     */
    public static final String CREATE_TABLE_HIGHLIGHT = "CREATE TABLE " + TABLE_HIGHLIGHT + "("
            + HIGHLIGHT_KEY_ID + " INTEGER,"
            + HIGHLIGHT_ISSUEID + " INTEGER,"
            + HIGHLIGHT_CONTENT + " TEXT,"
            + HIGHLIGHT_CONTENTPOST + " TEXT,"
            + HIGHLIGHT_CONTENTPRE + " TEXT,"
            + HIGHLIGHT_DATE + " DATETIME,"
            + HIGHLIGHT_DELETED + " INTEGER,"
            + HIGHLIGHT_LASTSYNC + " DATETIME,"
            + HIGHLIGHT_LOCALID + " TEXT,"
            + HIGHLIGHT_TYPEHIGHLIGHT + " TEXT,"
            + HIGHLIGHT_MODIFIED + " INTEGER,"
            + HIGHLIGHT_PAGE + " INTEGER,"
            + HIGHLIGHT_USERID + " INTEGER,"
            + HIGHLIGHT_BASE64 + " INTEGER,"
            + HIGHLIGHT_STATUS + " INTEGER,"
            + HIGHLIGHT_OS + " INTEGER,"
            + HIGHLIGHT_ANNOTATION + " INTEGER,"
            + HIGHLIGHT_INDEX + " INTEGER);";

    /**
     * Only table with a primary key: libraryid is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite
     * assigns it when an insert omits it; IF NOT EXISTS, as for the user table, lets the statement
     * run when the table already exists.
     */
    public static final String CREATE_TABLE_LIBRARY = "CREATE TABLE IF NOT EXISTS " + TABLE_LIBRARY + "("
            + LIBRARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + LIBRARY_LESSON_ID + " INTEGER,"
            + LIBRARY_USER_ID + " INTEGER,"
            + LIBRARY_PATH + " TEXT);";


    /**
     * synchronized makes the null check and assignment a single step, so concurrent first calls
     * share one helper; later calls ignore their context argument.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DatabaseManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Instances built with the same name and version open the same file; CategoryDAO creates its
     * own helper through this constructor instead of using getInstance.
     */
    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Database Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs the nine CREATE statements in order inside one try; if one throws SQLException, the
        // statements after it are skipped and the error is only printed and logged, not rethrown.
        try {
            db.execSQL(CREATE_TABLE_USER);
            db.execSQL(CREATE_TABLE_LESSON);
            db.execSQL(CREATE_TABLE_ISSUE);
            db.execSQL(CREATE_TABLE_SUBISSUE);
            db.execSQL(CREATE_TABLE_DOWNLOADED_ISSUE);
            db.execSQL(CREATE_TABLE_ANSWER);
            db.execSQL(CREATE_TABLE_ANNOTATION);
            db.execSQL(CREATE_TABLE_HIGHLIGHT);
            db.execSQL(CREATE_TABLE_LIBRARY);

        } catch (SQLException ex) {

            ex.printStackTrace();
            Log.e("Database Helper", ex.getMessage());

        }
    }

    // Upgrading Database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // on upgrade drop older tables
        Log.w(DatabaseManager.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Drops every table whatever oldVersion is, so going from 19 to 20 or from 1 to 20 behaves
        // the same, then recreates empty tables through onCreate; a failure stops the sequence and
        // is logged instead of thrown.
        try {

            // IF EXISTS lets the drop succeed for a table that was never created.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LESSONCATEGORY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LESSON);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADEDLESSON);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANSWER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANNOTATION);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIGHLIGHT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIBRARY);
            // create new tables
            onCreate(db);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Database Helper", ex.getMessage());
        }
    }

    /**
     * getReadableDatabase opens the database if it is closed, then this closes it; the close
     * applies to every user of this helper instance.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Reports whether the handle from getReadableDatabase is open; because that call opens the
     * database when needed, checking the status can open it as a side effect.
     */
    public boolean statusDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean conected = false;
        if (db != null && db.isOpen()) {
            conected = true;
        }
        return conected;
    }
}
