/*
 * IntentService that, handling one intent at a time on a worker thread, makes sure a location is
 * known and refreshes that location's weather at most once every three hours. Without network it
 * returns at once. When no location is stored and a location permission is held, it asks
 * LocationHelper for a fix, resolves it with ReverseSearch, saves it, stamps the weather update
 * time and posts WeatherUpdatedEvent; that intent then ends without fetching weather. With a known
 * location it optionally clears the cache on FORCE and refreshes unless the stored weather is
 * valid and recent. Every exception is printed and swallowed, so a failure simply leaves the
 * stored data unchanged.
 */
package com.brivirel.myclockfree.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.brivirel.location.LocationHelper;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.events.WeatherUpdatedEvent;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.brivirel.weather.config.LocaleDetector;
import com.brivirel.weather.data.search.ReverseSearch;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;
import com.brivirel.weather.remote.ConnectionManager;
import com.brivirel.weather.time.TimeManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/** @brief Сервис для обновления данных о текущей ситуации в данной локации
 */
public class RefreshWeatherService extends IntentService {

	private LocationHelper locator;

	@Override
	public void onCreate() {
		super.onCreate();
		// The helper is bound to the application context and built once per service instance,
		// before any intent is handled.
		locator = new LocationHelper(ClockApplication.getAppContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public RefreshWeatherService(){
		super(RefreshWeatherService.class.getName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
        // This is the weather library's own connection manager; without a connection, nothing is
        // detected or refreshed for this intent.
        if (!ConnectionManager.getInstance().isConnected())
            return;

        // A null result or one without location info leaves location null, which sends the intent
        // down the detection path.
        LocationWeather locationWeather = WeatherModel.getInstance().getWeather(LocationWeather.DataFillPolicy.BASIC, 1L);
        LocationInfo location = locationWeather != null ? locationWeather.getLocationInfo() : null;
        // Cleared once a freshly detected location has been stored
        boolean needsRefresh = true;
        
        AppLog.logDebug("RefreshWeatherService", "onHandleIntent");
        //если местоположение не определено, то пытаемся его определить
        if (location == null) {
            // Either coarse or fine permission is enough; with neither, location stays null and
            // the intent ends without a refresh.
            if (ClockApplication.hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) ||
            		ClockApplication.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                try {
                	Location result = locator.getLocationWithFallback(9000);
                    // No fix within the call leaves location null, so the refresh step below is
                    // skipped as well.
                    if (result != null) {
                        double lat = result.getLatitude();
                        double lon = result.getLongitude();

                        location = new LocationInfo(LocaleDetector.getInstance().getLocale(), lat, lon,
                                        true, TimeManager.currentTime());
                        // The coordinates-only LocationInfo is replaced by the ReverseSearch
                        // result, which is what gets saved.
                        location = new ReverseSearch().resolve(LocaleDetector.getInstance().getLocale(), location);
                        location.markUpdated();

                        WeatherModel.getInstance().saveLocation(location);
                        ClockApplication.getSettings().setWeatherUpdateTime(TimeUtils.now());
                        // Clearing the flag ends this intent after saving the location; the new
                        // location's weather is not fetched in this run.
                        needsRefresh = false;
                        EventBus.getDefault().post(new WeatherUpdatedEvent());
                    }
                }
                catch (JSONException ignored) {
            		ignored.printStackTrace();
            	}
                catch (ParserConfigurationException ignored) {
            		ignored.printStackTrace();
            	}
                catch (SAXException ignored) {
            		ignored.printStackTrace();
            	}
                catch(IOException e){
            		e.printStackTrace();
            	}
            	catch (Exception ignored) {
    				ignored.printStackTrace();
            	}
            }
        }

        if (location != null && needsRefresh) {
        	try {
        		// FORCE clears the model cache before the freshness check reads the weather back.
        		if(intent.getBooleanExtra("FORCE", false)){
        			WeatherModel.getInstance().resetCache();
        		}

        		// Skipped by interval only if the stored weather holds a current condition (it was
        		// downloaded and parsed), and the last update was under 10800000 ms (3 h) ago. Example: last
        		// update 10:00 is skipped at 12:59 and refreshed at 13:00.
        		locationWeather = WeatherModel.getInstance().getWeather(LocationWeather.DataFillPolicy.CURRENT_WEATHER, 1L);
        		/*
        		 * Условия :
        		 * 1. Погода Есть
        		 * 2. Скачивали в реальности
        		 * 3. Получали успешно
        		 * 4. Прошло меньше 3 часов
        		 */
                if( LocationWeather.isValid(locationWeather) &&
                	(TimeUtils.now() - ClockApplication.getSettings().getWeatherUpdateTime()) < 10800000l){
                	// Only a log entry; the formatted times show the last update and the earliest
                	// time a refresh is allowed.
                	AppLog.logDebug("WEATHER_FEED", "Ignored By Interval. Last Update: " + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(ClockApplication.getSettings().getWeatherUpdateTime()) + " Scheduled Update: " + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(ClockApplication.getSettings().getWeatherUpdateTime() + 10800000l));
                }
                else{
                	// The update time and event are written only when refresh reports success, so
                	// a failed refresh is retried on the next intent.
                	if(WeatherModel.getInstance().refresh(true)){
                		ClockApplication.getSettings().setWeatherUpdateTime(TimeUtils.now());
                		EventBus.getDefault().post(new WeatherUpdatedEvent());
                	}
                }
            }
        	catch (Exception ignored) {
        		ignored.printStackTrace();
        	}
        }
	}
}
