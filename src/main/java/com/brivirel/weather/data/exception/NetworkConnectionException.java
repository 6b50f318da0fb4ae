/*
 * Connection error with a null title and message, which only its package or subclasses can
 * construct.
 */
package com.brivirel.weather.data.exception;

public class NetworkConnectionException extends FormattedException {

    protected NetworkConnectionException() {
        super(null, null);
    }
}
