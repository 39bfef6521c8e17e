/*
 * Stores lessons in the SQLite table subissue and download records in downloadedissue, and reads
 * them back. Most public methods take a database handle from a DatabaseManager owned by this DAO,
 * run one statement or query, copy cursor columns into Lesson or DownloadedIssue objects, and
 * close the handle in a finally block. Exceptions are printed and swallowed, so a failure shows up
 * as an empty list, an unchanged table or a default result instead of an error. Queries scoped to
 * a user reach the user through joins from subissue to issue on issueid and from issue to lesson
 * on lessonid. Several readers also override the stored purchased flag from a list of product
 * identifiers passed in, and derive zip and unzipped file names from the lesson's file URL.
 */
package br.com.ralrilia.escolasabatina.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import br.com.ralrilia.escolasabatina.model.DownloadedIssue;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.Library;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe com operações de acesso a banco de Lições.
 *
 */
public class LessonDAO {
    /**
     * Column names of subissue. Their order matters: getContentValues writes by index into this
     * array (0 is subissueid, 5 issueid, 9 purchased, 13 version). Inserting or reordering a name
     * here moves values into the wrong columns. getAllLessons also uses the array as its
     * projection.
     */
    private String[] COLUMNS = new String[]{
            "subissueid",
            "cover",
            "descr",
            "date",
            "file",
            "issueid",
            "ord",
            "price",
            "productidentifier",
            "purchased",
            "status",
            "subtitle",
            "title",
            "version"};
    /**
     * Columns of downloadedissue. insertLessonDownloaded writes index 0 and index 1 by position,
     * and getAllDownloadedIssues uses the array as its projection.
     */
    private String[] COLUMNS_DOWNLOAD = new String[]{
            "subissueid",
            "path"};
    /**
     * Kept so getAllLessonByLessonCategoryAndUser can build a LibraryDAO on the same context.
     */
    private Context mContext;
    /**
     * Holds the handle opened by the latest call. Every method reassigns it before use, so it
     * carries nothing from one call to the next.
     */
    private SQLiteDatabase database;
    private DatabaseManager databaseManager;

    /**
     * Creates a DatabaseManager for this DAO only. No database is opened until a method runs.
     */
    public LessonDAO(Context context) {
        this.mContext = context;
        this.databaseManager = new DatabaseManager(this.mContext);
    }

    /**
     * Closes the manager as a whole, not just the last handle. getIsEmpty calls this in its
     * finally block, so callers don't need to call it after that method.
     */
    public void close() {
        if (databaseManager != null) {
            databaseManager.close();
        }
    }

