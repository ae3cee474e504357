package com.lanravio.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.lanravio.common.net.NetUrlNew;

import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in for tests: one server per test JVM on the port of app.base.url, reloaded
 * with the default data file by each call to reset().
 */
public final class TestBackend {
    private static BackendServer server;

    public static synchronized BackendServer reset() {
        if (server == null) {
            server = BackendServer.start(URI.create(NetUrlNew.BASE_CLIENT_RES_URL).getPort(), Paths.get("stubs/backend/data.json"));
        }
        server.load(Paths.get("stubs/backend/data.json"));
        return server;
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive from io threads).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
