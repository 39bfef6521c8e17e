/*
 * Stores and queries highlight records in the SQLite table highlight, moving data between
 * HighLight objects and table rows. Writes build a full set of column values through
 * getContentValues, open a writable database, run one statement keyed by localid or highlightid,
 * and close the database in finally. Reads open a readable database, run a filtered query using
 * the COLUMNS list, and most of them copy every listed column of each matching row into a new
 * HighLight. The methods that touch the table share the database field, which each call reassigns.
 * They also share the DatabaseManager obtained in the constructor, which close() releases, so the
 * instance cannot be used after that.
 */
package br.com.ralrilia.escolasabatina.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralrilia.escolasabatina.model.HighLight;
import br.com.ralrilia.escolasabatina.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to one DatabaseManager and keeps no cache of rows, so every read goes
 * back to the table.
 */
public class HighLightDAO {

    /**
     * Handle taken by the most recent call; every method reassigns it before use, so its value
     * between calls carries no meaning. Write methods close it in finally, while read methods
     * close only their cursor.
     */
    private SQLiteDatabase database;

    /**
     * Source of database handles, set in the constructor and nulled by close(); after close() any
     * further call throws NullPointerException at its getWritableDatabase or getReadableDatabase
     * step.
     */
    private DatabaseManager baseDAO = null;

    /**
     * Column names in a fixed order: getContentValues writes by index into this array and the
     * queries use it as their projection, so reordering, adding or removing an entry shifts which
     * HighLight field lands in which column.
     */
    private String[] COLUMNS = new String[]{
            "highlightid",
            "pindex",
            "issueid",
            "date",
            "userid",
            "content",
            "contentpost",
            "contentpre",
            "localid",
            "modified",
            "page",
            "typehighlight",
            "deleted",
            "lastsync",
            "status",
            "base64"
    };

    /**
     * Only looks up the manager; no database is opened until a method needs one.
     */
    public HighLightDAO(Context context) {
        baseDAO = DatabaseManager.getInstance(context);
    }

    /**
     * The null check makes a second call harmless, since the first call already cleared the
     * reference.
     */
    public void close() {
        if (baseDAO != null) baseDAO.close();
        baseDAO = null;
    }

    /**
     * Adds one row built from every field of highLight, including highlightid and localid exactly
     * as the object holds them. Only SQLException is caught, and it is printed rather than
     * rethrown.
     */
    public void insert(HighLight highLight) {
        ContentValues values = getContentValues(highLight);
        database = baseDAO.getWritableDatabase();
        try {
            database.insert("highlight", null, values);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, so each method fetches a fresh handle at its start instead of
            // reusing this one.
            database.close();
        }
    }

