/*
 * Holds the message JSON as parsed by Gson: a result code and a data object with a user id, a last
 * time, system messages and purchased items with id and thumbnail. The field names must match the
 * JSON keys.
 */
package com.ixmenia.kuaibu.ddactivity;

import java.util.List;

public class MessageBean {
    public int result;
    public data data;

    public class data {
        public int userid;
        public String lasttime;
        public List<syslist> syslist;
        public List<buylist> buylist;

        public class syslist {
            public String title;
            public String adddate;
            public String addtime;
        }

        public class buylist {
            public int itemid;
            public String title;
            public String thumb;
            public String addtime;
            public String adddate;
        }
    }
}
