/*
 * Runs one messaging session as a state machine held in `state`. begin checks the keys and sets up
 * prefs and stats, then initialize loads the server config on a background executor and, on the UI
 * thread, moves to AUTO_SPOT_PROCESSING, DEACTIVATED or NO_DATA. requestSpot and obtainEcpm2
 * filter on the current state where they are called, pick spot, campaign and creative on a worker,
 * and finish on the UI thread with a callback or with displayCreative, which starts
 * MessageActivity. Queued requests come only from a SessionSnapshot; setState replays them on some
 * transitions and answers them with empty results on FINISHED. end cancels the token shared by all
 * these tasks.
 */
package com.brivirel.am3.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.brivirel.am3.AmState;
import com.brivirel.am3.AmStateListener;
import com.brivirel.am3.SpotEventListener;
import com.brivirel.am3.SpotValueListener;
import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.model.CampaignConfig;
import com.brivirel.am3.model.CampaignSlot;
import com.brivirel.am3.model.Context2;
import com.brivirel.am3.model.FrequencyRule;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.model.creative.Creative;
import com.brivirel.am3.model.creative.CreativeType;
import com.brivirel.am3.model.creative.GraphicCreative;
import com.brivirel.am3.network.ConfigClient;
import com.brivirel.am3.network.ConnectivityChecker;
import com.brivirel.am3.stats.SessionPrefs;
import com.brivirel.am3.storage.InventoryStore;
import com.brivirel.am3.ui.MessageActivity;
import com.brivirel.am3.util.ActivityUtils;
import com.brivirel.am3.util.AppInfo;
import com.brivirel.am3.util.GlobalPrefs;
import com.brivirel.am3.util.LogFormatter;
import com.brivirel.am3.util.Logger2;
import com.brivirel.am3.util.VersionUtils;
import com.brivirel.sessiontracker.SessionTracker;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Represents one application session. The session begins with begin() and ends with end().
 */
