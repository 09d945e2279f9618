/*
 * Adds a list of Category entries to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

import java.util.List;

public class CategoryDo extends BaseDo {

    public List<Category> data;
}
