/*
 * Lets the user choose the weather location. Typing three or more characters searches places, the
 * detect button turns the device position into a place, and tapping a result loads its weather and
 * goes back. Work runs on the io scheduler with results delivered on the main thread, and each
 * subscription joins a CompositeDisposable that onDestroy disposes. searchDisposable tracks the
 * running search so every new query cancels the previous one; results stream into LocationAdapter,
 * whose item count drives emptyView. EventBus events either replace the list with a given location
 * or retry detection once location permission is granted.
 */
package com.brivirel.myclockfree.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.BaseActivity;
import com.brivirel.myclockfree.adapter.LocationAdapter;
import com.brivirel.myclockfree.events.LocationChangedEvent;
import com.brivirel.myclockfree.events.PermissionsChangedEvent;
import com.brivirel.myclockfree.events.WeatherHolder;
import com.brivirel.myclockfree.listeners.PositionListener;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.brivirel.location.LocationHelper;
import com.brivirel.weather.config.LocaleDetector;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.search.ReverseSearch;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;
import com.brivirel.weather.time.TimeManager;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetLocationFragment extends BaseFragment {

    private ListView locationList;
    private LocationAdapter locationAdapter;
    private TextView emptyView;
    private PositionListener emptyStateListener;
    private LocationHelper locationProvider;
    private ProgressDialog detectDialog;
    private EditText searchEdit;
    private ImageButton detectButton;
    private ProgressBar progressBar;
    /**
     * Holds only the latest search subscription, disposed by the query handler before a new search
     * starts so that late results from an older query are not appended.
     */
    private Disposable searchDisposable;

    private CompositeDisposable disposables = new CompositeDisposable();

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes the adapter's current list, which is what the search and
            // detection results last filled.
            final LocationInfo location = locationAdapter.getLocation(position);

            // On the io thread this fetches weather for the tapped location and stamps the update
            // time in shared storage before emitting.
            Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                WeatherModel weatherModel = WeatherModel.getInstance();
                LocationWeather weather = weatherModel.loadLocationWeather(location);

                ClockApplication.getSharedStorage().setWeatherUpdateTime(TimeUtils.now());

                emitter.onNext(weather);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

                // Created in onSubscribe and dismissed in finish, so it lives only as long as this
                // one load.
                ProgressDialog progressDialog;

                @Override
                public void onSubscribe(Disposable disposable) {
                    disposables.add(disposable);

                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("");
                    progressDialog.setMessage(getResources().getString(R.string.searching));
                    progressDialog.show();
                }

                // The emitted weather is not used here; the change is announced through
                // LocationChangedEvent in finish instead.
                public void onWeather(LocationWeather weather) {

                }

                @Override
                public void onNext(Object o) {
                    onWeather((LocationWeather)o);
                }

                @Override
                public void onError(Throwable e) {
                    // Error and completion both go through finish, so LocationChangedEvent is
                    // posted and the screen closes even when the weather load fails.
                    finish();
                }

                @Override
                public void onComplete() {
                    finish();
                }

                private void finish() {
                    EventBus.getDefault().post(new LocationChangedEvent());

                    if (progressDialog!= null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Runs after the progress dialog is dismissed and pops this screen through the
                    // activity's back handling.
                    goBack();
                }
            });
        }
    };

    private void detectLocation() {

        // Asks for permission when neither coarse nor fine location is granted. Detection is
        // retried from the PermissionsChangedEvent handler.
        if (!(((BaseActivity)getActivity()).checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || ((BaseActivity)getActivity()).checkPermission( Manifest.permission.ACCESS_FINE_LOCATION))) {
            ((BaseActivity)getActivity()).requestLocationPermission();
        } else {
            Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                // Waits up to 10 000 ms for a fix through LocationHelper's fallback.
                Location location = locationProvider.getLocationWithFallback(10 * 1000);

                // With no fix only onComplete arrives: the progress dialog hides and the list
                // stays cleared, with no error dialog.
                if (location != null) {

                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    // A LocationInfo built from the raw coordinates, the current locale, the true
                    // flag and TimeManager's time is replaced by the reverse-search result, which
                    // is reloaded before being emitted.
                    LocationInfo geoipLoc = new LocationInfo(
                            LocaleDetector.getInstance().getLocale(),
                            latitude,
                            longitude,
                            true,
                            TimeManager.getTimeMillis());

                    geoipLoc = new ReverseSearch().resolveByCoordinates(
                            LocaleDetector.getInstance().getLocale(),
                            geoipLoc
                    );
                    geoipLoc.reload();
                    emitter.onNext(geoipLoc);
                }

                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

                @Override
                public void onSubscribe(Disposable disposable) {
                    disposables.add(disposable);

                    // The list is cleared and the shared progress dialog shown before detection
                    // begins.
                    showLocations(null);
                    detectDialog.show();
                }

                public void onLocation(LocationInfo location) {
                    ArrayList<LocationInfo> list = new ArrayList<>(1);
                    list.add(location);

                    showLocations(list);
                }

                @Override
                public void onNext(Object o) {
                    // Detection emits at most one location, so the list ends with a single entry.
                    onLocation((LocationInfo)o);
                }

                @Override
                public void onError(Throwable e1) {
                    // On failure the progress dialog is hidden and an error dialog follows.
                    detectDialog.hide();
                    // 10003 selects the unable-to-detect message in createErrorDialog.
                    createErrorDialog(10003);
                }

                @Override
                public void onComplete() {
                    detectDialog.hide();
                }
            });
        }
    }

    private void searchLocations(AppLocale locale, String key) {
        // parseList runs on the io thread and each location is emitted on its own, so the adapter
        // fills one row at a time.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            List<LocationInfo> locations;
            try {
                locations = LocationInfo.parseList(locale, key);
            } catch (RuntimeException e) {
                // A search disposed by a newer query drops its error instead of crashing in RxJavaPlugins.
                emitter.tryOnError(e);
                return;
            }

            for (LocationInfo location : locations) {
                emitter.onNext(location);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
                // Kept so that the next query can cancel this search.
                searchDisposable = disposable;

                // The list is emptied when a search starts so rows from the previous query do not
                // mix with the new ones.
                locationAdapter.setLocations(new ArrayList<>());
            }

            public void onLocation(LocationInfo locationInfo) {
                locationAdapter.addLocation(locationInfo);
                locationAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(Object o) {
                onLocation((LocationInfo)o);
            }

            @Override
            public void onError(Throwable e) {
                // Any search failure that reaches here shows the same unable-to-detect dialog used
                // for detection.
                createErrorDialog(10003);
            }

            @Override
            public void onComplete() {
                locationAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showLocations(ArrayList<LocationInfo> locationInfos) {
        locationAdapter.setLocations(locationInfos);
    }

    /**
     * 10002 shows the I/O error message and 10003 the unable-to-detect message; any other code, or
     * no attached activity, shows nothing and returns null.
     */
    public Dialog createErrorDialog(int error) {
        Dialog dialog = null;

        if (getActivity() != null) {

            switch (error) {
                case 10002:
                    dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_error_title)
                            .setMessage(R.string.dialog_error_io_error).setPositiveButton(R.string.action_ok, (dialogInterface, which) -> dialogInterface.dismiss())
                            .create();
                    dialog.show();
                    break;
                case 10003:
                    dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_error_title)
                            .setMessage(R.string.dialog_error_unable_to_detect)
                            .setPositiveButton(R.string.action_ok, (dialogInterface, which) -> dialogInterface.dismiss())
                            .create();
                    dialog.show();
                    break;
            }
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_set_location, container, false);

        setupToolbar(view, R.string.weather_detect_location);

        detectButton = (ImageButton) view.findViewById(R.id.button_detect_location);
        locationList = (ListView) view.findViewById(R.id.lvLocations);
        emptyView = (TextView) view.findViewById(R.id.empty);

        searchEdit = (EditText) view.findViewById(R.id.serach_edit_text);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        locationProvider = new LocationHelper(getActivity());
        // The adapter reports its item count here: a count of 0 shows emptyView, and any higher
        // count hides it.
        emptyStateListener = count ->
                emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        locationAdapter = new LocationAdapter(getActivity(), new ArrayList<LocationInfo>(),
                emptyStateListener);

        locationList.setAdapter(locationAdapter);
        locationList.setOnItemClickListener(itemClickListener);

        // Each text change is normalised off the main thread: null becomes "", the text is
        // trimmed, and anything shorter than 3 characters becomes "", so "  ab " becomes "" and
        // "Oslo " becomes "Oslo".
        RxTextView.textChanges(searchEdit)
                .observeOn(Schedulers.computation())
                .map(o -> {
                    return o != null ? o.toString() : "";
                })
                .map(s -> {
                    return s.trim();
                })
                .map(s -> {
                    return s.length() < 3 ? "" : s;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    public void onQuery(String v) {

                        // The running search is cancelled on every change, including one that ends
                        // up too short, and a short query then clears the list.
                        if (searchDisposable != null) {
                            searchDisposable.dispose();
                        }
                        if (v.length() >= 3) {
                            searchLocations(LocaleDetector.getInstance().getLocale(), v);
                        } else {
                            locationAdapter.setLocations(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onQuery((String)o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // The click subscription also joins disposables, so it ends in onDestroy with the rest.
        disposables.add(RxView.clicks(detectButton).subscribe(o -> {
            detectLocation();
        }));

        // One dialog is reused by every detection, shown on subscribe and hidden on completion or
        // error.
        detectDialog = new ProgressDialog(getActivity());
        detectDialog.setTitle("");
        detectDialog.setMessage(getResources().getString(R.string.get_geoip_msg));

        return view;
    }

    @Override
    public void onDestroy() {
        // Disposing cancels any in-flight search, detection or weather load, so their callbacks no
        // longer reach this fragment; the detection dialog is dismissed so it does not outlive the
        // fragment.
        disposables.dispose();
        if (detectDialog != null) {
            detectDialog.dismiss();
        }

        super.onDestroy();
    }

    @Keep
    public void onEvent(WeatherHolder holder) {
        // A holder without a location clears the list; otherwise the list becomes a one-item list
        // of that location.
        if (holder.locationInfo == null) {
            locationAdapter.setLocations(null);
        } else {
            locationAdapter.setLocations(new ArrayList<>(Arrays.asList(holder.locationInfo)));
        }
    }

    @Keep
    public void onEvent(PermissionsChangedEvent holder) {
        // Detection restarts only when permission is now held; a denial leaves the screen
        // unchanged.
        if (((BaseActivity)getActivity()).hasLocationPermission()) {
            detectLocation();
        }
    }
}
