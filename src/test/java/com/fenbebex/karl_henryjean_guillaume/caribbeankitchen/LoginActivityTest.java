/*
 * Checks login through LoginActivity under Robolectric, both when it is started from checkout and
 * on its own. loginWith builds the activity with fixed restaurant and store ids, fills both fields
 * and taps login. The first test follows checkout to login and back, and shows that a successful
 * login fills app().theCustomer from the backend. The second shows that empty fields send no
 * request, and that a rejected password leaves the customer logged out.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppCase {

    /**
     * Both extras are passed because LoginActivity copies storeId onto the customer it logs in.
     */
    private static LoginActivity loginWith(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("restoId", "944").putExtra("storeId", "29")).setup().get();
        ((EditText) login.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
        tap(login.findViewById(R.id.loginButton));
        return login;
    }

    @Test
    public void aKnownCustomerLogsInAndCheckoutGoesOn() throws Exception {
        app().theCart.products.add(jerkChicken(true));
        ActivityController<CheckoutActivity> controller = Robolectric.buildActivity(CheckoutActivity.class).setup();
        CheckoutActivity checkout = controller.get();
        ListView list = checkout.findViewById(R.id.checkoutListView);
        // With one cart line the slider is row 2 and the order button row 3.
        row(list, 2); // the pickup/delivery slider, left on pickup
        tap(row(list, 3).findViewById(R.id.addToOrder));
        Intent toLogin = nextStarted(checkout);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Checkout passes its store id on to login.
        assertEquals("29", toLogin.getStringExtra("storeId"));

        // The capital A in the email still logs in as customer 501.
        LoginActivity login = loginWith("Ana@example.com", "sesame");
        // A successful login finishes the activity, which is what returns the user to checkout.
        waitFor(login::isFinishing);
        Customer customer = app().theCustomer;
        assertEquals("501", customer.customerId);
        assertEquals("Baptiste", customer.lname);
        assertEquals("12 Palm St", customer.address);
        assertEquals("29", customer.storeId);

        // Resuming checkout makes it see the logged-in customer, so the same button now leads to
        // payment.
        controller.pause().resume();
        tap(row(list, 3).findViewById(R.id.addToOrder));
        assertEquals(PaymentActivity.class.getName(), nextStarted(checkout).getComponent().getClassName());
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordShowsTheServersAnswer() throws Exception {
        LoginActivity login = loginWith("", "");
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
        // A toast and no dialog means no request was sent.
        assertNull(dialogMessage());

        ((EditText) login.findViewById(R.id.emailEdit)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.passwordEdit)).setText("wrong");
        tap(login.findViewById(R.id.loginButton));
        waitFor(() -> dialogMessage() != null);
        // The dialog shows the server's own rejection message.
        assertEquals("Invalid email or password.", dialogMessage());
        assertFalse(app().theCustomer.isLoggin());
        assertFalse(login.isFinishing());
        // A failed login leaves the customer id empty as well as logged out.
        assertTrue(app().theCustomer.customerId.isEmpty());
    }
}
