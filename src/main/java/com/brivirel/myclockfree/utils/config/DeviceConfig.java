package com.brivirel.myclockfree.utils.config;

/**
 * Device and store configuration of a build.
 */
public class DeviceConfig {

    /** The store a build is made for. */
    public enum Market {GOOGLE, AMAZON, SAMSUNG, PRESTIGIO, INMOBI}
}
