package com.ixmenia.kuaibu.models;

import android.content.ContentValues;

/**
 * One row of the recent-search table (_id, keyword, type).
 */
public class SearchWorkBean {
    private int _id;
    private String keyword;
    private int type;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * keyword and type, and _id when it is set (above 0).
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (_id > 0) {
            values.put("_id", _id);
        }
        values.put("keyword", keyword);
        values.put("type", type);
        return values;
    }
}