    /**
     * Overwrites every column of the rows whose localid equals highLight's localid, highlightid
     * included, because getContentValues always carries it. When no row matches, nothing changes
     * and no error is reported.
     */
    public void update(HighLight highLight) {
        ContentValues values = getContentValues(highLight);
        database = baseDAO.getWritableDatabase();
        try {
            database.update("highlight", values,
                    "localid" + " = ?",
                    (new String[] {String.valueOf(highLight.getLocalid())}));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Marks the row as deleted instead of removing it, so the queries that filter on deleted = 1
     * still find it.
     */
    public void updateToDeleted(String localId) {

        // The stored row is read first so the update rewrites its current values with only the
        // deleted flag changed. If no row has this localid the lookup returns null, and setDeleted
        // throws NullPointerException outside the try, which reaches the caller.
        HighLight highLight = getHighLightsByLocalId(localId);
        highLight.setDeleted(true);
        ContentValues values = getContentValues(highLight);
        database = baseDAO.getWritableDatabase();
        try {
            database.update("highlight", values,
                    "localid" + " = ?",
                    (new String[] {String.valueOf(highLight.getLocalid())}));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Removes rows by localid and returns how many were removed; the result stays 0 when nothing
     * matched or the delete threw.
     */
    public int delete(String localId) {

        database = baseDAO.getWritableDatabase();
        int result = 0;
        try {
            result = database.delete("highlight",
                    "localid" + " =?",
                    new String[]{localId});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return result;
    }

    /**
     * Same as delete but matches the highlightid column; the id is bound as a string argument
     * rather than spliced into the SQL.
     */
    public int deleteById(String highLightId) {

        database = baseDAO.getWritableDatabase();
        int result = 0;
        try {
            result = database.delete("highlight",
                    "highlightid" + " =?",
                    new String[]{highLightId});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return result;
    }

    /**
     * Returns every row in the table, whatever its user or deleted flag, with the content texts as
     * stored. It has no try block, so a query error reaches the caller, and it takes a writable
     * handle instead of a readable one.
     */
    public List<HighLight> getAllHighLights() {

        List<HighLight> highLights = new ArrayList<>();
        database = baseDAO.getWritableDatabase();
        final String MY_QUERY = "select * from highlight";
        // select * returns every table column, so getColumnIndex finds each name used below as
        // long as the table defines it.
        Cursor cursor = database.rawQuery(MY_QUERY, null);
        // On an empty table moveToFirst is false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                HighLight obj = new HighLight();
                obj.setHighlightid(cursor.getLong(cursor.getColumnIndex("highlightid")));
                obj.setUserid(cursor.getLong(cursor.getColumnIndex("userid")));
                obj.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                obj.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                obj.setIndex(cursor.getInt(cursor.getColumnIndex("pindex")));
                obj.setDate(cursor.getString(cursor.getColumnIndex("date")));
                obj.setContent(cursor.getString(cursor.getColumnIndex("content")));
                obj.setContentPost(cursor.getString(cursor.getColumnIndex("contentpost")));
                obj.setContentPre(cursor.getString(cursor.getColumnIndex("contentpre")));
                obj.setLocalid(cursor.getString(cursor.getColumnIndex("localid")));
                obj.setTypeHighlight(cursor.getString(cursor.getColumnIndex("typehighlight")));
                obj.setLastSync(cursor.getString(cursor.getColumnIndex("lastsync")));
                obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                // The flag columns are read as integers: any nonzero value becomes true and 0
                // becomes false.
                obj.setBase64(cursor.getInt(cursor.getColumnIndex("base64")) != 0);
                obj.setModified(cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                obj.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
                highLights.add(obj);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return highLights;
    }


    /**
     * Tells whether the row with this localid has a highlightid above zero. A missing row, a
     * highlightid of 0 or less, or a query error all give false, and only the first matching row
     * is checked.
     */
    public boolean getHasServerId(String id) {

        String[] args = {String.valueOf(id)};
        boolean result = false;
        database = baseDAO.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT highlightid from highlight where localid = ?", args);
            try {
                if (cursor.moveToFirst()) {
                    long value = (cursor.getLong(cursor.getColumnIndex("highlightid")));
                    // Example: a stored highlightid of 0 gives false, and 1542 gives true.
                    result = value > 0;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns all rows of one user, deleted or not, with the content texts as stored. Example:
     * userId 42 binds the string 42 to userid=?.
     */
    public List<HighLight> getAllHighLightsByUser(Integer userId) {
        String whereClause = "userid" + "=?";
        String[] whereArgs = new String[]{String.valueOf(userId)};
        List<HighLight> highLights = new ArrayList<>();

        database = baseDAO.getReadableDatabase();
        try {
            Cursor cursor = database.query(
                    "highlight",
                    COLUMNS,
                    whereClause,
                    whereArgs,
                    null,
                    null,
                    null);

            try {
                // A new cursor starts before the first row, so moveToNext alone visits every row
                // and leaves the list empty when none match.
                while (cursor.moveToNext()) {
                    HighLight obj = new HighLight();
                    obj.setHighlightid(cursor.getLong(cursor.getColumnIndex("highlightid")));
                    obj.setUserid(cursor.getLong(cursor.getColumnIndex("userid")));
                    obj.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                    obj.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                    obj.setIndex(cursor.getInt(cursor.getColumnIndex("pindex")));
                    obj.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    obj.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    obj.setContentPost(cursor.getString(cursor.getColumnIndex("contentpost")));
                    obj.setContentPre(cursor.getString(cursor.getColumnIndex("contentpre")));
                    obj.setLocalid(cursor.getString(cursor.getColumnIndex("localid")));
                    obj.setTypeHighlight(cursor.getString(cursor.getColumnIndex("typehighlight")));
                    obj.setLastSync(cursor.getString(cursor.getColumnIndex("lastsync")));
                    obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    obj.setBase64(cursor.getInt(cursor.getColumnIndex("base64")) != 0);
                    obj.setModified(cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                    obj.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
                    highLights.add(obj);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return highLights;
    }

    /**
     * Returns the first row with this localid, or null when there is none or the query throws;
     * updateToDeleted calls this to reload a row before rewriting it.
     */
    public HighLight getHighLightsByLocalId(String localId) {

        HighLight obj = null;
        String whereClause = "localid" + "=?";
        String[] whereArgs = new String[]{localId};

        database = baseDAO.getReadableDatabase();
        try {
            Cursor cursor = database.query(
                    "highlight",
                    COLUMNS,
                    whereClause,
                    whereArgs,
                    null,
                    null,
                    null);

            try {
                // Only the first match is read; any further rows sharing the same localid are
                // ignored.
                if (cursor.moveToFirst()) {
                    obj = new HighLight();
                    obj.setHighlightid(cursor.getLong(cursor.getColumnIndex("highlightid")));
                    obj.setUserid(cursor.getLong(cursor.getColumnIndex("userid")));
                    obj.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                    obj.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                    obj.setIndex(cursor.getInt(cursor.getColumnIndex("pindex")));
                    obj.setDate((cursor.getString(cursor.getColumnIndex("date"))));
                    obj.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    obj.setContentPost(cursor.getString(cursor.getColumnIndex("contentpost")));
                    obj.setContentPre(cursor.getString(cursor.getColumnIndex("contentpre")));
                    obj.setLocalid(cursor.getString(cursor.getColumnIndex("localid")));
                    obj.setTypeHighlight(cursor.getString(cursor.getColumnIndex("typehighlight")));
                    obj.setLastSync(cursor.getString(cursor.getColumnIndex("lastsync")));
                    obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    obj.setBase64(cursor.getInt(cursor.getColumnIndex("base64")) != 0);
                    obj.setModified(cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                    obj.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Same lookup as getHighLightsByLocalId but keyed on highlightid, with the id bound as a
     * string argument; it returns null when no row matches.
     */
    public HighLight getHighLightsById(String id) {

        HighLight obj = null;
        String whereClause = "highlightid" + "=?";
        String[] whereArgs = new String[]{id};

        database = baseDAO.getReadableDatabase();
        try {
            Cursor cursor = database.query(
                    "highlight",
                    COLUMNS,
                    whereClause,
                    whereArgs,
                    null,
                    null,
                    null);

            try {
                if (cursor.moveToFirst()) {
                    obj = new HighLight();
                    obj.setHighlightid(cursor.getLong(cursor.getColumnIndex("highlightid")));
                    obj.setUserid(cursor.getLong(cursor.getColumnIndex("userid")));
                    obj.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                    obj.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                    obj.setIndex(cursor.getInt(cursor.getColumnIndex("pindex")));
                    obj.setDate((cursor.getString(cursor.getColumnIndex("date"))));
                    obj.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    obj.setContentPost(cursor.getString(cursor.getColumnIndex("contentpost")));
                    obj.setContentPre(cursor.getString(cursor.getColumnIndex("contentpre")));
                    obj.setLocalid(cursor.getString(cursor.getColumnIndex("localid")));
                    obj.setTypeHighlight(cursor.getString(cursor.getColumnIndex("typehighlight")));
                    obj.setLastSync(cursor.getString(cursor.getColumnIndex("lastsync")));
                    obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    obj.setBase64(cursor.getInt(cursor.getColumnIndex("base64")) != 0);
                    obj.setModified(cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                    obj.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Returns the rows of one user, issue and page, filtered on the deleted flag, with the three
     * content texts optionally passed through Utils.base64Decode. Rows whose deleted column is
     * NULL are included for both flag values.
     */
    public List<HighLight> getAllHighLights(long iduser, int idpub, int page, boolean deleted, Boolean base64) {

        String[] args = {String.valueOf(iduser), String.valueOf(idpub), String.valueOf(page)};
        // Example: iduser 7, idpub 3, page 12 and deleted false give args {7, 3, 12} and the
        // filter userid=? AND issueid=? AND page=? AND (deleted =0 OR deleted IS NULL ). With
        // deleted true only the =0 becomes =1, and the NULL branch stays.
        String where =
                "userid=? AND  " +
                        "issueid=? AND " +
                        "page=? AND (" +
                        "deleted "
                        + (!deleted ? "=0" : "=1") +
                        " OR deleted IS NULL )";
        List<HighLight> obj = new ArrayList<>();
        database = baseDAO.getReadableDatabase();

        try {
            Cursor cursor = database.query(
                    "highlight",
                    COLUMNS,
                    where,
                    args,
                    null,
                    null,
                    null);
            try {

                if (cursor.moveToFirst()) {
                    // When at least one row matches and the base64 argument is null, unboxing it
                    // throws NullPointerException on the first row; the outer catch prints it, and
                    // the method returns an empty list.
                    do {
                        String content;
                        String contentPre;
                        String contentPost;
                        HighLight entity = new HighLight();
                        entity.setHighlightid(cursor.getLong(cursor.getColumnIndex("highlightid")));
                        entity.setUserid((cursor.getLong(cursor.getColumnIndex("userid"))));
                        entity.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                        entity.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                        entity.setIndex(cursor.getInt(cursor.getColumnIndex("pindex")));
                        entity.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        // Stored texts are decoded from Base64 unless base64 is set
                        content = !base64 ? Utils.base64Decode(cursor.getString(cursor.getColumnIndex("content"))) : cursor.getString(cursor.getColumnIndex("content"));
                        contentPre = !base64 ? Utils.base64Decode(cursor.getString(cursor.getColumnIndex("contentpre"))) : cursor.getString(cursor.getColumnIndex("contentpre"));
                        contentPost = !base64 ? Utils.base64Decode(cursor.getString(cursor.getColumnIndex("contentpost"))) : cursor.getString(cursor.getColumnIndex("contentpost"));

                        entity.setContent(content);
                        entity.setContentPre(contentPre);
                        entity.setContentPost(contentPost);
                        entity.setLocalid(cursor.getString(cursor.getColumnIndex("localid")));
                        entity.setTypeHighlight(cursor.getString(cursor.getColumnIndex("typehighlight")));
                        entity.setLastSync(cursor.getString(cursor.getColumnIndex("lastsync")));
                        entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        // The row's own base64 column is copied as stored and plays no part in
                        // decoding, which depends only on the base64 argument.
                        entity.setBase64(cursor.getInt(cursor.getColumnIndex("base64")) != 0);
                        entity.setModified(cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                        entity.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
                        obj.add(entity);
                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Uses the same filter as the five-argument overload, including the deleted IS NULL branch,
     * but copies content, contentpre and contentpost exactly as stored.
     */
    public List<HighLight> getAllHighLights(long iduser, int idpub, int page, boolean deleted) {

        String[] args = {String.valueOf(iduser), String.valueOf(idpub), String.valueOf(page)};
        String where =
                "userid=? AND  " +
                        "issueid=? AND " +
                        "page=? AND (" +
                        "deleted "
                        + (!deleted ? "=0" : "=1") +
                        " OR deleted IS NULL )";
        List<HighLight> obj = new ArrayList<>();
        database = baseDAO.getReadableDatabase();

        try {
            Cursor cursor = database.query(
                    "highlight",
                    COLUMNS,
                    where,
                    args,
                    null,
                    null,
                    null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        HighLight entity = new HighLight();
                        entity.setHighlightid(cursor.getLong(cursor.getColumnIndex("highlightid")));
                        entity.setUserid((cursor.getLong(cursor.getColumnIndex("userid"))));
                        entity.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                        entity.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                        entity.setIndex(cursor.getInt(cursor.getColumnIndex("pindex")));
                        entity.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        entity.setContentPre(cursor.getString(cursor.getColumnIndex("contentpre")));
                        entity.setContentPost(cursor.getString(cursor.getColumnIndex("contentpost")));
                        entity.setLocalid(cursor.getString(cursor.getColumnIndex("localid")));
                        entity.setTypeHighlight(cursor.getString(cursor.getColumnIndex("typehighlight")));
                        entity.setLastSync(cursor.getString(cursor.getColumnIndex("lastsync")));
                        entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        entity.setBase64(cursor.getInt(cursor.getColumnIndex("base64")) != 0);
                        entity.setModified(cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                        entity.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
                        obj.add(entity);
                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Returns only the localid of each matching row, in the order the query yields them.
     */
    public List<String> getAllHighLightsIds(long iduser, int idpub, int page, boolean deleted) {

        String[] args = {String.valueOf(iduser), String.valueOf(idpub), String.valueOf(page)};
        // There is no deleted IS NULL branch here: in SQL a NULL deleted column fails both =0 and
        // =1, so such rows are left out for either flag value, unlike in the getAllHighLights
        // overloads.
        String where =
                "userid=? AND " +
                        "issueid=? AND " +
                        "page=? AND " +
                        "deleted "
                        + (!deleted ? "=0" : "=1");
        List<String> obj = new ArrayList<>();
        database = baseDAO.getReadableDatabase();

        try {
            // The full COLUMNS projection is fetched even though only localid is read from each
            // row.
            Cursor cursor = database.query(
                    "highlight",
                    COLUMNS,
                    where,
                    args,
                    null,
                    null,
                    null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        obj.add(cursor.getString(cursor.getColumnIndex("localid")));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Finds the first highlight of a user, issue and page whose content equals conte and whose
     * contentpre equals contePre or whose contentpost equals contePost. It returns null when none
     * matches or the query fails.
     */
    public HighLight getHighLightsByFilter(long iduser, int isspub, int page, String conte, String contePre, String contePost) {

        // String.valueOf turns a null text argument into the four-letter string null, so a null
        // argument matches only that literal text and never an SQL NULL column.
        String[] args = {String.valueOf(iduser), String.valueOf(isspub), String.valueOf(page), String.valueOf(conte), String.valueOf(contePre), String.valueOf(contePost)};
        // Example: page 12, conte grace, contePre by and contePost alone match a row on that page
        // with content grace and with either contentpre by or contentpost alone; both neighbouring
        // texts need not match.
        String where = "userid" + "=?  AND " +
                "issueid" + "=? AND " +
                "page" + "=?  AND " +
                "content" + "=? AND (" +
                "contentpre" + "=?  OR  " +
                "contentpost" + "=? )";

        HighLight obj = null;
        database = baseDAO.getReadableDatabase();

        try {
            Cursor cursor = database.query("highlight", COLUMNS, where, args, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    obj = new HighLight();
                    obj.setHighlightid(cursor.getLong(cursor.getColumnIndex("highlightid")));
                    obj.setUserid((cursor.getLong(cursor.getColumnIndex("userid"))));
                    obj.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                    obj.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                    obj.setIndex(cursor.getInt(cursor.getColumnIndex("pindex")));
                    obj.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    obj.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    obj.setContentPost(cursor.getString(cursor.getColumnIndex("contentpost")));
                    obj.setContentPre(cursor.getString(cursor.getColumnIndex("contentpre")));
                    obj.setLocalid(cursor.getString(cursor.getColumnIndex("localid")));
                    obj.setTypeHighlight(cursor.getString(cursor.getColumnIndex("typehighlight")));
                    obj.setLastSync(cursor.getString(cursor.getColumnIndex("lastsync")));
                    obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    obj.setBase64(cursor.getInt(cursor.getColumnIndex("base64")) != 0);
                    obj.setModified(cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                    obj.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Narrower lookup that also requires localid to match, and it returns the first such row or
     * null.
     */
    public HighLight getHighLightsByFilter(long iduser, int isspub, int page, String localid) {
        // localid is bound as given, without the String.valueOf wrapping used by the other filter.
        String[] args = {String.valueOf(iduser), String.valueOf(isspub), String.valueOf(page), localid};
        String where = "userid" + "=?  AND " +
                "issueid" + "=? AND " +
                "page" + "=?  AND " +
                "localid" + "=? ";

        HighLight obj = null;
        database = baseDAO.getReadableDatabase();

        try {
            Cursor cursor = database.query(
                    "highlight",
                    COLUMNS,
                    where,
                    args,
                    null,
                    null,
                    null);
            try {

                if (cursor.moveToFirst()) {
                    obj = new HighLight();
                    obj.setHighlightid(cursor.getLong(cursor.getColumnIndex("highlightid")));
                    obj.setUserid((cursor.getLong(cursor.getColumnIndex("userid"))));
                    obj.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                    obj.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                    obj.setIndex(cursor.getInt(cursor.getColumnIndex("pindex")));
                    obj.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    obj.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    obj.setContentPost(cursor.getString(cursor.getColumnIndex("contentpost")));
                    obj.setContentPre(cursor.getString(cursor.getColumnIndex("contentpre")));
                    obj.setLocalid(cursor.getString(cursor.getColumnIndex("localid")));
                    obj.setTypeHighlight(cursor.getString(cursor.getColumnIndex("typehighlight")));
                    obj.setLastSync(cursor.getString(cursor.getColumnIndex("lastsync")));
                    obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    obj.setBase64(cursor.getInt(cursor.getColumnIndex("base64")) != 0);
                    obj.setModified(cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                    obj.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
                }

            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Collects a user's rows that pass the deleted test and that either have no lastsync or pass
     * the modified test.
     */
    public List<HighLight> getHighLightsCreateUpdate(int iduser, boolean deleted, String synced, boolean modfied) {

        String[] args = {String.valueOf(iduser)};
        // With deleted false the test is deleted IS NULL, and with true it is deleted =1, so a row
        // holding deleted 0 fails both. Example: deleted false and modfied true give userid=? AND
        // deleted IS NULL  AND (lastsync IS NULL  OR modified =1  ), which picks rows with no
        // deleted value that either have no lastsync or have modified set to 1.
        String where = "userid" + "=? AND "
                + "deleted" + (!deleted ? " IS NULL " : " =1 ")
                + " AND ("
                + "lastsync" + " IS NULL  OR "
                + "modified" + (!modfied ? " IS NULL " : " =1 ") + " ) ";

        List<HighLight> obj = new ArrayList<>();
        database = baseDAO.getReadableDatabase();

        try {
            Cursor cursor = database.query(
                    "highlight",
                    COLUMNS,
                    where,
                    args,
                    null,
                    null,
                    null);
            try {
                // An empty result skips the loop; a query error is printed and also leaves the
                // list empty.
                if (cursor.moveToFirst()) {
                    do {

                        HighLight entity = new HighLight();
                        entity.setHighlightid(cursor.getLong(cursor.getColumnIndex("highlightid")));
                        entity.setUserid((cursor.getLong(cursor.getColumnIndex("userid"))));
                        entity.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                        entity.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                        entity.setIndex(cursor.getInt(cursor.getColumnIndex("pindex")));
                        entity.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        entity.setContentPost(cursor.getString(cursor.getColumnIndex("contentpost")));
                        entity.setContentPre(cursor.getString(cursor.getColumnIndex("contentpre")));
                        entity.setLocalid(cursor.getString(cursor.getColumnIndex("localid")));
                        entity.setTypeHighlight(cursor.getString(cursor.getColumnIndex("typehighlight")));
                        entity.setLastSync(cursor.getString(cursor.getColumnIndex("lastsync")));
                        entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        entity.setBase64(cursor.getInt(cursor.getColumnIndex("base64")) != 0);
                        entity.setModified(cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                        entity.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);

                        obj.add(entity);

                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Returns a user's rows that pass the deleted test and whose highlightid is other than 0.
     */
    public List<HighLight> getHighLightsDeleteds(int iduser, boolean deleted) {

        String[] args = {String.valueOf(iduser)};
        // highlightid <> 0 leaves out rows whose highlightid is 0 and, since NULL <> 0 is not true
        // in SQL, rows where it is NULL. With deleted true the test is deleted =1; with false it
        // is deleted IS NULL.
        String where = "userid" + "=? AND "
                + "deleted" + (!deleted ? " IS NULL " : " =1 ")
                + " AND " + "highlightid" + " <> 0 ";

        List<HighLight> obj = new ArrayList<>();
        database = baseDAO.getReadableDatabase();

        try {
            Cursor cursor = database.query(
                    "highlight",
                    COLUMNS,
                    where,
                    args,
                    null,
                    null,
                    null);
            try {
                if (cursor.moveToFirst()) {
                    do {

                        HighLight entity = new HighLight();
                        entity.setHighlightid(cursor.getLong(cursor.getColumnIndex("highlightid")));
                        entity.setUserid((cursor.getLong(cursor.getColumnIndex("userid"))));
                        entity.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                        entity.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                        entity.setIndex(cursor.getInt(cursor.getColumnIndex("pindex")));
                        entity.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        entity.setContentPost(cursor.getString(cursor.getColumnIndex("contentpost")));
                        entity.setContentPre(cursor.getString(cursor.getColumnIndex("contentpre")));
                        entity.setLocalid(cursor.getString(cursor.getColumnIndex("localid")));
                        entity.setTypeHighlight(cursor.getString(cursor.getColumnIndex("typehighlight")));
                        entity.setLastSync(cursor.getString(cursor.getColumnIndex("lastsync")));
                        entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        entity.setBase64(cursor.getInt(cursor.getColumnIndex("base64")) != 0);
                        entity.setModified(cursor.getInt(cursor.getColumnIndex("modified")) != 0);
                        entity.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);

                        obj.add(entity);

                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Builds the full set of column values used by insert, update and updateToDeleted. Each put
     * takes the COLUMNS entry at the position that matches the field it copies.
     */
    private ContentValues getContentValues(HighLight obj) {

        ContentValues values = new ContentValues();
        // highlightid is always included, so every update overwrites it with whatever the object
        // holds.
        values.put(COLUMNS[0], obj.getHighlightid());
        values.put(COLUMNS[1], obj.getIndex());
        values.put(COLUMNS[2], obj.getIssueid());
        values.put(COLUMNS[3], obj.getDate());
        values.put(COLUMNS[4], obj.getUserid());
        values.put(COLUMNS[5], obj.getContent());
        values.put(COLUMNS[6], obj.getContentPost());
        values.put(COLUMNS[7], obj.getContentPre());
        values.put(COLUMNS[8], obj.getLocalid());
        // modified, deleted and base64 are read back by testing the stored integer for nonzero, so
        // these values must reach the table as numbers where nonzero means true.
        values.put(COLUMNS[9], obj.getModified());
        values.put(COLUMNS[10], obj.getPage());
        values.put(COLUMNS[11], obj.getTypeHighlight());
        values.put(COLUMNS[12], obj.getDeleted());
        values.put(COLUMNS[13], obj.getLastSync());
        values.put(COLUMNS[14], obj.getStatus());
        values.put(COLUMNS[15], obj.getBase64());

        return values;
    }
}
