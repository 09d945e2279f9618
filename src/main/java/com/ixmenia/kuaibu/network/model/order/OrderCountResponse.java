package com.ixmenia.kuaibu.network.model.order;

/**
 * Order counts per status for one role (getOrderCount.php data).
 */
public class OrderCountResponse {
    /**
     * Waiting for payment.
     */
    public int s1;
    /**
     * Waiting to be sent.
     */
    public int s2;
    /**
     * Waiting to be received.
     */
    public int s3;
    /**
     * Refund.
     */
    public int s5;
}
