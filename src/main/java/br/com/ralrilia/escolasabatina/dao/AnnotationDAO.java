/*
 * Maps Annotation objects to and from rows of the SQLite "annotation" table through a
 * DatabaseManager. Writes turn the model into ContentValues with getContentValues, run one
 * statement and close the handle in finally. Reads open a readable handle, walk a Cursor and copy
 * each column by name into a new Annotation. Any exception inside the try blocks is printed and
 * dropped, so callers get an empty list, null, 0 or false instead of an error. The manager sits in
 * a static field shared by every instance, so construction and close() on one instance affect all
 * of them.
 */
package br.com.ralrilia.escolasabatina.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralrilia.escolasabatina.model.Annotation;

import java.util.ArrayList;
import java.util.List;

public class AnnotationDAO {

	/**
	 * Static, so each constructor call replaces the manager for every existing instance, and
	 * close() on any instance leaves all of them with null.
	 */
	private static DatabaseManager baseDAO;
	/**
	 * Holds whichever handle the last call opened; every method reassigns it before use, so its
	 * value carries nothing from one call to the next.
	 */
	private SQLiteDatabase database;

	public AnnotationDAO(Context context) {
		baseDAO = DatabaseManager.getInstance(context);
	}

	/**
	 * Serves both as the projection for query() calls and as the key list for getContentValues,
	 * which reads it by position 0 to 13; reordering entries changes which model getter is written
	 * into which column.
	 */
	private String[] COLUMNS = new String[] { "annotationid",
			"content", "date", "deleted",
			"pindex", "issueid", "lastsync",
			"localid", "modified", "page",
			"typeannotation", "userid",
			"status", "os"};

	/**
	 * After this, calls that reach baseDAO fail with NullPointerException until a new
	 * AnnotationDAO is constructed. In insert, update and the delete methods that call sits before
	 * the try, so the exception reaches the caller.
	 */
	public synchronized void close() {
		if (baseDAO != null)
			baseDAO.close();
		baseDAO = null;
	}

	/**
	 * Fetching a readable handle may open the database, so this reports the state after that call
	 * rather than the state before it.
	 */
	public boolean isOpen() {
		database = baseDAO.getReadableDatabase();
		return database.isOpen();
	}

