package com.evririo.lockscreen.plugins.coupon;

/**
 * State of one coupon feed screen.
 */
public enum State {
    NO_DEALS, OK, ERROR, LOADING
}
