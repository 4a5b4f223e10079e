/*
 * Checks the order tracker screen in two states. With no saved order id, it shows a notice,
 * finishes on confirm and, once destroyed, leaves no polling callback on its handler. With an
 * order id saved under the ck305 preferences, its status text follows the order from placed to
 * accepted to ready. Both logging out and going back empty the cart and return to the main screen.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TrackerTest extends AppCase {

    @Test
    public void withNoSavedOrderItSaysSoAndStopsPollingWhenClosed() {
        ActivityController<TrackerActivity> controller = Robolectric.buildActivity(TrackerActivity.class).setup();
        TrackerActivity tracker = controller.get();
        assertTrue(dialogMessage().startsWith("You haven't placed any orders yet."));
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(tracker.isFinishing());
        controller.destroy();
        // The polling runnable must be removed on destroy; a callback left on the handler would
        // keep firing after the screen is gone.
        assertFalse(tracker.handler.hasCallbacks(tracker.myRunnable));
    }

    @Test
    public void theSavedOrderIsFollowedFromMyAccountAndLeavingEmptiesTheCart() throws Exception {
        String order = call("/mobile-app/v1/create-order-android.php?json={\"customer\":{},\"delivery\":{\"isDelivery\":\"0\"}}");
        // commit() writes synchronously, so the id is stored before the tracker reads it during
        // setup.
        app().getSharedPreferences("ck305", Context.MODE_PRIVATE).edit().putString("orderId", order).commit();
        app().theCart.products.add(jerkChicken(true));
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class).setup().get();
        TextView status = tracker.findViewById(R.id.trackOrderStatus);
        waitFor(() -> status.getText().toString().startsWith("Order successfully placed. Waiting"));

        // Each server call moves the order one state forward, and the wait passes only once the
        // tracker shows the matching status.
        call("/stand-in/order-accepted?inc=" + order);
        waitFor(() -> status.getText().toString().equals("Your order has been accepted and will be ready shortly"));
        call("/stand-in/order-ready?inc=" + order);
        waitFor(() -> status.getText().toString().equals("Your order is ready!"));
        tap(tracker.findViewById(R.id.addressButton));
        // The directions intent must carry the restaurant coordinates from Settings as its
        // destination.
        assertTrue(nextStarted(tracker).getData().toString().contains("daddr=" + Settings.lat + "," + Settings.longi));

        shadowOf(tracker).clickMenuItem(R.id.action_loggout);
        assertTrue(app().theCart.products.isEmpty());
        assertEquals(MainActivity.class.getName(), nextStarted(tracker).getComponent().getClassName());
        app().theCart.products.add(jerkChicken(true));
        // The cart is refilled first, so this step shows that going back empties it on its own,
        // apart from logging out.
        tracker.onBackPressed();
        assertTrue(app().theCart.products.isEmpty());
        Intent back = nextStarted(tracker);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP has to be set so the return goes to the existing main screen instead of
        // stacking another on top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
