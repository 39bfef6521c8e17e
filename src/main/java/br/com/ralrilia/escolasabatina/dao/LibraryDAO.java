/*
 * Maintains the "library" table, which links a subissue to a user together with a local path, and
 * reads library-linked lessons back as Lesson models. save is an upsert keyed on the (subissueid,
 * userid) pair, and both saveAll overloads loop over it; the Lesson overload first wraps each
 * lesson in a Library built with the stored context. Each query or write method fetches a handle
 * from its own DatabaseManager, prints exceptions instead of throwing them, and closes the handle
 * when done. getAllLibraryLessons also works out each lesson's purchase state and its zipped and
 * unzipped file names.
 */
package br.com.ralrilia.escolasabatina.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.Library;
import br.com.ralrilia.escolasabatina.model.User;

import java.util.ArrayList;
import java.util.List;

public class LibraryDAO {

    /**
     * Kept because the Lesson overload of saveAll needs a context to construct Library objects.
     */
    private Context mContext;
    private SQLiteDatabase database;
    private DatabaseManager baseDAO;

    /**
     * Columns written by getContentValues. The first two form the composite key in save and
     * getLibrariesByUser; libraryid is read back but never written here.
     */
    private String[] COLUMNS = {
            "subissueid",
            "userid",
            "path"};

    public LibraryDAO(Context context) {
        this.mContext = context;
        this.baseDAO = new DatabaseManager(mContext);
    }

    public void close() {
        if (this.baseDAO != null) {
            this.baseDAO.close();
        }
    }

    /**
     * Inserts when no row has this (subissueid, userid) pair, otherwise overwrites that row. It
     * returns the same object it was given, not a reloaded one, so its libraryid is not filled in
     * from the database.
     */
    public Library save(Library library) {
        database = this.baseDAO.getWritableDatabase();
        Cursor mCursor = null;

        String whereClause = COLUMNS[0] + "=? AND " + COLUMNS[1] + "=? ";
        // getUserId().toString() throws on a null user id before the try block runs.
        String[] whereArgs = {String.valueOf(library.getSubIssueId()), library.getUserId().toString()};

        try {
            ContentValues values = getContentValues(library);
            mCursor = this.baseDAO.getReadableDatabase().query(
                    "library", null, whereClause, whereArgs, null, null, null);

            if (!mCursor.moveToFirst()) {
                database.insert("library", null, values);
            } else {
                database.update("library", values, whereClause, whereArgs);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
            mCursor.close();
        }

        return library;
    }

    public void saveAll(List<Library> itemList) {
        if (itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                Library library = itemList.get(i);
                if (library != null) {
                    save(library);
                }
            }
        }
    }

