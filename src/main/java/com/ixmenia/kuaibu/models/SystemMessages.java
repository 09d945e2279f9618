/*
 * Maps one system message to the sysMessages table, with the title as primary key.
 */
package com.ixmenia.kuaibu.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

/**
 * 系统消息列表
 *
 */
@Table(name = "sysMessages")
public class SystemMessages {

    /**
     * The title doubles as the key, so two messages sharing a title map to a single row.
     */
    @Column(column = "title")
    @Id
    @Unique
    @NoAutoIncrement
    public String  title;
    @Column(column = "adddate")
    public String  adddate;
    @Column(column = "addtime")
    public String  addtime;
    /**
     * The column default of 1 applies only where an insert omits this column; a newly built object
     * still starts with false.
     */
    @Column(column = "isRead", defaultValue = "1")
    public boolean isRead;
}
