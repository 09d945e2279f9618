/*
 * Response wrapper that adds the IndexModel payload to the fields BaseDo holds.
 */
package com.ixmenia.kuaibu.models.index;

import com.ixmenia.kuaibu.models.BaseDo;

public class IndexDo extends BaseDo {
	public IndexModel data;
}
