/*
 * Reads and writes rows of the SQLite table named by DatabaseManager.TABLE_CATEGORY, turning each
 * row into a Category with lesson id, description, order and user id. Each public method asks its
 * helper for a database, runs one statement or query, and, in all but delete(long), closes that
 * database in a finally block. Writes go through getContentValues, which fixes the column order
 * given by COLUMNS; reads copy the same four columns back by name. Most methods catch and print
 * exceptions instead of throwing, so on failure callers see an empty list, a blank Category, null
 * or zero.
 */
package br.com.ralrilia.escolasabatina.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralrilia.escolasabatina.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDAO {

    /**
     * Helper created in the constructor and used by every method; close releases it.
     */
    private DatabaseManager baseDAO;
    /**
     * Reassigned at the start of every method, so it only ever holds the handle opened by the call
     * in progress.
     */
    private SQLiteDatabase database;

    /**
     * Projection for the filtered queries, also read by index in getContentValues: 0 lessonid, 1
     * descr, 2 ord, 3 userid; reordering the array changes which value lands in which column.
     */
    private String[] COLUMNS = {DatabaseManager.CATEGORY_KEY_ID,
            DatabaseManager.CATEGORY_DESCR, DatabaseManager.CATEGORY_ORDER,
            DatabaseManager.CATEGORY_USER_ID
    };

    /**
     * Builds a new helper from the application context through the public constructor, not the
     * shared DatabaseManager.getInstance, so each DAO has its own helper object.
     */
    public CategoryDAO(Context context) {
        baseDAO = new DatabaseManager(context.getApplicationContext());
    }

    /**
     * Releases the helper and any database it still has open; the null check skips this when no
     * helper exists.
     */
    public void close() {
        if (baseDAO != null) {
            baseDAO.close();
        }
    }

    /**
     * Upsert by lesson id: looks for a row with the category's lessonid, updates it when found and
     * inserts otherwise. Saving id 7 twice therefore leaves one row, which matters because the
     * table declares no key of its own.
     */
    public void save(Category category) {
        database = baseDAO.getWritableDatabase();
        Cursor cursor = null;
        try {
            ContentValues values = getContentValues(category);
            // A null projection returns all columns; only whether at least one row exists is used.
            cursor = baseDAO.getReadableDatabase().query(DatabaseManager.TABLE_CATEGORY,
                    null, DatabaseManager.CATEGORY_KEY_ID + "= '"
                            + category.getLessonid() + "'", null, null, null,
                    null);
            // moveToFirst is false on an empty result, which selects the insert branch.
            if (cursor.moveToFirst()) {
                database.update(DatabaseManager.TABLE_CATEGORY, values,
                        DatabaseManager.CATEGORY_KEY_ID + " = ?",
                        new String[]{String.valueOf(category.getLessonid())});
            } else {
                database.insert(DatabaseManager.TABLE_CATEGORY, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor stays null if the query threw before assignment, hence the check before
            // closing it.
            if (cursor != null) cursor.close();
            database.close();
        }
    }

    /**
     * Saves each non-null element in list order through save, which opens and closes the database
     * once per element; an empty list does nothing, and [a, null, b] saves a then b.
     */
    public void saveAll(List<Category> categories) {
        if (categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                if (category != null) {
                    save(category);
                }
            }
        }
    }

    /**
     * Updates only the row whose lessonid matches; unlike save it never inserts, so a category
     * missing from the table changes nothing.
     */
    public void update(Category category) {
        database = baseDAO.getWritableDatabase();
        try {
            ContentValues values = getContentValues(category);
            database.update(DatabaseManager.TABLE_CATEGORY, values,
                    DatabaseManager.CATEGORY_KEY_ID + " = ?",
                    new String[]{String.valueOf(category.getLessonid())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Removes rows whose lessonid equals id, bound as a string argument; this overload returns no
     * count and has no finally block, so the database stays open afterwards.
     */
    public void delete(long id) {
        database = baseDAO.getWritableDatabase();
        String filtro = DatabaseManager.CATEGORY_KEY_ID + " =?";
        database.delete(DatabaseManager.TABLE_CATEGORY, filtro,
                new String[]{String.valueOf(id)});
    }

    /**
     * A null where clause deletes every row of the table.
     */
    public void deleteAll() {
        database = baseDAO.getWritableDatabase();
        try {
            database.delete(DatabaseManager.TABLE_CATEGORY, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Deletes by lessonid given as text and returns the number of rows removed, which is 0 when
     * nothing matches or the delete throws.
     */
    public int delete(String id) {
        database = baseDAO.getWritableDatabase();
        int retorno = 0;
        try {
            String filtro = DatabaseManager.CATEGORY_KEY_ID + " =?";
            retorno = database.delete(DatabaseManager.TABLE_CATEGORY, filtro,
                    new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return retorno;
    }

    /**
     * Returns every row regardless of user, in whatever order SQLite yields since no ORDER BY is
     * given; the list is empty when the table is empty or the query fails.
     */
    public List<Category> getAllCategories() {
        Cursor cursor = null;
        List<Category> categories = new ArrayList<Category>();
        database = baseDAO.getReadableDatabase();
        try {

            // The literal table and column names here equal the DatabaseManager constants, and the
            // getColumnIndex lookups below use those constants, so both must change together.
            cursor = database
                    .rawQuery(
                            "select lessonid, descr, ord, userid from lesson",
                            null);
            // The do/while reads the row moveToFirst positioned on before advancing, and is
            // skipped entirely on an empty cursor.
            if (cursor.moveToFirst()) {
                do {
                    Category category = new Category();
                    category.setLessonid(cursor.getLong(cursor
                            .getColumnIndex(DatabaseManager.CATEGORY_KEY_ID)));
                    category.setDescr(cursor.getString(cursor
                            .getColumnIndex(DatabaseManager.CATEGORY_DESCR)));
                    category.setOrder(cursor.getInt(cursor
                            .getColumnIndex(DatabaseManager.CATEGORY_ORDER)));
                    category.setUserid(cursor.getInt(cursor
                            .getColumnIndex(DatabaseManager.CATEGORY_USER_ID)));
                    categories.add(category);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return categories;
    }

    /**
     * Returns every category whose userid equals userId, compared through a bound argument; with
     * no ORDER BY the order is whatever SQLite returns.
     */
    public List<Category> getAllCategoryByUser(String userId) {
        Cursor cursor = null;
        List<Category> categories = new ArrayList<Category>();
        database = baseDAO.getReadableDatabase();
        try {
            // Query
            String[] args = new String[1];
            // String.valueOf turns a null userId into the text "null" instead of throwing.
            args[0] = String.valueOf(userId);
            String filtro = DatabaseManager.CATEGORY_USER_ID + "=?";
            cursor = database.query(DatabaseManager.TABLE_CATEGORY, COLUMNS,
                    filtro, args, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    Category category = new Category();
                    category.setLessonid(cursor.getLong(cursor
                            .getColumnIndex(DatabaseManager.CATEGORY_KEY_ID)));
                    category.setDescr(cursor.getString(cursor
                            .getColumnIndex(DatabaseManager.CATEGORY_DESCR)));
                    category.setOrder(cursor.getInt(cursor
                            .getColumnIndex(DatabaseManager.CATEGORY_ORDER)));
                    category.setUserid(cursor.getInt(cursor
                            .getColumnIndex(DatabaseManager.CATEGORY_USER_ID)));
                    categories.add(category);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return categories;
    }

    /**
     * Same filter as getAllCategoryByUser but keeps only each row's lessonid, e.g. two rows with
     * lessonid 3 and 5 give [3, 5].
     */
    public List<Long> getAllCategoriesIdsByUser(String userId) {
        Cursor cursor = null;
        List<Long> categories = new ArrayList<Long>();
        database = baseDAO.getReadableDatabase();
        try {

            String[] args = new String[1];
            args[0] = String.valueOf(userId);
            String filtro = DatabaseManager.CATEGORY_USER_ID + "=?";
            cursor = database.query(DatabaseManager.TABLE_CATEGORY, COLUMNS, filtro, args, null, null, null);
            if (cursor.moveToFirst()) {
                do {

                    // Only lessonid is read even though all four COLUMNS are fetched.
                    long id = (cursor.getLong(cursor.getColumnIndex(DatabaseManager.CATEGORY_KEY_ID)));
                    categories.add(id);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return categories;
    }

    /**
     * Loads the category with the given lessonid. id must not be null, because toString is called
     * on it before the try.
     */
    public Category getCategoryById(Long id) {
        String strId = id.toString();
        Cursor cursor = null;
        Category category = new Category();
        database = baseDAO.getReadableDatabase();
        try {
            String[] args = {String.valueOf(id)};
            String filtro = DatabaseManager.CATEGORY_KEY_ID + "=?";
            cursor = database.query(DatabaseManager.TABLE_CATEGORY, COLUMNS,
                    filtro, args, null, null, null);
            // Only the first matching row is read if several rows share the id.
            if (cursor.moveToFirst()) {

                category.setLessonid(cursor.getLong(cursor
                        .getColumnIndex(DatabaseManager.CATEGORY_KEY_ID)));
                category.setDescr(cursor.getString(cursor
                        .getColumnIndex(DatabaseManager.CATEGORY_DESCR)));
                category.setOrder(cursor.getInt(cursor
                        .getColumnIndex(DatabaseManager.CATEGORY_ORDER)));
                category.setUserid(cursor.getInt(cursor
                        .getColumnIndex(DatabaseManager.CATEGORY_USER_ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        // On a miss this is the fresh Category built above with unset fields, never null, so
        // callers cannot detect a miss with a null check.
        return category;
    }

    /**
     * Finds the first category of user id whose description equals descr after trimming, e.g. 3
     * and " Adult " search for userid 3 with descr "Adult"; stored descriptions are compared as
     * they are, untrimmed. Both arguments must be non-null.
     */
    public Category getFirstCategoryByUser(Long id, String descr) {
        String descrPesquisa = descr.trim();
        String[] args = {id.toString(), descrPesquisa};
        Cursor cursor = null;
        // Stays null unless a row matches, so unlike getCategoryById this method returns null on a
        // miss or an error.
        Category category = null;
        database = baseDAO.getReadableDatabase();
        try {
            String filtro = DatabaseManager.CATEGORY_USER_ID + "=? AND "
                    + DatabaseManager.CATEGORY_DESCR + "=?";
            cursor = database.query(DatabaseManager.TABLE_CATEGORY, COLUMNS,
                    filtro, args, null, null, null);
            if (cursor.moveToFirst()) {
                category = new Category();
                category.setLessonid(cursor.getLong(cursor
                        .getColumnIndex(DatabaseManager.CATEGORY_KEY_ID)));
                category.setDescr(cursor.getString(cursor
                        .getColumnIndex(DatabaseManager.CATEGORY_DESCR)));
                category.setOrder(cursor.getInt(cursor
                        .getColumnIndex(DatabaseManager.CATEGORY_ORDER)));
                category.setUserid(cursor.getInt(cursor
                        .getColumnIndex(DatabaseManager.CATEGORY_USER_ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return category;
    }

    /**
     * Maps a Category to column values in COLUMNS order; lessonid is included, so an update
     * rewrites the key column with the same value it was matched on.
     */
    private ContentValues getContentValues(Category category) {
        ContentValues values = new ContentValues();

        values.put(COLUMNS[0], category.getLessonid());
        values.put(COLUMNS[1], category.getDescr());
        values.put(COLUMNS[2], category.getOrder());
        values.put(COLUMNS[3], category.getUserid());

        return values;
    }
}
