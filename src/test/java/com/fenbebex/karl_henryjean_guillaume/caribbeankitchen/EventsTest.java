/*
 * Checks the events screen: a grid filled from the backend, the flyer opened for a tapped event,
 * and the dialogs shown for an empty or failed list. A flyer's reservation button goes to login
 * when nobody is logged in and to ReservationActivity once a customer is. The tests pass the flyer
 * between screens by turning the intent that EventsActivity started into the intent that builds
 * EventFlyerActivity.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends AppCase {

    /**
     * The flyer address the backend returns for the second event.
     */
    private static final String FLYER = "https://app-backend.example/images/event_flyer.png";

    @Test
    public void theStandInsEventsFillTheGridAndOpenTheirFlyer() throws Exception {
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        GridView grid = events.findViewById(R.id.eventsListView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // Event cells reuse the areaButton view id for the event name.
        TextView cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.areaButton);
        assertEquals("Reggae Night", cell.getText().toString());

        // Position 1 is the second event, whose flyer is FLYER.
        grid.performItemClick(null, 1, 1);
        Intent toFlyer = nextStarted(events);
        assertEquals(FLYER, toFlyer.getStringExtra("imgUrl"));
        EventFlyerActivity flyer = Robolectric.buildActivity(EventFlyerActivity.class, toFlyer).setup().get();
        ImageView image = flyer.findViewById(R.id.flyerImage);
        // The image loads asynchronously, so the test waits for a drawable to be set.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void anEmptyOrFailedListSaysSoAndCloses() throws Exception {
        // Settings.eventId is static and shared by every test, so it is saved here and restored in
        // the finally block.
        String eventId = Settings.eventId;
        try {
            // Event id 955 returns a list with no events.
            Settings.eventId = "955";
            EventsActivity empty = Robolectric.buildActivity(EventsActivity.class).setup().get();
            waitFor(() -> "No upcoming events or specials.".equals(dialogMessage()));
            // Acknowledging the empty-list dialog finishes the activity.
            tapDialogButton(AlertDialog.BUTTON_POSITIVE);
            assertTrue(empty.isFinishing());

            // "none" makes the request fail, and the error dialog is shown instead.
            Settings.eventId = "none";
            Robolectric.buildActivity(EventsActivity.class).setup();
            waitFor(() -> String.valueOf(dialogMessage()).startsWith("An orror occured"));
        } finally {
            Settings.eventId = eventId;
        }
    }

    @Test
    public void theReservationButtonAsksForLoginFirst() {
        Intent intent = new Intent().putExtra("imgUrl", FLYER);
        EventFlyerActivity flyer = Robolectric.buildActivity(EventFlyerActivity.class, intent).setup().get();
        tap(flyer.findViewById(R.id.makeReservation));
        Intent toLogin = nextStarted(flyer);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login screen is given this restaurant's id, so it can come back to the reservation
        // afterwards.
        assertEquals("944", toLogin.getStringExtra("restoId"));
        assertEquals("Please login in order to make your reservation.", ShadowToast.getTextOfLatestToast());

        logIn("501", "Ana", "ana@example.com");
        tap(flyer.findViewById(R.id.makeReservation));
        assertEquals(ReservationActivity.class.getName(), nextStarted(flyer).getComponent().getClassName());
    }
}
