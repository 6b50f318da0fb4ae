/*
 * Registers a cross-promotion campaign with Adjust by sending a GET request to an attribution URL.
 * sendCampaign builds a fresh OkHttp client and hands off to sendRequest, which builds the URL
 * through buildTrackingUrl, adds a User-Agent derived from the device and returns the HTTP status.
 * buildTrackingUrl relies on buildCampaignId, which normalises the input name through
 * extractCampaign into Crosspromo__<package>_<id>, with _<country> appended when one is found, and
 * then URL-encodes it as the campaign parameter.
 */
package com.brivirel.campaign;

import android.os.Build;
import android.text.TextUtils;

import com.brivirel.weather.WeatherApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CampaignTracker {

    public static int sendRequest(OkHttpClient client,
                                  String appToken,
                                  String packageName,
                                  String inputCampaignId) {
        //URL
        String url = buildTrackingUrl(appToken, packageName, inputCampaignId);

        //Create request
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", buildUserAgent())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        //Response
        Response response = null;
        // The status code is returned even for error responses, and the response is closed in
        // finally on every path. A return of 0 stands for an IOException, since no HTTP status is
        // 0.
        try {
            response = client.newCall(request).execute();
            return response.code();
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return 0;
    }

    private static String buildUserAgent() {
        // Built from the Android release, manufacturer, model and the os.version property.
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " +
                Build.MANUFACTURER + "; " + Build.MODEL + "; Build/" + System.getProperty("os.version") + ")";
    }

    /**
     * Returns null for null and otherwise the input unchanged, unless only the marker segment
     * matches without the Crosspromo prefix. In that case just the segment from the caret on is
     * kept, so promo__^USA^spring^^^ becomes ^USA^spring^^^.
     */
    private static String extractCampaign(String campaignName) {
        if (campaignName == null) {
            return null;
        }
        // try full campaign name
        Pattern fullPattern = Pattern.compile("Crosspromo__\\^\\w{3}\\^\\w+\\^{3}");
        Matcher matcher = fullPattern.matcher(campaignName);
        if (matcher.find()) {
            return campaignName;
        }

        // try campaign name inside full name
        Pattern cutPattern = Pattern.compile("__\\^\\w{3}\\^\\w+\\^{3}");
        Matcher cutMatcher = cutPattern.matcher(campaignName);
        if (cutMatcher.find()) {
            return campaignName.substring(cutMatcher.start() + "__".length(), cutMatcher.end());
        }

        return campaignName;
    }

    public static String buildCampaignId(String packageName, String inputCampaignId) {
        String countryCode = null;
        String campaignId = null;
        //Prepare campaign id
        if (TextUtils.isEmpty(inputCampaignId)) {
            inputCampaignId = "unknown";
        } else {
            inputCampaignId = extractCampaign(inputCampaignId);
        }
        // With package com.app, Crosspromo__US_summer gives Crosspromo__com.app_summer_US, and any
        // parts after the second are dropped. spring gives Crosspromo__com.app_spring, and an
        // empty input gives Crosspromo__com.app_unknown.
        int i = inputCampaignId.indexOf("Crosspromo__");
        if (i >= 0) {
            String values = inputCampaignId.substring(i + "Crosspromo__".length());
            String[] params = values.split("_");
            // With fewer than two underscore-separated parts, the whole rest is the id and no
            // country is set.
            if (params != null && params.length >= 2) {
                countryCode = params[0];
                campaignId = params[1];
            } else {
                campaignId = values;
            }
        } else {
            campaignId = inputCampaignId;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("Crosspromo__").append(packageName).append("_").append(campaignId);
        if (countryCode != null) {
            builder.append("_").append(countryCode);
        }
        return builder.toString();
    }

    public static String buildTrackingUrl(String appToken, String packageName, String inputCampaignId) {
        String campaignId = buildCampaignId(packageName, inputCampaignId);

        //Encoding cid value
        String encCid = campaignId;
        try {
            // If the charset name is rejected, the id is used unencoded.
            encCid = URLEncoder.encode(campaignId, "UTF8");
        } catch (UnsupportedEncodingException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        String url = String.format("https://app.adjust.io/%s?campaign=%s&tracker_limit=100000", appToken, encCid);
        // The system property campaign.server.url, when set, stands in for the attribution host.
        url = WeatherApp.replaceHost("campaign.server.url", url);

        return url;
    }

    public static int sendCampaign(String appToken, String packageName, String inputCampaignId) {
        // A new client is made on each call, so calls share no connection pool.
        OkHttpClient client = new OkHttpClient.Builder().build();
        return sendRequest(client, appToken, packageName, inputCampaignId);
    }
}
