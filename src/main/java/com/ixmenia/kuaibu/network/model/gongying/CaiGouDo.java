/*
 * Buy list response: the BaseDo fields plus an array of CaiGouRsDo rows.
 */
package com.ixmenia.kuaibu.network.model.gongying;

import com.ixmenia.kuaibu.models.CaiGouRsDo;

public class CaiGouDo extends BaseDo {

    public CaiGouRsDo[] rslist;
}
