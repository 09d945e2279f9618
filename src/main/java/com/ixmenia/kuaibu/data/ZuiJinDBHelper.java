/*
 * Creates and upgrades the SQLite schema for one search-keyword table holding an autoincrement id,
 * a keyword and an integer type. SQLiteOpenHelper runs onCreate when the database is first opened
 * and onUpgrade when the version passed in rises.
 */
package com.ixmenia.kuaibu.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZuiJinDBHelper extends SQLiteOpenHelper {

	final String SQL_CREATE_TABLE_SEARCH = "CREATE TABLE IF NOT EXISTS zx_search (_id integer primary key autoincrement, keyword varchar, type int)";

	public ZuiJinDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(SQL_CREATE_TABLE_SEARCH);

	}

	/**
	 * Every version rise drops the table and rebuilds it empty, so all stored keywords are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql1 = "DROP TABLE IF EXISTS zx_search";

		db.execSQL(sql1);

		onCreate(db);
	}

	public void updateColumn(SQLiteDatabase db, String tableName,
			String oldColumn, String newColumn, String typeColumn) {
		// Any failure from the statement is printed and swallowed, so the caller gets no sign that
		// it did not run.
		try {
			String sql = "ALTER TABLE " + tableName + " CHANGE " + oldColumn
					+ " " + newColumn + " " + typeColumn;
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
