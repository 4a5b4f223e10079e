/*
 * Checks MainActivity's menu: an expandable list filled from the backend, and an options dialog
 * that adds a configured product to the shared cart. startWithMenu waits for the asynchronous menu
 * load, and each test starts from it. The product added must survive Java serialization.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppCase {

    private MainActivity startWithMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView menu = activity.findViewById(R.id.menuList);
        waitFor(() -> menu.getExpandableListAdapter() != null);
        return activity;
    }

    @Test
    public void showsTheStandInsMenu() throws Exception {
        // Group 0 is "Entrees" and group 1 holds "Fried Plantains" as its first child.
        ExpandableListAdapter adapter = ((ExpandableListView) startWithMenu().findViewById(R.id.menuList)).getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Entrees", adapter.getGroup(0));
        assertEquals("Jerk Chicken", adapter.getChild(0, 0));
        assertEquals("Fried Plantains", adapter.getChild(1, 0));
    }

    @Test
    public void addsTheChosenOptionsToTheCart() throws Exception {
        MainActivity activity = startWithMenu();
        ExpandableListView menu = activity.findViewById(R.id.menuList);
        menu.expandGroup(0);
        // Once group 0 is expanded, flat position 1 is its first child (the group header is
        // position 0), which opens the options dialog.
        menu.performItemClick(null, 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 1, 1); // Side: Plantains +$1.5
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);

        Cart cart = ((MyApplication) activity.getApplication()).theCart;
        assertEquals(1, cart.products.size());
        Product line = cart.products.get(0);
        assertEquals("Plantains", line.getOptionChoiceText());
        // 14 includes the 1.5 side, so the item itself costs 12.5.
        assertEquals("14", line.getPrice());
        assertNotNull(line.img);
        // writeObject throws if anything reachable from the product, including img, cannot be
        // serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(line);
    }

    @Test
    public void aRequiredOptionLeftEmptyAddsNothing() throws Exception {
        MainActivity activity = startWithMenu();
        ExpandableListView menu = activity.findViewById(R.id.menuList);
        menu.expandGroup(0);
        menu.performItemClick(null, 1, 0);
        // Confirming without a choice in the required option adds nothing and shows a toast.
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertTrue(((MyApplication) activity.getApplication()).theCart.products.isEmpty());
        assertEquals("Please make a choice for each required option", ShadowToast.getTextOfLatestToast());
    }
}
