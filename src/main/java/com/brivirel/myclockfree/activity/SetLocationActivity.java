/*
 * Lets the user pick a weather location by typing a search query or by detecting the current
 * position. Text of three or more characters starts a postal code search on the ACCUWEATHER
 * provider; an error or an empty result there falls back to a FORECA search, whose empty result
 * clears the list and whose error also shows an I/O error dialog. Results go into LocationAdapter,
 * whose PositionListener shows the empty label when it holds no rows. Detection runs a
 * LocationTask, WeatherHolder events replace the list, and tapping a row hands that LocationInfo
 * to LocationLookupTask.
 */
package com.brivirel.myclockfree.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.LocationAdapter;
import com.brivirel.myclockfree.events.WeatherHolder;
import com.brivirel.myclockfree.listeners.PositionListener;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.task.LocationTask;
import com.brivirel.myclockfree.view.NavigationBar;
import com.brivirel.weather.config.LocaleDetector;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.WeatherProvider;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.remote.RemoteService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SetLocationActivity extends BaseActivity {

    private NavigationBar navigationBar;
    private ImageButton detectButton;
    private ListView locationList;
    LocationAdapter locationAdapter;
    TextView emptyLabel;
    EditText searchEdit;
    ProgressBar progressBar;

    private LocationTask locationTask;
    LocaleDetector weatherManager;


    /**
     * Looks up the tapped row's LocationInfo in the adapter and runs a LocationLookupTask on it,
     * passing this activity as both constructor arguments.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            LocationInfo locationItem = locationAdapter.getLocation(position);
            new LocationLookupTask(SetLocationActivity.this, SetLocationActivity.this).execute(locationItem);
        }
    };



    /**
     * Builds a search URL for the provider, queues a LocationRequest, and routes its result to
     * onLocationsLoaded and its error to the fallback below. For ACCUWEATHER, showAddCityOption
     * picks the postal code search when true and city autocomplete when false; the FORECA URL does
     * not depend on it. The query is URL-encoded as UTF-8 and the locale's apiCode sets the
     * response language.
     */
    private void searchLocations(final AppLocale localeQuery, final String query, final WeatherProvider provider, final boolean showAddCityOption) {
        String url;
        try {
            progressBar.setVisibility(View.VISIBLE);
            if(provider == WeatherProvider.ACCUWEATHER) {
                url = String
                        .format(Locale.ENGLISH,
                                showAddCityOption ?
                                        "http://api.accuweather.com/locations/v1/postalcodes/search.json?q=%s&apikey=YOUR_ACCUWEATHER_API_KEY&language=%s" :
                                        "http://api.accuweather.com/locations/v1/cities/autocomplete.json?q=%s&apikey=YOUR_ACCUWEATHER_API_KEY&language=%s",
                                URLEncoder.encode(query, "utf-8"), localeQuery.apiCode);

            } else {
                url = String.format(Locale.ENGLISH, "http://feed.foreca.com/YOUR_FORECA_FEED_ID/search.php?q=%s&lang=%s", URLEncoder.encode(query, "utf-8"), localeQuery.apiCode);
            }

        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding is unavailable, no request is sent: the list is cleared and the
            // progress bar hidden.
            showLocations(null);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // The request gets the inverse of showAddCityOption, so a postal code search passes false
        // and an autocomplete or FORECA search passes true.
        LocationRequest request = new LocationRequest(url, provider, !showAddCityOption, localeQuery, new Response.Listener<ArrayList<LocationInfo>>() {

            @Override
            public void onResponse(ArrayList<LocationInfo> arg0) {
                // onLocationsLoaded may start a follow-up search; the bar is hidden once it
                // returns.
                onLocationsLoaded(provider, query, arg0, showAddCityOption);
                progressBar.setVisibility(View.GONE);
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError arg0) {
                        // An ACCUWEATHER error retries the same query and locale on FORECA; a
                        // FORECA error ends the chain by clearing the list and showing dialog
                        // 10002.
                        if(provider == WeatherProvider.ACCUWEATHER) {
                            searchLocations(localeQuery, query, WeatherProvider.FORECA, false);
                        }else{
                            showLocations(null);
                            createDialog(10002);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

        // Lets Volley keep the response in its cache; the request is queued under
        // LocationRequest.TAG.
        request.setShouldCache(true);
        RemoteService.getInstance().addRequest(request, LocationRequest.TAG);
    }

    private void showLocations(ArrayList<LocationInfo> locations) {
        locationAdapter.setLocations(locations);
    }


    /**
     * Clears the list, cancels a still-running detection task so two don't run at once, then
     * starts a new LocationTask with the current locale and 10000L.
     */
    final void detectLocation() {
        showLocations(null);
        if (locationTask != null) {
            // A finished or pending task is simply dropped; cancel(true) is sent only to one in
            // the RUNNING state and may interrupt its worker thread.
            if (locationTask.getStatus() == AsyncTask.Status.RUNNING) {
                locationTask.cancel(true);
            }
            locationTask = null;
        }
        locationTask = new LocationTask(this, weatherManager.getLocale(), 10000L);
        locationTask.execute();
    }

    /**
     * Builds and shows the dialog for 10002 (I/O error message) or 10003 (unable-to-detect
     * message), each dismissed by its OK button; any other id shows nothing and returns null.
     */
    public Dialog createDialog(int dialogID) {
        Dialog dialog = null;
        switch (dialogID) {
            case 10002: {
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.dialog_error_title)
                                .setMessage(R.string.dialog_error_io_error)
                                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
            }

            case 10003: {
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.dialog_error_title)
                                .setMessage(R.string.dialog_error_unable_to_detect)
                                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
            }
        }
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    public void onLocationsLoaded(WeatherProvider sender, String query, ArrayList<LocationInfo> locations, boolean showAddCityOption) {
        //We do not need to search other providers if we got anything from the current one
        if (locations == null || locations.size() == 0) {
            // Only an empty ACCUWEATHER autocomplete result (showAddCityOption false) gets the
            // postal code retry, and only when the query has a digit; for example, "75001" is
            // retried as a postal code, while "abc" goes straight to FORECA.
            if(sender == WeatherProvider.ACCUWEATHER && !showAddCityOption) {
                //Try a postal code search if the query contains digits
                boolean containsDigits = false;
                for (int i = 0; i < query.length(); i++) {
                    if (Character.isDigit(query.charAt(i))) {
                        containsDigits = true;
                        break;
                    }
                }
                if (containsDigits) {
                    searchLocations(weatherManager.getLocale(), query, WeatherProvider.ACCUWEATHER, true);
                    return;
                }
            }

            // Reached for an empty postal code result or for an autocomplete result with no
            // digits; FORECA is the last provider, so its empty result just clears the list.
            if(sender == WeatherProvider.ACCUWEATHER) {
                //Fall back to the other provider
                searchLocations(weatherManager.getLocale(), query, WeatherProvider.FORECA, false);
            }else {
                showLocations(null);
            }
        } else {
            showLocations(locations);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_location);

        initCommonViews();

        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        navigationBar.setIcon(R.drawable.bar_icon_settings);
        navigationBar.setTitle(R.string.weather_detect_location);
        navigationBar.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        detectButton = (ImageButton) findViewById(R.id.button_detect_location);
        locationList = (ListView) findViewById(R.id.lvLocations);
        emptyLabel = (TextView) findViewById(R.id.empty);
        searchEdit = (EditText) findViewById(R.id.serach_edit_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        weatherManager = LocaleDetector.getInstance();

        // The adapter calls this with its row count: zero rows shows the empty label, any more
        // hides it.
        progressListener = new PositionListener() {

            @Override
            public void onPositionChanged(int count) {
                emptyLabel.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
            }

        };

        // The adapter starts with an empty list; nothing is searched until the user types, focuses
        // the field or taps detect.
        locationAdapter = new LocationAdapter(this, new ArrayList<LocationInfo>(), progressListener);

        locationList.setAdapter(locationAdapter);
        locationList.setOnItemClickListener(itemClickListener);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reaches this, so each keystroke from the third character on sends a
                // new search; for example, typing "lond" sends queries for "lon" and "lond", and
                // deleting back to "lo" clears the list.
                if (s.toString().length() >= 3) {
                    searchLocations(weatherManager.getLocale(), s.toString(),WeatherProvider.ACCUWEATHER,  true);
                }else {
                    locationAdapter.setLocations(null);
                }
            }
        });

        // Runs on both gaining and losing focus, repeating the search for the current text, or
        // clearing the list when the text is shorter than three characters.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (searchEdit.getText().toString().length() >= 3) {
                    searchLocations(weatherManager.getLocale(), searchEdit.getText().toString(),WeatherProvider.ACCUWEATHER,  true);
                }
                else{
                    locationAdapter.setLocations(null);
                }
            }
        });

        detectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                detectLocation();
            }
        });
    }

    private PositionListener progressListener;

    /**
     * The layout is shared with the fragment of this screen: the navigation bar stands in for its
     * toolbar.
     */
    private void initCommonViews() {
        findViewById(R.id.navBar).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    /**
     * Replaces the list with event.locationInfo wrapped in a fresh ArrayList, or clears it when
     * that field is null.
     */
    public void onEventMainThread(WeatherHolder event){
        if(event.locationInfo == null) {
            locationAdapter.setLocations(null);
        }else{
            locationAdapter.setLocations(new ArrayList<LocationInfo>(Arrays.asList(event.locationInfo)));
        }
    }

    @Override
    protected void onSleepTimerConnected(SleepTimerService service) {
    }

    @Override
    protected void onTimerConnected(TimerService service) {
    }

    @Override
    protected View getRootView() {
        return null;
    }
}
