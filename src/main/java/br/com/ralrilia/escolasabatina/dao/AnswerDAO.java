/*
 * Stores and loads Answer records in a local SQLite table named "answer", using the
 * DatabaseManager singleton for a given Context. Writes turn an Answer into ContentValues through
 * getContentValues and insert or update the row, matching updates on the local id. Reads run a
 * query and copy each cursor row into a new Answer with the same column-by-column mapping. Every
 * method picks its columns by position in the COLUMNS array, so that array's order is shared by
 * all of them. The database field is reassigned at the start of each operation, and calling
 * close() ends the use of the instance.
 */
package br.com.ralrilia.escolasabatina.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralrilia.escolasabatina.model.Answer;

import java.util.ArrayList;
import java.util.List;

public class AnswerDAO  {

	/**
	 * Holds whichever database handle the most recent operation opened; each method overwrites it,
	 * so it means nothing between calls.
	 */
	private SQLiteDatabase database;
	private DatabaseManager baseDAO;
	/**
	 * Position matters: the code refers to these names only by index (0 answerid, 4 pindex, 7
	 * localid, 11 userid, and so on), so reordering or inserting an entry silently changes which
	 * column each query and setter uses.
	 */
	private String[] COLUMNS =  {"answerid", "content", "date", "deleted", "pindex", "issueid", "lastsync", 
						"localid", "modified", "page", "typeanswer","userid", "status", "os" };
	
	/**
	 * Only fetches the shared manager; no database handle is opened until a read or write method
	 * runs.
	 */
	public AnswerDAO (Context pContext){
		baseDAO = DatabaseManager.getInstance(pContext);
	}
	
	/**
	 * After this, baseDAO is null, so any later read or write on this instance throws a
	 * NullPointerException; calling close twice is harmless because of the null check.
	 */
	public void close(){
		if (baseDAO!=null) baseDAO.close();
		baseDAO = null;
	}
	
