package com.brivirel.am3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.brivirel.am3.engine.AppContext;
import com.brivirel.am3.engine.SessionManager;
import com.brivirel.am3.engine.StatsSender;
import com.brivirel.am3.server.ConfigServer;
import com.brivirel.am3.storage.CampaignStore;
import com.brivirel.am3.storage.DatabaseHelper;
import com.brivirel.am3.storage.DatabaseManager;
import com.brivirel.am3.storage.InventoryStore;
import com.brivirel.am3.util.NamedPrefs;
import com.brivirel.am3.util.TaskQueueHolder;
import com.brivirel.android.BrivirelSdk;
import com.brivirel.appmessages.AppMessagesSession;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.sessiontracker.SessionTracker;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDKs as the app does, against the stand-in server. The SDKs are process singletons,
 * so their state from an earlier test is cleared first. It is the app's Application with the app's
 * own start left out, so that the app's manifest receivers (built before onCreate) find its context.
 */
public class Am3TestApp extends ClockApplication {
    public static final String SECRET = "0123456789abcdef";
    public static ConfigServer server;
    private static File config;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                File folder = Files.createTempDirectory("am3").toFile();
                config = new File(folder, "config.json");
                try (InputStream image = Am3TestApp.class.getResourceAsStream("/am3/offer.png")) {
                    Files.copy(image, new File(folder, "offer.png").toPath());
                }
                server = new ConfigServer(0, SECRET, config, null);
            }
            // The storage work of an earlier test is done before its database is closed.
            TaskQueueHolder.queue.acquire().release();
            Method close = DatabaseManager.class.getDeclaredMethod("closeDatabase");
            close.setAccessible(true);
            close.invoke(DatabaseManager.getInstance());
            server.getPosts().clear();
            set(AppContext.class, null, "application", null);
            set(SessionManager.class, null, "instance", null);
            set(SessionTracker.class, null, "instance", null);
            set(BrivirelSdk.class, null, "sInstance", null);
            set(NamedPrefs.class, null, "instance", null);
            StatsSender.initialized = false;
            System.setProperty("am3.server", server.getUrl());
            AppMessagesSession.init(this, "clock-test", SECRET, Log.VERBOSE, false);
            DatabaseManager db = DatabaseManager.getInstance();
            set(DatabaseManager.class, db, "helper", new DatabaseHelper());
            set(DatabaseManager.class, db, "refCount", 0);
            for (Class<?> store : new Class<?>[]{CampaignStore.class, InventoryStore.class}) {
                Field cache = store.getDeclaredField("cache");
                cache.setAccessible(true);
                set(cache.getType(), cache.get(null), "lru", null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Has the stand-in serve a config from the test resources; "{server}" becomes its URL.
     */
    public static void serve(String resource) throws Exception {
        try (InputStream in = Am3TestApp.class.getResourceAsStream("/am3/" + resource)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", server.getUrl());
            Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs the main looper until the condition holds, as background work posts back to it.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public static boolean posted(String service) {
        return server.getPosts().stream().anyMatch(p -> p.contains("\"" + service + "\""));
    }
}
