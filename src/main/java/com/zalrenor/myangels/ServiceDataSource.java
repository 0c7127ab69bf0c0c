/*
 * Stores and looks up contacts in the "angels" SQLite table, each row holding a phone id, name and
 * number under an auto-assigned _id. All methods share the static database handle, so open must
 * run with a Context before any other call.
 */
package com.zalrenor.myangels;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ServiceDataSource {

	
	private static SQLiteDatabase database;
	private static MySQLiteHelper dbHelper;
	/**
	 * Column order matters: cursorToContact reads positions 1 to 3, so the _id at position 0 is
	 * never copied into a ContactHolder.
	 */
	private static String[] angelsAllColums = { "_id",
			"phoneid", "name",
			"number" };
	
	public static void open(Context con) throws SQLException {
		dbHelper = new MySQLiteHelper(con);
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	public static void addAngel(ContactHolder ch) {
		addAngel(ch.pid, ch.name, ch.number);
	}
	
	public static void addAngel(String pid, String name, String number) {
		ContentValues values = new ContentValues();
		values.put("phoneid", pid);
		values.put("name", name);
		values.put("number", number);
		// The returned insert id is the new row's _id, which the following query uses to read that
		// same row back.
		long insertId = database.insert("angels", null,
				values);
		Cursor cursor = database.query("angels",
				angelsAllColums, "_id = " + insertId,
				null, null, null, null);
		cursor.moveToFirst();
		cursorToContact(cursor);
		cursor.close();
	}
	
		/**
		 * The phone id is bound as a ? argument, and any number of matching rows counts as found.
		 */
		public static boolean isAnAngel(String pid) {
			Cursor cursor = database.query("angels",
				angelsAllColums, "phoneid = ?",
				new String[] { pid }, null, null, null);
			boolean found = (cursor.getCount() >0) ;
			cursor.close();
			return found;
			}
	
	public static void deleteAngel(int id) {
		database.delete("angels", "_id"
				+ " = " + id, null);
	}
	
	/**
	 * Deletes every row with this phone id, so duplicate entries for one contact all go at once.
	 */
	public static void deleteAngel(String id) {
		database.delete("angels", "phoneid = ?",
				new String[] { id });
	}

	public static List<ContactHolder> getAllAngels() {
		List<ContactHolder> angels = new ArrayList<ContactHolder>();

		Cursor cursor = database.query("angels",
				angelsAllColums, null, null, null, null, null);

		// On an empty table the cursor is already after the last row, so the loop is skipped and
		// an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			angels.add(cursorToContact(cursor));
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return angels;
	}
	
	private static ContactHolder cursorToContact(Cursor cursor) {
		return new ContactHolder(cursor.getString(1), cursor.getString(2), cursor.getString(3));
	}
	
	/**
	 * Expects a row with this _id to exist; the result carries phone id, name and number but not
	 * the _id.
	 */
	public static ContactHolder getService(long id) {
		Cursor cursor = database.query("angels",
				angelsAllColums, "_id = " + id,
				null, null, null, null);
		cursor.moveToFirst();
		ContactHolder ans = cursorToContact(cursor);
		cursor.close();
		return ans;
	}
}
