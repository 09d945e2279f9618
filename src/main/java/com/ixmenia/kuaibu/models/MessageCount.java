/*
 * Stores one count per named message list in the message_count table, with the name as key.
 */
package com.ixmenia.kuaibu.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "message_count")
public class MessageCount {

    /**
     * Values for the name column; NAME_SYS, NAME_BUY and NAME_QUOTE equal the PushMessage field
     * names syslist, buylist and buypricelist.
     */
    public static final String NAME_SYS   = "syslist";
    public static final String NAME_BUY   = "buylist";
    public static final String NAME_QUOTE = "buypricelist";
    public static final String NAME_CHAT  = "chat_message_total";
    /**
     * The name is the primary key and is not generated, so each name has at most one row holding
     * its count.
     */
    @Id
    @Unique
    @NoAutoIncrement
    @Column(column = "name")
    public String              name;

    @Column(column = "count")
    public int                 count;

}