    /**
     * Inserts or updates by subissueid. It first checks for a row with the lesson's id, then
     * updates that row with all 14 columns or inserts a new one. For example, with id 42 already
     * stored the row is overwritten; with no such row a new row with id 42 is added. Errors are
     * printed, and the cursor and database are closed in the finally block.
     */
    public void save(Lesson lesson) {
        database = databaseManager.getWritableDatabase();
        Cursor cursor = null;
        try {
            ContentValues values = getContentValues(lesson);

            // Only whether a first row exists is used, so the null projection (all columns) does
            // not affect the result.
            cursor = databaseManager.getReadableDatabase().query("subissue", null, "subissueid" + "= '" + lesson.getSubissueid() + "'", null, null, null, null);
            // True when at least one row has this subissueid, which picks update over insert.
            boolean updated = cursor.moveToFirst();
            if (updated) {
                database.update("subissue", values, "subissueid" + " = ?", new String[]{String.valueOf(lesson.getSubissueid())});
            } else {
                database.insert("subissue", null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs after both branches and after a caught error, so the writable handle is
            // released every time the method ends.
            database.close();
        }

    }

    /**
     * Saves each non-null lesson in list order, one save call at a time. Each call opens and
     * closes the database on its own, so there is no shared transaction. A failure on one lesson
     * is printed inside save and the loop continues with the rest. An empty list does nothing.
     */
    public void saveAll(List<Lesson> lessons) {
        if (lessons.size() > 0) {
            for (int i = 0; i < lessons.size(); i++) {
                Lesson lesson = lessons.get(i);
                if (lesson != null) {
                    save(lesson);
                }
            }
        }
    }

    /**
     * Overwrites all 14 columns of the row whose subissueid matches the lesson. When no row
     * matches, nothing is written and nothing is inserted, unlike save.
     */
    public void update(Lesson f) {
        database = databaseManager.getWritableDatabase();
        try {
            ContentValues values = getContentValues(f);
            database.update("subissue", values, "subissueid" + " = ?", new String[]{String.valueOf(f.getSubissueid())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Removes the subissue row whose subissueid equals the argument. The value is bound as a
     * parameter, so it is compared as text produced by String.valueOf.
     */
    public void delete(long idLesson) {
        database = databaseManager.getWritableDatabase();
        try {
            database.delete("subissue", "subissueid" + " =?", new String[]{String.valueOf(idLesson)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Removes every subissue row whose issueid equals the argument, that is, every lesson in one
     * category. Rows in downloadedissue and other tables are left as they are.
     */
    public void deleteByLessonCategoryId(long idLessonCategory) {
        database = databaseManager.getWritableDatabase();
        try {
            database.delete("subissue", "issueid" + " =?", new String[]{String.valueOf(idLessonCategory)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Empties subissue with a whereClause of null, which deletes every row. downloadedissue is not
     * touched.
     */
    public void deleteAll() {
        database = databaseManager.getWritableDatabase();
        try {
            database.delete("subissue", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Adds one downloadedissue row pairing the lesson's subissueid with its file string as path.
     * No existing row is checked first, and getAllDownloadedIssues later returns these rows as
     * they were stored.
     */
    public void insertLessonDownloaded(Lesson lesson) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS_DOWNLOAD[0], lesson.getSubissueid());
        values.put(COLUMNS_DOWNLOAD[1], lesson.getFile());

        database = databaseManager.getWritableDatabase();
        database.insert("downloadedissue", null, values);
    }

    /**
     * Returns true only when subissue holds zero rows. If the query throws, empty keeps its
     * initial false, so an error reads as a table that is not empty.
     */
    public boolean getIsEmpty() {
        boolean empty = false;

        try {
            database = databaseManager.getReadableDatabase();
            try {
                // count(*) always yields exactly one row, so moveToFirst and getInt(0) read that
                // single count.
                Cursor cursor = database.rawQuery("SELECT count(*) FROM subissue", null);
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                cursor.close();

                if (count == 0) {
                    empty = true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            // Calls this DAO's close(), which shuts the whole manager rather than just the handle
            // taken above.
            close();
        }
        return empty;
    }

    /**
     * Reads every subissue row with no filter and no ORDER BY, so the list follows SQLite's row
     * order. The purchased flag comes only from the stored column, and no file names are derived
     * here.
     */
    public List<Lesson> getAllLessons() {
        List<Lesson> lessons = new ArrayList<Lesson>();

        database = databaseManager.getReadableDatabase();

        try {
            Cursor cursor = database.query("subissue", COLUMNS, null,
                    null, null, null, null);

            try {
                // A new cursor sits before the first row, so the first moveToNext lands on row
                // one. An empty table skips the loop and returns an empty list.
                while (cursor.moveToNext()) {
                    Lesson lesson = new Lesson();
                    lesson.setSubissueid(cursor.getLong(cursor.getColumnIndex("subissueid")));
                    lesson.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                    lesson.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                    lesson.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    lesson.setDescr(cursor.getString(cursor.getColumnIndex("descr")));
                    lesson.setFile(cursor.getString(cursor.getColumnIndex("file")));
                    lesson.setOrder(cursor.getInt(cursor.getColumnIndex("ord")));
                    lesson.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                    lesson.setProductIdentifier(cursor.getString(cursor.getColumnIndex("productidentifier")));

                    // The flag is stored as an integer, and any nonzero value reads as true. For
                    // example, 1 gives true, while 0 or NULL gives false, since getInt returns 0
                    // for NULL.
                    int countPurchased = cursor.getInt(cursor.getColumnIndex("purchased"));
                    boolean purchased = countPurchased != 0;

                    lesson.setPurchased(purchased);
                    lesson.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    lesson.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                    lesson.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                    lessons.add(lesson);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return lessons;
    }

    /**
     * Returns the subissueid of every lesson linked to the user through issue and lesson. A
     * subissue whose issue or lesson row is missing drops out of the inner joins. The user id is
     * bound as a parameter, not concatenated into the SQL.
     */
    public List<Long> getAllLessonIdsByUser(String idUser) {

        String[] args = new String[]{
                String.valueOf(idUser)};

        List<Long> issues = new ArrayList<Long>();

        database = databaseManager.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(" select sb.subissueid from subissue sb "
                    + " INNER JOIN issue ss on ss.issueid   = sb.issueid"
                    + " INNER JOIN lesson ls on ss.lessonid = ls.lessonid "
                    + " where ls.userid = ?", args);

            try {
                // moveToFirst reads the first row before the do/while advances. An empty result
                // leaves the list empty.
                if (cursor.moveToFirst()) {
                    do {
                        issues.add(cursor.getLong(cursor.getColumnIndex("subissueid")));
                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return issues;
    }

    /**
     * Looks up one lesson for a user within a category (issueid). userId must be non-null, because
     * toString is called on it. When no row matches, it returns a new Lesson with no fields set
     * rather than null, so callers cannot test for null to detect a miss here.
     */
    public Lesson getFindLessonByUser(Long userId, int lessonCategoryId) {

        String[] args = new String[]{
                userId.toString(),
                String.valueOf(lessonCategoryId)
        };

        Lesson lesson = new Lesson();

        database = databaseManager.getReadableDatabase();

        try {
            Cursor cursor = database.rawQuery(" select sb.subissueid, sb.issueid, sb.cover, sb.date , sb.descr,  sb.file,"
                    + " sb.ord, sb.price, sb.productidentifier, sb.purchased,   sb.status, sb.subtitle, sb.title, sb.version "
                    + " from subissue sb "
                    + " INNER JOIN issue ss on sb.issueid = ss.issueid "
                    + " INNER JOIN lesson ls on ss.lessonid = ls.lessonid "
                    + " where ls.userid = ? AND sb.issueid = ?", args);

            try {
                // Only the first matching row is copied. Any further matches for the same user and
                // issue are ignored.
                if (cursor.moveToFirst()) {
                    lesson.setSubissueid(cursor.getLong(cursor.getColumnIndex("subissueid")));
                    lesson.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                    lesson.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                    lesson.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    lesson.setDescr(cursor.getString(cursor.getColumnIndex("descr")));
                    lesson.setFile(cursor.getString(cursor.getColumnIndex("file")));
                    lesson.setOrder(cursor.getInt(cursor.getColumnIndex("ord")));
                    lesson.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                    lesson.setProductIdentifier(cursor.getString(cursor.getColumnIndex("productidentifier")));

                    int countPurchased = cursor.getInt(cursor.getColumnIndex("purchased"));
                    boolean purchased = countPurchased != 0;

                    lesson.setPurchased(purchased);
                    lesson.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    lesson.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                    lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    lesson.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return lesson;
    }

    /**
     * Also filters on subissueid. Unlike the two-argument overload, it returns null when no row
     * matches, so callers must handle a null result.
     */
    public Lesson getFindLessonByUser(Long userId, long issueId, long lessonId) {
        String[] args = new String[]{
                userId.toString(),
                String.valueOf(issueId),
                String.valueOf(lessonId)
        };

        Lesson lesson = null;

        database = databaseManager.getReadableDatabase();

        try {
            Cursor cursor = database.rawQuery(" select sb.subissueid, sb.issueid, sb.cover, sb.date , sb.descr,  sb.file,"
                    + " sb.ord, sb.price, sb.productidentifier, sb.purchased,   sb.status, sb.subtitle, sb.title, sb.version "
                    + " from subissue sb "
                    + " INNER JOIN issue ss on sb.issueid = ss.issueid "
                    + " INNER JOIN lesson ls on ss.lessonid = ls.lessonid "
                    + " where ls.userid = ? AND sb.issueid = ? AND sb.subissueid = ?", args);

            try {
                if (cursor.moveToFirst()) {
                    // The Lesson is created only when a row exists, which is what makes null mean
                    // not found.
                    lesson = new Lesson();
                    lesson.setSubissueid(cursor.getLong(cursor.getColumnIndex("subissueid")));
                    lesson.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                    lesson.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                    lesson.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    lesson.setDescr(cursor.getString(cursor.getColumnIndex("descr")));
                    lesson.setFile(cursor.getString(cursor.getColumnIndex("file")));
                    lesson.setOrder(cursor.getInt(cursor.getColumnIndex("ord")));
                    lesson.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                    lesson.setProductIdentifier(cursor.getString(cursor.getColumnIndex("productidentifier")));

                    int countPurchased = cursor.getInt(cursor.getColumnIndex("purchased"));
                    boolean purchased = countPurchased != 0;

                    lesson.setPurchased(purchased);
                    lesson.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    lesson.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                    lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    lesson.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return lesson;
    }


    /**
     * Lists the user's lessons with the newest date first, and lessons on the same date by ord
     * ascending. Purchased comes only from the stored flag. Each lesson with a non-empty file also
     * gets pathZipped and pathUnzipped.
     */
    public List<Lesson> getAllLessonByUser(Long idUser) {

        String[] args = new String[]{
                idUser.toString()
        };

        List<Lesson> lessons = new ArrayList<Lesson>();

        database = databaseManager.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(" select sb.subissueid, sb.issueid, sb.cover, sb.date , sb.descr,  sb.file,"
                    + " sb.ord, sb.price, sb.productidentifier, sb.purchased,   sb.status, sb.subtitle, sb.title, sb.version  "
                    + " from subissue sb "
                    + " INNER JOIN issue ss on sb.issueid = ss.issueid "
                    + " INNER JOIN lesson ls on ss.lessonid = ls.lessonid "
                    + " where ls.userid = ? order by sb.date desc, sb.ord asc  "
                    , args);

            try {
                // An empty result skips the do/while and returns an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        Lesson lesson = new Lesson();
                        lesson.setSubissueid(cursor.getLong(cursor.getColumnIndex("subissueid")));
                        lesson.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                        lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        lesson.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                        lesson.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                        lesson.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        lesson.setDescr(cursor.getString(cursor.getColumnIndex("descr")));
                        lesson.setFile(cursor.getString(cursor.getColumnIndex("file")));
                        lesson.setOrder(cursor.getInt(cursor.getColumnIndex("ord")));
                        lesson.setProductIdentifier(cursor.getString(cursor.getColumnIndex("productidentifier")));
                        lesson.setPrice(cursor.getString(cursor.getColumnIndex("price")));

                        int countPurchased = cursor.getInt(cursor.getColumnIndex("purchased"));
                        boolean purchased = countPurchased != 0;

                        lesson.setPurchased(purchased);
                        // The last URL segment is the archive name, and pathUnzipped is that name
                        // with every ".zip" removed. For example, ".../licao1.zip" gives
                        // "licao1.zip" and "licao1". A lesson with no file has no paths.
                        if (lesson.getFile() != null && !lesson.getFile().isEmpty()) {
                            Uri uri = Uri.parse(lesson.getFile());
                            lesson.pathZipped = uri.getLastPathSegment();
                            lesson.pathUnzipped = lesson.pathZipped.replace(".zip", "");
                        }
                        lesson.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                        lesson.setVersion((cursor.getString(cursor.getColumnIndex("version"))));
                        lessons.add(lesson);
                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return lessons;
    }

    /**
     * Same query and ordering as the one-argument overload. A lesson is also marked purchased when
     * its productidentifier equals an entry of productsIdentifiers. A null list leaves the stored
     * flags as they are, and no lesson is ever switched back to not purchased.
     */
    public List<Lesson> getAllLessonByUser(Long idUser, List<String> productsIdentifiers) {

        String[] args = new String[]{
                idUser.toString()
        };

        List<Lesson> lessons = new ArrayList<Lesson>();

        database = databaseManager.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(" select sb.subissueid, sb.issueid, sb.cover, sb.date , sb.descr,  sb.file,"
                    + " sb.ord, sb.price, sb.productidentifier, sb.purchased,   sb.status, sb.subtitle, sb.title, sb.version  "
                    + " from subissue sb "
                    + " INNER JOIN issue ss on sb.issueid = ss.issueid "
                    + " INNER JOIN lesson ls on ss.lessonid = ls.lessonid "
                    + " where ls.userid = ? order by sb.date desc, sb.ord asc  "
                    , args);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        Lesson lesson = new Lesson();
                        lesson.setSubissueid(cursor.getLong(cursor.getColumnIndex("subissueid")));
                        lesson.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                        lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        lesson.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                        lesson.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                        lesson.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        lesson.setDescr(cursor.getString(cursor.getColumnIndex("descr")));
                        lesson.setFile(cursor.getString(cursor.getColumnIndex("file")));
                        lesson.setOrder(cursor.getInt(cursor.getColumnIndex("ord")));
                        lesson.setProductIdentifier(cursor.getString(cursor.getColumnIndex("productidentifier")));
                        lesson.setPrice(cursor.getString(cursor.getColumnIndex("price")));

                        int countPurchased = cursor.getInt(cursor.getColumnIndex("purchased"));
                        boolean purchased = countPurchased != 0;

                        lesson.setPurchased(purchased);

                        // contains uses String.equals, so matching is exact and case-sensitive.
                        // For example, with the list ["licao.q1"], a row "licao.q1" with purchased
                        // 0 becomes purchased, but a row "Licao.Q1" does not.
                        if (productsIdentifiers != null) {
                            if (productsIdentifiers.contains(lesson.getProductIdentifier())) {
                                lesson.setPurchased(true);
                            }
                        }

                        // Same file-name derivation as in getAllLessonByUser(Long): the last URL
                        // segment, and that segment with ".zip" removed.
                        if (lesson.getFile() != null && !lesson.getFile().isEmpty()) {
                            Uri uri = Uri.parse(lesson.getFile());
                            lesson.pathZipped = uri.getLastPathSegment();
                            lesson.pathUnzipped = lesson.pathZipped.replace(".zip", "");
                        }

                        lesson.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                        lesson.setVersion((cursor.getString(cursor.getColumnIndex("version"))));
                        lessons.add(lesson);
                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return lessons;
    }

    /**
     * Runs the same user query but returns only lessons that end up purchased, either by the
     * stored flag or by a match in productsIdentifiers. Unpurchased rows are still read and then
     * dropped.
     */
    public List<Lesson> getAllPurchasedLessonByUserGoogle(Long idUser, List<String> productsIdentifiers) {

        String[] args = new String[]{
                idUser.toString()
        };

        List<Lesson> lessons = new ArrayList<Lesson>();

        database = databaseManager.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(" select sb.subissueid, sb.issueid, sb.cover, sb.date , sb.descr,  sb.file,"
                    + " sb.ord, sb.price, sb.productidentifier, sb.purchased,   sb.status, sb.subtitle, sb.title, sb.version  "
                    + " from subissue sb "
                    + " INNER JOIN issue ss on sb.issueid = ss.issueid "
                    + " INNER JOIN lesson ls on ss.lessonid = ls.lessonid "
                    + " where ls.userid = ? order by sb.date desc, sb.ord asc  "
                    , args);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        Lesson lesson = new Lesson();
                        lesson.setSubissueid(cursor.getLong(cursor.getColumnIndex("subissueid")));
                        lesson.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                        lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        lesson.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                        lesson.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                        lesson.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        lesson.setDescr(cursor.getString(cursor.getColumnIndex("descr")));
                        lesson.setFile(cursor.getString(cursor.getColumnIndex("file")));
                        lesson.setOrder(cursor.getInt(cursor.getColumnIndex("ord")));
                        lesson.setProductIdentifier(cursor.getString(cursor.getColumnIndex("productidentifier")));
                        lesson.setPrice(cursor.getString(cursor.getColumnIndex("price")));

                        int countPurchased = cursor.getInt(cursor.getColumnIndex("purchased"));
                        boolean purchased = countPurchased != 0;

                        lesson.setPurchased(purchased);

                        if (productsIdentifiers != null) {
                            // Only the stored identifier is lowercased, so the list must hold
                            // lowercase entries. A row "Licao.Q1" matches the list entry
                            // "licao.q1" but not "Licao.Q1".
                            if (productsIdentifiers.contains(lesson.getProductIdentifier().toLowerCase())) {
                                lesson.setPurchased(true);
                            }
                        }

                        if (lesson.getFile() != null && !lesson.getFile().isEmpty()) {
                            Uri uri = Uri.parse(lesson.getFile());
                            lesson.pathZipped = uri.getLastPathSegment();
                            lesson.pathUnzipped = lesson.pathZipped.replace(".zip", "");
                        }

                        lesson.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                        lesson.setVersion((cursor.getString(cursor.getColumnIndex("version"))));

                        // The check runs after every field is set, so each kept lesson is
                        // complete.
                        if (lesson.getPurchased()) {
                            lessons.add(lesson);
                        }

                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return lessons;
    }

    /**
     * Lists the lessons of one category (issueid) that have at least one library row with the same
     * subissueid. The inner join yields one result row per matching library row, so a lesson with
     * two library rows appears twice. Identifier matching here is exact and case-sensitive.
     */
    public List<Lesson> getAllLessonByLessonCategory(long idLessonCategory, List<String> productsIdentifiers) {

        String[] args = new String[]{
                String.valueOf(idLessonCategory)
        };

        List<Lesson> lessons = new ArrayList<Lesson>();

        database = databaseManager.getReadableDatabase();
        try {
            // The library join only filters rows. No library column is selected, so the library
            // path is not set here.
            Cursor cursor = database.rawQuery(" select sb.subissueid, sb.issueid, sb.cover, sb.date , sb.descr,  sb.file,"
                    + " sb.ord, sb.price, sb.productidentifier, sb.purchased,   sb.status, sb.subtitle, sb.title, sb.version  "
                    + " from subissue sb "
                    + " inner join library li on li.subissueid = sb.subissueid "
                    + " where sb.issueid = ? order by sb.date desc, sb.ord asc  "
                    , args);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        Lesson lesson = new Lesson();
                        lesson.setSubissueid(cursor.getLong(cursor.getColumnIndex("subissueid")));
                        lesson.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                        lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        lesson.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                        lesson.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                        lesson.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        lesson.setDescr(cursor.getString(cursor.getColumnIndex("descr")));
                        lesson.setFile(cursor.getString(cursor.getColumnIndex("file")));
                        lesson.setOrder(cursor.getInt(cursor.getColumnIndex("ord")));
                        lesson.setProductIdentifier(cursor.getString(cursor.getColumnIndex("productidentifier")));
                        lesson.setPrice(cursor.getString(cursor.getColumnIndex("price")));

                        int countPurchased = cursor.getInt(cursor.getColumnIndex("purchased"));
                        boolean purchased = countPurchased != 0;

                        lesson.setPurchased(purchased);

                        if (productsIdentifiers != null) {
                            if (productsIdentifiers.contains(lesson.getProductIdentifier())) {
                                lesson.setPurchased(true);
                            }
                        }

                        // File names are derived the same way as in the other list readers.
                        if (lesson.getFile() != null && !lesson.getFile().isEmpty()) {
                            Uri uri = Uri.parse(lesson.getFile());
                            lesson.pathZipped = uri.getLastPathSegment();
                            lesson.pathUnzipped = lesson.pathZipped.replace(".zip", "");
                        }

                        lesson.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                        lesson.setVersion((cursor.getString(cursor.getColumnIndex("version"))));
                        lessons.add(lesson);
                    } while (cursor.moveToNext());
                }

            } finally {

                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return lessons;
    }


    /**
     * Lists every lesson of one category, newest date first, without any library join. For each
     * row it asks LibraryDAO for the user's library entry and stores its path, so the list also
     * shows which lessons the user holds. Purchased is set from the stored flag, then forced true
     * by a lowercase identifier match or by the price check below.
     */
    public List<Lesson> getAllLessonByLessonCategoryAndUser(long idLessonCategory, List<String> productsIdentifiers, long userId) {

        // One Boolean true is shared by both branches that force purchased below.
        Boolean purchased = true;
        String[] args = new String[]{
                String.valueOf(idLessonCategory)
        };

        List<Lesson> lessons = new ArrayList<Lesson>();

        // Created once per call and reused for every row. Each row still triggers its own library
        // lookup.
        LibraryDAO libraryDAO = new LibraryDAO(mContext);
        database = databaseManager.getReadableDatabase();
        try {
            // Unlike getAllLessonByLessonCategory, this query has no library join, so lessons the
            // user lacks are still listed and their library path is null.
            Cursor cursor = database.rawQuery(" select sb.subissueid, sb.issueid, sb.cover, sb.date, sb.descr,  sb.file,"
                    + " sb.ord, sb.price, sb.productidentifier, sb.purchased,  sb.status, sb.subtitle, sb.title, sb.version "
                    + " from subissue sb "
                    + " where sb.issueid = ? "
                    + " order by sb.date desc, sb.ord asc  "
                    , args);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        Lesson lesson = new Lesson();
                        lesson.setSubissueid(cursor.getLong(cursor.getColumnIndex("subissueid")));
                        lesson.setIssueid(cursor.getInt(cursor.getColumnIndex("issueid")));
                        lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        lesson.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                        lesson.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                        lesson.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        lesson.setDescr(cursor.getString(cursor.getColumnIndex("descr")));
                        lesson.setFile(cursor.getString(cursor.getColumnIndex("file")));
                        lesson.setOrder(cursor.getInt(cursor.getColumnIndex("ord")));
                        lesson.setProductIdentifier(cursor.getString(cursor.getColumnIndex("productidentifier")));
                        lesson.setPrice(cursor.getString(cursor.getColumnIndex("price")));

                        // A null result means the user has no library entry for this lesson, and
                        // the pathLibrary set below records that as null.
                        Library library = libraryDAO.getLibrariesByUser(lesson.getSubissueid(), userId);
                        if (library != null) {
                            lesson.setPathLibrary(library.getPath());
                        } else {
                            lesson.setPathLibrary(null);
                        }

                        int countPurchased = cursor.getInt(cursor.getColumnIndex("purchased"));
                        boolean isPurchased = countPurchased != 0;

                        lesson.setPurchased(isPurchased);

                        // Example: with the list ["licao.q1"] and a stored identifier "Licao.Q1",
                        // lowercasing gives "licao.q1", which matches, so the lesson is marked
                        // purchased.
                        if (productsIdentifiers != null) {
                            if (productsIdentifiers.contains(lesson.getProductIdentifier().toLowerCase())) {
                                lesson.setPurchased(purchased);
                            }
                        }

                        // Lições gratuitas são tratadas como compradas
                        if (lesson.getPrice().contains("0.00")) {
                            // The check is a substring test, so both "0.00" and "USD 0.00" count
                            // as free.
                            lesson.setPurchased(purchased);
                        }

                        if (lesson.getFile() != null && !lesson.getFile().isEmpty()) {
                            Uri uri = Uri.parse(lesson.getFile());
                            lesson.pathZipped = uri.getLastPathSegment();
                            lesson.pathUnzipped = lesson.pathZipped.replace(".zip", "");
                        }

                        lesson.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                        lesson.setVersion((cursor.getString(cursor.getColumnIndex("version"))));
                        // Every row of the category is added, whether purchased or not. Callers
                        // read getPurchased and getPathLibrary to tell them apart.
                        lessons.add(lesson);
                    } while (cursor.moveToNext());
                }

            } finally {

                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return lessons;
    }

    /**
     * Returns every downloadedissue row, unfiltered and unsorted, as subissueid and path pairs. An
     * empty table or a caught error gives an empty list.
     */
    public List<DownloadedIssue> getAllDownloadedIssues() {
        List<DownloadedIssue> issues = new ArrayList<DownloadedIssue>();

        database = databaseManager.getReadableDatabase();

        try {
            Cursor cursor = database.query("downloadedissue",
                    COLUMNS_DOWNLOAD, null,
                    null, null, null, null);

            try {
                // moveToNext starts before the first row, so the first call lands on row one and
                // no row is skipped.
                while (cursor.moveToNext()) {
                    DownloadedIssue issueDownloaded = new DownloadedIssue();
                    issueDownloaded.setSubissueid(cursor.getLong(cursor.getColumnIndex("subissueid")));
                    issueDownloaded.setPath(cursor.getString(cursor.getColumnIndex("path")));

                    issues.add(issueDownloaded);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return issues;
    }

    /**
     * Builds the 14 values that save and update write, keyed by position in COLUMNS. Changing this
     * mapping changes what every reader gets back.
     */
    private ContentValues getContentValues(Lesson lesson) {
        ContentValues values = new ContentValues();

        values.put(COLUMNS[0], lesson.getSubissueid());
        values.put(COLUMNS[1], lesson.getCover());
        values.put(COLUMNS[2], lesson.getDescr());
        values.put(COLUMNS[3], lesson.getDate());
        values.put(COLUMNS[4], lesson.getFile());
        // The cast picks the Long overload of put. The readers fetch issueid back with getInt.
        values.put(COLUMNS[5], (long) lesson.getIssueid());
        values.put(COLUMNS[6], lesson.getOrder());
        values.put(COLUMNS[7], lesson.getPrice());
        values.put(COLUMNS[8], lesson.getProductIdentifier());
        // ContentValues stores a Boolean as 1 or 0, which the readers turn back into a boolean
        // with a nonzero test.
        values.put(COLUMNS[9], lesson.getPurchased());
        values.put(COLUMNS[10], lesson.getStatus());
        values.put(COLUMNS[11], lesson.getSubtitle());
        values.put(COLUMNS[12], lesson.getTitle());
        values.put(COLUMNS[13], lesson.getVersion());
        return values;
    }

    private ContentValues getContentValuesDownloaded(Lesson lesson) {
        ContentValues values = new ContentValues();

        values.put(COLUMNS[0], lesson.getSubissueid());
        values.put(COLUMNS[1], lesson.getFullUnzippedPath(mContext));

        return values;
    }
}
