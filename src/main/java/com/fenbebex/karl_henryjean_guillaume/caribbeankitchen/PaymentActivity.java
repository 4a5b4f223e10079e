/*
 * Lists the payment methods from Settings, plus a points option when Settings enables it, and on a
 * tap saves the chosen method in the shared cart and opens PreviewOrder. methods holds the keys
 * stored in the cart and labels holds the text shown; they are built in step, so a row position
 * indexes both.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import payments.dropin.CardDropIn;

/**
 * Lets the user pick how to pay, stores it in the cart and opens the checkout; a card first gets a
 * one-time nonce from the card processor's drop-in.
 */
public class PaymentActivity extends AppCompatActivity {

    ActionBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Settings.dominantColor)));
        bar.setTitle(Html.fromHtml("<font color=\"" + Settings.textColor + "\"> Payment Method </font>"));

        ArrayList<String> methods = new ArrayList<>(Arrays.asList(Settings.paymentMethods));
        ArrayList<String> labels = new ArrayList<>(methods);
        if (Settings.granGoudEnabled) {
            methods.add("granGoud");
            // The row shows this label while the cart receives the key granGoud.
            labels.add("CK 305 Points");
        }

        ListView listView = (ListView) findViewById(R.id.paymentListView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ((MyApplication) getApplication()).theCart.paymentMethod = methods.get(position);
            // The method was saved just above, before any card step, so it is set even if no nonce
            // comes back.
            Intent intent = new Intent(this, PreviewOrder.class);
            if (methods.get(position).equals("Credit Card")) {
                // Only the exact key "Credit Card" asks the drop-in for a nonce; PreviewOrder then
                // opens from its callback with the nonce as an extra.
                CardDropIn.requestNonce(this, nonce -> startActivity(intent.putExtra("nonce", nonce)));
            } else {
                startActivity(intent);
            }
        });
    }
}
