/*
 * Persists User records in a SQLite table named user through a DatabaseManager taken from the
 * context, and maps rows back into User objects. save writes an upsert keyed on userid, while
 * getAllUsers, getUserIsActive and getUserById read rows and copy the seven columns into new User
 * instances. The helper and the open database handle are static, so every UserDAO instance shares
 * them, and the most recently constructed one sets the helper. save, getUserIsActive and
 * getUserById close the database in a finally block, so each of those calls reopens it through the
 * helper.
 */
package br.com.ralrilia.escolasabatina.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralrilia.escolasabatina.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserDAO {

    /**
     * Static, so each constructor call replaces it for all instances, and close() on any instance
     * closes this one shared helper.
     */
    private static DatabaseManager baseDAO;
    private static SQLiteDatabase database;

    /**
     * Column order used by getContentValues and by getUserById's projection; index 0 is userid,
     * the key that save matches on.
     */
    private static String[] COLUMNS = {"userid", "firstname", "lastname", "email", "isactive", "session", "sessionkey"};

    public UserDAO(Context context) {
        baseDAO = DatabaseManager.getInstance(context);
    }

    public void close() {
        if (baseDAO != null)
            baseDAO.close();
    }

    /**
     * Upsert keyed on userid: a row with this id is updated, otherwise a new row is inserted.
     * Gives the user back once written, and null when the write fails.
     */
    public User save (User user) {

        // The writable handle is taken before the lookup and closed in finally, whether the write
        // succeeds or throws.
        database = baseDAO.getWritableDatabase();
        Cursor cursor = null;

        try {

            ContentValues values = getContentValues(user);

            // The existence check goes through a separate readable handle; any matching row turns
            // the write into an update instead of an insert.
            cursor = baseDAO.getReadableDatabase().query(
                    "user",
                    null,
                    "userid= '" + user.getUserId() + "'", null, null, null, null);

            if (cursor.moveToFirst()) {

                database.update(
                        "user", values, COLUMNS[0] + " = ?",
                        new String[]{String.valueOf(user.getUserId())});

            } else {
                database.insert("user", null, values);
            }

        } catch (Exception ex) {
            // Any exception from the lookup or the write is only logged, and the caller gets null
            // instead of the user.
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null) cursor.close();
            database.close();
        }

        return user;
    }

    public List<User> getAllUsers() {

        List <User> userList = new ArrayList<>();

        database = baseDAO.getWritableDatabase();

        // Every row comes back in the table's order; an empty table gives an empty list, never
        // null.
        Cursor cursor = database.rawQuery("select * from user", null);

        while (cursor.moveToNext()) {
            User user = new User();
            user.setUserId(cursor.getLong(cursor.getColumnIndex("userid")));
            user.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
            user.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
            user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            user.setSession(cursor.getString(cursor.getColumnIndex("session")));
            user.setSessionKey(cursor.getString(cursor.getColumnIndex("sessionkey")));
            // isactive is read as an integer where any nonzero value counts as active, so 1 gives
            // true and 0 gives false.
            user.setIsActive(cursor.getInt(cursor.getColumnIndex("isactive")) != 0);
            userList.add(user);
        }

        cursor.close();

        return userList;
    }

    public User getUserIsActive () {

        database = baseDAO.getReadableDatabase();

        User user = null;
        Cursor cursor = null;

        try {
            // Only the first row with isactive = 1 is used; if several users are active, SQLite's
            // row order decides which one is returned.
            cursor = database.rawQuery("select * from user where isactive = 1", null);

            if (cursor.moveToFirst()) {

                user = new User();
                user.setUserId(cursor.getLong(cursor.getColumnIndex("userid")));
                user.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
                user.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setSession(cursor.getString(cursor.getColumnIndex("session")));
                user.setSessionKey(cursor.getString(cursor.getColumnIndex("sessionkey")));
                user.setIsActive(cursor.getInt(cursor.getColumnIndex("isactive")) != 0);
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed, so a null result means either no active user or a
            // failed read.
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            database.close();
        }
        return user;
    }

    public User getUserById (long userId) {

        database = baseDAO.getReadableDatabase();

        User user = null;
        Cursor cursor = null;

        try {
            // The id is bound as its decimal string (42 becomes "42"), and only the COLUMNS fields
            // are fetched.
            cursor = database.query(
                    "user",
                    COLUMNS, "userid" + "=?",
                    new String[]{String.valueOf(userId)}, null, null, null);

            if (cursor.moveToFirst()) {

                user = new User();
                user.setUserId(cursor.getLong(cursor.getColumnIndex("userid")));
                user.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
                user.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setSession(cursor.getString(cursor.getColumnIndex("session")));
                user.setSessionKey(cursor.getString(cursor.getColumnIndex("sessionkey")));
                user.setIsActive(cursor.getInt(cursor.getColumnIndex("isactive")) != 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            database.close();
        }
        return user;
    }

    /**
     * The same value set serves both insert and update; userid is included, so an update writes
     * the key back with the value it already has.
     */
    private ContentValues getContentValues (User user) {

        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], user.getUserId());
        values.put(COLUMNS[1], user.getFirstName());
        values.put(COLUMNS[2], user.getLastName());
        values.put(COLUMNS[3], user.getEmail());
        values.put(COLUMNS[4], user.getIsActive());
        values.put(COLUMNS[5], user.getSession());
        values.put(COLUMNS[6], user.getSessionKey());

        return values;
    }

}
