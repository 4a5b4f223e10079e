package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the app's tests share: the server stand-in (stubs/backend.py) running for this JVM, waiting
 * for the app's background work, taps, and the restaurant's side of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        if (listening()) {
            return;
        }
        Process process = new ProcessBuilder("python3", "stubs/backend.py").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // The check polls every 100 ms for up to 15 s and fails at once if the process dies.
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

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs in one of the stand-in's customers, as LoginActivity leaves them. */
    static Customer logIn(String customerId, String fname, String email) {
        Customer customer = app().theCustomer;
        customer.customerId = customerId;
        customer.fname = fname;
        customer.lname = "Tester";
        customer.email = email;
        customer.tel = "5550100001";
        return customer;
    }

    /** A cart line of the stand-in's menu: Jerk Chicken ($12.50), with the Plantains side (+$1.50) when asked. */
    static Product jerkChicken(boolean withPlantains) {
        Product product = new Product();
        product.id = "101";
        product.name = "Jerk Chicken";
        // The base price is 12.50. With Plantains the line comes to 14.00.
        product.price = "12.5";
        ProductOption side = new ProductOption();
        side.id = "11";
        side.name = "Side";
        side.required = true;
        Choice plantains = new Choice();
        plantains.id = "112";
        plantains.name = "Plantains";
        plantains.price = "1.5";
        side.choices.add(plantains);
        if (withPlantains) {
            side.userChoices.add(plantains);
        }
        product.optionsWithChoices.add(side);
        return product;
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
        // Idling the main looper runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapDialogButton(int which) {
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
    }

    static void tapRow(ListView list, int position) {
        // The position doubles as the row id, and no row view is passed.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row the list's adapter makes for a position, as the list would show it. */
    static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Each call makes a new view, so read it again after the cart changes.
        return adapter.getView(position, null, list);
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper, with its clock moving on, until the condition holds (15 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // idleFor moves the looper clock so delayed posts run. The sleep gives background
            // tasks time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
