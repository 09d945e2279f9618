/*
 * Wraps the keyword table in add, list and delete calls over one database handle. The constructor
 * opens that handle writable, and every method uses it until close. Inserts first check for an
 * existing row, matching beans that carry an id by id and plain text by exact keyword. Reads walk
 * a cursor in ascending id order and copy each row into a SearchWorkBean.
 */
package com.ixmenia.kuaibu.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ZuiJinDataHelper {
	private ZuiJinDBHelper dbHelper;
	private SQLiteDatabase db;

	private final String DB_NAME = "zx_search.db";
	private final String TABLE_SEARCH = "zx_search";
	private final int VERSION = 1;

	public ZuiJinDataHelper(Context mContext) {
		super();
		dbHelper = new ZuiJinDBHelper(mContext, DB_NAME, null, VERSION);
		// Opening here means every later call reuses this one handle, and any call made after
		// close would use a closed handle.
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		db.close();
		dbHelper.close();
	}

	public boolean isWordExists(SearchWorkBean bean) {
		Cursor cursor = db.query(TABLE_SEARCH, null, "_id="+ bean.get_id(), null, null,
				null, null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	public boolean isWordExists(String word) {
		Cursor cursor = db.query(TABLE_SEARCH, null, "keyword = ?",
				new String[] { String.valueOf(word) }, null, null, null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	/**
	 * Returns 0 when a matching row already exists. Otherwise it returns what
	 * SQLiteDatabase.insert gives: the new row id, or -1 on failure.
	 */
	public long insert(SearchWorkBean bean) {
		long id = 0;
		// Beans with an id are matched by id, others by keyword
		if (bean.get_id() > 0) {
			if (isWordExists(bean)) {
				return id;
			}
		} else if (isWordExists(bean.getKeyword())) {
			return id;
		}
		ContentValues cv = bean.toContentValues();
		id = db.insert(TABLE_SEARCH, null, cv);
		return id;
	}

	/**
	 * A keyword that is already stored returns 0 and adds nothing, so the same keyword is not
	 * stored twice.
	 */
	public long insert(String bean) {
		long id = 0;
			if (isWordExists(bean)) {
			return id;
		}
		ContentValues cv = new ContentValues();
		// The text "0" goes into the int column, where SQLite's integer affinity stores it as the
		// number 0.
		cv.put("type", "0");
		cv.put("keyword", bean);
		id = db.insert(TABLE_SEARCH, null, cv);
		return id;
	}

	public List<SearchWorkBean> get() {
		List<SearchWorkBean> datas = new ArrayList<SearchWorkBean>();
		String orderBy = "_id asc";
		Cursor cursor = db.query(TABLE_SEARCH, null, null, null, null, null,
				orderBy);
		// On an empty table moveToFirst finds nothing and isAfterLast is already true, so the loop
		// is skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SearchWorkBean searchWorkBean = new SearchWorkBean();
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			searchWorkBean.set_id(_id); 
		
			
			String keyword = cursor.getString(cursor
					.getColumnIndex("keyword"));
			searchWorkBean.setKeyword(keyword);
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			searchWorkBean.setType(type);
			datas.add(searchWorkBean);
			cursor.moveToNext();
		}

		cursor.close();
		return datas;
	}

	public List<SearchWorkBean> get(int count) {

		List<SearchWorkBean> datas = new ArrayList<SearchWorkBean>();
		// query puts this text after ORDER BY, so a count of 5 gives "ORDER BY _id asc limit 0,5",
		// which returns the five lowest ids. A count of 0 returns nothing, and SQLite treats a
		// negative limit as no limit.
		String orderBy = "_id asc limit 0," + count;
		Cursor cursor = db.query(TABLE_SEARCH, null, null, null, null, null,
				orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SearchWorkBean searchWorkBean = new SearchWorkBean();

			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			searchWorkBean.set_id(_id);
			
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			searchWorkBean.setType(type);

			
			String keyword = cursor.getString(cursor
					.getColumnIndex("keyword"));
			searchWorkBean.setKeyword(keyword);
			datas.add(searchWorkBean);
			cursor.moveToNext();
		}

		cursor.close();
		return datas;
	}

	public void delete() {
		db.delete(TABLE_SEARCH, null, null);
	}
	public void delete(String word) {
		db.delete(TABLE_SEARCH, "keyword = ?", new String[] { String.valueOf(word) });
	}
	
	public void delete(int _id) {
		db.delete(TABLE_SEARCH, "_id =" + _id, null);
	}
}
