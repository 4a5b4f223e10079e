/*
 * Shows the cart's products and totals for review, lets the user set a slider to pickup or
 * delivery, and sends the finished order to the server. The cart, the customer and the restaurant
 * and store ids all come from the shared MyApplication object, and onResume reads them again. The
 * adapter's seekBar holds the choice: 0 means pickup, 100 means delivery, and any value in between
 * means neither. Submitting goes through dialogs in turn (phone, then address for delivery only,
 * then a final confirm) before submitOrder builds the JSON and hands it to the background Send
 * task. Each resume while logged in also registers a stored notification token for the customer's
 * email.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends AppCompatActivity {

    /**
     * Both fields hold references to the objects kept by MyApplication, not copies, so changes
     * made here, such as pickupDelivery or tel, are seen by other screens that read the same
     * objects.
     */
    Cart theCart;
    Customer customer;
    /**
     * Holds three rows in the order Subtotal, Tax, Total, each with the cart's preformatted
     * string; the adapter shows them alongside the products.
     */
    ArrayList<Total> data; //create array list containing object of total
    /**
     * This is the same list object as theCart.products, so the adapter shows the cart's current
     * contents.
     */
    ArrayList<Product> cartProducts;
    ActionBar bar;
    /**
     * Created at the end of onCreate; pickupOrDelivery, prepareOrderData and the dialogs all read
     * its seekBar, so none of them may run before onCreate has finished.
     */
    CustomListAdapter3 customListAdapter;
    ListView checkoutListView;
    /**
     * Handed to the adapter; it decides between login, payment and the delivery screens from the
     * login state and the seekBar position.
     */
    View.OnClickListener listener;

    /**
     * Copied from MyApplication; restoId also chooses which delivery screen opens, and both ids
     * are passed to login.
     */
    String restoId;
    String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // Keeps the display on while the order is being reviewed.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTitle("Order Preview");
        bar = getSupportActionBar();
        // The bar background uses Settings.dominantColor and the title is coloured with an HTML
        // font tag using Settings.textColor; parseColor throws if the colour string cannot be
        // parsed.
        bar.setBackgroundDrawable((new ColorDrawable(Color.parseColor(Settings.dominantColor))));
        bar.setTitle(Html.fromHtml("<font color=\"" + Settings.textColor +"\"> Order Preview </font>"));


        theCart = ((MyApplication) this.getApplication()).theCart;
        customer = ((MyApplication) this.getApplication()).theCustomer;

        restoId = ((MyApplication) this.getApplication()).restoId;
        storeId = ((MyApplication) this.getApplication()).storeId;

        data = new ArrayList<Total>();
        data.add(new Total("Subtotal", ((MyApplication) this.getApplication()).theCart.getSubtotalString()));
        data.add(new Total("Tax", ((MyApplication) this.getApplication()).theCart.getTaxString()));
        data.add(new Total("Total", ((MyApplication) this.getApplication()).theCart.getTotalString()));

        // This reference is taken once here; onResume replaces theCart but not this list
        // reference.
        cartProducts= ((MyApplication) this.getApplication()).theCart.products;



        checkoutListView= (ListView) findViewById (R.id.checkoutListView);


        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A logged-in user passes through the pickup/delivery check; anyone else goes
                // straight to login, whatever the slider shows.
                if(customer.isLoggin()){

                    // Worked case: at progress 50 pickupOrDelivery returns false, so only the
                    // toast appears and nothing is stored on the cart.
                    if(pickupOrDelivery()) {
                        if(customListAdapter.seekBar.getProgress() == 100){
                            // Delivery is chosen at progress 100. A restaurant whose id matches
                            // Settings.restoId goes to DeliveryAddressActivity; any other
                            // restaurant goes to DeliveryAreaActivity.
                            theCart.pickupDelivery = "Delivery";
                            Intent intent = new Intent(CheckoutActivity.this, restoId.equals(Settings.restoId) ? DeliveryAddressActivity.class : DeliveryAreaActivity.class);
                            startActivity(intent);
                        }
                        else if(customListAdapter.seekBar.getProgress() == 0){
                            // Pickup skips the delivery screens and opens payment directly.
                            theCart.pickupDelivery = "Pickup";
                            Intent intent = new Intent(CheckoutActivity.this, PaymentActivity.class);
                            startActivity(intent);
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(),
                                "Please select Pickup or Delivery",
                                Toast.LENGTH_SHORT).show();
                    }

                }else{
                    // The restaurant and store ids travel as extras, so the login screen receives
                    // the same context this screen had.
                    Intent intent = new Intent(CheckoutActivity.this, LoginActivity.class);
                    intent.putExtra("restoId", restoId);
                    intent.putExtra("storeId", storeId);
                    startActivity(intent);
                }

            }
        };

        // The adapter gets the live product list, the three total rows and the click listener
        // together, so any control it builds can start checkout.
        customListAdapter = new CustomListAdapter3(this, cartProducts,data, listener);
        checkoutListView.setAdapter(customListAdapter);

    }

    @Override
    public void onResume(){
        super.onResume();


        // Read again so this screen uses whatever objects MyApplication holds now, not the ones
        // captured in onCreate.
        theCart = ((MyApplication) this.getApplication()).theCart;
        customer = ((MyApplication) this.getApplication()).theCustomer;
        restoId = ((MyApplication) this.getApplication()).restoId;
        storeId = ((MyApplication) this.getApplication()).storeId;
        // Each return to this screen resets the delivery area to an empty name with a 0.0 value,
        // so any area chosen earlier is cleared.
        theCart.deliveryArea = new DeliveryArea("",0.0);

        if(customer.isLoggin()){
            if (customer.email != null){
                SharedPreferences settings = this.getSharedPreferences("token", Context.MODE_PRIVATE);
                // "empty" is the default when no token has been stored, and matching that word
                // skips the upload.
                String tokenId = settings.getString("tokenId", "empty");
                if(!tokenId.equalsIgnoreCase("empty")){
                    // This runs on every resume while logged in with an email, so the same token
                    // can be sent many times; saveToken does the work on a background task.
                    saveToken(customer.email, tokenId);
                }
            }
        }


    }

    /**
     * Builds the order as joined text rather than a JSONObject. Each product becomes "id": [
     * "optionId": "choiceId", ... ], with ", " between options and between products, all wrapped
     * in [ ]. For product 5 with option a set to b, followed by product 7 with no options, the
     * result is ["5": [ "a": "b"], "7": [ ] ].
     */
    public String prepareOrderDataOld(){

        ArrayList<Product> products = ((MyApplication) this.getApplication()).theCart.products;
        String json = "[";

        for (int i = 0; i< products.size(); i++){
            Product p = products.get(i);
            String jsonProduct = "\"" + p.id + "\": [ ";
            for(int j = 0; j<p.optionsWithChoices.size(); j++){

                if(j != ((p.optionsWithChoices.size()) -1) ){
                    jsonProduct += "\"" + p.optionsWithChoices.get(j).id + "\": \"" + p.optionsWithChoices.get(j).getUserChoiceId() + "\", " ;
                }
                else{
                    jsonProduct += "\"" + p.optionsWithChoices.get(j).id + "\": \"" + p.optionsWithChoices.get(j).getUserChoiceId() + "\"";
                }

            }
            if(i != products.size() - 1){
                jsonProduct +="], ";
            }
            else{
                jsonProduct +="]";
            }

            json += jsonProduct;
        }
        json += " ]";
        return json;
    }

    /**
     * Builds one object with a key for each product id mapping to that product's option choices,
     * plus "customer" and "delivery". Each line is keyed by its product id and its position in
     * the cart, so two lines of the same product both reach the order.
     */
    public JSONObject prepareOrderData(){

        JSONObject jsonOrder = new JSONObject();

        //GETTING PRODUCTS INFORMATION IN FORMAT <PRODUCT_ID, PRODUCT_OPTIONS>
        ArrayList<Product> products = ((MyApplication) this.getApplication()).theCart.products;

        for (int j = 0; j< products.size(); j++){

            Product p = products.get(j);
            JSONObject jsonProduct = new JSONObject();


            // Each option id becomes a key whose value is the user's choice id. If two options
            // share an id, the later one overwrites the earlier. A JSONException skips only that
            // option.
            for(int i = 0; i<p.optionsWithChoices.size(); i++){
                try{
                    jsonProduct.put(p.optionsWithChoices.get(i).id, p.optionsWithChoices.get(i).getUserChoiceId());
                }catch(JSONException e){}
            }//close p options

            // The customer block is rebuilt and put under the same "customer" key on every pass,
            // so the last write wins. With an empty cart the loop never runs and the order holds
            // only "delivery".
            try {
                //BUILD USER INFORMATION IN FORMAT <CUSTOMER, USER INFO>
                JSONObject jsonCustomer = new JSONObject();
                // Each field is URL-encoded in UTF-8 before it goes into the JSON, so "Jean Paul"
                // is stored as "Jean+Paul".
                jsonCustomer.put("fname", URLEncoder.encode(customer.fname, "utf-8"));
                jsonCustomer.put("lname", URLEncoder.encode(customer.lname, "utf-8"));
                jsonCustomer.put("telephone", URLEncoder.encode(customer.tel, "utf-8"));
                jsonCustomer.put("street", URLEncoder.encode(customer.address, "utf-8"));
                jsonCustomer.put("customer_id", URLEncoder.encode(customer.customerId, "utf-8"));

                //ADD USER INFO AND PRODUCT INFO TO ORDER
                jsonOrder.put(p.id + "," + j, jsonProduct);
                jsonOrder.put("customer", jsonCustomer);
            }catch (JSONException | UnsupportedEncodingException e) {
                // When encoding or a put fails, whatever was not yet added in this pass is lost,
                // but the loop goes on with the next product.
                e.printStackTrace();
            }
        }

        //ADD DELIVERY INFO TO ORDER
        JSONObject delivery = new JSONObject();
        try {
            // Only progress 100 counts as delivery; 0 and any position in between are sent as "0".
            if(customListAdapter.seekBar.getProgress() == 100){
                delivery.put("isDelivery", "1");
            }
            else{
                delivery.put("isDelivery", "0");
            }
            jsonOrder.put("delivery", delivery);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonOrder;
    }

    /**
     * Returns true only at the two slider ends, 0 for pickup and 100 for delivery; for example, 99
     * returns false.
     */
    public boolean pickupOrDelivery(){

        if(customListAdapter.seekBar.getProgress() == 0 || customListAdapter.seekBar.getProgress() == 100){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * First confirmation dialog: shows the customer's phone number in a numeric field. On CONFIRM
     * it stores whatever was typed, even an empty string, on the shared customer, then moves to
     * the next step.
     */
    public void confirmPhone(){

        AlertDialog.Builder alertDialogBuilder = null;

        // The Material alert theme exists only from Lollipop on; older versions get the builder's
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            alertDialogBuilder = new AlertDialog.Builder(CheckoutActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(CheckoutActivity.this);
        }



        alertDialogBuilder.setTitle("Confirm phone number");

        final EditText input = new EditText(this);

        // White text is set so it shows against the dark Material alert background.
        input.setTextColor(Color.WHITE);
        input.setText(customer.tel);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        alertDialogBuilder.setView(input);

        alertDialogBuilder
                .setPositiveButton("CONFIRM",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                customer.tel = input.getText().toString();

                                // The slider is read again when the button is pressed: 100 leads
                                // to the address dialog, and any other value goes straight to the
                                // final confirmation.
                                if(customListAdapter.seekBar.getProgress() == 100){//delivery
                                    confirmAddress();
                                }
                                else{//pickup
                                    lastConfirmationBeforeSubmit();
                                }


                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Second dialog, reached only for delivery: asks for the street address, saves it on the
     * shared customer, then opens the final confirmation.
     */
    public void confirmAddress(){
        AlertDialog.Builder alertDialogBuilder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            alertDialogBuilder = new AlertDialog.Builder(CheckoutActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(CheckoutActivity.this);
        }



        alertDialogBuilder.setTitle("Confirm delivery address");

        final EditText input = new EditText(this);

        input.setTextColor(Color.WHITE);
        // "no street" is treated as meaning no address is on file, so the field starts empty
        // instead of showing those words.
        if(customer.address.equalsIgnoreCase("no street")){
            input.setText("");
        }
        else{
            input.setText(customer.address);
        }

        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

        alertDialogBuilder.setView(input);

        alertDialogBuilder
                .setPositiveButton("CONFIRM",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Blank input only shows a toast. The dialog still closes, because
                                // alert buttons dismiss it by default, so the user has to start
                                // the confirmation again.
                                if(!input.getText().toString().equalsIgnoreCase("")){
                                    customer.address = input.getText().toString();
                                    lastConfirmationBeforeSubmit();
                                }
                                else{
                                    Toast.makeText(getApplicationContext(),
                                            "Please enter a delivery address",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    //tel, address are valid
    public void lastConfirmationBeforeSubmit(){
        AlertDialog.Builder alertDialogBuilder = null; ;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            alertDialogBuilder = new AlertDialog.Builder(CheckoutActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(CheckoutActivity.this);
        }

        // Last step before sending: only SUBMIT ORDER calls submitOrder; Cancel sends nothing and
        // leaves the cart as it is.
        alertDialogBuilder.setTitle("Ready to Submit")
                .setMessage("Submit order to restaurant?");

        alertDialogBuilder
                .setPositiveButton("SUBMIT ORDER",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                submitOrder();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * The toString() text of the order JSON from prepareOrderData is appended after ?json= and
     * sent as a GET by Send; the user learns the result only from a toast.
     */
    public void submitOrder(){

        String urlString = "https://orders.example/mobile-app/v1/create-order-android.php" + "?json=" + prepareOrderData();

        new Send().execute(urlString);

    }


    /**
     * Makes a GET request and returns the body, or "UNDEFINED" when the request fails; the user is
     * told which once it ends.
     */
    private class Send extends AsyncTask<String, Void, String> {
        /**
         * Runs off the main thread. Lines are joined with no separator, so a multi-line reply
         * loses its line breaks. Any IOException, including one from getInputStream on an HTTP
         * error status, leaves the result as "UNDEFINED".
         */
        @Override
        protected String doInBackground(String... params) {
            String jsonResponse = "UNDEFINED";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder out = new StringBuilder();
                String line;

                while ((line = bufferReader.readLine()) != null) {
                    out.append(line);
                }

                jsonResponse = out.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnect runs on both success and failure; the connection is still null only
                // if building the URL or opening it failed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread. A reply that is exactly "UNDEFINED" is reported as a
            // failure too, while an empty reply counts as success.
            if (s.equals("UNDEFINED")) {
                Toast.makeText(getApplicationContext(), "The order could not be sent. Please try again.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(),"Order Submited", Toast.LENGTH_SHORT ).show();
            }
        }


    }

    /**
     * Both values are URL-encoded, so an @ in the email becomes %40. If encoding fails, no request
     * is made at all.
     */
    public void saveToken(String email,String token) {

        String encodedEmail;
        String encodedToken;
        try {
            encodedEmail = URLEncoder.encode(email, "UTF-8");
            encodedToken = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        String urlString = "https://orders.example/mobile-app/v1/" + "registerNotificationToken.php" + "?email=" + encodedEmail + "&token=" + encodedToken + "&app_id=YOUR_APP_ID";
        new SendTokenToServer().execute(urlString);

    }

    /**
     * Does the same GET and read as Send, but onPostExecute is empty, so the user is never told
     * whether registration worked.
     */
    private class SendTokenToServer extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String jsonResponse = "UNDEFINED";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder out = new StringBuilder();
                String line;

                while ((line = bufferReader.readLine()) != null) {
                    out.append(line);
                }

                jsonResponse = out.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {

        }


    }




    /**
     * POSTs the JSON string passed as the first parameter to the order endpoint with JSON content
     * headers, logs the reply, and returns null on every path.
     */
    private class SendOrder extends AsyncTask<String, Void, String> {

        private static final String TAG = "";

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            String urlString = "https://orders.example/mobile-app/v1/create-order-android.php";
            String jsonString = params[0];

            try{
                URL url = new URL(urlString);

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");

                // Closing the writer flushes the body, and this has to happen before
                // getInputStream sends the request and waits for the response.
                Writer writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                writer.write(jsonString);
                writer.close();

                InputStream inputStream = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String inputLine;
                // Each line gets its newline back, unlike in Send, so the logged reply keeps its
                // layout.
                while ((inputLine = reader.readLine()) != null)
                    buffer.append(inputLine + "\n");
                if (buffer.length() == 0) {
                    // Stream was empty.
                    return null;
                }
                Log.i(TAG, buffer.toString());
            }catch (IOException e ){
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // Closing the reader can fail on its own; that failure is only logged.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e(TAG, "Error closing stream", e);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

        }


    }

}
