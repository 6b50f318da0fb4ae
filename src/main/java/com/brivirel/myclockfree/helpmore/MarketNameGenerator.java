package com.brivirel.myclockfree.helpmore;

import com.brivirel.help.HelpNameGenerator;
import com.brivirel.weather.WeatherApp;

/**
 * Help and More file names of one market edition. The help server is reached at the host of the
 * given base URL, or at the base URL in the system property help.server.url (e.g.
 * http://localhost:8080 for the help stand-in server).
 */
public class MarketNameGenerator extends HelpNameGenerator {

    public MarketNameGenerator(String baseRemoteUrl, String assetBaseDir) {
        super(WeatherApp.replaceHost("help.server.url", baseRemoteUrl), assetBaseDir);
    }
}
