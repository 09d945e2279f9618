/*
 * Response to a delete call, carrying result text plus the paging, type and vip fields from
 * BaseDo.
 */
package com.ixmenia.kuaibu.network.model.baojia;

import com.ixmenia.kuaibu.network.model.gongying.BaseDo;

public class DelBaoJiaDo extends BaseDo {
   public String result ;
}
