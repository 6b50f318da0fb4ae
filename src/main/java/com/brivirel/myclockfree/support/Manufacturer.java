package com.brivirel.myclockfree.support;

/**
 * Device makers whose devices need their own handling.
 */
public enum Manufacturer {
    SAMSUNG, AMAZON, UNKNOWN
}
