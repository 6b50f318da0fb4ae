package com.brivirel.weather.support;

/**
 * Thrown when a response can't be decoded from Base64.
 */
public class Base64DecoderException extends Exception {
}
