/*
 * Stores and reads LessonCategory records in the SQLite table "issue" through a DatabaseManager
 * that each instance creates for itself. Most public methods fetch a database handle from that
 * manager, run one statement or query, and close the handle in a finally block. Exceptions are
 * printed rather than thrown, so on failure callers get an empty list, a null result, or a write
 * that silently did not happen. Writes go through getContentValues, which maps the model onto the
 * column order in COLUMNS, and reads rebuild the model field by field from cursor columns. Rows
 * are keyed by issueid and grouped by lessonid, and the user-scoped queries join lessonid against
 * the "lesson" table to filter by userid.
 */
package br.com.ralrilia.escolasabatina.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralrilia.escolasabatina.model.LessonCategory;

import java.util.ArrayList;
import java.util.List;

public class LessonCategoryDAO {

    /**
     * Holds only the handle of the current call: each method reassigns it before use and closes it
     * before returning, so nothing carries over between calls.
     */
    private SQLiteDatabase database;
    private DatabaseManager baseDAO;

    /**
     * Column names of "issue" in the order getContentValues writes them; index 0 (issueid) also
     * serves as the key column in the update where clauses.
     */
    private String[] COLUMNS = { "issueid",
            "lessonid",
            "cover",
            "date",
            "price",
            "purchased",
            "status",
            "subtitle",
            "title"
    };

    /**
     * Only builds the DatabaseManager; no database is opened until a method asks for a handle.
     */
    public LessonCategoryDAO(Context context){
        baseDAO = new DatabaseManager(context);
    }

    /**
     * Closes the DatabaseManager created in the constructor.
     */
    public void close() {
        if(this.baseDAO != null){
            this.baseDAO.close();
        }
    }

