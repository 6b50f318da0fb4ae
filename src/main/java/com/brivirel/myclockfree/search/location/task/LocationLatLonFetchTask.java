package com.brivirel.myclockfree.search.location.task;

import com.brivirel.myclockfree.locale.AppLocale;
import com.brivirel.myclockfree.search.location.data.LocationData;
import com.brivirel.myclockfree.search.location.remote.RemoteCommunicator;
import com.brivirel.myclockfree.utils.xml.XNode;
import com.brivirel.myclockfree.utils.xml.XPath;
import com.brivirel.myclockfree.utils.xml.XmlUtil_;

import java.io.IOException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class is an async task for fetching lat lon by location id from
 * the weather data feed
 * 
 */
public class LocationLatLonFetchTask extends
		BaseAsyncTask<Void, Void, LocationData> {
	/**
	 * Locale passed to the weather feed request.
	 */
	private AppLocale mAppLocale;
	/**
	 * Filled in place and returned, so the caller gets this same instance back.
	 */
	private LocationData mLocationData;
	

	public LocationLatLonFetchTask(AppLocale appLocale,
			LocationData locationData) {
		mAppLocale = appLocale;
		mLocationData = locationData;
	}

	@Override
	protected LocationData doInBackground(Void... params) {
		String latLonStr;
		// Coordinates already known: return at once without a network request.
		if (mLocationData.hasLatLon()) {
			return mLocationData;
		}
		try {
			latLonStr = RemoteCommunicator.getWeatherData(mAppLocale,
					mLocationData.getId());

			String latLon[] = getLatLonFromFeed(latLonStr);

			// Null when the feed has no local node; the location is then returned with its
			// coordinates unchanged.
			if(latLon!=null){
				mLocationData.setLatitude(latLon[0]);
				mLocationData.setLongitude(latLon[1]);
			}
			
		} catch (Exception e) {
			// On any failure the error is recorded and the location is still returned, possibly
			// without coordinates.
			setError(e);
		}
		
		return mLocationData;
	}

	/**
	 * This method extracts latitude and longitude from the weather data feed
	 * 
	 * @param feedData
	 *            - weather data feed
	 * @return latitude and longitude, or null if they could not be read
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws ParseException
	 */
	public String[] getLatLonFromFeed(String feedData)
			throws ParserConfigurationException, SAXException, IOException,
			ParseException {
		
		// Stays null if the local node is missing.
		String ret[]=null;
        XPath xpath;
        try {
            xpath = new XPath(feedData);
            XNode nodeLocal = XPath.getXPathNode(xpath.getRoot(), "adc_database/local");
            final String lat = XmlUtil_.getChildValueString(nodeLocal, "lat", null);
            final String lon = XmlUtil_.getChildValueString(nodeLocal, "lon", null);
            // Either element may be null when its child is absent, since null is the default
            // passed above.
            ret = new String[]{lat, lon};

        } catch (NullPointerException e) {
            // feed has no local node, no lat lon available
        }		
		return ret;
	}

}
