/*
 * Stores recent search keywords in zx_search and reads them back oldest first, by ascending _id.
 * The constructor opens one writable handle that every method shares, so close must come last and
 * nothing works after it. Inserts skip a keyword or id that is already stored and return 0 in that
 * case; otherwise they return the new row id. Deletes remove all rows, the rows with one keyword,
 * or the row with one id.
 */
package com.ixmenia.kuaibu.views;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixmenia.kuaibu.models.SearchWorkBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近搜索
 */
public class ZuiJinDataHelper {
	private final String DB_NAME = "zx_search.db";
	private final String TABLE_SEARCH = "zx_search";
	private final int VERSION = 1;
	private SQLiteDatabase db;
	private ZuiJinDBHelper dbHelper;

	public ZuiJinDataHelper(Context mContext) {
		dbHelper = new ZuiJinDBHelper(mContext, DB_NAME, null, VERSION);
		// Opening the database here runs ZuiJinDBHelper.onCreate on first use, so the table exists
		// before any query.
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		db.close();
		dbHelper.close();
	}

	/**
	 * moveToFirst is false on an empty result, so this is true only when a row with the bean's _id
	 * exists.
	 */
	public boolean isWordExists(SearchWorkBean bean) {
		Cursor cursor = db.query(TABLE_SEARCH, null, "_id=" + bean.get_id(),
				null, null, null, null);
		boolean moveToFirst = cursor.moveToFirst();
		cursor.close();
		return moveToFirst;
	}

	public boolean isWordExists(String word) {
		Cursor cursor = db.query(TABLE_SEARCH, null, "keyword =?",
				new String[]{String.valueOf(word)}, null, null, null);
		boolean moveToFirst = cursor.moveToFirst();
		cursor.close();
		return moveToFirst;
	}

	public long insert(SearchWorkBean bean) {
		long insert = 0;
		boolean isAdd;
		// A positive id is checked by id, anything else by keyword. Example: id 0 with a keyword
		// already stored gives isAdd false, so nothing is inserted and 0 is returned.
		if (bean.get_id() > 0) {
			isAdd = !isWordExists(bean);
		} else {
			isAdd = !isWordExists(bean.getKeyword());
		}
		if (isAdd) {
			ContentValues initialValues = bean.toContentValues();
			// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
			insert = db.insert(TABLE_SEARCH, null, initialValues);
		}
		return insert;
	}

	public long insert(String word) {
		long insert = 0;
		if (!isWordExists(word)) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("type", "0");
			initialValues.put("keyword", word);
			insert = db.insert(TABLE_SEARCH, null, initialValues);
		}
		return insert;
	}

	public List<SearchWorkBean> get() {
		List<SearchWorkBean> data = new ArrayList<SearchWorkBean>();
		Cursor cursor = db.query(TABLE_SEARCH, null, null, null, null, null,
				"_id asc");
		// On an empty cursor isAfterLast is already true, so the loop never runs and an empty list
		// is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SearchWorkBean bean = new SearchWorkBean();
			bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			bean.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
			bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
			data.add(bean);
			cursor.moveToNext();
		}
		cursor.close();
		return data;
	}

	public List<SearchWorkBean> get(int limit) {
		List<SearchWorkBean> data = new ArrayList<SearchWorkBean>();
		Cursor cursor = db.query(TABLE_SEARCH, null, null, null, null, null,
				"_id asc limit 0," + limit);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SearchWorkBean bean = new SearchWorkBean();
			bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
			bean.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
			data.add(bean);
			cursor.moveToNext();
		}
		cursor.close();
		return data;
	}

	/**
	 * A null where clause deletes every row in the table.
	 */
	public void delete() {
		db.delete(TABLE_SEARCH, null, null);

	}

	public void delete(String word) {
		db.delete(TABLE_SEARCH, "keyword = ?", new String[]{String.valueOf(word)});

	}

	public void delete(int _id) {
		db.delete(TABLE_SEARCH, "_id =" + _id, null);

	}
}
