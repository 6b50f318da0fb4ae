package com.brivirel.helpmorelib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import helpserver.HelpServer;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** The help server stand-in on a free port, serving a temporary folder; and the library set up against it. */
public class HelpServerRule extends TemporaryFolder {
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = HelpServer.start(0, getRoot());
    }

    @Override
    protected void after() {
        server.stop(0);
        super.after();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + "/" + path;
    }

    public File put(String path, String content) throws IOException {
        File file = new File(getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Inits HelpMoreManger as the app does, with every url on this server. */
    public void initLibrary() {
        new HelpMoreManger().init(RuntimeEnvironment.getApplication(), new HelpConfig.Builder()
                .setHelpBaseUrl(url("helpmore/"))
                .setHouseAdConfigUrl(url("house_ads.json"))
                .setBadgeConfigUrl(url("badge.json"))
                .setMailSubject("Feedback")
                .build());
    }

    /** Runs the action, then waits for the plain threads that it started to end. */
    public static void runAndJoin(Runnable action) throws InterruptedException {
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(5000);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
