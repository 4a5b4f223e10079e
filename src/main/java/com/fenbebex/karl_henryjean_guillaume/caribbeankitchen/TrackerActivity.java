/*
 * Shows the live status of one order by polling a status URL every five seconds and switching
 * between a waiting view, an accepted view and a ready view. The order number comes from the
 * "orderNumber" intent extra, which is also saved to the "ck305" preferences, or else from the
 * last saved number, in which case fromMyAccount picks shorter messages; with neither, a dialog
 * closes the screen. Each poll starts a Status task whose onPostExecute updates the views, using
 * delivery or pickup wording according to the shared cart's delivery address. Leaving by back or
 * by the logout menu clears the cart and returns to MainActivity.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TrackerActivity extends AppCompatActivity {

    Button addressButton;
    ImageView img;
    ImageView loadingImg;
    Handler handler ;
    Runnable myRunnable;
    boolean isOrderReady;
    TextView statusText;
    String  orderId;
    ProgressDialog pd;
    ActionBar bar;
    /**
     * True only when the order number was read from preferences instead of the intent; it swaps
     * the detailed status texts for short ones.
     */
    boolean fromMyAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker);

        // Keeps the ready view from being replaced when a later poll returns "complete" or "ready".
        isOrderReady = false;

        bar = getSupportActionBar();
        // Colours come from Settings, so the hex strings there must parse or this line throws.
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Settings.dominantColor)));
        // The title is given as an HTML font tag so it can take Settings.textColor.
        bar.setTitle(Html.fromHtml("<font color=\"" + Settings.textColor + "\"> Order Satus </font>"));

        pd = new ProgressDialog(TrackerActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        img = (ImageView)findViewById(R.id.trackOrderImg);
        // The status image and the address button stay hidden until a reply shows the order as
        // accepted or ready.
        img.setVisibility(View.INVISIBLE);
        loadingImg = (ImageView)findViewById(R.id.loadingItemPic);

        addressButton = (Button)findViewById(R.id.addressButton);
        addressButton.setVisibility(View.INVISIBLE);

        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the current Settings this gives "daddr=25.941503,-80.214438 (CK 305)", a
                // directions request to the restaurant labelled with its title.
                String uri = "http://maps.google.com/maps?daddr="+Settings.lat+","+Settings.longi+" (" + Settings.restoTitle + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(uri));
                // Restricts the intent to the Google Maps app package.
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            }
        });

        statusText = (TextView)findViewById(R.id.trackOrderStatus);

        orderId = getIntent().getStringExtra("orderNumber");
        // A non-empty extra overwrites the saved number, so a later visit without the extra tracks
        // this order; a null or empty extra falls back to the saved one.
        if(orderId != null && !orderId.equals("")) {
            saveLastOrderNumber(orderId);
        } else {
            SharedPreferences appPreferences = getSharedPreferences("ck305",MODE_PRIVATE);
            orderId = appPreferences.getString("orderId", "");
            if(!orderId.equals(""))
                fromMyAccount = true;
            else
                {
                pd.dismiss();
                noOrdersYet();
            }
        }
        // Poll the order status every 5 seconds
        handler = new Handler();
        myRunnable = new Runnable() {
            @Override
            public void run() {
                checkStatus(orderId);
                // Reschedules itself, so a request goes out every 5 seconds until the screen is
                // destroyed.
                handler.postDelayed(this,5000);
            }
        };
        // The first check is posted at once; each later one is posted by the Runnable itself.
        handler.post(myRunnable);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback breaks the self-rescheduling loop; without it the Runnable would
        // keep posting requests after the activity is gone.
        handler.removeCallbacks(myRunnable);
        super.onDestroy();
    }

    public void checkStatus(String id) {
        String url = "https://orders.example/mobile-app/v1/getOrderStatus.php?inc="+id;
        new Status().execute(url);
    }

    public void saveLastOrderNumber(String orderId) {
        SharedPreferences appPreferences = getSharedPreferences("ck305",MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appPreferences.edit();
        prefsEditor.putString("orderId",orderId);
        // apply writes the preference in the background, without blocking the UI thread.
        prefsEditor.apply();
    }

    public void noOrdersYet() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("No Orders")
                .setMessage("You haven't placed any orders yet. After placing an order, " +
                        "you can track its progress here.");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closing the dialog with "OK" also closes this screen.
                finish();
            }
        });

        builder.show();
    }

    /**
     * Fetches the order status as a plain word, such as "ready", "complete" (accepted),
     * "processing" or "pending".
     */
    private class Status extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // A failed request returns "UNDEFINED", which matches no branch in onPostExecute, so
            // the screen stays as it is until the next poll.
            String myReportData = "UNDEFINED";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    // Line breaks are dropped, so a body of "ready" followed by a newline still
                    // compares equal to "ready", but any other text around the word does not.
                    total.append(line);
                }
                myReportData = total.toString();
                return myReportData;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return myReportData;
        }

        @Override
        protected void onPostExecute(String json) {

            // Chooses between delivery wording, which hides the address button, and pickup
            // wording, which shows the restaurant address on that button.
            boolean isDelivery = ((MyApplication)getApplication()).theCart.deliveryAddress == "" ? false : true;

            // A "complete" (accepted) or "ready" reply builds the accepted view; later ones are
            // skipped once isOrderReady is set.
            if ((json.equals("complete") || json.equals("ready")) && !isOrderReady) {
                loadingImg.setVisibility(View.INVISIBLE);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ck_accepted);
                pd.dismiss();
                if (isDelivery) {
                    addressButton.setVisibility(View.INVISIBLE);
                    statusText.setText("Your order has been accepted and will be ready for delivery shortly.\n\nTo view your order details, go to “Order History” in “My Account”.");
                    if(fromMyAccount) {
                        statusText.setText("Your order has been accepted and will be ready shortly");
                    }
                } else {
                    addressButton.setVisibility(View.VISIBLE);
                    addressButton.setText(Settings.address);
                    statusText.setText("Your order has been accepted and will be ready for pickup shortly at:\n\n Caribbean Kitchen 305.");
                    if(fromMyAccount) {
                        statusText.setText("Your order has been accepted and will be ready shortly");
                    }
                }
                // Only a "ready" reply moves on to the ready view.
                if (json.equals("ready")) {
                    checkIfOrderReady();
                }
            } else if(json.equals("processing") || json.equals("pending")) {
                // This branch does not test isOrderReady, so a processing or pending reply after a
                // ready one switches the screen back to the waiting view. Replies that match no
                // branch, such as "UNDEFINED", change nothing.
                addressButton.setVisibility(View.INVISIBLE);
                statusText.setText("Order successfully placed. Waiting to be processed...");
                img.setImageResource(R.drawable.pending_icon);
                loadingImg.setVisibility(View.VISIBLE);
                img.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the logout item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.loggout,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_loggout) {
            // Logout clears the cart, then CLEAR_TOP brings back a MainActivity already in the
            // task and finishes the activities above it, this one included.
            clearCart();
            Intent intent = new Intent(this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does the same as logout and does not call super, so the default finish is replaced
        // by this navigation.
        clearCart();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Installs a fresh Cart, discarding the items and the delivery address that the isDelivery
     * checks read.
     */
    void clearCart(){
        ((MyApplication)getApplication()).theCart = new Cart();
    }

    /**
     * Only delegates to setOrderReady; onPostExecute calls it for a "ready" reply.
     */
    void checkIfOrderReady() {
        setOrderReady();
    }

    /**
     * Only the texts and the address button change here; the image and loading indicator keep what
     * the accepted branch just set.
     */
    void setOrderReady() {
        // Set first, so later "complete" or "ready" replies skip the accepted branch in onPostExecute.
        isOrderReady = true;

        // Repeats the delivery test from onPostExecute so the ready wording matches the accepted
        // wording.
        boolean isDelivery = ((MyApplication)getApplication()).theCart.deliveryAddress == "" ? false : true;

        if (isDelivery) {
            addressButton.setVisibility(View.INVISIBLE);
            statusText.setText("Your order is out for delivery.\n\nTo view your order details, go to “Order History” in “My Account”.");
            if(fromMyAccount) {
                statusText.setText("Your order is ready!");
            }
        } else {
            addressButton.setVisibility(View.VISIBLE);
            addressButton.setText(Settings.address);
            statusText.setText("Your order ise ready for pickup at:\n\n Caribbean Kitchen 305.");
            if(fromMyAccount) {
                statusText.setText("Your order is ready!");
            }
        }
    }
}
