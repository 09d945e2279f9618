/*
 * Wraps a list of AreaModel entries together with the result and error fields inherited from
 * BaseDo.
 */
package com.ixmenia.kuaibu.models;

import java.util.List;

public class AreaDo extends BaseDo{

	public List<AreaModel> data;
	

}
