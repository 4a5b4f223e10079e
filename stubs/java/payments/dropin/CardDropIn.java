/*
 * Stand-in for the card processor's drop-in payment screen, a billing service that is not rebuilt
 * here. It asks for a card number in a dialog and hands back a one-time nonce made from it; it
 * checks and charges nothing (the charge is the server's, answered unpaid by stubs/backend.py).
 */
package payments.dropin;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import java.util.UUID;

public final class CardDropIn {

    public interface NonceListener {
        void onNonce(String nonce);
    }

    private CardDropIn() {
    }

    public static void requestNonce(Activity activity, NonceListener listener) {
        final EditText cardNumber = new EditText(activity);
        cardNumber.setHint("Card number");
        cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Credit Card")
                .setView(cardNumber)
                .setPositiveButton("PAY", (dialog, which) -> {
                    String digits = cardNumber.getText().toString().replaceAll("\\D", "");
                    if (digits.length() >= 12) {
                        listener.onNonce("nonce-" + digits.substring(digits.length() - 4) + "-"
                                + UUID.randomUUID().toString().substring(0, 8));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