public class MessageSession {

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////  DATA STRUCTURES //////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public static class PendingSpotRequest {
        /**
         * A spot call held in pendingSpots until setState replays it through requestSpot; the
         * callback may be null.
         */
        public SpotType spotType;
        public String spotName;
        public SpotEventListener callback;
    }

    /**
     * Counterpart of PendingSpotRequest for obtainEcpm2; if it is cancelled, its callback receives
     * 0.0 instead of a value.
     */
    public static class PendingEcpmRequest {
        public SpotType spotType;
        public String spotName;
        public SpotValueListener callback;
    }

    /**
     * Passed to MessageSession(SessionSnapshot): both lists are appended to the pending queues,
     * and messagesEnabled replaces the default true.
     */
    public static class SessionSnapshot {
        private List<PendingSpotRequest> spots;
        private List<PendingEcpmRequest> ecpmRequests;
        private boolean messagesEnabled;

        public List<PendingSpotRequest> getSpots() {
            return spots;
        }

        public List<PendingEcpmRequest> getEcpmRequests() {
            return ecpmRequests;
        }

        public boolean isMessagesEnabled() {
            return messagesEnabled;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////  FIELDS  //////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private ApiConfig apiConfig;
    /**
     * Null until initialize's continuation stores the downloaded config, and null again after end;
     * spot selection reads it on worker threads.
     */
    private CampaignConfig serverConfig;
    private SessionPrefs session;
    /**
     * Read and written only through the synchronized getState and setState, because worker tasks
     * read it too.
     */
    private AmState state = AmState.EMPTY;
    private PlacementTracker placementTracker;
    /**
     * Null until begin, so createFrequency, recordSpotCall and the other stats calls depend on
     * begin having run.
     */
    private StatsSender spotStorage;
    /**
     * Set by displayCreative and cleared, with currentCallback, whenever setState leaves
     * ON_SCREEN.
     */
    private CampaignSlot currentCreative;
    private SpotEventListener currentCallback;
    private AmStateListener sessionListener;
    /**
     * Uses the looper of the thread that built the session; early exits post their answers here,
     * so callers never get a result inside requestSpot or obtainEcpm2.
     */
    private Handler handler;
    private Queue<PendingSpotRequest> pendingSpots;
    private Queue<PendingEcpmRequest> pendingEcpms;
    /**
     * Created in initialize, then cancelled and set to null in end; spot and ecpm tasks take its
     * token only in states reached after initialize.
     */
    private bolts.CancellationTokenSource cancellationSource;
    /**
     * User opt-out: it blocks every spot type except AUTO, and restart carries it into the next
     * session through the copy constructor.
     */
    private boolean messagesEnabled = true;
    private boolean adOnScreen;
    private ConnectivityChecker connectionChecker;

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////  CONSTRUCTORS  ////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public MessageSession() {
        // Starts with empty queues; begin must run before any spot request, because it sets
        // apiConfig, spotStorage and placementTracker.
        pendingSpots = new LinkedList<>();
        pendingEcpms = new LinkedList<>();
        handler = new Handler();
        connectionChecker = new ConnectivityChecker(AppContext.getContext());
        // Replaced in begin by a fresh SessionPrefs initialized with the api key.
        session = new SessionPrefs();
    }

    /**
     * Restores queued requests and the opt-out flag; a null snapshot gives a plain new session.
     */
    MessageSession(SessionSnapshot state) {
        this();
        if (state != null) {
            pendingSpots.addAll(state.getSpots());
            pendingEcpms.addAll(state.getEcpmRequests());
            messagesEnabled = state.isMessagesEnabled();
        }
    }

    /**
     * Used by restart: only messagesEnabled is copied. Requests still queued in oldSession stay
     * there and are answered when its end moves it to FINISHED.
     */
    MessageSession(MessageSession oldSession) {
        this();
        this.messagesEnabled = oldSession.messagesEnabled;
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////  INTERNAL LOGIC ///////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private FrequencyRule createFrequency(final Context2 context, GraphicCreative creative, int orientation) {
        // Returns null when CreativeSizer throws, after logging and reporting an action value
        // on the creative. requestSpot then shows nothing.
        FrequencyRule frequency = null;
        try {
            // requestSpot uses the returned rule only to test for null.
            frequency = CreativeSizer.preloadFrame(creative, orientation);
        } catch (Exception e) {
            Logger2.logError(e);
            spotStorage.sendActionValue(context, creative, "_6a89b49370502a383da08acc248340e3");
        }
        return frequency;
    }

    /**
     * Synchronized with getState because worker tasks read the state; setting the same state again
     * does nothing.
     */
    private synchronized void setState(AmState newState) {
        if (state != newState) {
            Logger2.info("[move to state %s]", newState.toString());
            AmState oldState = state;
            state = newState;
            // Computed before currentCreative is cleared below, since afterwards the spot type of
            // the shown slot could no longer be read.
            boolean wasAutoOnScreen = oldState == AmState.ON_SCREEN
                    && currentCreative != null && currentCreative.getSchedule().getSpotType() == SpotType.AUTO;
            // Leaving ON_SCREEN drops the shown slot and callback, so dismissCreative and
            // restoreCreative stop acting on them.
            if (state != AmState.ON_SCREEN) {
                currentCreative = null;
                currentCallback = null;
            }
            if (state != oldState) {
                // Listeners see the new state before pending requests are replayed or cancelled.
                notifyStateChanged(state, oldState);
            }
            // Pending requests are replayed once the startup AUTO spot is over, whether it was
            // shown and then closed or finished without display, or once initialization ends in
            // DEACTIVATED or NO_DATA, where requestSpot answers them at once.
            if (wasAutoOnScreen ||
                    (oldState == AmState.AUTO_SPOT_PROCESSING && state == AmState.READY) ||
                    (oldState == AmState.INITIALIZATION && state == AmState.DEACTIVATED) ||
                    (oldState == AmState.INITIALIZATION && state == AmState.NO_DATA)) {
                runPendingTasks();
            } else if (state == AmState.FINISHED) {
                // FINISHED answers every queued request without running it.
                cancelPendingTasks();
            }
        }
    }

    private void notifyStateChanged(AmState state, AmState oldState) {
        if (sessionListener != null) {
            sessionListener.onStateChanged(state, oldState);
        }
    }

    /**
     * Ends a spot call. An AUTO spot still in AUTO_SPOT_PROCESSING moves the session to READY,
     * which through setState also replays pending requests, and then onSpotFinished runs.
     */
    private void finishSpot(SpotEventListener callback, SpotType spotType, String signature) {
        if (spotType == SpotType.AUTO) {
            if (getState() == AmState.AUTO_SPOT_PROCESSING) {
                setState(AmState.READY);
            }
        }
        if (callback != null) {
            callback.onSpotFinished(spotType, signature);
        }
    }

    /**
     * Defers finishSpot to the handler, so early exits in requestSpot report asynchronously, as
     * the background path does.
     */
    private void postFinishSpot(final SpotEventListener callback, final SpotType spotType, final String signature) {
        handler.post(new Runnable() {
            @Override public void run() {
                finishSpot(callback, spotType, signature);
            }
        });
    }

    /**
     * Early-exit answer for obtainEcpm2: reports 0.0 on the handler's thread.
     */
    private void postEcpmFallback(final SpotType spotType, final String signature, final SpotValueListener callback) {
        handler.post(new Runnable() {
            @Override public void run() {
                if (callback != null) {
                    callback.onSpotValue(spotType, signature, 0.0);
                }
            }
        });
    }

    /**
     * Sends the missed-spot stat; requestSpot uses it only for calls made while the session is not
     * initialized, and initialize uses it for the AUTO spot on NO_DATA.
     */
    private void recordSpotCall(String name, SpotType spotType, boolean serviceInitialized) {
        spotStorage.sendMissedSpot(name, spotType, serviceInitialized);
    }

    /**
     * Sends the empty-spot stat, used when a spot passes its rules but no campaign is selected.
     */
    private void markSpotCall(String name, SpotType spotType, boolean serviceInitialized) {
        spotStorage.sendEmptySpot(name, spotType, serviceInitialized);
    }

    /**
     * Top-level display; nested creatives go through showNestedCreative with the current callback.
     */
    private boolean showCreative(CampaignSlot slot, SpotEventListener callback) {
        return displayCreative(slot, false, callback);
    }

    private boolean displayCreative(CampaignSlot slot, boolean isNested, SpotEventListener callback) {
        boolean result = false;
        Context2 context = slot.getSchedule();
        Activity activity = SessionTracker.getInstance().getResumedActivity();
        currentCreative = slot;
        currentCallback = callback;
        // Moves to ON_SCREEN before checking for a resumed activity. With none, the session stays
        // ON_SCREEN with this slot stored and the method returns false, and restoreCreative can
        // start it later.
        setState(AmState.ON_SCREEN);
        if (activity != null) {
            result = true;
            if (currentCreative.getSchedule().getSpot().getType() == SpotType.AD) {
                adOnScreen = true;
            }
            ActivityUtils.prepare(activity);
            // 1 stays 1, 2 becomes 0, anything else becomes -1
            int orientation = 0;
            // The index holds the Configuration orientation stored by requestSpot:
            // ORIENTATION_PORTRAIT 1 stays 1, ORIENTATION_LANDSCAPE 2 becomes 0, and index 0 of a
            // non-graphic creative becomes -1.
            if (slot.getIndex() == 1) {
                orientation = 1;
            } else if (slot.getIndex() != 2) {
                orientation = -1;
            }
            Intent intent = new Intent(activity, MessageActivity.class);
            intent.putExtra("orientation", orientation);
            if (isNested) {
                intent.putExtra("is_nested_creative", true);
            }
            activity.startActivity(intent);
            // Only for AD spots, and only once MessageActivity has been started.
            if (context.getSpot().getType() == SpotType.AD) {
                session.snapshotCount();
            }
            // Sent only while the slot is not yet enabled; the slot is then set enabled before the
            // callback runs.
            if (!currentCreative.isEnabled()) {
                spotStorage.sendActionValue(context, slot.getCreative(), "_db0ab7c959c027987ac120a6f8ddf73e");
                currentCreative.setEnabled(true);
            }
            // onSpotOpened fires only when an activity was found and MessageActivity was started.
            if (callback != null) {
                callback.onSpotOpened(context.getSpotType(), context.getSpotName());
            }
        }
        return result;
    }

    /**
     * Called only from begin. A wrong starting state is logged, but initialization still goes
     * ahead.
     */
    private void initialize() {
        if (getState() != AmState.EMPTY) {
            Logger2.error("Attempt to init in wrong state");
        }
        setState(AmState.INITIALIZATION);
        // A fresh source for each start; both stages of this chain and later spot tasks take its
        // token, so end cancels them all.
        cancellationSource = new bolts.CancellationTokenSource();
        final bolts.CancellationToken task = cancellationSource.getToken();
        /**
         * Initialize session
         */
        bolts.Task.call(new Callable<CampaignConfig>() {
            // Runs on the shared executor. A bad version name skips the network load and returns
            // null, which leads to NO_DATA.
            @Override public CampaignConfig call() {
                CampaignConfig config = null;
                if (!VersionUtils.isVersionFormat(AppInfo.getInstance().getAppVersionName())) {
                    Logger2.error("Invalid version name format!\nExample : 1.2.3, 1.2-dev\nRegexp: %s",
                            "^(\\d{1,3})(\\.\\d{1,3})?(\\.\\d{1,3})?(-\\w+)?");
                } else {
                    ConfigClient networkService = AppContext.getConfigClient();
                    // CampaignConfig config download
                    CampaignConfig loadedConfig = networkService.loadConfig(apiConfig);
                    // Runs even when loadedConfig is null; cancellation is checked only after both
                    // network calls.
                    networkService.updateServerData(apiConfig, loadedConfig, session);
                    // A cancel during the download discards the config, so an ended session gets
                    // no late config.
                    if (!task.isCancellationRequested()) {
                        if (loadedConfig == null) {
                            Logger2.error("Failed to download config from server");
                        } else {
                            // SessionManager later reads this interval as the tracker's session
                            // timeout.
                            GlobalPrefs.setInterval(loadedConfig.getUpdatedTime());
                            SpotRules.pruneSpots(loadedConfig, apiConfig.getApiKey());
                            Logger2.debug("Server config is downloaded");
                            config = loadedConfig;
                        }
                    }
                }
                return config;
            }
        }, AppContext.getExecutor(), task).continueWith(new bolts.Continuation<CampaignConfig, Object>() {
            @Override public Object then(bolts.Task<CampaignConfig> result) throws Exception {
                // Runs on the UI thread with the same token; a cancelled session keeps its state
                // and serverConfig unchanged.
                if (!task.isCancellationRequested()) {
                    serverConfig = result.getResult();
                    if (serverConfig != null) {
                        if (serverConfig.isActive()) {
                            setState(AmState.AUTO_SPOT_PROCESSING); // нужно выставить значение здесь, чтобы раньше не исполнились pending таски
                            // The startup AUTO spot, which has no name or callback, gets past
                            // every state exit in requestSpot, since none of them block
                            // AUTO_SPOT_PROCESSING; only the connectivity check can still stop it.
                            requestSpot(SpotType.AUTO, null, null);
                        } else {
                            setState(AmState.DEACTIVATED);
                        }
                        spotStorage.sendDeviceInfo();
                    } else {
                        // NO_DATA makes setState replay pending requests, and requestSpot then
                        // rejects each one as not initialized.
                        setState(AmState.NO_DATA);
                        recordSpotCall(null, SpotType.AUTO, false);
                    }
                }
                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR, task);
    }

    private void runPendingTasks() {
        Logger2.debug("Run pending tasks");
        // Replays outside setState, after it returns and the listener has run; each queue is
        // cleared only after its whole loop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PendingSpotRequest request : pendingSpots) {
                    requestSpot(request.spotType, request.spotName, request.callback);
                }
                pendingSpots.clear();

                for (PendingEcpmRequest ecpm : pendingEcpms) {
                    obtainEcpm2(ecpm.spotType, ecpm.spotName, ecpm.callback);
                }
                pendingEcpms.clear();
            }
        });
    }

    /**
     * Runs at once inside setState(FINISHED): spot callbacks get onSpotClosed, not onSpotFinished,
     * and ecpm callbacks get 0.0.
     */
    private void cancelPendingTasks() {
        Logger2.debug("Cancel pending tasks");
        for (PendingSpotRequest request : pendingSpots) {
            if (request.callback != null) {
                request.callback.onSpotClosed(request.spotType, request.spotName);
            }
        }
        pendingSpots.clear();

        for (PendingEcpmRequest ecpm : pendingEcpms) {
            if (ecpm.callback != null) {
                ecpm.callback.onSpotValue(ecpm.spotType, ecpm.spotName, 0.0);
            }
        }
        pendingEcpms.clear();
    }

    private void logSessionInfo() {
        if (Logger2.isEnabled()) {
            Logger2.info("Session: %d", session.getLaunchCount());
            Logger2.debug("API KEY : %s", apiConfig.getApiKey());
        }
    }

    private void clearStorageIfNeeded() {
        // Sends the download event unless the session prefs report dismissed.
        if (!session.isDismissed()) {
            spotStorage.sendDownload();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////  PUBLIC API  //////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public void end() {
        // Cancelling first makes in-flight init, spot and ecpm tasks see the token as cancelled,
        // so their later stages show nothing and report finish or 0.0.
        if (cancellationSource != null) {
            cancellationSource.cancel();
            cancellationSource = null;
        }
        // Cleared before FINISHED is set, so the listener is not told of the change below.
        sessionListener = null;
        try {
            Activity activity = SessionTracker.getInstance().getForegroundActivity();
            // A message still in the foreground is closed before the session ends.
            if (activity != null && activity instanceof MessageActivity) {
                ((MessageActivity) activity).closeMessage();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        // FINISHED answers queued requests through cancelPendingTasks, and later spot and ecpm
        // calls exit early; a second end changes no state.
        setState(AmState.FINISHED);
        serverConfig = null;
        Logger2.info("Session is finished");
    }

    public void begin(ApiConfig appConfig, AmStateListener listener) {
        Logger2.info("Session is beginning");
        // Set before the checks, so a rejected begin still leaves the listener attached.
        sessionListener = listener;
        // initialize moves the state off EMPTY, so a second begin on the same session throws here.
        if (getState() != AmState.EMPTY) {
            throw new IllegalArgumentException("Session is already started");
        } else if (TextUtils.isEmpty(appConfig.getSecretKey())) {
            throw new IllegalArgumentException("You forgot to set secret key!");
        } else if (TextUtils.isEmpty(appConfig.getApiKey())) {
            throw new IllegalArgumentException("You forgot to set api key!");
        }
        apiConfig = appConfig;
        session = new SessionPrefs();
        session.init(apiConfig.getApiKey());
        placementTracker = new PlacementTracker(this);
        spotStorage = new StatsSender(this);
        // Static flag: the app-start event is sent once per process until SessionManager.restart
        // clears it.
        if (!StatsSender.initialized) {
            StatsSender.initialized = true;
            spotStorage.sendAppStart();
        }
        session.recordShow(this);
        logSessionInfo();
        clearStorageIfNeeded();
        spotStorage.sendSessionStart();
        // Last, because it reads apiConfig and spotStorage set above.
        initialize();
    }

    /**
     * Reports ecpm for given spot (signature) to the callback.
     */
    public void obtainEcpm2(final SpotType spotType, final String signature, final SpotValueListener callback) {
        // Reports the selected campaign's priority, or 0.0 on every early exit, miss, cancellation
        // or worker exception; the callback is always called later, never from inside this method.
        Logger2.debug("\n/////////////////////////////////////////////////////////////////////////");
        Logger2.debug("obtainEcpm() is called [%s]", signature);
        final long time = Logger2.isEnabled() ? System.currentTimeMillis() : 0;
        final AmState state = getState();
        // Early exit on the UI thread
        if (state == AmState.DEACTIVATED) {
            Logger2.warn("AppMessages is deactivated on server");
            postEcpmFallback(spotType, signature, callback);
        } else if (spotType == SpotType.AD && session.hasSnapshot()) {
            Logger2.debug("Ad spot was shown in this session");
            postEcpmFallback(spotType, signature, callback);
        } else if (state == AmState.EMPTY || state == AmState.INITIALIZATION || state == AmState.NO_DATA) {
            Logger2.warn("Session is not initialized");
            postEcpmFallback(spotType, signature, callback);
        } else if (state == AmState.FINISHED) {
            Logger2.warn("Session is finished");
            postEcpmFallback(spotType, signature, callback);
        } else {
            // Only READY, AUTO_SPOT_PROCESSING and ON_SCREEN reach here, all set after initialize
            // created the source and before end clears it.
            final bolts.CancellationToken task = cancellationSource.getToken();
            // Started without the token, so the worker always runs and checks cancellation itself.
            bolts.Task.call(new Callable<Double>() {
                @Override public Double call() throws Exception {
                    Double ecpm = null;
                    if (!task.isCancellationRequested() && !(spotType == SpotType.AD && session.hasSnapshot())) {
                        // Early exit if the spot is not included in the current application version
                        if (SpotRules.containsAdSpot(serverConfig, spotType, signature)) {
                            Logger2.debug("Spot is disabled for this app version");
                        } else {
                            // The same lookup as requestSpot, but no placement is tracked, no
                            // empty-spot stat is sent and selectCampaign gets false.
                            Spot spot = SpotRules.findSpot(serverConfig, spotType, signature);
                            if (!task.isCancellationRequested()) {
                                if (spot == null) {
                                    Logger2.debug("Spot \"%s\" is not found", Spot.buildValue(spotType, signature));
                                } else {
                                    // debug
                                    if (AppContext.getConfig().isDebugEnabled() && Logger2.isEnabled()) {
                                        LogFormatter.logSpotSummary(
                                                InventoryStore.getInventoryLocked(spot.getKey(), apiConfig.getApiKey()));
                                    }
                                    // debug ---
                                    if (!spot.isEnabled()) {
                                        Logger2.debug("Spot \"%s\" is disabled", spot.computeKey());
                                    } else if (!SpotRules.canShowSpot(spot, MessageSession.this)) {
                                        Logger2.debug("Spot call [%s] does not match inventory rules", spot.computeKey());
                                    } else {
                                        if (!task.isCancellationRequested()) {
                                            Campaign campaign = CampaignSelector.selectCampaign(spot, MessageSession.this, false);
                                            if (campaign == null) {
                                                Logger2.debug("Campaign is not found");
                                            } else if (!task.isCancellationRequested()) {
                                                // The campaign priority is the reported value.
                                                ecpm = campaign.getPriority();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return ecpm;
                }
            }, AppContext.getExecutor()).continueWith(new bolts.Continuation<Double, Object>() {
                @Override
                public Object then(bolts.Task<Double> result) throws Exception {
                    // A worker exception leaves the result null, so that case also reports 0.0.
                    Double ecpm = result.getResult();
                    // No value or canceled
                    if (ecpm == null ||
                            // Ad spot was shown during computation
                            (spotType == SpotType.AD && session.hasSnapshot()) ||
                            task.isCancellationRequested()) {

                        ecpm = 0.0;
                    }
                    if (callback != null) {
                        callback.onSpotValue(spotType, signature, ecpm);
                    }
                    return null;
                }
            }, bolts.Task.UI_THREAD_EXECUTOR).continueWith(new bolts.Continuation<Object, Object>() {
                @Override
                public Object then(bolts.Task<Object> result) throws Exception {
                    // debug
                    if (Logger2.isEnabled()) {
                        // time is 0 when logging was off at the start, so the delta is only
                        // meaningful when logging stayed on.
                        long delta = System.currentTimeMillis() - time;
                        Logger2.debug("ecpm time : %dms", delta);
                        Logger2.debug("/////////////////////////////////////////////////////////////////////////\n");
                    }
                    return null;
                }
            }, bolts.Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Initiate spot processing.
     */
    public void requestSpot(final SpotType spotType, final String signature, final SpotEventListener callback) {
        // The order of early exits matters: the opt-out check comes first and exempts AUTO, and
        // only the uninitialized states send the missed-spot stat.
        Logger2.debug("\n#########################################################################");
        Logger2.debug("Spot is called [%s]", signature);
        final long time = Logger2.isEnabled() ? System.currentTimeMillis() : 0;
        final AmState state = getState();
        // Early exit on the UI thread
        if (!messagesEnabled && spotType != SpotType.AUTO) {
            Logger2.debug("Messages are disabled by user.");
            postFinishSpot(callback, spotType, signature);
        } else if (state == AmState.DEACTIVATED) {
            Logger2.warn("AppMessages is deactivated on server");
            postFinishSpot(callback, spotType, signature);
        } else if (state == AmState.ON_SCREEN) {
            Logger2.debug("Creative is on screen");
            postFinishSpot(callback, spotType, signature);
        } else if (spotType == SpotType.AD && session.hasSnapshot()) {
            Logger2.debug("Ad spot was shown in this session");
            postFinishSpot(callback, spotType, signature);
        } else if (!connectionChecker.isNetworkAvailable()) {
            Logger2.debug("No internet connection");
            postFinishSpot(callback, spotType, signature);
        } else if (state == AmState.FINISHED) {
            Logger2.warn("Session is finished");
            postFinishSpot(callback, spotType, signature);
        } else if (state == AmState.EMPTY || state == AmState.INITIALIZATION || state == AmState.NO_DATA) {
            Logger2.warn("Session is not initialized");
            // The only early exit that sends a stat; the others just finish the spot.
            recordSpotCall(signature, spotType, false);
            postFinishSpot(callback, spotType, signature);
        } else {
            final long finalTime = time;
            // Taken only in READY, AUTO_SPOT_PROCESSING or other post-initialize states, where
            // cancellationSource is set.
            final bolts.CancellationToken task = cancellationSource.getToken();
            /**
             * First try to select appropriate campaign.
             */
            bolts.Task.call(new Callable<CampaignSlot>() {
                // Runs on AppContext's single executor, not the shared one used by obtainEcpm2,
                // and rechecks state because it may have changed after the checks above.
                @Override public CampaignSlot call() throws Exception {
                    CampaignSlot slot = null;
                    // Checks ON_SCREEN and the AD rule again on the worker, since another spot may
                    // have been shown in the meantime.
                    if (!task.isCancellationRequested() && (getState() != AmState.ON_SCREEN) && !(spotType == SpotType.AD && session.hasSnapshot())) {
                        // Early exit if the spot is not included in the current application version
                        if (SpotRules.containsAdSpot(serverConfig, spotType, signature)) {
                            Logger2.debug("Spot is disabled for this app version");
                        } else {
                            Spot spot = SpotRules.findSpot(serverConfig, spotType, signature);
                            if (!task.isCancellationRequested()) {
                                if (spot == null) {
                                    Logger2.debug("Spot \"%s\" is not found", Spot.buildValue(spotType, signature));
                                } else {
                                    Context2 context = new Context2(signature, spotType, spot);
                                    // debug
                                    if (AppContext.getConfig().isDebugEnabled() && Logger2.isEnabled()) {
                                        LogFormatter.logSpotSummary(
                                                InventoryStore.getInventoryLocked(spot.getKey(), apiConfig.getApiKey()));
                                    }
                                    // debug ---
                                    if (!spot.isEnabled()) {
                                        Logger2.debug("Spot \"%s\" is disabled", spot.computeKey());
                                    } else if (!SpotRules.canShowSpot(spot, MessageSession.this)) {
                                        Logger2.debug("Spot call [%s] does not match inventory rules", spot.computeKey());
                                    } else {
                                        // Tracked once a spot passes its enabled and inventory
                                        // rules, even if no campaign is found afterwards.
                                        placementTracker.trackPlacement(spot.getName(), spotType);
                                        if (!task.isCancellationRequested()) {
                                            Campaign campaign = CampaignSelector.selectCampaign(spot, MessageSession.this, true);
                                            if (campaign == null) {
                                                // Runs only when no campaign is found; a missing
                                                // creative afterwards sends no stat.
                                                markSpotCall(signature, spotType, true);
                                                Logger2.debug("Campaign is not found");
                                            } else if (!task.isCancellationRequested()) {
                                                Creative creative = CreativeSelector.selectCreative(spot, campaign, MessageSession.this);
                                                if (creative != null && !task.isCancellationRequested()) {
                                                    // Non-graphic creatives keep orientation 0, which
                                                    // displayCreative turns into -1.
                                                    int orientation = 0;
                                                    if (creative.getType2() == CreativeType.Graphic) {
                                                        // The device's current Configuration orientation,
                                                        // for example 1 for portrait or 2 for landscape.
                                                        orientation = AppContext.getContext().getResources().getConfiguration().orientation;
                                                        FrequencyRule frequency = createFrequency(context, (GraphicCreative) creative, orientation);
                                                        if (frequency == null) {
                                                            Logger2.debug("Image downloading failed or image is not found");
                                                            // Returning null counts as no creative, so the
                                                            // continuation finishes the spot.
                                                            return null;
                                                        }
                                                    }
                                                    slot = new CampaignSlot();
                                                    slot.setSchedule(context);
                                                    slot.setCampaign(campaign);
                                                    slot.setCreative(creative);
                                                    // The index carries the orientation to
                                                    // displayCreative.
                                                    slot.setIndex(orientation);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return slot;
                }
            }, AppContext.getSingleExecutor(), task).continueWith(new bolts.Continuation<CampaignSlot, Object>() {
                @Override
                public Object then(bolts.Task<CampaignSlot> result) throws Exception {
                    // Runs on the UI thread; state and opt-out are read again because they may
                    // have changed while the worker ran.
                    CampaignSlot slot = result.getResult();
                    // No creative
                    if (slot == null ||
                            // Canceled
                            task.isCancellationRequested()) {

                        finishSpot(callback, spotType, signature);
                    } else {
                        if (!messagesEnabled && spotType != SpotType.AUTO) {
                            Logger2.debug("Messages is disabled by user.");
                            finishSpot(callback, spotType, signature);
                        } else if (getState() == AmState.ON_SCREEN) {
                            Logger2.debug("Creative is on screen");
                            finishSpot(callback, spotType, signature);
                        } else if (getState() == AmState.FINISHED) {
                            Logger2.debug("Session is finished");
                            finishSpot(callback, spotType, signature);
                        } else if (spotType == SpotType.AD && session.hasSnapshot()) {
                            // Ad spot was shown during computation
                            Logger2.debug("Ad spot was shown in this session");
                            finishSpot(callback, spotType, signature);
                        } else if (slot.getCreative() == null) {
                            Logger2.debug("Creative is not found");
                            finishSpot(callback, spotType, signature);
                        } else if (!SessionTracker.getInstance().isActivityOnScreen()) {
                            Logger2.debug("App is not on screen");
                            finishSpot(callback, spotType, signature);
                        } else {
                            if (callback != null) {
                                // onSpotShown fires before canShowSpot is asked, so even a spot
                                // the caller rejects gets it.
                                callback.onSpotShown(spotType, signature);
                            }
                            boolean isVisible = false;
                            // A null callback always shows; otherwise canShowSpot lets the caller
                            // veto the display.
                            if (callback == null || callback.canShowSpot(spotType, signature)) {
                                isVisible = showCreative(slot, callback);
                            } else {
                                Logger2.debug("Message is rejected by user");
                                finishSpot(callback, spotType, signature);
                            }
                            // A rejected spot was finished above, which already left AUTO_SPOT_PROCESSING.
                            // displayCreative moves to ON_SCREEN even when no activity is resumed,
                            // so a shown AUTO spot stays ON_SCREEN until dismissCreative.
                            if (!isVisible && getState() == AmState.AUTO_SPOT_PROCESSING) {
                                setState(AmState.READY);
                            }
                        }
                    }
                    return null;
                }
            }, bolts.Task.UI_THREAD_EXECUTOR, task).continueWith(new bolts.Continuation<Object, Object>() {
                @Override
                public Object then(bolts.Task<Object> result) throws Exception {
                    // If the UI stage threw, an AUTO spot is moved to READY here, so the session
                    // leaves AUTO_SPOT_PROCESSING and pending requests are still replayed.
                    if (result.isFaulted()) {
                        if (getState() == AmState.AUTO_SPOT_PROCESSING) {
                            setState(AmState.READY);
                        }
                    }
                    // debug
                    if (Logger2.isEnabled()) {
                        long delta = System.currentTimeMillis() - finalTime;
                        Logger2.debug("Spot call time : %dms", delta);
                        Logger2.debug("#########################################################################\n");
                    }
                    // debug ---
                    return null;
                }
            }, bolts.Task.UI_THREAD_EXECUTOR);
        }
    }

    public boolean showNestedCreative(CampaignSlot nestedCreative) {
        // When the session is already ON_SCREEN, setState does nothing, so the nested slot
        // replaces currentCreative and no listener is told.
        return displayCreative(nestedCreative, true, currentCallback);
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////  GETTERS & SETTERS ////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public synchronized AmState getState() {
        return state;
    }

    public CampaignSlot getCurrentCreative() {
        return currentCreative;
    }

    public ApiConfig getApiConfig() {
        return apiConfig;
    }

    /**
     * Null before the config arrives, when it could not be loaded, and after end.
     */
    public CampaignConfig getServerConfig() {
        return serverConfig;
    }

    public SessionPrefs getSession() {
        return session;
    }

    public PlacementTracker getPlacementTracker() {
        return placementTracker;
    }

    public StatsSender getSpotStorage() {
        return spotStorage;
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////  LISTENERS ////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public void dismissCreative() {
        // In ON_SCREEN this calls onSpotDismissed and then moves to READY, which clears the slot
        // and, for an AUTO spot, replays pending requests; in any other state it does nothing.
        if (getState() == AmState.ON_SCREEN) {
            if (currentCallback != null) {
                // Read before setState clears currentCreative.
                Context2 context = currentCreative.getSchedule();
                currentCallback.onSpotDismissed(context.getSpotType(), context.getSpotName());
            }
            setState(AmState.READY);
        }
    }

    void restoreCreative() {
        Activity activity = SessionTracker.getInstance().getResumedActivity();
        // Starts the stored slot again when a non-message activity resumes while the session is
        // still ON_SCREEN; the MessageActivity check stops a second message from opening over the
        // first.
        if (getState() == AmState.ON_SCREEN
                && activity != null && !(activity instanceof MessageActivity)
                && currentCreative != null) {
            Logger2.debug("Restore message on screen");
            // setState(ON_SCREEN) is a no-op here, while onSpotOpened fires again for the same
            // spot.
            showCreative(currentCreative, currentCallback);
        }
    }

}
