/*
 * Checks ReservationActivity: the party-size limits, refusal of a missing date or time, the form a
 * sent reservation stores, and polling for the restaurant's answer. send fills and submits the
 * form, then waits until the backend holds a reservation whose instructions match. The main test
 * accepts, declines and abandons one reservation each, and checks in every case that the
 * activity's handler no longer has its polling runnable queued.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ReservationTest extends AppCase {

    private static ReservationActivity start() {
        return Robolectric.buildActivity(ReservationActivity.class).setup().get();
    }

    @Test
    public void thePartyNeverDropsBelowTwo() {
        ReservationActivity activity = start();
        TextView party = activity.findViewById(R.id.numberofPpl);
        // The party starts at 2, and decreasing from 2 leaves it at 2.
        tap(activity.findViewById(R.id.decreaseButton));
        assertEquals("2", party.getText().toString());
        tap(activity.findViewById(R.id.increaseButton));
        assertEquals("3", party.getText().toString());
        tap(activity.findViewById(R.id.decreaseButton));
        assertEquals("2", party.getText().toString());
    }

    @Test
    public void anEmptyDateOrTimeIsRefused() {
        ReservationActivity activity = start();
        ((EditText) activity.findViewById(R.id.dateEdit)).setText("12/24/26");
        // Only the date is filled, so the missing time is refused.
        tap(activity.findViewById(R.id.makeReservation2));
        assertEquals("Please fill out reservation date and time", dialogMessage());
    }

    /** Fills and sends the form, and returns the reservation as the stand-in stored it. */
    private static JSONObject send(ReservationActivity activity, String notes) throws Exception {
        ((EditText) activity.findViewById(R.id.dateEdit)).setText("12/24/26");
        ((EditText) activity.findViewById(R.id.timeEdit)).setText("19:30");
        ((EditText) activity.findViewById(R.id.instructions)).setText(notes);
        tap(activity.findViewById(R.id.makeReservation));
        // The positive button confirms the reservation before it is sent.
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        // A one-element array lets the lambda hand back the stored reservation.
        JSONObject[] stored = new JSONObject[1];
        waitFor(() -> {
            try {
                JSONObject all = sent().getJSONObject("reservations");
                // Reservations are keyed 1, 2, 3 and so on, so the newest one's key is the number
                // stored.
                stored[0] = all.getJSONObject(String.valueOf(all.length()));
                return stored[0].getString("instructions").equals(notes);
            } catch (Exception e) {
                return false;
            }
        });
        return stored[0];
    }

    @Test
    public void aSentReservationWaitsForTheRestaurantsAnswer() throws Exception {
        logIn("501", "Ana Marie", "ana@example.com");
        ReservationActivity activity = start();
        JSONObject reservation = send(activity, "Window seat & a cake");
        assertEquals("Ana Marie", reservation.getString("fname"));
        // Date and time are stored as one field joined by a space.
        assertEquals("12/24/26 19:30", reservation.getString("date"));
        assertEquals("2", reservation.getString("partyOf"));
        assertEquals("944", reservation.getString("restoId"));

        call("/stand-in/reservation?answer=accept&id=" + reservation.getInt("id"));
        waitFor(() -> "Reservation was accepted by restaurant.".equals(dialogMessage()));
        // Accepting ends the polling, so no check stays queued.
        assertFalse(activity.handler.hasCallbacks(activity.myRunnable));

        ReservationActivity declined = start();
        reservation = send(declined, "Late table");
        call("/stand-in/reservation?answer=decline&id=" + reservation.getInt("id"));
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("We could not accept your resrvation"));
        assertFalse(declined.handler.hasCallbacks(declined.myRunnable));

        // This reservation never gets an answer, so only destroy can stop its polling.
        ActivityController<ReservationActivity> left = Robolectric.buildActivity(ReservationActivity.class).setup();
        send(left.get(), "Left before the answer");
        // The handler exists only after a reservation has been sent.
        waitFor(() -> left.get().handler != null);
        left.destroy();
        assertFalse(left.get().handler.hasCallbacks(left.get().myRunnable));
    }

    @Test
    public void theAdapterInflatesTheFiveRows() {
        ReservationAdapter adapter = new ReservationAdapter(start());
        // Row 3 has no view id to check (0), so that row's view is only checked for being
        // non-null.
        int[] ids = {R.id.numberofPpl, R.id.dateEdit, R.id.instructions, 0, R.id.makeReservation};
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < ids.length; i++) {
            assertNotNull(ids[i] == 0 ? adapter.getView(i, null, null) : adapter.getView(i, null, null).findViewById(ids[i]));
        }
    }
}