	/**
	 * Writes all fourteen columns, including annotationid, localid and the sync fields, exactly as
	 * the model holds them. A failed insert is printed and ignored, and the caller gets no result
	 * to check.
	 */
	public void insert(Annotation annotation) {

		ContentValues initialValues = getContentValues(annotation);
		database = baseDAO.getWritableDatabase();
		try {
			database.insert("annotation", null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	/**
	 * Finds the row by localid and overwrites every column, localid included, with the model's
	 * values. A localid that matches no row changes nothing and reports nothing.
	 */
	public void update(Annotation annotation) {
		ContentValues data = getContentValues(annotation);

		database = baseDAO.getWritableDatabase();
		try {
			database.update("annotation", data,
					"localid" + " = ?",
					new String[] { String.valueOf(annotation.getLocalid()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	/**
	 * Returns the number of rows removed, which is 0 both when no row has this localid and when
	 * the delete throws.
	 */
	public int delete(String localID) {
		int result = 0;
		database = baseDAO.getWritableDatabase();
		try {
			result = database.delete("annotation",
					"localid" + " =?", new String[] { localID });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return result;
	}

	/**
	 * Despite the parameter name, the string is matched against annotationid, not localid;
	 * otherwise this behaves like delete.
	 */
	public int deleteById(String localID) {
		int result = 0;
		database = baseDAO.getWritableDatabase();
		try {
			result = database.delete("annotation",
					"annotationid" + " =?", new String[] { localID });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return result;
	}

	/**
	 * Returns every row in no defined order; an empty table makes moveToFirst false and yields an
	 * empty list. The status and os columns are not copied into the model.
	 */
	public List<Annotation> getAllAnnotations() {

		List<Annotation> EBDList = new ArrayList<Annotation>();
		Cursor cursor = null;
		database = baseDAO.getReadableDatabase();
		try {
			// select * returns every column, and each value is looked up with getColumnIndex by
			// name, so column order in the table does not matter here.
			cursor = database.rawQuery("select * from annotation", null);
			try {
				if (cursor.moveToFirst()) {
					do {
						Annotation annotation = new Annotation();
						annotation.setAnnotationid(cursor.getLong(cursor
								.getColumnIndex("annotationid")));
						annotation.setUserid(cursor.getLong(cursor
								.getColumnIndex("userid")));
						annotation.setPage(cursor.getInt(cursor
								.getColumnIndex("page")));
						annotation.setIssueid(cursor.getInt(cursor
								.getColumnIndex("issueid")));
						annotation.setIndex(cursor.getInt(cursor
								.getColumnIndex("pindex")));
						annotation.setDate(cursor.getString(cursor
								.getColumnIndex("date")));
						annotation.setLastSync(cursor.getString(cursor
								.getColumnIndex("lastsync")));
						annotation.setContent(cursor.getString(cursor
								.getColumnIndex("content")));
						annotation.setLocalid(cursor.getString(cursor
								.getColumnIndex("localid")));
						annotation.setTypeAnnotation(cursor.getString(cursor
								.getColumnIndex("typeannotation")));
						// The flag columns become booleans as "non-zero means true", so any stored
						// value other than 0 reads as true.
						annotation.setModified(cursor.getInt(cursor
								.getColumnIndex("modified")) != 0);
						annotation.setDeleted(cursor.getInt(cursor
								.getColumnIndex("deleted")) != 0);

						EBDList.add(annotation);
					} while (cursor.moveToNext());
				}

			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return EBDList;
	}

	/**
	 * Rows for one user and issue, sorted ascending by pindex. The cursor starts before the first
	 * row, so the bare while (moveToNext) loop visits the same rows as the moveToFirst/do-while
	 * form used elsewhere.
	 */
	public List<Annotation> getAllAnnotations(final int userId,
			final int issueId) {

		String[] args = new String[2];
        args [0] = String.valueOf(userId);
        args [1] = String.valueOf(issueId);

		String where = "userid" + "=?  AND " + "issueid"
				+ "=?";

		List<Annotation> EBDList = new ArrayList<Annotation>();
		Cursor cursor = null;
		database = baseDAO.getReadableDatabase();

		try {
			cursor = database.query("annotation", COLUMNS, where, args,
					null, null, "pindex");
			try {

				while (cursor.moveToNext()) {
					Annotation annotation = new Annotation();
					annotation.setAnnotationid(cursor.getLong(cursor
							.getColumnIndex("annotationid")));
					annotation.setUserid(cursor.getLong(cursor
							.getColumnIndex("userid")));
					annotation.setPage(cursor.getInt(cursor
							.getColumnIndex("page")));
					annotation.setIssueid(cursor.getInt(cursor
							.getColumnIndex("issueid")));
					annotation.setIndex(cursor.getInt(cursor
							.getColumnIndex("pindex")));
					annotation.setDate(cursor.getString(cursor
							.getColumnIndex("date")));
					annotation.setLastSync(cursor.getString(cursor
							.getColumnIndex("lastsync")));
					annotation.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					annotation.setLocalid(cursor.getString(cursor
							.getColumnIndex("localid")));
					annotation.setTypeAnnotation(cursor.getString(cursor
							.getColumnIndex("typeannotation")));
					annotation.setModified(cursor.getInt(cursor
							.getColumnIndex("modified")) != 0);
					annotation.setDeleted(cursor.getInt(cursor
							.getColumnIndex("deleted")) != 0);

					EBDList.add(annotation);
				} 

			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return EBDList;
	}

	// Annotations of one page; the list starts with 8 empty annotations and
	// each result takes the slot of its index
	public List<Annotation> getAllAnnotations(long userId, String issueId,
			int page, boolean deleted) {

		String[] args = new String[4];
        args [0] = String.valueOf(userId);
        args [1] = String.valueOf(issueId);
        args [2] = String.valueOf(page);
        // The flag is bound as the text "1" or "0"; the IS NULL branch of the filter keeps rows
        // whose deleted column was never set, whichever flag is asked for.
        args [3] = String.valueOf(deleted ? 1 : 0);

		String where = "userid" + "=? AND " + "issueid"
				+ "=? AND " + "page" + "=? AND ("
				+ "deleted" + "=? OR " + "deleted"
				+ " IS NULL )";

		// The list always has exactly eight entries, because rows only replace slots via set and
		// never add to the list. For example, rows with pindex 2 and 5 fill slots 2 and 5, while
		// slots 0, 1, 3, 4, 6 and 7 keep placeholders with content "".
		List<Annotation> EBDList = inicializeAnnotationArray(8);
		Cursor cursor = null;
		database = baseDAO.getReadableDatabase();

		try {
			cursor = database.query("annotation", COLUMNS, where, args,
					null, null, "pindex");
			try {
				if (cursor.moveToFirst()) {
					do {
						Annotation annotation = new Annotation();
						annotation.setAnnotationid(cursor.getLong(cursor
								.getColumnIndex("annotationid")));
						annotation.setUserid(cursor.getLong(cursor
								.getColumnIndex("userid")));
						annotation.setPage(cursor.getInt(cursor
								.getColumnIndex("page")));
						annotation.setIssueid(cursor.getInt(cursor
								.getColumnIndex("issueid")));
						annotation.setIndex(cursor.getInt(cursor
								.getColumnIndex("pindex")));
						annotation.setDate(cursor.getString(cursor
								.getColumnIndex("date")));
						annotation.setLastSync(cursor.getString(cursor
								.getColumnIndex("lastsync")));
						// A NULL content stays null.
						String content = cursor.getString(cursor.getColumnIndex("content"));
						// Only this query trims content; every other read returns the stored text
						// unchanged.
						annotation.setContent(content == null ? null : content.trim());
						annotation.setLocalid(cursor.getString(cursor
								.getColumnIndex("localid")));
						annotation.setTypeAnnotation(cursor.getString(cursor
								.getColumnIndex("typeannotation")));
						annotation.setModified(cursor.getInt(cursor
								.getColumnIndex("modified")) != 0);
						annotation.setDeleted(cursor.getInt(cursor
								.getColumnIndex("deleted")) != 0);
						// Each row replaces the placeholder in its slot. An index outside the eight
						// slots throws IndexOutOfBoundsException; the outer catch swallows it and
						// the rows placed so far are returned.
						EBDList.set(
								cursor.getInt(cursor.getColumnIndex("pindex")),
								annotation);
					} while (cursor.moveToNext());
				}

			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return EBDList;
	}

	/**
	 * Returns the first row matching all four keys, or null when none matches or the query fails.
	 * No ORDER BY is given, so if several rows share these keys, which one comes back is not
	 * fixed.
	 */
	public Annotation getAnnotationByFilter(long userId, int issueId, int page,
			int index) {
		
		String[] args = new String[4];
		args [0] = String.valueOf(userId);
		args [1] = String.valueOf(issueId);
		args [2] = String.valueOf(page);
		args [3] = String.valueOf(index);

		String where = "userid" + "=?  AND "+ "issueid" + "=? AND " + "page"
				+ "=?  AND " + "pindex"+ "=?";

		Annotation annotation = null;
		Cursor cursor = null;
		database = baseDAO.getReadableDatabase();

		try {
			cursor = database.query("annotation", COLUMNS, where, args,
					null, null, null);
			try {
				if (cursor.moveToFirst()) {
					annotation = new Annotation();
					annotation.setAnnotationid(cursor.getLong(cursor
							.getColumnIndex("annotationid")));
					annotation.setUserid(cursor.getLong(cursor
							.getColumnIndex("userid")));
					annotation.setPage(cursor.getInt(cursor
							.getColumnIndex("page")));
					annotation.setIssueid(cursor.getInt(cursor
							.getColumnIndex("issueid")));
					annotation.setIndex(cursor.getInt(cursor
							.getColumnIndex("pindex")));
					annotation.setDate(cursor.getString(cursor
							.getColumnIndex("date")));
					annotation.setLastSync(cursor.getString(cursor
							.getColumnIndex("lastsync")));
					annotation.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					annotation.setLocalid(cursor.getString(cursor
							.getColumnIndex("localid")));
					annotation.setTypeAnnotation(cursor.getString(cursor
							.getColumnIndex("typeannotation")));
					annotation.setModified(cursor.getInt(cursor
							.getColumnIndex("modified")) != 0);
					annotation.setDeleted(cursor.getInt(cursor
							.getColumnIndex("deleted")) != 0);
				}

			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return annotation;
	}

	/**
	 * Checks pindex across all users, issues and pages. The int is concatenated straight into the
	 * SQL, and as an int it can only contribute digits and a minus sign.
	 */
	public boolean getIfExistAnnotationsIndex(int index) {

		Cursor cursor = null;
		boolean result = false;
		try {
			database = baseDAO.getReadableDatabase();

			try {
				cursor = database.rawQuery(
						"SELECT pindex FROM annotation where pindex = "
								+ String.valueOf(index),
								null);
				// moveToFirst is true only when at least one row matched, so the result means
				// "some annotation uses this index".
				result = cursor.moveToFirst();
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * Returns null both when no row has this localid and when the query throws, so callers cannot
	 * tell the two apart.
	 */
	public Annotation getAnnotationByLocalId(String localId) {
		Annotation annotation = null;
		Cursor cursor = null;
		database = baseDAO.getReadableDatabase();
		try {
			cursor = database.query("annotation", COLUMNS,
					"localid" + "=?", new String[] { localId }, null,
					null, null);
			try {
				if (cursor.moveToFirst()) {
					annotation = new Annotation();
					annotation.setAnnotationid(cursor.getLong(cursor
							.getColumnIndex("annotationid")));
					annotation.setUserid(cursor.getLong(cursor
							.getColumnIndex("userid")));
					annotation.setPage(cursor.getInt(cursor
							.getColumnIndex("page")));
					annotation.setIssueid(cursor.getInt(cursor
							.getColumnIndex("issueid")));
					annotation.setIndex(cursor.getInt(cursor
							.getColumnIndex("pindex")));
					annotation.setDate(cursor.getString(cursor
							.getColumnIndex("date")));
					annotation.setLastSync(cursor.getString(cursor
							.getColumnIndex("lastsync")));
					annotation.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					annotation.setLocalid(cursor.getString(cursor
							.getColumnIndex("localid")));
					annotation.setTypeAnnotation(cursor.getString(cursor
							.getColumnIndex("typeannotation")));
					annotation.setModified(cursor.getInt(cursor
							.getColumnIndex("modified")) != 0);
					annotation.setDeleted(cursor.getInt(cursor
							.getColumnIndex("deleted")) != 0);
				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return annotation;

	}

	/**
	 * The id is bound as a string and compared with annotationid; null means no match or a failed
	 * query.
	 */
	public Annotation getAnnotationById(String id) {
		Annotation annotation = null;
		Cursor cursor = null;
		database = baseDAO.getReadableDatabase();
		try {
			cursor = database.query("annotation", COLUMNS,
					"annotationid" + "=?", new String[] { id }, null,
					null, null);
			try {
				if (cursor.moveToFirst()) {
					annotation = new Annotation();
					annotation.setAnnotationid(cursor.getLong(cursor
							.getColumnIndex("annotationid")));
					annotation.setUserid(cursor.getLong(cursor
							.getColumnIndex("userid")));
					annotation.setPage(cursor.getInt(cursor
							.getColumnIndex("page")));
					annotation.setIssueid(cursor.getInt(cursor
							.getColumnIndex("issueid")));
					annotation.setIndex(cursor.getInt(cursor
							.getColumnIndex("pindex")));
					annotation.setDate(cursor.getString(cursor
							.getColumnIndex("date")));
					annotation.setLastSync(cursor.getString(cursor
							.getColumnIndex("lastsync")));
					annotation.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					annotation.setLocalid(cursor.getString(cursor
							.getColumnIndex("localid")));
					annotation.setTypeAnnotation(cursor.getString(cursor
							.getColumnIndex("typeannotation")));
					annotation.setModified(cursor.getInt(cursor
							.getColumnIndex("modified")) != 0);
					annotation.setDeleted(cursor.getInt(cursor
							.getColumnIndex("deleted")) != 0);
				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return annotation;

	}

	/**
	 * Selects rows that still need sending. With userID 7, deleted false and Updated true, the
	 * filter reads userid=7 AND deleted=0 AND (lastsync IS NULL OR modified =1); with Updated
	 * false, the last test becomes modified IS NULL. Unlike the page query, rows with a NULL
	 * deleted column never match here.
	 */
	public List<Annotation> getAnnotationsCreateUpdate(int userID, boolean deleted,
			String lastsync, boolean Updated) {

		String[] args = new String[2];
        args [0] = String.valueOf(userID);
        args [1] = String.valueOf(deleted ? 1 : 0);

		// The Updated choice is spliced in as SQL text rather than bound, which is why args holds
		// only two values.
		String where = "userid" + "=? AND " + "deleted"
				+ "=? AND (" + "lastsync" + " IS NULL  OR "
				+ "modified" + (Updated ? " =1 " : " IS NULL ") + " ) ";

		List<Annotation> EBDList = new ArrayList<Annotation>();
		Cursor cursor = null;
		database = baseDAO.getReadableDatabase();

		try {
			cursor = database.query("annotation", COLUMNS, where, args,
					null, null, null);
			try {

				if (cursor.moveToFirst()) {
					do {
						Annotation annotation = new Annotation();
						annotation.setAnnotationid(cursor.getLong(cursor
								.getColumnIndex("annotationid")));
						annotation.setUserid(cursor.getLong(cursor
								.getColumnIndex("userid")));
						annotation.setPage(cursor.getInt(cursor
								.getColumnIndex("page")));
						annotation.setIssueid(cursor.getInt(cursor
								.getColumnIndex("issueid")));
						annotation.setIndex(cursor.getInt(cursor
								.getColumnIndex("pindex")));
						annotation.setDate(cursor.getString(cursor
								.getColumnIndex("date")));
						annotation.setLastSync(cursor.getString(cursor
								.getColumnIndex("lastsync")));
						annotation.setContent(cursor.getString(cursor
								.getColumnIndex("content")));
						annotation.setLocalid(cursor.getString(cursor
								.getColumnIndex("localid")));
						annotation.setTypeAnnotation(cursor.getString(cursor
								.getColumnIndex("typeannotation")));
						annotation.setModified(cursor.getInt(cursor
								.getColumnIndex("modified")) != 0);
						annotation.setDeleted(cursor.getInt(cursor
								.getColumnIndex("deleted")) != 0);

						EBDList.add(annotation);
					} while (cursor.moveToNext());
				}

			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return EBDList;
	}

	/**
	 * Returns deleted, or non-deleted, rows for one user whose annotationid is neither 0 nor NULL.
	 * In SQL, a NULL compared with <> is not true, so those rows drop out as well.
	 */
	public List<Annotation> getAnnotationsDeleteds(int userID, boolean deleted) {

		String[] args = new String[2];
        args [0] = String.valueOf(userID);
        args [1] = String.valueOf(deleted ? 1 : 0); 

		String where = "userid" + "=? AND " + "deleted"
				+ "=? AND " + "annotationid" + " <> 0 ";

		List<Annotation> EBDList = new ArrayList<Annotation>();
		Cursor cursor = null;
		database = baseDAO.getReadableDatabase();
		try {
			cursor = database.query("annotation", COLUMNS, where, args,
					null, null, null);
			try {

				if (cursor.moveToFirst()) {
					do {
						Annotation annotation = new Annotation();
						annotation.setAnnotationid(cursor.getLong(cursor
								.getColumnIndex("annotationid")));
						annotation.setUserid(cursor.getLong(cursor
								.getColumnIndex("userid")));
						annotation.setPage(cursor.getInt(cursor
								.getColumnIndex("page")));
						annotation.setIssueid(cursor.getInt(cursor
								.getColumnIndex("issueid")));
						annotation.setIndex(cursor.getInt(cursor
								.getColumnIndex("pindex")));
						annotation.setDate(cursor.getString(cursor
								.getColumnIndex("date")));
						annotation.setLastSync(cursor.getString(cursor
								.getColumnIndex("lastsync")));
						annotation.setContent(cursor.getString(cursor
								.getColumnIndex("content")));
						annotation.setLocalid(cursor.getString(cursor
								.getColumnIndex("localid")));
						annotation.setTypeAnnotation(cursor.getString(cursor
								.getColumnIndex("typeannotation")));
						annotation.setModified(cursor.getInt(cursor
								.getColumnIndex("modified")) != 0);
						annotation.setDeleted(cursor.getInt(cursor
								.getColumnIndex("deleted")) != 0);

						EBDList.add(annotation);

					} while (cursor.moveToNext());
				}

			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return EBDList;
	}

	/**
	 * Builds placeholders whose content is set to ""; every other field keeps whatever new
	 * Annotation() gives it. getAllAnnotations(long, String, int, boolean) relies on this list for
	 * its slot positions.
	 */
	private List<Annotation> inicializeAnnotationArray(final int size) {

		List<Annotation> annotations = new ArrayList<Annotation>();

		for (int i = 0; i < size; i++) {
			Annotation annotation = new Annotation();
			annotation.setContent("");

			annotations.add(annotation);
		}
		return annotations;
	}

	/**
	 * Keys come from COLUMNS by position, so index 3 must stay "deleted" to line up with
	 * getDeleted, and so on down the list. Status and os are written here, but none of the read
	 * methods copy them back into the model.
	 */
	private ContentValues getContentValues(Annotation annotation) {
		ContentValues contentValues = new ContentValues();

		contentValues.put(COLUMNS[0], annotation.getAnnotationid());
		contentValues.put(COLUMNS[1], annotation.getContent());
		contentValues.put(COLUMNS[2], annotation.getDate());
		contentValues.put(COLUMNS[3], annotation.getDeleted());
		contentValues.put(COLUMNS[4], annotation.getIndex());
		contentValues.put(COLUMNS[5], annotation.getIssueid());
		contentValues.put(COLUMNS[6], annotation.getLastSync());
		contentValues.put(COLUMNS[7], annotation.getLocalid());
		contentValues.put(COLUMNS[8], annotation.getModified());
		contentValues.put(COLUMNS[9], annotation.getPage());
		contentValues.put(COLUMNS[10], annotation.getTypeAnnotation());
		contentValues.put(COLUMNS[11], annotation.getUserid());
		contentValues.put(COLUMNS[12], annotation.getStatus());
		contentValues.put(COLUMNS[13], annotation.getOs());

		return contentValues;
	}
}
