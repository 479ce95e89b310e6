package com.norvetra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.norvetra.api.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Shared by the tests: the API stand-in on a free loopback port, waiting for main-thread results, permissions. */
public class Tests {
    private static ApiServer server;

    public static synchronized ApiServer api() throws IOException {
        if (server == null) {
            server = ApiServer.start();
        }
        System.setProperty("norvetra.api", server.getAddress());
        return server;
    }

    /** Runs the main looper until done() is true (HTTP results are posted to it), at most 10 s. */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public interface Condition {
        boolean done();
    }
}
