package com.ixmenia.kuaibu.network.model.order;

/**
 * Order counts per status for one role (getOrderCount.php data): s1 waiting for payment, s2 waiting to be sent,
 * s3 waiting to be received, s5 refund.
 */
public class OrderCountResponse {
	public int s1;
	public int s2;
	public int s3;
	public int s5;
}