	/**
	 * Any SQLite error is printed and swallowed, so the caller gets no signal that the row was not
	 * stored.
	 */
	public void insert(Answer pAnswer){
		ContentValues values = getContentValues(pAnswer);
		database = baseDAO.getWritableDatabase();
		try {
			database.insert("answer", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// Runs whether or not the insert failed, so the writable handle is released on every
			// path.
			database.close();
		}
	}
	
	/**
	 * Matches on localid (COLUMNS[7]) and rewrites all fourteen columns, answerid included; if no
	 * row has that local id, nothing changes and nothing is reported.
	 */
	public void update(Answer pAnswer){
		ContentValues values = getContentValues(pAnswer);
		database = baseDAO.getWritableDatabase();
		try {
			database.update("answer", values, COLUMNS[7]+" = ?", new String[]{String.valueOf(pAnswer.getLocalid())});
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			database.close();
		}
	}
	
	/**
	 * Returns the number of rows removed, or 0 when nothing matched or the delete threw; unlike
	 * insert and update, it does not close the handle.
	 */
	public int delete(String pLocalId){
		int retorno = 0;
		database = baseDAO.getWritableDatabase();
		try {
			retorno = database.delete("answer", COLUMNS[7]+" =?", new String[]{pLocalId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retorno;
	}
	
	/**
	 * 
	 * @return all answers, sorted by Index
	 */
	public List<Answer> getAllAnswers() {
		List<Answer> retorno = new ArrayList<Answer>();
		Answer answer;
		Cursor c = null;
		database = baseDAO.getReadableDatabase();

		try {  
			
			// Ordering by pindex gives ascending index order across all users and issues, since no
			// filter is applied.
			c = database.query("answer", COLUMNS, null, null, null, null, COLUMNS[4]);
			while (c.moveToNext()) {
				answer = new Answer();
				
				answer.setAnswerid(c.getInt(c.getColumnIndex(COLUMNS[0])));
				answer.setUserid(c.getLong(c.getColumnIndex(COLUMNS[11])));
				answer.setPage(c.getInt(c.getColumnIndex(COLUMNS[9])));
				answer.setIssueid(c.getInt(c.getColumnIndex(COLUMNS[5])));
				answer.setIndex(c.getInt(c.getColumnIndex(COLUMNS[4])));
				answer.setDate(c.getString(c.getColumnIndex(COLUMNS[2])));
				answer.setContent(c.getString(c.getColumnIndex(COLUMNS[1])));
				answer.setLocalid(c.getString(c.getColumnIndex(COLUMNS[7])));
				answer.setTypeAnswer(c.getString(c.getColumnIndex(COLUMNS[10])));
				answer.setLastSync(c.getString(c.getColumnIndex(COLUMNS[6])));
				// Any nonzero stored value becomes true; only an exact 0 becomes false.
				answer.setModified(c.getInt(c.getColumnIndex(COLUMNS[8]))==0? false:true);
				answer.setDeleted(c.getInt(c.getColumnIndex(COLUMNS[3]))==0? false:true);

				retorno.add(answer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (c!=null) c.close();
		}
		return retorno;
	}
	
	/**
	 * 
	 * @param userid, issueid, page and index of the answer
	 * @return answer object, or null if not found
	 */
	public Answer getAnswerByFilter(long userid, int issueid, int page, int index) {
		String whereClause = COLUMNS[11]+"=? AND "+COLUMNS[5]+"=? AND "+COLUMNS[9]+"=? AND "+COLUMNS[4]+"=?";
		String[] valores = new String[] {	String.valueOf(userid), 
											String.valueOf(issueid),
											String.valueOf(page),
											String.valueOf(index)};
		Answer answer = null;
		Cursor c = null;
		database = baseDAO.getReadableDatabase();
		try {
			c = database.query("answer", COLUMNS, whereClause, valores, null, null, null);
			// Only the first matching row is used; if several rows share these four values, which
			// one comes back is not fixed because no ORDER BY is given.
			if (c.moveToFirst()) { 
				answer = new Answer();
				
				answer.setAnswerid(c.getInt(c.getColumnIndex(COLUMNS[0])));
				answer.setUserid(c.getLong(c.getColumnIndex(COLUMNS[11])));
				answer.setPage(c.getInt(c.getColumnIndex(COLUMNS[9])));
				answer.setIssueid(c.getInt(c.getColumnIndex(COLUMNS[5])));
				answer.setIndex(c.getInt(c.getColumnIndex(COLUMNS[4])));
				answer.setDate(c.getString(c.getColumnIndex(COLUMNS[2])));
				answer.setContent(c.getString(c.getColumnIndex(COLUMNS[1])));
				answer.setLocalid(c.getString(c.getColumnIndex(COLUMNS[7])));
				answer.setTypeAnswer(c.getString(c.getColumnIndex(COLUMNS[10])));
				answer.setLastSync(c.getString(c.getColumnIndex(COLUMNS[6])));
				answer.setModified(c.getInt(c.getColumnIndex(COLUMNS[8]))==0? false:true);
				answer.setDeleted(c.getInt(c.getColumnIndex(COLUMNS[3]))==0? false:true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				if (c!=null) c.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return answer;
	}

	
	/**
	 * Builds a list of total blank answers whose content is an empty string rather than null, so
	 * callers can show empty slots.
	 */
	private List<Answer> inicializeAnswerArray (int total){
		
		List<Answer> retorno = new ArrayList<Answer>();
		for (int i = 0; i < total; i++) {
			Answer a = new Answer();
			a.setContent("");
			retorno.add(a);
		}
		return retorno;
	}

	/**
	 * 
	 * @param userid, issueid, page and deleted flag of the answers
	 * @return list of answers sorted by Index
	 */
	public List<Answer> getAllAnswers(long userid, String issueid, int page, boolean deleted) {
		// Matching "deleted IS NULL" as well as the given flag lets rows that never had the flag
		// set appear in the result.
		String where = COLUMNS[11]+"=? AND "+COLUMNS[5]+"=? AND "+COLUMNS[9]+"=? AND ("+COLUMNS[3]+"=? OR "+COLUMNS[3]+" IS NULL )"; 
		String[] valores = new String[] {	String.valueOf(userid), 
											String.valueOf(issueid),
											String.valueOf(page),
											String.valueOf(deleted?1:0)};
		// The list starts with ten blank answers, and rows are then inserted into it rather than
		// replacing the blanks.
		List<Answer> retorno = inicializeAnswerArray(10);
		Answer answer;
		Cursor c = null;
		database = baseDAO.getWritableDatabase();
		
		int indexToPut = 0;
		try {
			c = database.query("answer", COLUMNS, where, valores, null, null, COLUMNS[4], null);
			if (c.moveToFirst()) { //verifica se tem algum dado na tabela, e posiciona no primeiro
				do {
					answer = new Answer();
					answer.setAnswerid(c.getInt(c.getColumnIndex(COLUMNS[0])));
					answer.setUserid(c.getLong(c.getColumnIndex(COLUMNS[11])));
					answer.setPage(c.getInt(c.getColumnIndex(COLUMNS[9])));
					answer.setIssueid(c.getInt(c.getColumnIndex(COLUMNS[5])));
					answer.setIndex(c.getInt(c.getColumnIndex(COLUMNS[4])));
					answer.setDate(c.getString(c.getColumnIndex(COLUMNS[2])));
					answer.setContent(c.getString(c.getColumnIndex(COLUMNS[1])));
					answer.setLocalid(c.getString(c.getColumnIndex(COLUMNS[7])));
					answer.setTypeAnswer(c.getString(c.getColumnIndex(COLUMNS[10])));
					answer.setLastSync(c.getString(c.getColumnIndex(COLUMNS[6])));
					answer.setModified(c.getInt(c.getColumnIndex(COLUMNS[8]))==0? false:true);
					answer.setDeleted(c.getInt(c.getColumnIndex(COLUMNS[3]))==0? false:true);
					indexToPut = c.getInt(c.getColumnIndex(COLUMNS[4]));
					// List.add at a position shifts later elements right, so the list grows by one
					// per row. Example: the ten blanks plus a row with pindex 3 give eleven
					// elements, with the row at position 3 and the old blank pushed to 4. Because
					// rows arrive sorted by pindex, later rows land after earlier ones. A pindex
					// larger than the current size throws IndexOutOfBoundsException, which the
					// catch prints, and the remaining rows are skipped.
					retorno.add(indexToPut,answer);
				} while (c.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (c!=null) c.close();
		}
		return retorno;
	}
	
	/**
	 * 
	 * @param userid
	 * @param deleted , if you want deleted in queue or not
	 * @param status , not used in the query
	 * @param modified , true matches modified=1, false matches modified IS NULL
	 * @return answers not yet synced or matching the modified filter
	 */
	public List<Answer> getAnswerCreateUpdate(int userid, boolean deleted, String status, boolean modified) {
		// With modified true this builds "userid=? AND deleted=? AND (lastsync IS NULL OR modified
		// =1 )"; with false the last test becomes "modified IS NULL", so a row with modified
		// stored as 0 and a lastsync value is excluded either way.
		String where = COLUMNS[11]+"=? AND "+COLUMNS[3]+"=? AND (" +COLUMNS[6]+" IS NULL "+" OR "+COLUMNS[8]+(modified?" =1 ":" IS NULL ")+" ) ";
		String[] valores = new String[] {	String.valueOf(userid), 
											String.valueOf(deleted?1:0)};

		List<Answer> retorno = new ArrayList<Answer>();
		Answer answer;
		Cursor c = null;
		database = baseDAO.getWritableDatabase();
		try {
			c = database.query("answer", COLUMNS, where, valores, null, null, COLUMNS[4], null);

			if (c.moveToFirst()) {
				do {answer = new Answer();
					answer.setAnswerid(c.getInt(c.getColumnIndex(COLUMNS[0])));
					answer.setUserid(c.getLong(c.getColumnIndex(COLUMNS[11])));
					answer.setPage(c.getInt(c.getColumnIndex(COLUMNS[9])));
					answer.setIssueid(c.getInt(c.getColumnIndex(COLUMNS[5])));
					answer.setIndex(c.getInt(c.getColumnIndex(COLUMNS[4])));
					answer.setDate(c.getString(c.getColumnIndex(COLUMNS[2])));
					answer.setContent(c.getString(c.getColumnIndex(COLUMNS[1])));
					answer.setLocalid(c.getString(c.getColumnIndex(COLUMNS[7])));
					answer.setTypeAnswer(c.getString(c.getColumnIndex(COLUMNS[10])));
					answer.setLastSync(c.getString(c.getColumnIndex(COLUMNS[6])));
					answer.setModified(c.getInt(c.getColumnIndex(COLUMNS[8]))==0? false:true);
					answer.setDeleted(c.getInt(c.getColumnIndex(COLUMNS[3]))==0? false:true);

					retorno.add(answer);
				} while (c.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (c!=null) c.close();
		}
		return retorno;
	}
	
	public List<Answer> getAnswerDeleteds(int userid, boolean delete) {
		
		// Requires answerid to be nonzero, so rows that never received an answerid (stored as 0)
		// are left out even when their deleted flag matches.
		String where = COLUMNS[11]+"=? AND "+COLUMNS[3]+" =? AND "+COLUMNS[0]+" <> 0 "; 
		String[] valores = new String[] {	String.valueOf(userid), 
											String.valueOf(delete?1:0)};
		List<Answer> retorno = new ArrayList<Answer>();
		Answer answer;
		Cursor c = null;
		database = baseDAO.getWritableDatabase();
		try {
			c = database.query("answer", COLUMNS, where, valores, null, null, COLUMNS[4], null);

			if (c.moveToFirst()) {
				do {answer = new Answer();
					answer.setAnswerid(c.getInt(c.getColumnIndex(COLUMNS[0])));
					answer.setUserid(c.getLong(c.getColumnIndex(COLUMNS[11])));
					answer.setPage(c.getInt(c.getColumnIndex(COLUMNS[9])));
					answer.setIssueid(c.getInt(c.getColumnIndex(COLUMNS[5])));
					answer.setIndex(c.getInt(c.getColumnIndex(COLUMNS[4])));
					answer.setDate(c.getString(c.getColumnIndex(COLUMNS[2])));
					answer.setContent(c.getString(c.getColumnIndex(COLUMNS[1])));
					answer.setLocalid(c.getString(c.getColumnIndex(COLUMNS[7])));
					answer.setTypeAnswer(c.getString(c.getColumnIndex(COLUMNS[10])));
					answer.setLastSync(c.getString(c.getColumnIndex(COLUMNS[6])));
					answer.setModified(c.getInt(c.getColumnIndex(COLUMNS[8]))==0? false:true);
					answer.setDeleted(c.getInt(c.getColumnIndex(COLUMNS[3]))==0? false:true);
					retorno.add(answer);
				} while (c.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (c!=null) c.close();
		}
		return retorno;
	}

	/**
	 * Looks up by the local id, the same key used by update and delete; returns null when no row
	 * matches or the query fails.
	 */
	public Answer getAnswerByLocalId(String localId) {
		Answer answer = null;
		Cursor c = null;
		database = baseDAO.getReadableDatabase();
		try {
			c = database.query("answer", COLUMNS, COLUMNS[7]+"=?", new String[]{localId}, null, null, null);
			if (c.moveToFirst()) { 
				answer = new Answer();
				answer.setAnswerid(c.getInt(c.getColumnIndex(COLUMNS[0])));
				answer.setUserid(c.getLong(c.getColumnIndex(COLUMNS[11])));
				answer.setPage(c.getInt(c.getColumnIndex(COLUMNS[9])));
				answer.setIssueid(c.getInt(c.getColumnIndex(COLUMNS[5])));
				answer.setIndex(c.getInt(c.getColumnIndex(COLUMNS[4])));
				answer.setDate(c.getString(c.getColumnIndex(COLUMNS[2])));
				answer.setContent(c.getString(c.getColumnIndex(COLUMNS[1])));
				answer.setLocalid(c.getString(c.getColumnIndex(COLUMNS[7])));
				answer.setTypeAnswer(c.getString(c.getColumnIndex(COLUMNS[10])));
				answer.setLastSync(c.getString(c.getColumnIndex(COLUMNS[6])));
				answer.setModified(c.getInt(c.getColumnIndex(COLUMNS[8]))==0? false:true);
				answer.setDeleted(c.getInt(c.getColumnIndex(COLUMNS[3]))==0? false:true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				if (c!=null) c.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return answer;
	}

	public Answer getAnswerById(String answerid) {
		Answer answer = null;
		Cursor c = null;
		database = baseDAO.getReadableDatabase();
		try {
			// The id is passed as a string and bound as a query argument.
			c = database.query("answer", COLUMNS, COLUMNS[0]+"=?", new String[]{answerid}, null, null, null);
			if (c.moveToFirst()) { 
				answer = new Answer();
				answer.setAnswerid(c.getInt(c.getColumnIndex(COLUMNS[0])));
				answer.setUserid(c.getLong(c.getColumnIndex(COLUMNS[11])));
				answer.setPage(c.getInt(c.getColumnIndex(COLUMNS[9])));
				answer.setIssueid(c.getInt(c.getColumnIndex(COLUMNS[5])));
				answer.setIndex(c.getInt(c.getColumnIndex(COLUMNS[4])));
				answer.setDate(c.getString(c.getColumnIndex(COLUMNS[2])));
				answer.setContent(c.getString(c.getColumnIndex(COLUMNS[1])));
				answer.setLocalid(c.getString(c.getColumnIndex(COLUMNS[7])));
				answer.setTypeAnswer(c.getString(c.getColumnIndex(COLUMNS[10])));
				answer.setLastSync(c.getString(c.getColumnIndex(COLUMNS[6])));
				answer.setModified(c.getInt(c.getColumnIndex(COLUMNS[8]))==0? false:true);
				answer.setDeleted(c.getInt(c.getColumnIndex(COLUMNS[3]))==0? false:true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				if (c!=null) c.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return answer;
	}
	
	/**
	 * Builds values for all fourteen columns, so an insert or update always writes status and os
	 * as well. None of the read methods copy status or os back into the Answer they build, so
	 * those two values can be stored here but are not returned by this class.
	 */
	private ContentValues getContentValues(Answer pAnswer){
		ContentValues values = new ContentValues();
		 values.put(COLUMNS[0] , pAnswer.getAnswerid());
		 values.put(COLUMNS[1] , pAnswer.getContent());
		 values.put(COLUMNS[2] , pAnswer.getDate());
		 values.put(COLUMNS[3] , pAnswer.getDeleted());
		 values.put(COLUMNS[4] , pAnswer.getIndex());
		 values.put(COLUMNS[5] , pAnswer.getIssueid());
		 values.put(COLUMNS[6] , pAnswer.getLastSync());
		 values.put(COLUMNS[7] , pAnswer.getLocalid());
		 values.put(COLUMNS[8] , pAnswer.getModified());
		 values.put(COLUMNS[9] , pAnswer.getPage());
		 values.put(COLUMNS[10] , pAnswer.getTypeAnswer());
		 values.put(COLUMNS[11] , pAnswer.getUserid());
		 values.put(COLUMNS[12] , pAnswer.getStatus());
		 values.put(COLUMNS[13] , pAnswer.getOs());
		
		return values;
	}

}
