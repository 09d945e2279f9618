/*
 * Nests the list of tag strings inside a static DataContent under the result fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

import java.util.List;

// 热门搜索词
public class HotTagDo extends BaseDo {

    public DataContent data;

    public static class DataContent {
        public List<String> taglist;
    }
}