    /**
     * Upsert by issueid: it looks for a row with the model's issueid, inserts when the cursor is
     * empty and otherwise updates that row with the same values. For example, saving a model with
     * issueid 42 twice leaves one row holding the second call's fields.
     */
    public void save(LessonCategory lessonCategory){
        database = baseDAO.getWritableDatabase();
        Cursor mCursor = null;
        try {
            ContentValues values = getContentValues(lessonCategory);
            // The existence check runs on a readable handle from the same manager, while the
            // insert or update uses the writable handle fetched above.
            mCursor = baseDAO.getReadableDatabase().query(
                    "issue",
                    null,
                    "issueid= '" + lessonCategory.getIssueid() +"'",
                    null, null, null, null);

            if (!mCursor.moveToFirst()) {
                database.insert("issue", null, values);
            } else {
                long selectedId = lessonCategory.getIssueid();

                database.update(
                        "issue",
                        values,
                        COLUMNS[0] + " = ?",
                        new String[]{String.valueOf(selectedId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCursor.close();
            database.close();
        }
    }

    /**
     * Calls save once per non-null element, so each item opens and closes its own handle. Null
     * entries are skipped and an empty list does nothing.
     */
    public void saveAll(List<LessonCategory> itemList) {
        if (itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                LessonCategory lessonCategory = itemList.get(i);
                if (lessonCategory != null) {
                    save(lessonCategory);
                }
            }
        }
    }

    /**
     * Overwrites every mapped column of the row whose issueid matches the model. Unlike save it
     * never inserts, so a missing row stays missing and no error is raised.
     */
    public void update(LessonCategory lessonCategory){
        database = baseDAO.getWritableDatabase();
        try {
            ContentValues values = getContentValues(lessonCategory);
            database.update(
                    "issue",
                    values,
                    COLUMNS[0] + " = ?",
                    new String[] { String.valueOf(lessonCategory.getIssueid()) });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Removes the row whose issueid equals the argument.
     */
    public void delete(long lessonCategoryId){
        database = baseDAO.getWritableDatabase();
        try {
            database.delete("issue",
                    "issueid" + " =?",
                    new String[] { String.valueOf(lessonCategoryId) });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Removes every "issue" row whose lessonid equals the argument, that is, all issues grouped
     * under that lesson.
     */
    public void deleteByLessonCategory(long lessonCategoryId){
        database = baseDAO.getWritableDatabase();
        try {
            database.delete("issue",
                    "lessonid" + " =?",
                    new String[] { String.valueOf(lessonCategoryId) });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * A null where clause and null arguments make SQLite delete all rows of "issue".
     */
    public void deleteAll(){
        database = baseDAO.getWritableDatabase();
        try {
            database.delete("issue", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Returns issues with lessonid 1, highest issueid first; the result is the same as
     * getAllLessons(1).
     */
    public List<LessonCategory> getAllLessonCategoriesAdults() {
        List<LessonCategory> listLessons = new ArrayList<>();
        String query = "SELECT i.* FROM issue i where i.lessonid = 1 order by issueid desc";
        database = this.baseDAO.getReadableDatabase();

        try{
            Cursor c = this.database.rawQuery(query, null);
            try {
                // On a fresh cursor, moveToNext moves to the first row, so an empty result never
                // enters the loop and the list stays empty.
                while (c.moveToNext()) {
                    LessonCategory lessonCategory = new LessonCategory();
                    lessonCategory.setIssueid(c.getLong(c.getColumnIndex("issueid")));
                    lessonCategory.setCategoryId(c.getInt(c.getColumnIndex("lessonid")));
                    lessonCategory.setCover(c.getString(c.getColumnIndex("cover")));
                    lessonCategory.setDate(c.getString(c.getColumnIndex("date")));
                    lessonCategory.setPrice(c.getString(c.getColumnIndex("price")));
                    // purchased is stored as an integer, and any nonzero value becomes true.
                    lessonCategory.setPurchased(c.getInt(c.getColumnIndex("purchased")) != 0);
                    lessonCategory.setStatus(c.getInt(c.getColumnIndex("status")));
                    lessonCategory.setTitle(c.getString(c.getColumnIndex("title")));
                    lessonCategory.setSubtitle(c.getString(c.getColumnIndex("subtitle")));
                    listLessons.add(lessonCategory);
                }
            } finally {
                // The inner finally closes the cursor even if mapping a row throws; the outer
                // finally closes the database handle.
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.close();
        }

        return listLessons;
    }

    /**
     * Same mapping as the lessonid 1 query but for lessonid 2; the same as getAllLessons(2).
     */
    public List<LessonCategory> getAllLessonCategoriesYoung() {
        List<LessonCategory> listLessons = new ArrayList<>();
        String query = "SELECT i.* FROM issue i where i.lessonid = 2 order by issueid desc";
        database = this.baseDAO.getReadableDatabase();

        try{
            Cursor c = this.database.rawQuery(query, null);
            try {
                while (c.moveToNext()) {
                    LessonCategory lessonCategory = new LessonCategory();
                    lessonCategory.setIssueid(c.getLong(c.getColumnIndex("issueid")));
                    lessonCategory.setCategoryId(c.getInt(c.getColumnIndex("lessonid")));
                    lessonCategory.setCover(c.getString(c.getColumnIndex("cover")));
                    lessonCategory.setDate(c.getString(c.getColumnIndex("date")));
                    lessonCategory.setPrice(c.getString(c.getColumnIndex("price")));
                    lessonCategory.setPurchased(c.getInt(c.getColumnIndex("purchased")) != 0);
                    lessonCategory.setStatus(c.getInt(c.getColumnIndex("status")));
                    lessonCategory.setTitle(c.getString(c.getColumnIndex("title")));
                    lessonCategory.setSubtitle(c.getString(c.getColumnIndex("subtitle")));
                    listLessons.add(lessonCategory);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.close();
        }

        return listLessons;
    }

    /**
     * Generalizes the two fixed queries: the int idLesson is written directly into the SQL text,
     * and results are ordered by issueid, highest first.
     */
    public List<LessonCategory> getAllLessons(int idLesson) {
        List<LessonCategory> listLessons = new ArrayList<>();
        String query = "SELECT i.* FROM issue i where i.lessonid = "+ String.valueOf(idLesson) + " order by issueid desc";
        database = this.baseDAO.getReadableDatabase();

        try{
            Cursor c = this.database.rawQuery(query, null);
            try {
                while (c.moveToNext()) {
                    LessonCategory lessonCategory = new LessonCategory();
                    lessonCategory.setIssueid(c.getLong(c.getColumnIndex("issueid")));
                    lessonCategory.setCategoryId(c.getInt(c.getColumnIndex("lessonid")));
                    lessonCategory.setCover(c.getString(c.getColumnIndex("cover")));
                    lessonCategory.setDate(c.getString(c.getColumnIndex("date")));
                    lessonCategory.setPrice(c.getString(c.getColumnIndex("price")));
                    lessonCategory.setPurchased(c.getInt(c.getColumnIndex("purchased")) != 0);
                    lessonCategory.setStatus(c.getInt(c.getColumnIndex("status")));
                    lessonCategory.setTitle(c.getString(c.getColumnIndex("title")));
                    lessonCategory.setSubtitle(c.getString(c.getColumnIndex("subtitle")));
                    listLessons.add(lessonCategory);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.close();
        }

        return listLessons;
    }

    /**
     * Returns every issue whose lesson row has the given userid, joining issue.lessonid to
     * lesson.lessonid. There is no ORDER BY, so row order is whatever SQLite returns.
     */
    public List<LessonCategory> getAllLessonCategories(String userID) {
        final String query = " select ss.issueid, ss.lessonid, ss.cover, ss.date, ss.price,  ss.purchased, ss.status, ss.subtitle, ss.title "
                + " from issue ss "
                + " INNER JOIN lesson ls on ss.lessonid = ls.lessonid "
                + " where ls.userid = ?";

        // String.valueOf yields the text "null" for a null userID, so the query then compares
        // userid against that string.
        String[] args = new String[]{String.valueOf(userID)};
        List<LessonCategory> listLessons = new ArrayList<>();
        database = this.baseDAO.getReadableDatabase();

        try{
            Cursor cursor = this.database.rawQuery(query, args);
            try {
                // moveToFirst followed by a do-while reads the first row before advancing; an
                // empty cursor skips the block and leaves the list empty.
                if (cursor.moveToFirst()){
                    do {
                        LessonCategory lessonCategory = new LessonCategory();
                        lessonCategory.setIssueid(cursor.getLong(cursor.getColumnIndex("issueid")));
                        lessonCategory.setCategoryId(cursor.getInt(cursor.getColumnIndex("lessonid")));
                        lessonCategory.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                        lessonCategory.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        lessonCategory.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                        lessonCategory.setPurchased(cursor.getInt(cursor.getColumnIndex("purchased")) != 0);
                        lessonCategory.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        lessonCategory.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        lessonCategory.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                        listLessons.add(lessonCategory);

                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.close();
        }

        return listLessons;
    }

    /**
     * Returns only the issueid values for the user's lessons, ordered by date descending. That
     * ordering follows SQLite's comparison of the stored date values.
     */
    public List<Long> getAllLessonCategoryIdsByUser(String userID) {
        final String q = " select ss.issueid  from issue ss"
                + " INNER JOIN lesson ls on ss.lessonid = ls.lessonid "
                + " where ls.userid = ? order by ss.date desc";


        String[] args = new String[]{String.valueOf(userID)};
        List<Long> listLessonIds = new ArrayList<>();

        database = this.baseDAO.getReadableDatabase();

        try{
            Cursor cursor = this.database.rawQuery(q, args);
            try {
                if (cursor.moveToFirst()){
                    do {
                        long idLesson = cursor.getLong(cursor.getColumnIndex("issueid"));
                        listLessonIds.add(idLesson);

                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.close();
        }

        return listLessonIds;
    }

    /**
     * Looks up one issue by issueid (the lessonCategoryId argument) within lessons owned by
     * userID, and returns null when nothing matches or the query fails. A null userID throws
     * NullPointerException at toString, before the try block.
     */
    public LessonCategory getFirstLessonCategoryByUser(Long userID, int lessonCategoryId) {
        final String q = " select ss.issueid, ss.lessonid, ss.cover, ss.date, ss.price,  ss.purchased, ss.status, ss.subtitle, ss.title "
                + " from issue ss "
                + " INNER JOIN lesson ls on ss.lessonid = ls.lessonid "
                + " where ls.userid = ? AND ss.issueid = ? order by ss.date desc";

        String[] args = new String[]{userID.toString(), String.valueOf(lessonCategoryId)};
        LessonCategory lessonCategory = null;

        database = this.baseDAO.getReadableDatabase();

        try{
            Cursor cursor = this.database.rawQuery(q, args);
            try {
                // Only the first row is read, so if several rows match, the one with the latest
                // date under the descending order wins.
                if (cursor.moveToFirst()) {
                    lessonCategory = new LessonCategory();
                    lessonCategory.setIssueid(cursor.getLong(cursor.getColumnIndex("issueid")));
                    lessonCategory.setCategoryId(cursor.getInt(cursor.getColumnIndex("lessonid")));
                    lessonCategory.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                    lessonCategory.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    lessonCategory.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                    lessonCategory.setPurchased(cursor.getInt(cursor.getColumnIndex("purchased")) != 0);
                    lessonCategory.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    lessonCategory.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    lessonCategory.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                }
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.close();
        }

        return lessonCategory;
    }

    /**
     * Builds the insert or update values in COLUMNS order. lessonid comes from getCategoryId
     * widened to Long, and cover is written from getCoverURL.
     */
    private ContentValues getContentValues(LessonCategory lessonCategory) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], lessonCategory.getIssueid());
        values.put(COLUMNS[1], Long.valueOf(lessonCategory.getCategoryId()));
        values.put(COLUMNS[2], lessonCategory.getCoverURL());
        values.put(COLUMNS[3], lessonCategory.getDate());
        values.put(COLUMNS[4], lessonCategory.getPrice());
        values.put(COLUMNS[5], lessonCategory.getPurchased());
        values.put(COLUMNS[6], lessonCategory.getStatus());
        values.put(COLUMNS[7], lessonCategory.getSubtitle());
        values.put(COLUMNS[8], lessonCategory.getTitle());
        return values;
    }
}
