/*
 * Checks RestaurantList: tapping a restaurant opens its menu with that restaurant's id, and
 * MainActivity takes the id from the intent as app().restoId. With items in the cart, switching
 * asks first; declining keeps the cart and starts nothing, while confirming empties it and opens
 * the chosen restaurant.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RestaurantListTest extends AppCase {

    @Test
    public void aTapOpensThatRestaurantsMenu() throws Exception {
        RestaurantList list = Robolectric.buildActivity(RestaurantList.class).setup().get();
        // Row 1 is restaurant 471.
        tapRow(list.findViewById(R.id.restaurantList), 1);
        Intent intent = nextStarted(list);
        assertEquals("471", intent.getStringExtra("restoId"));

        // Starting MainActivity with the intent just captured stores its restoId on the
        // application.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("471", app().restoId);
    }

    @Test
    public void switchingWithItemsInTheCartAsksFirst() {
        app().theCart.products.add(jerkChicken(true));
        RestaurantList list = Robolectric.buildActivity(RestaurantList.class).setup().get();
        ListView restaurants = list.findViewById(R.id.restaurantList);

        tapRow(restaurants, 0);
        // The confirmation dialog comes first, so no menu starts yet.
        assertNull(nextStarted(list));
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, app().theCart.products.size());
        assertNull(nextStarted(list));

        // Row 4 is restaurant 388; confirming the switch empties the cart before the menu starts.
        tapRow(restaurants, 4);
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, app().theCart.products.size());
        assertEquals("388", nextStarted(list).getStringExtra("restoId"));
    }
}
