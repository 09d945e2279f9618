/*
 * Describes one category with its banner, icon, name, id and a list of SubcateDo children.
 */
package com.ixmenia.kuaibu.models;

import java.util.List;

public class Category {

    public String         banner;
    /**
     * Stored as a String here, while SubcateDo keeps its catid as an int.
     */
    public String         catid;
    public List<SubcateDo> subcate;
    public String         catname;
    public String         icon;

}
