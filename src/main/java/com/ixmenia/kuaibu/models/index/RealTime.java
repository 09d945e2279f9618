/*
 * Four integer counters, grouped under the index payload's realtime field.
 */
package com.ixmenia.kuaibu.models.index;

public class RealTime {

	public int add_user_day;

	public int buy_total_day;

	public int active_user_week;

	public int buy_total_week;
}
