/*
 * Checked exception that keeps a title alongside the usual exception message.
 */
package com.brivirel.weather.data.exception;

public class FormattedException extends Exception {


    private String title;

    public FormattedException(String title, String message) {
        super(message);
        this.title = title;
    }
}
