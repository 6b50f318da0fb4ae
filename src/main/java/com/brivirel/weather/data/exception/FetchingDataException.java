/*
 * Error for failed data fetches whose title and message are both read from the error dialog title
 * string through the app-wide context.
 */
package com.brivirel.weather.data.exception;

import com.brivirel.weather.R;
import com.brivirel.weather.WeatherApp;

/**
 * Exception thrown when fetching data failed.
 */
public class FetchingDataException extends FormattedException {

    public FetchingDataException() {
        super(WeatherApp.getAppContext().getString(R.string.dialog_error_title),
                WeatherApp.getAppContext().getString(R.string.dialog_error_title));
    }
}