    /**
     * Wraps each Lesson in a new Library for userId, passing true as the last constructor
     * argument, and saves it. Unlike the other overload, this loop has no null check on elements.
     */
    public void saveAll(List<Lesson> itemList, Long userId) {
        if (itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                save(new Library(mContext, itemList.get(i), userId, true));
            }
        }
    }

    public void deleteAll() {
        database = this.baseDAO.getWritableDatabase();
        try {
            database.delete("library", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Reads every library row for all users; the do-while loop runs only when moveToFirst finds a
     * row.
     */
    public List<Library> getAllLibraries() {
        List<Library> listLibraries = new ArrayList<>();
        String query = "select libraryid, path, userid, subissueid from library";
        database = this.baseDAO.getReadableDatabase();
        try {
            Cursor c = this.database.rawQuery(query, null);
            try {
                if (c.moveToFirst()) {
                    do {
                        Library library = new Library();
                        library.setLibraryid(c.getLong(c.getColumnIndex("libraryid")));
                        library.setPath(c.getString(c.getColumnIndex("path")));
                        library.setSubIssueId(c.getLong(c.getColumnIndex("subissueid")));
                        // userid is read as an int and then boxed as a Long.
                        library.setUserId(Long.valueOf(c.getInt(c.getColumnIndex("userid"))));
                        listLibraries.add(library);
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return listLibraries;
    }

    /**
     * Returns the subissues that have a library row for this user, joining subissue to library on
     * subissueid, highest issueid first, with the library path attached to each.
     */
    public List<Lesson> getAllLibraryLessons(User user) {
        List<Lesson> listLessonLibraries = new ArrayList<>();

        final String query = " SELECT s.subissueid, s.issueid, s.title, s.subtitle, s.cover, s.date, s.descr, "
                + "  s.file, s.ord, s.productidentifier, l.path, l.userid, s.version, s.purchased, s.price "
                + " FROM subissue s "
                + " INNER JOIN library l on l.subissueid = s.subissueid "
                + " where l.userid = ? order by s.issueid desc ";

        String[] args = new String[]{String.valueOf(user.getUserId())};
        database = this.baseDAO.getReadableDatabase();
        try {
            Cursor c = this.database.rawQuery(query, args);
            try {
                while (c.moveToNext()) {
                    Lesson lessonLibrary = new Lesson();
                    lessonLibrary.setSubissueid(c.getLong(c.getColumnIndex("subissueid")));
                    lessonLibrary.setIssueid(c.getInt(c.getColumnIndex("issueid")));
                    lessonLibrary.setTitle(c.getString(c.getColumnIndex("title")));
                    lessonLibrary.setSubtitle(c.getString(c.getColumnIndex("subtitle")));
                    lessonLibrary.setCover(c.getString(c.getColumnIndex("cover")));
                    lessonLibrary.setDate(c.getString(c.getColumnIndex("date")));
                    lessonLibrary.setDescr(c.getString(c.getColumnIndex("descr")));
                    lessonLibrary.setFile(c.getString(c.getColumnIndex("file")));
                    lessonLibrary.setOrder(c.getInt(c.getColumnIndex("ord")));
                    lessonLibrary.setProductIdentifier(c.getString(c.getColumnIndex("productidentifier")));
                    lessonLibrary.setVersion(c.getString(c.getColumnIndex("version")));
                    lessonLibrary.setPathLibrary(c.getString(c.getColumnIndex("path")));
                    lessonLibrary.setPrice(c.getString(c.getColumnIndex("price")));
                    lessonLibrary.setPurchased(c.getInt(c.getColumnIndex("purchased")) != 0);

                    // Lessons already in the library or free ones count as purchased
                    if (lessonLibrary.getPathLibrary() != null) {
                        lessonLibrary.setPurchased(true);
                    }

                    // Matched as a substring of the price text, so a price such as "0.00" marks
                    // the lesson purchased whatever the stored flag says.
                    if (lessonLibrary.getPrice().contains("0.00")) {
                        lessonLibrary.setPurchased(true);
                    }

                    // pathZipped is the last segment of the file URI; for example
                    // "files/lesson3.zip" gives "lesson3.zip", and the next line turns that into
                    // "lesson3".
                    lessonLibrary.pathZipped = Uri.parse(lessonLibrary.getFile()).getLastPathSegment();
                    // replace removes every occurrence of ".zip" in the name, not only a trailing
                    // one.
                    lessonLibrary.pathUnzipped = lessonLibrary.pathZipped.replace(".zip", "");
                    listLessonLibraries.add(lessonLibrary);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return listLessonLibraries;
    }

    /**
     * Returns the library row for one (subissueid, userID) pair, or null when it is absent or the
     * query fails. subissueid is copied from the argument rather than read from the cursor.
     */
    public Library getLibrariesByUser(long subissueid, long userID) {
        Library library = null;
        String whereClause = COLUMNS[0] + "=? AND " + COLUMNS[1] + "=? ";
        String[] whereArgs = {String.valueOf(subissueid), String.valueOf(userID)};

        database = this.baseDAO.getReadableDatabase();
        try {
            Cursor mCursor = this.baseDAO.getReadableDatabase().query(
                    "library", null, whereClause, whereArgs, null, null, null);
            try {
                if (mCursor.moveToFirst()) {
                    library = new Library();

                    library.setLibraryid(mCursor.getLong(mCursor.getColumnIndex("libraryid")));
                    library.setPath(mCursor.getString(mCursor.getColumnIndex("path")));
                    library.setSubIssueId(subissueid);
                    library.setUserId(Long.valueOf(mCursor.getInt(mCursor.getColumnIndex("userid"))));
                }
            } finally {
                mCursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return library;
    }

    /**
     * Only these three columns are written. A null path is stored as NULL, which
     * getAllLibraryLessons later reads back as a null pathLibrary, so that lesson is not forced to
     * purchased.
     */
    private ContentValues getContentValues(Library library) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], library.getSubIssueId());
        values.put(COLUMNS[1], library.getUserId());
        values.put(COLUMNS[2], library.getPath());

        return values;
    }
}
