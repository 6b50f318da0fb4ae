package com.brivirel.myclockfree.exception;

import java.io.IOException;

/**
 * A request was not sent because the device is offline.
 */
public class NoInternetConnectionException extends IOException {
}
