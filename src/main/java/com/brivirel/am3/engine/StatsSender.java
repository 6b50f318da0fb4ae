/*
 * Posts usage and device statistics to a remote server as JSON bodies, with every request run on
 * the shared executor through bolts Tasks. Spot events first read a stored MessageEvent for the
 * spot through fetchSpot, then a continuation adds the spot name, the type key and a count taken
 * from the stored priority before posting. The MessageSession supplies the API config and secret,
 * the session counters and the server config, and RequestContext is cleared after each request.
 * The server's reply is reduced to the integer in its "am_error" field, or -1.
 */
package com.brivirel.am3.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.brivirel.am3.R;
import com.brivirel.am3.filter.data.StingyUsersSource;
import com.brivirel.am3.model.Context2;
import com.brivirel.am3.model.MessageEvent;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.queue.QueuedCallable;
import com.brivirel.am3.storage.InventoryStore;
import com.brivirel.am3.util.AppInfo;
import com.brivirel.am3.util.InstalledAppsCheck;
import com.brivirel.am3.util.Logger2;
import com.brivirel.am3.util.RequestContext;
import com.brivirel.am3.util.TaskQueueHolder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import bolts.Continuation;
import bolts.Task;

public class StatsSender {
    /**
     * Source of API config, session data and server config, set once in the constructor.
     */
    private MessageSession appState;
    public static boolean initialized = false;

    public StatsSender(MessageSession appState) {
        this.appState = appState;
    }

