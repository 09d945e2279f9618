/*
 * Opens the SQLite database that holds the zx_search table of keywords with a type code. The table
 * is created on first open, and an upgrade drops and recreates it, which discards every stored
 * row.
 */
package com.ixmenia.kuaibu.views;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZuiJinDBHelper extends SQLiteOpenHelper {

    /**
     * _id is autoincrement, so ids of deleted rows are not reused; keyword has no unique
     * constraint, so only the callers keep duplicates out.
     */
    final String SQL_CREATE_TABLE_SEARCH = "CREATE TABLE IF NOT EXISTS zx_search (_id integer primary key autoincrement, keyword varchar, type int)";
    public ZuiJinDBHelper (Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
    	super(context,name,factory,version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_SEARCH);
	}
	public void updateColumn(SQLiteDatabase db, String tableName, String oldColumnName, String newColumn, String typeColumn) {  
	  try {
		    db.execSQL("ALTER TABLE " +tableName+" CHANGE "+oldColumnName+" "+newColumn+" "+typeColumn);

		} catch(Exception e) {
		    e.printStackTrace();
		}
    }
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop must come first, because onCreate's CREATE TABLE IF NOT EXISTS would otherwise
		// leave the old table unchanged.
		String sql="DROP TABLE IF EXISTS zx_search";
		db.execSQL(sql);
		onCreate(db);
	}
}
