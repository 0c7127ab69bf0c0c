/*
 * Creates the angels table the first time angels.db is opened at version 1.
 */
package com.zalrenor.myangels;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the angels database. The columns follow ServiceDataSource.angelsAllColums: _id, phoneid, name, number.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "angels.db";
	private static final int DATABASE_VERSION = 1;

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Nothing here makes phoneid unique, so callers must refuse duplicate angels;
		// autoincrement keeps the ids of deleted rows from being reused.
		db.execSQL("create table angels (_id integer primary key autoincrement, phoneid text, name text, number text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
