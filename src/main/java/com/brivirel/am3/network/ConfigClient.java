/*
 * Talks to the SDK's server through one OkHttp client whose responses go into a 4 MB disk cache.
 * loadConfig builds a data URL from the application code and the stored app key, then streams the
 * body through AES decryption, skips a 10-byte prefix, unzips the first entry and gives it to
 * ConfigParser. It saves the parsed token as the app key, and that key feeds the next URL.
 * postRequest adds app and device fields to a JSON object, encrypts it with the ApiConfig secret
 * and posts it. postRequestForBody and updateServerData decrypt the reply with that same secret.
 */
package com.brivirel.am3.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.brivirel.am3.engine.ApiConfig;
import com.brivirel.am3.engine.AppContext;
import com.brivirel.am3.filter.data.ServerDataSource;
import com.brivirel.am3.model.CampaignConfig;
import com.brivirel.am3.stats.SessionPrefs;
import com.brivirel.am3.util.AesCipher;
import com.brivirel.am3.util.AppInfo;
import com.brivirel.am3.util.GlobalPrefs;
import com.brivirel.am3.util.IoUtils;
import com.brivirel.am3.util.Logger2;
import com.brivirel.am3.util.NamedPrefs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigClient {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient httpClient;

    public ConfigClient(Context context) {
        httpClient = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "am3cache"), 4 * 1024 * 1024))
                .addNetworkInterceptor(new CacheControlInterceptor())
                .build();
    }

    /**
     * The secret key from ApiConfig serves directly as the AES key, and the ciphertext is sent as
     * Base64 text.
     */
    private String encrypt(String postData, String appCertificateId) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String postDataAsKey = appCertificateId;
        byte[] encryptedRequest = AesCipher.encrypt(postData, postDataAsKey);
        return Base64.encodeToString(encryptedRequest, Base64.DEFAULT);
    }

    private void logResponse(HttpUrl url, Response response) {
        // A null response is logged with code 0 so the URL still appears in the log.
        Logger2.verbose("[%d] %s", response != null ? response.code() : 0, url.toString());
    }

    /**
     * Writes into the caller's object, so fields with the same keys that are already present are
     * overwritten.
     */
    private void addCommonParams(JSONObject data, String serviceName) throws JSONException {
        data.put("_7172a3db6f7aa435704357d68f2af7a9", serviceName);

        AppInfo appInfo = AppInfo.getInstance();
        data.put("_b7e0563aa0b650e534a67896e11fb89e", appInfo.getPackageName2());
        data.put("_ede69fa15e17bf5dc82b8a216ef54288", appInfo.getAppVersionName());
        data.put("_b9fab6e222f3c677a08f70b4ab55b550", appInfo.getOsVersion());
        data.put("_7f64d9a9d97957afc90643463dd50bb7", appInfo.getDeviceModel());
        data.put("_ecc3a540e54b42d383dcbc3650628c4f", appInfo.getLocale());
        data.put("_80eb533f16b6033d73a7477619abd245", appInfo.getDeviceId());
        data.put("_5e980f7aedc3dfd4daa74fbea966d318", appInfo.getSdkVersion());
    }

    private String formatUrlWithCountry(String urlFormat) {
        String appKey = GlobalPrefs.getAppKey();
        // Without a stored key the world-wide code is used
        String countryCode = (TextUtils.isEmpty(appKey)) ? "WW" : appKey;
        countryCode = countryCode.toUpperCase();
        // The first placeholder gets the caller's string, which loadConfig passes as the
        // application code, and the second gets the country code: a stored key "de" becomes "DE".
        return String.format(AppContext.getConfig().getDataUrlFormat(), urlFormat, countryCode);
    }

    private String decrypt(String postData, String appCertificateId) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String response;

        try {
            // Any Base64 or cipher failure logs the raw body and is rethrown to the caller.
            byte[] base64Decoded = Base64.decode(postData, Base64.DEFAULT);
            response = AesCipher.decrypt(base64Decoded, appCertificateId);
        } catch (Exception e) {
            Logger2.error("Wrong response : %s", postData);
            throw e;
        }

        return response;
    }

    public CampaignConfig loadConfig(ApiConfig apiConfig) {
        InputStreamReader reader = null;
        ZipInputStream zis = null;
        BufferedInputStream bis = null;
        CipherInputStream cis = null;
        ResponseBody body = null;
        InputStream is = null;
        CampaignConfig campaignConfig = null;
        try {
            String url = formatUrlWithCountry(apiConfig.getApplicationCode());
            // The call may be answered from the cache; a null networkResponse means no request
            // reached the server.
            Response resp = fetchByUrl(url);
            body = resp.body();
            if (resp.networkResponse() == null) {
                Logger2.debug("CONFIG FROM CACHE");
            } else {
                Logger2.debug("CONFIG FROM NETWORK : %d", resp.networkResponse().code());
            }

            // On a non-success status nothing is parsed and null is returned.
            if (resp.isSuccessful()) {
                body = resp.body();
                is = body.byteStream();
                String secret = apiConfig.getSecretKey();
                // The secret's bytes must be a valid AES key length, 16, 24 or 32, or init throws;
                // the catch below then turns that into a null result.
                SecretKeySpec aesKey = new SecretKeySpec(secret.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, aesKey);
                cis = new CipherInputStream(is, cipher);

                bis = new BufferedInputStream(cis);
                // Skip the first 10 decrypted bytes before the zip data
                for (int i = 0; i < 10; i++) {
                    // The returned bytes are discarded; they only move the stream past the prefix
                    // so the zip reader starts at the archive.
                    bis.read();
                }
                zis = new ZipInputStream(bis);
                // Only the first zip entry is read; any later entries are ignored.
                zis.getNextEntry();
                reader = new InputStreamReader(zis, "UTF-8");


                ConfigParser parser = new ConfigParser();
                campaignConfig = parser.parse(resp.headers(), reader);
                zis.closeEntry();

                if (campaignConfig != null) {
                    // The token becomes the app key that formatUrlWithCountry upper-cases into the
                    // next config URL.
                    GlobalPrefs.setAppKey(campaignConfig.getToken());
                    GlobalPrefs.setTimeout(campaignConfig.getExpiry());
                }
            }

        } catch (Throwable e) {
            // Any failure, including parse errors, yields null, and the finally block still runs.
            Logger2.logError(e);
            return null;
        } finally {
            // Closes the wrappers first, from reader down to the raw stream.
            IoUtils.close(reader);
            IoUtils.close(zis);
            IoUtils.close(bis);
            IoUtils.close(cis);
            IoUtils.close(body);
            IoUtils.close(is);
        }

        return campaignConfig;
    }

    public Response fetchByUrl(String url) throws IOException {
        return fetchByHttpUrl(HttpUrl.parse(url));
    }

    public Response postRequest(String requestServiceName, ApiConfig apiConfig, JSONObject data) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // A null data object is replaced so callers can send only the common fields.
        if (data == null) {
            data = new JSONObject();
        }
        // The caller's JSONObject gains the common fields as a side effect.
        addCommonParams(data, requestServiceName);

        String postData = data.toString();
        String appCertificateId = apiConfig.getSecretKey();
        String postDataEncrypted = encrypt(postData, appCertificateId);
        String serviceUrl = AppContext.getConfig().getApiUrl();

        Request request = new Request.Builder()
                .url(serviceUrl)
                .header("AMAPPLICATIONCODE", apiConfig.getApplicationCode())
                .post(RequestBody.create(jsonMediaType, postDataEncrypted))
                .build();

        return execute(request);
    }

    public Response fetchByHttpUrl(HttpUrl url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        return execute(request);
    }

    public Response execute(Request req) throws IOException {
        Response response = httpClient
                .newCall(req)
                .execute();

        logResponse(req.url(), response);
        return response;
    }

    /**
     * Downloads server data only when the source's value changed or a daily refresh is due, and
     * stores the result under the application code.
     */
    public void updateServerData(ApiConfig apiConfig, CampaignConfig campConfig, SessionPrefs sessionPrefs) {
        if (campConfig == null || campConfig.getDataSources() == null) return;

        ServerDataSource dataSource = (ServerDataSource) campConfig.findDataSource("serverData");
        if (dataSource == null || TextUtils.isEmpty(dataSource.getServerData())) return;

        // The session tag holds the server-data value of the last good download. Example: same
        // tag, source enabled, recorded day 5, current day 6 leads to a download.
        boolean isDifferentKey = !dataSource.getServerData().equals(sessionPrefs.getTag());
        boolean needUpdateByDay = dataSource.isEnabled() && sessionPrefs.getRecordedCount() != AppInfo.getInstance().getCurrentDay();

        if (!isDifferentKey && !needUpdateByDay) return;

        final String requestName = "serverData";

        Logger2.debug("Server data is downloading");
        try {

            JSONObject jsonData = new JSONObject();
            jsonData.put("_a4fea73c3bf1e267ebe8cbbba0944582", dataSource.getServerData());

            String response = postRequestForBody(requestName, apiConfig, jsonData);
            if (response == null) {
                Logger2.debug("Server data downloading is failed");
                return;
            }

            JSONObject dataRaw = new JSONObject(response);

            // optInt gives 0 when "am_error" is missing, so a reply without it counts as success.
            final int amError = dataRaw.optInt("am_error");
            Logger2.verbose("[%d] {%s} is sent", amError, requestName);
            if (amError == 0) {
                JSONObject data = dataRaw.optJSONObject("am_data");
                if (data != null) {
                    NamedPrefs
                            .getInstance(apiConfig.getApplicationCode())
                            .save(data);
                }

                // The tag and day are recorded even when "am_data" is absent, so no further
                // download happens until the value or the day changes.
                sessionPrefs.setTag(dataSource.getServerData());
                sessionPrefs.setRecordedCount(AppInfo.getInstance().getCurrentDay());
                Logger2.debug("Server data is downloaded");
            } else {
                Logger2.debug("Server data downloading is failed");
            }

        } catch (Exception e) {
            Logger2.debug("Server data downloading is failed");
            Logger2.logError(e);
        }
    }

    public String postRequestForBody(String requestServiceName, ApiConfig apiConfig, JSONObject data) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        ResponseBody body = null;
        try {
            Response response = postRequest(requestServiceName, apiConfig, data);
            body = response.body();
            // With no body there is nothing to decrypt, so null signals failure to callers such as
            // updateServerData.
            if (body == null) {
                return null;
            }

            // The whole body is read as text, then Base64-decoded and AES-decrypted with the same
            // secret used to encrypt the request.
            return decrypt(body.string(), apiConfig.getSecretKey());
        } finally {
            IoUtils.close(body);
        }
    }

    /**
     * Runs on network responses only and replaces their Cache-Control with no-cache. They are
     * still stored, but each reuse must first be revalidated with the server.
     */
    private static class CacheControlInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response resp = chain.proceed(chain.request());

            final String rewrite = new CacheControl.Builder().noCache().build().toString();

            return resp
                    .newBuilder()
                    .header("Cache-Control", rewrite)
                    .build();
        }
    }

}
