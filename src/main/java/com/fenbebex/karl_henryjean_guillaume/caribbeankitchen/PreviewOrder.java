package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewOrder extends AppCompatActivity {


    Cart theCart;
    ListView checkoutListView;
    ArrayList<Total> data;
    String restoId;
    String storeId;
    String nonce;
    String orderNumber;
    ArrayList<Product> cartProducts;
    Customer customer;
    Context context;
    ProgressDialog pd;
    String customerId;
    double balance;
    String paymentInfo;
    PreviewOrderAdapter previewOrderAdapter;
    View.OnClickListener listener;
    View.OnClickListener applyPointsListenner;
    String transactionId;
    Handler handler;
    Runnable myRunnable;

    ActionBar bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_order);
        // The screen stays on while this activity is visible, so it does not sleep while the order
        // is being sent.
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        customerId = ((MyApplication) this.getApplication()).theCustomer.customerId;
        // The balance must be set to -1.0 before checkBalance runs, because checkBalance only
        // fetches while it is -1.0.
        balance = -1.0;
        checkBalance();
        pd = new ProgressDialog(this);

        //Change style of the activity
        setTitle("Checkout");

        //this changes the color and text of the action (title)bar
        bar = getSupportActionBar();
        // Settings.dominantColor must be a color string that Color.parseColor accepts. Otherwise
        // this throws IllegalArgumentException.
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Settings.dominantColor)));

        bar.setTitle(Html.fromHtml("<font color=\"" + Settings.textColor + "\"> Checkout </font>"));

        nonce = getIntent().getStringExtra("nonce");
         // Cart that holds info about the order
        theCart = ((MyApplication) this.getApplication()).theCart;
        restoId = ((MyApplication) this.getApplication()).restoId;
        storeId = ((MyApplication) this.getApplication()).storeId;
        customer = ((MyApplication) this.getApplication()).theCustomer;

        // The rows are Subtotal, Tax and Total, in that order. Their strings are read from the
        // cart once, when the activity is created.
        data = new ArrayList<Total>();
        data.add(new Total("Subtotal", ((MyApplication) this.getApplication()).theCart.getSubtotalString()));
        data.add( new Total("Tax", ((MyApplication) this.getApplication()).theCart.getTaxString()));
        data.add( new Total("Total", ((MyApplication) this.getApplication()).theCart.getTotalString()));

        cartProducts =  ((MyApplication) this.getApplication()).theCart.products;

        checkoutListView = (ListView) findViewById(R.id.previewListView);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the "granGoud" payment method is checked against the stored balance. Every
                // other method goes straight to the phone confirmation. paymentMethod must not be
                // null here.
                if(theCart.paymentMethod.equals("granGoud")){
                    // This only starts a fetch while the balance is still unknown. The test below
                    // reads the value already stored, not the answer to this request.
                    checkBalance();
                    // -1.0 marks the balance as unknown. It stays at that value until GetBalance
                    // parses a reply.
                    if(balance == -1.0){

                        showMessage("Your balance is not available yet. Please try again.");
                    }
                    else if(balance < theCart.getTotal()){

                        showMessage("Insufficient funds");
                    }
                    else{

                        confirmPhone();
                    }
                }
                else{
                    confirmPhone();
                }

            }
        };
        applyPointsListenner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApplication)PreviewOrder.this.getApplication()).theCart.discount = 5.0;
                theCart.paymentMethod = "granGoud";
                // A new adapter is built so the list reflects the changed discount and payment
                // method.
                previewOrderAdapter = new PreviewOrderAdapter(PreviewOrder.this, cartProducts, data, listener, theCart, balance, applyPointsListenner );
                previewOrderAdapter.notifyDataSetChanged();
                checkoutListView.setAdapter(previewOrderAdapter);
            }
        };
        previewOrderAdapter = new PreviewOrderAdapter(this, cartProducts, data, listener, theCart, balance, applyPointsListenner );
        checkoutListView.setAdapter(previewOrderAdapter);
    }

    // Method that construct the JSON object containing the user's order making it ready to be sent the restaurant
    public JSONObject prepareOrderData(){

         JSONObject ordersJSON = new JSONObject();

        ArrayList<Product> productsJSON =  ((MyApplication) this.getApplication()).theCart.products;
        for(int i = 0; i < productsJSON.size(); i++){//here we go to each product in the cart.products list
            Product p = productsJSON.get(i);
            JSONObject thisProduct = new JSONObject();//will hold the chosen options of each product

            //Here we add each optionId with the id of the choice the user selected
            for(int a = 0; a < p.optionsWithChoices.size(); a++) {

                try {
                    // If this option fails to encode or put, only this option is left out. The
                    // product is still added.
                    thisProduct.put(p.optionsWithChoices.get(a).id, URLEncoder.encode(p.optionsWithChoices.get(a).getUserChoiceId(), "utf-8"));
                } catch (JSONException e) {
                } catch (UnsupportedEncodingException e) {
                }

            }

            //used try catch statement here to ignore any errors that may occur while trying to add the product.
            try {
                //Here we add it to the products list using the product id and its position as key
                ordersJSON.put(p.id+","+i, thisProduct);
            } catch (Exception e) {

            }
        }


        // Add the user personal information for the order
        JSONObject customerNP = new JSONObject();
        try {

            customerNP.put("email", URLEncoder.encode(customer.email, "utf-8"));
            customerNP.put("fname", URLEncoder.encode(customer.fname, "utf-8"));
            customerNP.put("lname", URLEncoder.encode(customer.lname, "utf-8"));
            customerNP.put("telephone", URLEncoder.encode(customer.tel, "utf-8"));
            customerNP.put("street", URLEncoder.encode(customer.address, "utf-8"));
            customerNP.put("customer_id", URLEncoder.encode(customer.customerId, "utf-8"));
            customerNP.put("storeId", URLEncoder.encode(storeId, "utf-8"));
            customerNP.put("payment", URLEncoder.encode(theCart.paymentMethod, "utf-8"));
            // The total is sent as a number, not URL-encoded like the text fields.
            customerNP.put("total", theCart.getTotal());
            // "customer" is put last, so any failure above leaves the order with no "customer" key
            // at all.
            ordersJSON.put("customer", customerNP);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Add delivery information. isDelivery tells whether the order is for delivery
        JSONObject deliveryNP = new JSONObject();
        try {
            // A non-empty delivery address is what marks the order as a delivery. The same test
            // decides whether confirmPhone goes on to confirmAddress.
            if(!theCart.deliveryAddress.equals("")){
                deliveryNP.put("isDelivery", "1");
            }
            else{
                deliveryNP.put("isDelivery", "0");
            }
            // This has its own try so that a missing delivery area leaves out only "city". The
            // "delivery" object is still added.
            try {
                deliveryNP.put("city", URLEncoder.encode(theCart.deliveryArea.areaName, "utf-8"));
            }
            catch (Exception ex){

            }
            ordersJSON.put("delivery", deliveryNP);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // when everything has been put on the JSONObject, this statement return it so it can be sent to the restaurant.
        return ordersJSON;
    }

    // Method that asks the user to confirm the phone number before submitting the order.
    public void confirmPhone(){
        AlertDialog.Builder builder;
        // The Material alert theme exists only from API 21. Older versions use the default dialog
        // theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        }
        else{
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle("Confirm phone number");

                    // Set up the input
        final EditText input = new EditText(this);

                    // Specify the type of input expected; here only numbers
            input.setTextColor(Color.WHITE);
            input.setText(customer.tel);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The number typed here replaces the customer's phone number, and that number
                    // is what prepareOrderData sends as "telephone".
                    customer.tel = input.getText().toString();
                    // Pick-up orders skip the address step and go straight to the final
                    // confirmation.
                    if(!theCart.deliveryAddress.equals("")){
                        confirmAddress();
                    }
                    else{
                        lastConfirmationBeforeSubmit();
                    }

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
    }

    // This method prompts the user to confirm the delivery address.
    public void confirmAddress(){

        AlertDialog.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        }
        else{
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle("Delivery Address:");

        // Set up the input
        final EditText input = new EditText(this);

        // Specify the type of input expected; here a postal address
        input.setTextColor(Color.WHITE);
        input.setText(theCart.deliveryAddress);
        // The field is disabled, so its text is always the cart's delivery address. This dialog
        // only confirms the address and does not let the user edit it.
        input.setEnabled(false);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This dialog is only reached when the delivery address is non-empty.
                if(!input.getText().toString().equalsIgnoreCase("")){
                    // The confirmed delivery address is what prepareOrderData sends as "street".
                    customer.address = input.getText().toString();
                    lastConfirmationBeforeSubmit();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Please enter a delivery address", Toast.LENGTH_LONG).show();
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    public void lastConfirmationBeforeSubmit(){
        AlertDialog.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        }
        else{
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Ready to Submit")
                .setMessage("Submit order to restaurant?");
        // Set up the buttons
        builder.setPositiveButton("SUBMIT ORDER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitOrder();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    // Method that submits the user order to the restaurant
    public void submitOrder(){

        pd.setMessage("Sending order to restaurant...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        // The order data is built here, after the dialogs, so the phone number and address
        // confirmed in them are included.
        String url = "https://orders.example/mobile-app/v1/create-order-android.php?json="+prepareOrderData();

        Send mysend = new Send();
        mysend.execute(url);

        // This toast appears as soon as the request is started, before the restaurant has
        // answered. The progress dialog stays up until Send.onPostExecute dismisses it.
        Toast.makeText(getApplicationContext(), "Order Submited",
                Toast.LENGTH_SHORT).show();
    }



    // Method that return true if the order was accepted by the restaurant.
    public boolean wasOrderSuccessful(String incrementId){
        boolean orderIsSuccessful = false;
        int orderLength = incrementId.length();

        // The order is successful if the increment_ID sent back to the app is of length 9 or 10. Otherwise, something must've
        //gone wrong or the returned value is an error message from the server.
        if(orderLength == 9 || orderLength == 10 ){

            orderIsSuccessful = true;
        }
        else{

           // A failed read in Send also arrives here. The exception text is then shown to the user
           // as part of this message.
           showMessage("Errror while submiting the order. "+incrementId);

        }



        return orderIsSuccessful ;
    }

    // This AsyncTask sends the order to the restaurant and returns it's increment ID if the order was successful.
    //Otherwise, an error message is sent back.
    private class Send extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {


            String result = "UNDEFINED";
            HttpURLConnection urlConnection = null;
            try {

                // Instantiate a URL object for the passed url;
                URL formURL = new URL(urls[0]);

                // Open a connection to the URL;
                urlConnection = (HttpURLConnection) formURL.openConnection();

                // Open an input stream from a URL connection;
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                // Read the result of the query as a BufferReader object.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                // Instantiate a StringBuilder
                StringBuilder builder = new StringBuilder();

                //Sting to hold the lines of the webpage read
                String line;

                // Read the webpage by line;
                while ((line = reader.readLine()) != null) {
                    //Append each line of the webpage to the StringBuilder
                    builder.append(line);
                }

                //convert the builder to a String
                result = builder.toString();

            } catch (IOException ex) {

                //print the error and its stack trace; the error, not a placeholder, is the result
                result = ex.toString();
                ex.printStackTrace();

            } finally {

                //close the connection
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            //return the result of the reading of this webpage
            return result;
        }

        @Override
        protected void onPostExecute(String resultsFromHungryPal) {


            pd.dismiss();
            //Check whether the order has successfully been sent to the restaurant
            if(wasOrderSuccessful(resultsFromHungryPal)){
                // orderNumber must be set before the payment is posted. recordTransaction,
                // invoiceOrder and the tracker screen all read this field.
                orderNumber = resultsFromHungryPal;
                postNonceToServer(nonce);
            }

        }
    }

    // The balance arrives on this same thread, so it is not waited for here: while it is unknown
    // (still loading, or its request failed) it is asked for again.
    public void checkBalance(){
        if(balance == -1.0){
            // The customer id is appended as it is, without URL encoding.
            new GetBalance().execute("https://orders.example/custom/admin-pad/checkBalance.php?meId="+customerId);
        }
    }

    // AsyncTask that checks the balance of the user before allowing payment by gran goud
    private class GetBalance extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {


            String result;
            HttpURLConnection urlConnection = null;
            try {

                // Instantiate a URL object for the passed url;
                URL formURL = new URL(urls[0]);

                // Open a connection to the URL;
                urlConnection = (HttpURLConnection) formURL.openConnection();

                // Open an input stream from a URL connection;
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                // Read the result of the query as a BufferReader object.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                // Instantiate a StringBuilder
                StringBuilder builder = new StringBuilder();

                //Sting to hold the lines of the webpage read
                String line;

                // Read the webpage by line;
                while ((line = reader.readLine()) != null) {
                    //Append each line of the webpage to the StringBuilder
                    builder.append(line);
                }

                //convert the builder to a String
                result = builder.toString();

            } catch (IOException ex) {

                //print the error and its stack trace
                result = ex.toString();
                ex.printStackTrace();

            } finally {

                //close the connection
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            //return the result of the reading of this webpage
            return result;
        }

        @Override
        protected void onPostExecute(String menu) {

            try {
                JSONArray json = new JSONArray(menu);
                for(int i=0; i<json.length(); i++) {
                    // Only the last element of the array is kept, so ["12.50"] gives a balance of
                    // 12.5. An empty array leaves the balance unchanged.
                    balance = Double.parseDouble(json.getString(i));
                }

                    //after getting balance
                if(balance > 99.9  && theCart.discount == 0) {



                    previewOrderAdapter = new PreviewOrderAdapter(PreviewOrder.this,cartProducts, data, listener, theCart, balance, applyPointsListenner );
                    previewOrderAdapter.notifyDataSetChanged();
                    checkoutListView.setAdapter(previewOrderAdapter);

                }



            } catch (JSONException e) {


                e.printStackTrace();
            }




        }
    }





    public void showMessage(String message){

        AlertDialog.Builder builder;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        }
        else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Message")
                .setMessage(message);
        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    private class Status extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {


            String result = "UNDEFINED";
            try {

                // Instantiate a URL object for the passed url;
                URL formURL = new URL(urls[0]);

                // Open a connection to the URL;
                HttpURLConnection urlConnection = (HttpURLConnection) formURL.openConnection();

                // Open an input stream from a URL connection;
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                // Read the result of the query as a BufferReader object.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                // Instantiate a StringBuilder
                StringBuilder builder = new StringBuilder();

                //Sting to hold the lines of the webpage read
                String line;

                // Read the webpage by line;
                while ((line = reader.readLine()) != null) {
                    //Append each line of the webpage to the StringBuilder
                    builder.append(line);
                }

                //convert the builder to a String
                result = builder.toString();

                //close the connection
                urlConnection.disconnect();

            } catch (IOException ex) {

                //print the error and its stack trace
                ex.printStackTrace();

            }

            //return the result of the reading of this webpage
            return result;
        }

        @Override
        protected void onPostExecute(String status) {

            // Only the exact body "complete" ends the wait. Any other reply, including "UNDEFINED"
            // after a read error, changes nothing.
            if(status.equals("complete")){
                pd.dismiss();
                // This stops the pending myRunnable once the order is accepted.
                handler.removeCallbacks(myRunnable);
                AlertDialog.Builder builder;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context,android.R.style.Theme_Material_Dialog_Alert);
                }
                else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle("Message")
                        .setMessage("Order was accepted by restaurant");
                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(PreviewOrder.this, MainActivity.class);
                        // CLEAR_TOP returns to an existing MainActivity and removes the checkout
                        // screens above it.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });

                builder.show();
            }



        }
    }

    public void checkOrderStatus(String orderNumber){
         // The order number is appended to the query string as it is.
         String myurl = "https://orders.example/mobile-app/v1/getOrderStatus.php?inc="+orderNumber;
        Status mystatus = new Status();
        mystatus.execute(myurl);

    }

    void recordTransaction(String transaction, String orderNumber){

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The transaction id is the one the payment reply returned, and the order id is the reply
        // accepted by Send.
        params.put("transId", transaction);
        params.put("orderId", orderNumber);
        params.put("tax", theCart.getTaxString());
        params.put("deliveryFee", theCart.getDeliveryFeeString());
        params.put("serviceFee", theCart.getServiceFeeString());
        params.put("subtotal", theCart.getSubtotalString());

        client.post("https://orders.example/mobile-app/v1/recordCKTransaction.php", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }

    void invoiceOrder(String orderId){

        AsyncHttpClient client2 = new AsyncHttpClient();
        RequestParams params2 = new RequestParams();
        params2.put("increment", orderId);


        client2.post("https://orders.example/admin-pad/v1/invoiceCk305Order.php", params2 ,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                goToTracker();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // At this point the payment has already been charged. That is why the message asks
                // the user to contact support rather than resubmit.
                showMessage("There was an error invoicing the order." +
                        "Please contact tech support before trying to submit your order again. ");
            }
        });
    }

    public void goToTracker(){

        AlertDialog.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        }
        else{
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Order Placed!")
                .setMessage("Your order has been successfully placed. Please go to 'My Account' -> 'Track Order' to check its status.");
        // Empty the cart now that the order is placed
        ((MyApplication) this.getApplication()).theCart.products = new ArrayList<>();
        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(PreviewOrder.this, TrackerActivity.class);
                // orderNumber holds the reply that Send accepted, which is how the tracker knows
                // which order to show.
                i.putExtra("orderNumber", orderNumber);
                startActivity(i);

            }
        });

        builder.show();
    }

    void postNonceToServer(String nonce) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("payment_method_nonce", nonce);
        // The amount charged is the cart total string at the moment the order was accepted.
        params.put("amount", theCart.getTotalString());


        client.post("https://payments.example/braintree/ck_charge.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String jsonResponse = new String(response);
                JSONObject records = null;
                try {
                    records = new JSONObject(jsonResponse);

                    if (records.getBoolean("success")) {
                        JSONObject myTransaction = records.getJSONObject("transaction");
                        String transId = myTransaction.getString("id");

                        transactionId = transId;
                        // The reply to this request is not checked, so the flow goes on to
                        // invoicing whatever the outcome.
                        recordTransaction(transactionId, orderNumber);

                        // Invoicing comes after a successful charge. Only a successful invoice
                        // leads on to goToTracker.
                        invoiceOrder(orderNumber);

                    } else {

                        // With org.json, a missing "message" key throws a JSONException here, so
                        // that case is reported by the catch below.
                        String errorMessage = records.getString("message");
                        if(errorMessage != null) {
                            showMessage(errorMessage);
                        }

                    }


                } catch (Exception e) {



                    // The progress dialog may still be showing, so it is dismissed on every
                    // failure path.
                    showMessage("There was a problem with your payment. Please try another payment method. Error: "+e.toString());

                    if(pd != null){

                        pd.dismiss();

                    }




                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                showMessage("There was a problem with your payment. Please try another payment method. Error: "+e.toString());

                if(pd != null){

                    pd.dismiss();

                }
            }
        });
    }

}