    /**
     * Posts statData to path with the current API config and reduces the reply to an error code.
     * statData is null for appStart and download. The finally block clears RequestContext even
     * when the post throws, so no context is left for the next request on that thread, while the
     * exception still reaches the caller's Task.
     */
    private int sendRequest(final JSONObject statData, final String path) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        int errCode;
        try {
            errCode = parseErrorCode(AppContext.getConfigClient().postRequestForBody(path, appState.getApiConfig(), statData));
            Logger2.verbose("[%d] {%s} is sent", errCode, path);
        } finally {
            RequestContext.set(null);
        }
        return errCode;
    }

    /**
     * Runs the inventory lookup on the executor inside a QueuedCallable whose ticket is taken from
     * the shared TaskQueueHolder queue when this method is called. The result can be null when
     * nothing is stored, and each caller handles that.
     */
    private Task<MessageEvent> fetchSpot(final String key) {
        return Task.call(new QueuedCallable<MessageEvent>(TaskQueueHolder.queue.enqueue()) {
            @Override
            public MessageEvent doWork() {
                return query();
            }

            public MessageEvent query() {
                return InventoryStore.getInventory(key, appState.getApiConfig().getSecret());
            }

        }, getExecutor());
    }

    /**
     * Builds a "WxH" string from the display's full pixel size. On API 17+ it reads
     * getRealMetrics, and on older releases it calls getRawWidth and getRawHeight by reflection.
     */
    private String getScreenSize(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int realWidth = 0;
        int realHeight = 0;
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            //new pleasant way to get real metrics
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;

        } else {
            //older versions expose the raw size only through hidden methods
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception ex) {
                Logger2.logError(ex);
                realHeight = 0;
            }
        }
        // Sorting by min and max makes the string the same in either orientation. A 1080x1920
        // phone reports "1080x1920", while a 1200x1920 device flagged as a tablet reports
        // "1920x1200".
        boolean isTablet = ctx.getResources().getBoolean(R.bool.am3g_is_tablet);
        int small = Math.min(realWidth, realHeight);
        int big = Math.max(realWidth, realHeight);
        // tablets report the larger side first
        if (isTablet) {
            return big + "x" + small;
        } else {
            return small + "x" + big;
        }
    }

    /**
     * The AD type looks up its record under "*", so all ad spots share one stored record, but the
     * real spot name is still reported. The launch count is added before the async lookup. If
     * adding it fails, the error is logged and the request is still sent without it.
     */
    private void sendSpotEvent(final String spot, final SpotType type, final String event, boolean silent) {
        String key = (type == SpotType.AD ? "*" : spot);
        final JSONObject json = new JSONObject();
        try {
            json.put("_e8770c2d6136d928ba6c5ffd47d33754", appState.getSession().getLaunchCount());
        } catch (JSONException ex) {
            Logger2.logError(ex);
        }
        fetchSpot(Spot.buildValue(type, key)).continueWith(new Continuation<MessageEvent, Object>() {
            @Override
            public Object then(Task<MessageEvent> task) throws Exception {
                MessageEvent messageEvent = task.getResult();
                json.put("_a4fea73c3bf1e267ebe8cbbba0944582", spot);
                json.put("_8038afedb5daa222b23f6be0b6f00b95", type.getKey());
                // With a stored priority of 3, a non-silent call sends 4. With no stored event, a
                // silent call sends 0.
                int count = (messageEvent != null ? messageEvent.getPriority() : 0);
                if (!silent) ++count;
                json.put("_fd9f91a7de2831ea452e1bc5d55f6178", count);
                // The event string is the request path, "missed" or "empty".
                sendRequest(json, event);
                return null;
            }
        }, getExecutor());
    }

    /**
     * Returns the int in "am_error", or -1 when the field is absent or the body is not JSON. For
     * example, {"am_error":0} yields 0.
     */
    private int parseErrorCode(String res) {
        int errCode = -1;
        try {
            JSONObject resJson = new JSONObject(res);
            errCode = resJson.optInt("am_error", -1);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return errCode;
    }

    private Executor getExecutor() {
        return AppContext.getExecutor();
    }

    /**
     * Sends no body. Any exception thrown in the callable ends up in the returned Task, which
     * nothing here observes.
     */
    public void sendAppStart() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                sendRequest(null, "appStart");
                return null;
            }
        }, getExecutor());
    }

    /**
     * Sends the value stored under key in the action's params as a statistics event. The value is
     * parsed as a JSON object by sendEvent.
     */
    public void sendActionValue(Context2 context, Action action, String key) {
        final Map<String, String> params = action.getParams();
        if (params != null && !params.isEmpty()) {
            String value = params.get(key);
            if (value != null) {
                sendEvent(context, value);
            }
        }

    }

    /**
     * Unlike sendSpotEvent, the lookup uses the spot's own key with no "*" grouping. The count
     * defaults to 1 when no event is stored and is not incremented. Because data is parsed inside
     * the continuation, malformed data throws there and nothing is sent.
     */
    public void sendEvent(final Context2 context, final String data) {
        final JSONObject json = new JSONObject();
        try {
            json.put("_e8770c2d6136d928ba6c5ffd47d33754", appState.getSession().getLaunchCount());
        } catch (JSONException ex) {
            Logger2.logError(ex);
        }
        fetchSpot(context.getSpot().getKey()).continueWith(new Continuation<MessageEvent, Object>() {
            @Override
            public Object then(Task<MessageEvent> task) throws Exception {
                MessageEvent messageEvent = task.getResult();
                json.put("_8038afedb5daa222b23f6be0b6f00b95", context.getSpotType().getKey());
                json.put("_a4fea73c3bf1e267ebe8cbbba0944582", context.getSpotName());
                json.put("_ea4c4178a9fc563ef0df35642b8d3c59", new JSONObject(data));
                int count = messageEvent != null ? messageEvent.getPriority() : 1;
                json.put("_fd9f91a7de2831ea452e1bc5d55f6178", count);
                sendRequest(json, "statistics");
                return null;
            }
        }, getExecutor());
    }

    public void sendMissedSpot(String spot, SpotType type, boolean silent) {
        sendSpotEvent(spot, type, "missed", silent);
    }

    public void sendSessionStart() {
        // The body is built on the calling thread, so it reflects the session at call time.
        // Dividing the start time by 1000 turns milliseconds into seconds.
        final JSONObject json = new JSONObject();
        try {
            json.put("_e8770c2d6136d928ba6c5ffd47d33754", appState.getSession().getLaunchCount());
            json.put("_50c980ce7595711dffff3df547e44605", appState.getSession().getSessionStartTime() / 1000);
        } catch (JSONException ex) {
            Logger2.logError(ex);
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                sendRequest(json, "sessionStart");
                return null;
            }
        }, getExecutor());
    }

    public void sendEmptySpot(String spot, SpotType type, boolean silent) {
        sendSpotEvent(spot, type, "empty", silent);
    }

    /**
     * The data source and previous time are read on the calling thread. Package info, the
     * installed-apps check and the screen size are gathered on the executor.
     */
    public void sendDeviceInfo() {
        final JSONObject json = new JSONObject();
        final Context ctx = AppContext.getContext();
        final StingyUsersSource stingyUsers = (StingyUsersSource) appState.getServerConfig().findDataSource("stingyUsers");
        try {
            json.put("_f173141a637d6919cf9765d9ac5f0a63", appState.getSession().getPreviousTime() / 1000);
        } catch (JSONException ex) {
            Logger2.logError(ex);
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                AppInfo appInfo = AppInfo.getInstance();
                PackageInfo myInfo = appInfo.getPackageInfo2();
                json.put("_3ed68f987cde2c1df7309bd72e663ac9", InstalledAppsCheck.isAllowed(ctx, stingyUsers, appInfo));
                json.put("_b491a8a0c268139dc1953af662c23768", myInfo.firstInstallTime / 1000);
                json.put("_24a1263be71db664e3d07de0ee034b2c", myInfo.lastUpdateTime / 1000);
                // True when the running version code equals the one stored in the session.
                json.put("_d0a85fdb42458739c3be2339226fe10c", appInfo.getAppVersionCode() == appState.getSession().getStoredVersion());
                json.put("_cd4995b14b29ffaaddab987d85f488fb", appState.getSession().getFirstShowTime() / 1000);
                json.put("_4d33c0ae3fad1c7eaeb8b3d626b43249", appInfo.getAppVersionName());
                json.put("_bed9c2ea99a50f4249584df4f6dc3431", Build.ID);
                json.put("_5487956db0c086192bc9d8bb4cee8895", Build.MANUFACTURER);
                json.put("_602b033512dc04fda08a94302ce75795", Build.BRAND);
                json.put("_7d7a9522f1b6d89cbc2a75c350b897dc", getScreenSize(ctx));
                sendRequest(json, "deviceInfo");
                return null;
            }
        }, getExecutor());
    }

    /**
     * Marks the session dismissed before posting and reverts the mark when the server returns a
     * nonzero code or the request throws. It stays true only after a 0 reply, though other readers
     * can see true while the request is in flight.
     */
    public void sendDownload() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                appState.getSession().setDismissed(true);
                try {
                    int errCode = sendRequest(null, "download");
                    if (errCode != 0) appState.getSession().setDismissed(false);
                } catch (Exception e) {
                    Logger2.logError(e);
                    appState.getSession().setDismissed(false);
                }
                return null;
            }
        }, getExecutor());
    }

}
