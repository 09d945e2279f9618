/*
 * Holds a second-level category as a numeric id and a name, and is Serializable.
 */
package com.ixmenia.kuaibu.net.model.leimu;

import java.io.Serializable;

/**
 * 二级分类详情
 */
public class SubcateDo implements Serializable{

    private static final long serialVersionUID = 1L;
    public int catid;
    public String catname;

}
