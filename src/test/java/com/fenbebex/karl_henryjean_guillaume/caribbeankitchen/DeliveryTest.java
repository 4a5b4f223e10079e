/*
 * Runs the delivery screens under Robolectric and checks how a typed address becomes a fee, a
 * refusal or a move to payment. StreetGeocoder replaces the device geocoder, so each address
 * resolves only when it ends with one of three known streets. enterAddress builds a fresh
 * DeliveryAddressActivity and submits text through its autocomplete field. The last two tests go
 * through CheckoutActivity and DeliveryAreaActivity, and they change app().restoId to show that
 * another restaurant is sent to an area list instead of an address.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registering the shadow here makes every Geocoder lookup in these tests use StreetGeocoder, with
 * no network access.
 */
@Config(shadows = DeliveryTest.StreetGeocoder.class)
public class DeliveryTest extends AppCase {

    /** The device's geocoder for this test: three known streets, 300 ft, 3.0 and 7.5 miles north of the store. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Matching uses endsWith, so "Palm Plaza, 12 Palm St" resolves as 12 Palm St. An unmatched
         * name such as "1 Nowhere Ln" returns an empty list, which the activity reports as an
         * address it could not find.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            Map<String, Double> streets = Map.of("3 Next Door Ave", 25.942343, "12 Palm St", 25.985, "9 Far Rd", 26.05);
            streets.forEach((street, latitude) -> {
                if (name.endsWith(street)) {
                    Address address = new Address(Locale.US);
                    address.setLatitude(latitude);
                    // All three streets share this longitude, so they differ from the store only
                    // by latitude.
                    address.setLongitude(-80.214442);
                    found.add(address);
                }
            });
            return found;
        }
    }

    /**
     * Each call builds a new activity, and the test goes on with the one returned. The text field
     * is taken as child 0 of the autocomplete fragment's view, so a change to that fragment's
     * layout breaks this cast.
     */
    private static DeliveryAddressActivity enterAddress(String address) {
        DeliveryAddressActivity activity = Robolectric.buildActivity(DeliveryAddressActivity.class).setup().get();
        EditText field = (EditText) ((ViewGroup) activity.autocompleteFragment.getView()).getChildAt(0);
        field.setText(address);
        // The DONE editor action is what makes the activity look up the typed text.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return activity;
    }

    @Test
    public void anAddressIsPricedByItsDrivingMilesAndGoesToPayment() throws Exception {
        // The cart is set to delivery before the activity is built, as it would be after checkout.
        app().theCart.pickupDelivery = "Delivery";
        DeliveryAddressActivity activity = enterAddress("12 Palm St");
        Button continueButton = activity.findViewById(R.id.continueButton);
        // The fee is worked out asynchronously, and the continue button is enabled only once a fee
        // is known.
        waitFor(continueButton::isEnabled);
        // 12 Palm St lies 3.0 miles away and shows $6.0.
        assertEquals("$6.0", ((TextView) activity.findViewById(R.id.deliveryFeeText)).getText().toString());

        tap(continueButton);
        // Continue copies both the fee and the typed address into the shared cart.
        assertEquals(6.0, app().theCart.deliveryFee, 0);
        assertEquals("12 Palm St", app().theCart.deliveryAddress);
        assertEquals(PaymentActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aBusinessGoesByItsAddressAndANearbyOneIsPricedFromFeet() throws Exception {
        DeliveryAddressActivity business = enterAddress("Palm Plaza, 12 Palm St");
        Button continueButton = business.findViewById(R.id.continueButton);
        waitFor(continueButton::isEnabled);
        tap(continueButton);
        // A business is stored under the full text typed, name included, not only the street part.
        assertEquals("Palm Plaza, 12 Palm St", app().theCart.deliveryAddress);

        TextView fee = enterAddress("3 Next Door Ave").findViewById(R.id.deliveryFeeText);
        // The neighbour lies 300 feet away, so the distance is given in feet and is still priced,
        // here at $5.0.
        waitFor(() -> fee.getText().toString().equals("$5.0"));
    }

    @Test
    public void aFarOrUnknownAddressIsRefused() throws Exception {
        DeliveryAddressActivity activity = enterAddress("9 Far Rd");
        waitFor(() -> String.valueOf(dialogMessage()).contains("don’t Go that Far"));
        // A refused address leaves continue disabled, so the order cannot go on to payment.
        assertFalse(activity.findViewById(R.id.continueButton).isEnabled());

        enterAddress("1 Nowhere Ln");
        assertEquals("We could not find your address. Please try again.", dialogMessage());
        // Together with 3.0 miles giving $6.0 above, these pairs cover the fee rule: 1.9 gives 5.0
        // and 6.1 gives 9.1. The tiny tolerance accepts a double result that differs from 9.1 only
        // in its last bits.
        assertEquals(5.0, activity.calculateDeliveryFeeFromMiles("1.9"), 0);
        assertEquals(9.1, activity.calculateDeliveryFeeFromMiles("6.1"), 1e-9);
    }

    @Test
    public void anotherRestaurantsAreaIsPickedFromTheStandInsList() throws Exception {
        // Restaurant 406 delivers by area, so this screen lists areas instead of taking an
        // address.
        app().restoId = "406";
        DeliveryAreaActivity activity = Robolectric.buildActivity(DeliveryAreaActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.deliveryGridView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.areaButton);
        // Each area cell shows its name followed by its fee.
        assertEquals("Downtown $3.5", first.getText().toString());

        grid.performItemClick(null, 0, 0);
        assertEquals("Downtown", app().theCart.deliveryArea.areaName);
        assertEquals(PaymentActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void checkoutSendsThisStoreToTheAddressAndOthersToTheirAreas() {
        logIn("501", "Ana", "ana@example.com");
        app().theCart.products.add(jerkChicken(true));
        app().theCart.products.add(jerkChicken(true));
        ActivityController<CheckoutActivity> controller = Robolectric.buildActivity(CheckoutActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.checkoutListView);
        ((SeekBar) row(list, 3).findViewById(R.id.seekBar2)).setProgress(100);

        tap(row(list, 4).findViewById(R.id.addToOrder));
        assertEquals("Delivery", app().theCart.pickupDelivery);
        assertEquals(DeliveryAddressActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());

        app().restoId = "406";
        // Pausing and resuming makes the checkout screen read the restaurant id again without
        // being rebuilt.
        controller.pause().resume();
        tap(row(list, 4).findViewById(R.id.addToOrder));
        assertEquals(DeliveryAreaActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        // The area is left empty so that DeliveryAreaActivity can fill it in.
        assertTrue(app().theCart.deliveryArea.areaName.isEmpty());
    }
}
