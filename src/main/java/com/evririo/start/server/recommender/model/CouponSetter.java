package com.evririo.start.server.recommender.model;

/**
 * Coupon setter; only the common and on/off fields.
 */
public class CouponSetter extends OnOffApp {

    public CouponSetter() {
        type = SetterType.COUPON;
    }
}
