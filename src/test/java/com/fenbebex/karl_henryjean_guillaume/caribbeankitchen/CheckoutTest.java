/*
 * Opens CheckoutActivity under Robolectric over lines put straight into the shared cart and reads
 * the rows its adapter makes: one per line, then the totals, then the pickup or delivery slider.
 * It checks the line and total text, that deleting lines updates the totals and that removing the
 * last one closes the screen. It also checks that a cart under $25 keeps the slider at 0, and that
 * a stored push token reaches the local test server with the customer's email.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckoutTest extends AppCase {

    private static CheckoutActivity checkoutOf(Product... products) {
        for (Product product : products) {
            app().theCart.products.add(product);
        }
        return Robolectric.buildActivity(CheckoutActivity.class).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void linesWithTheirOptionsAndTotalsShowAndDeleteRemovesThem() {
        Product sides = new Product();
        sides.name = "Fried Plantains";
        sides.price = "6";
        CheckoutActivity checkout = checkoutOf(jerkChicken(true), sides);
        ListView list = checkout.findViewById(R.id.checkoutListView);
        View first = row(list, 0);
        assertEquals("Jerk Chicken", text(first, R.id.checkout_item_name));
        assertEquals("Plantains", text(first, R.id.checkout_user_options));
        // 12.50 plus the 1.50 Plantains choice.
        assertEquals("$14.00", text(first, R.id.checkout_item_price));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.checkout_user_options).getVisibility());
        View totals = row(list, 2);
        assertEquals("$20.00", text(totals, R.id.subtotalText));
        assertEquals("$1.40", text(totals, R.id.taxText));
        // The service fee text is expected without a dollar sign.
        assertEquals("0.60", text(totals, R.id.serviceFee));
        assertEquals("$22.00", text(totals, R.id.totalText));

        tap(first.findViewById(R.id.deleteItem));
        assertEquals(1, app().theCart.products.size());
        // With one line left, the totals move up to row 1.
        assertEquals("$6.00", text(row(list, 1), R.id.subtotalText));
        tap(row(list, 0).findViewById(R.id.deleteItem));
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void underTwentyFiveDollarsTheSliderRefusesDelivery() {
        ListView list = checkoutOf(jerkChicken(true)).findViewById(R.id.checkoutListView);
        View slider = row(list, 2);
        SeekBar seekBar = slider.findViewById(R.id.seekBar2);
        assertEquals("Min $25 for delivery", text(slider, R.id.textView9));
        tap(slider.findViewById(R.id.textView9));
        assertEquals(0, seekBar.getProgress());
        // setProgress does not end a touch, so the test calls onStopTrackingTouch itself, as a
        // drag release would, and the slider must spring back to 0.
        seekBar.setProgress(80);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void aStoredPushTokenIsRegisteredForTheCustomer() throws Exception {
        // commit writes at once, so the token is stored before the activity starts.
        app().getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("tokenId", "tok-checkout").commit();
        logIn("502", "Marc", "marc+push@example.com");
        checkoutOf(jerkChicken(true));
        // Registration runs in the background, so the test polls the server's record until the
        // latest token is this one; an error, such as a missing tokens list, counts as not yet.
        waitFor(() -> {
            try {
                JSONArray tokens = sent().getJSONArray("tokens");
                return tokens.getJSONObject(tokens.length() - 1).getString("token").equals("tok-checkout");
            } catch (Exception e) {
                return false;
            }
        });
        JSONArray tokens = sent().getJSONArray("tokens");
        assertEquals("marc+push@example.com", tokens.getJSONObject(tokens.length() - 1).getString("email"));
    }
}
