/*
 * Drives payment from method choice through PreviewOrder to submission, charging and order
 * tracking. previewWith logs a customer in, puts one jerk chicken line in the cart for pickup,
 * sets the payment method, and builds PreviewOrder with an optional payment nonce. submit presses
 * the order button and confirms two dialogs. The tests then read back what the backend stored
 * through sent() and latestOrder(). Several tests use call() to make one backend script fail or
 * approve payments, and always turn that off again in a finally block, because the setting would
 * otherwise carry over to later tests.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PaymentFlowTest extends AppCase {

    /**
     * The nonce is null for cash and points, which take no card.
     */
    private static PreviewOrder previewWith(String customerId, String paymentMethod, String nonce) {
        logIn(customerId, "Marc", "marc@example.com");
        app().theCart.products.add(jerkChicken(true));
        app().theCart.pickupDelivery = "Pickup";
        app().theCart.paymentMethod = paymentMethod;
        return Robolectric.buildActivity(PreviewOrder.class, new Intent().putExtra("nonce", nonce)).setup().get();
    }

    /** Submit Order, confirm the phone, then submit. */
    private static void submit(PreviewOrder preview) {
        // Row 2 of the preview list holds the order button.
        tap(row(preview.findViewById(R.id.previewListView), 2).findViewById(R.id.addToOrder));
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static JSONObject latestOrder() throws Exception {
        JSONObject orders = sent().getJSONObject("orders");
        // Orders are keyed by consecutive numbers from 100000001, so with three stored orders the
        // newest is "100000003".
        return orders.getJSONObject(String.valueOf(100000000 + orders.length()));
    }

    @Test
    public void theChosenMethodGoesToTheCartAndOpensThePreview() {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        ListView methods = payment.findViewById(R.id.paymentListView);
        // Payment offers three methods: row 0 is Cash and row 1 is Credit Card.
        assertEquals(3, methods.getAdapter().getCount());

        tapRow(methods, 0);
        assertEquals("Cash", app().theCart.paymentMethod);
        Intent cash = nextStarted(payment);
        assertEquals(PreviewOrder.class.getName(), cash.getComponent().getClassName());
        // Cash goes straight to the preview without a nonce.
        assertNull(cash.getStringExtra("nonce"));

        tapRow(methods, 1);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("4111 1111 1111 1111");
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Credit Card", app().theCart.paymentMethod);
        // The nonce carries 1111 from the number typed.
        assertTrue(nextStarted(payment).getStringExtra("nonce").startsWith("nonce-1111-"));
    }

    @Test
    public void anUnpaidChargeShowsTheProcessorsAnswer() throws Exception {
        PreviewOrder preview = previewWith("502", "Credit Card", "nonce-1111-unpaid");
        submit(preview);
        // The charge is turned down, and the processor's own answer is shown.
        waitFor(() -> "The payment was declined.".equals(dialogMessage()));

        JSONObject order = latestOrder();
        // The order is still stored with its products and customer even though payment failed.
        assertEquals("112", order.getJSONObject("products").getJSONObject("101,0").getString("11"));
        assertEquals("marc@example.com", order.getJSONObject("customer").getString("email"));
        assertEquals("Credit Card", order.getJSONObject("customer").getString("payment"));
        JSONArray charges = sent().getJSONArray("charges");
        JSONObject charge = charges.getJSONObject(charges.length() - 1);
        assertEquals("nonce-1111-unpaid", charge.getString("nonce"));
        assertEquals("15.40", charge.getString("amount"));
        // A declined charge leaves the order pending.
        assertEquals("pending", order.getString("status"));
    }

    @Test
    public void aFailedOrderOrChargeIsReportedAndNotCharged() throws Exception {
        // The charge count before the test, used to prove that a failed order sends no charge.
        int charges = sent().getJSONArray("charges").length();
        call("/stand-in/fail?on=1&path=create-order-android.php");
        try {
            submit(previewWith("502", "Credit Card", "nonce-1111-lost"));
            waitFor(() -> String.valueOf(dialogMessage()).startsWith("Errror while submiting the order. java.io."));
        } finally {
            call("/stand-in/fail?on=0&path=create-order-android.php");
        }
        // No new charge means the app stops after the failed order request.
        assertEquals(charges, sent().getJSONArray("charges").length());

        // previewWith adds another line, so clearing the cart keeps this second order at a single
        // line.
        app().theCart.products.clear();
        call("/stand-in/fail?on=1&path=ck_charge.php");
        try {
            submit(previewWith("502", "Credit Card", "nonce-1111-down"));
            waitFor(() -> String.valueOf(dialogMessage()).startsWith("There was a problem with your payment."));
        } finally {
            call("/stand-in/fail?on=0&path=ck_charge.php");
        }
    }

    @Test
    public void pointsWaitForTheirBalanceWhichIsAskedForAgain() throws Exception {
        PreviewOrder preview;
        View submitButton;
        // While checkBalance.php fails, the points balance cannot load.
        call("/stand-in/fail?on=1&path=checkBalance.php");
        try {
            // granGoud is the points payment method.
            preview = previewWith("502", "granGoud", null);
            submitButton = row(preview.findViewById(R.id.previewListView), 2).findViewById(R.id.addToOrder);
            tap(submitButton);
            // Without a balance, submitting stops at this dialog instead of going on.
            assertEquals("Your balance is not available yet. Please try again.", dialogMessage());
        } finally {
            call("/stand-in/fail?on=0&path=checkBalance.php");
        }
        // Tapping again after the failure is turned off asks for the balance again, which then
        // arrives as 20.0.
        tap(submitButton);
        waitFor(() -> preview.balance == 20.0);
        tap(submitButton);
        // With a balance loaded, submitting goes on to the phone confirmation.
        assertEquals("Confirm phone number", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void anApprovedOrderIsInvoicedAndTrackedUntilReady() throws Exception {
        call("/stand-in/approve-payments?on=1");
        PreviewOrder preview;
        try {
            preview = previewWith("502", "Credit Card", "nonce-1111-approved");
            submit(preview);
            waitFor(() -> String.valueOf(dialogMessage()).startsWith("Your order has been successfully placed"));
        } finally {
            call("/stand-in/approve-payments?on=0");
        }
        // A placed order empties the cart.
        assertTrue(app().theCart.products.isEmpty());
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent toTracker = nextStarted(preview);
        String orderNumber = toTracker.getStringExtra("orderNumber");
        JSONObject order = latestOrder();
        // The tracker gets the order's increment number, the same value written to the transaction
        // record.
        assertEquals(orderNumber, order.getString("increment"));
        assertEquals("processing", order.getString("status"));
        JSONArray transactions = sent().getJSONArray("transactions");
        assertEquals(orderNumber, transactions.getJSONObject(transactions.length() - 1).getString("orderId"));

        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class, toTracker).setup().get();
        TextView status = tracker.findViewById(R.id.trackOrderStatus);
        waitFor(() -> status.getText().toString().startsWith("Order successfully placed. Waiting"));
        // Marking the order ready on the backend changes the status shown by the running tracker.
        call("/stand-in/order-ready?inc=" + orderNumber);
        waitFor(() -> status.getText().toString().startsWith("Your order ise ready for pickup"));
    }

    @Test
    public void applyingPointsGivesFiveDollarsOffAndPaysWithPoints() throws Exception {
        PreviewOrder preview = previewWith("501", "Cash", null);
        ListView list = preview.findViewById(R.id.previewListView);
        // Customer 501 has points, so the preview shows a fourth row with the apply-points button.
        waitFor(() -> list.getAdapter().getCount() == 4);
        tap(row(list, 3).findViewById(R.id.applyPointsButton));

        // Applying points takes $5 off, switches payment to points and removes that row.
        assertEquals(5.0, app().theCart.discount, 0);
        assertEquals("granGoud", app().theCart.paymentMethod);
        assertEquals(3, list.getAdapter().getCount());
        View totals = row(list, 1);
        assertEquals("- $5.00", ((TextView) totals.findViewById(R.id.discount)).getText().toString());
        assertEquals("CK 305 Points", ((TextView) totals.findViewById(R.id.paymentMethod)).getText().toString());
    }
}
