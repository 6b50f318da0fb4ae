package com.brivirel.helpmorelib.badge;

import com.brivirel.helpmorelib.settings.MainSettings;
import com.brivirel.helpmorelib.util.Logger;
import com.brivirel.helpmorelib.util.NetUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Fetches the badge ShowConfig. Blocks, so it runs off the main thread.
 */
public class ConfigLoader {

    private final String mUrl;

    public ConfigLoader(String url) {
        mUrl = url;
    }

    /**
     * @return the config, or null when it can't be had
     */
    public ShowConfig loadConfig() {
        HttpURLConnection connection = null;
        try {
            connection = NetUtil.openGetConnection(mUrl, MainSettings.DEFAULT_EMPTY_ETAG);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return ShowConfig.fromJSON(NetUtil.readStringFromConnection(connection));
            }
        } catch (IOException e) {
            Logger.e("# badge config: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
