package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Runs the server stand-in (stubs/backend.py) for this JVM, lets the app's background work finish,
 * and talks to the stand-in as the restaurant's tablet would.
 */
final class StandIn {

    private StandIn() {
    }

    static void start() throws Exception {
        if (listening()) {
            return;
        }
        Process process = new ProcessBuilder("python3", "stubs/backend.py").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 15000;
        while (!listening()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("stubs/backend.py did not start on 127.0.0.1:443");
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A GET to the stand-in under https://orders.example, as the restaurant's side. */
    static String call(String pathAndQuery) throws IOException {
        try (InputStream in = new URL("https://orders.example" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** All that the app has sent to the stand-in. */
    static JSONObject sent() throws Exception {
        return new JSONObject(call("/stand-in/sent"));
    }

    /** Taps a view and runs what it posted, such as a dialog button's handler. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its clock moving on, until the condition holds (15 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
