/*
 * Signs a customer in for the store given by the "storeId" extra. The button sends the email,
 * password and store id as query parameters to the login endpoint on a background thread, and
 * onPostExecute reads the reply. A JSON object holding every expected key fills the
 * application-wide Customer and closes the screen; anything else, including the text of a network
 * error, is shown in a dialog and the screen stays open.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a customer in for the store named by the "storeId" extra and fills the application's
 * customer, then returns to the screen that asked.
 */
public class LoginActivity extends AppCompatActivity {

    ActionBar bar;
    EditText email, password;
    String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Settings.dominantColor)));
        bar.setTitle(Html.fromHtml("<font color=\"" + Settings.textColor + "\"> Log in </font>"));

        // getStringExtra gives null when the extra is absent, and the concatenation below then
        // writes the text null as the store id.
        storeId = getIntent().getStringExtra("storeId");
        email = (EditText) findViewById(R.id.emailEdit);
        password = (EditText) findViewById(R.id.passwordEdit);

        findViewById(R.id.loginButton).setOnClickListener(v -> {
            // Only empty fields are refused; a field of spaces passes this check.
            if (email.getText().toString().equals("") || password.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please enter your email and password", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                new Login().execute("https://orders.example/mobile-app/v1/login.php?email=" + URLEncoder.encode(email.getText().toString(), "utf-8")
                        + "&password=" + URLEncoder.encode(password.getText().toString(), "utf-8") + "&storeId=" + storeId);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                e.printStackTrace();
            }
        });
    }

    private class Login extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String result = "UNDEFINED";
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                result = builder.toString();
                urlConnection.disconnect();
            } catch (IOException e) {
                // Putting the exception text in result makes onPostExecute fail to parse it and
                // show it to the user.
                result = e.toString();
                e.printStackTrace();
            }
            return result;
        }

        /**
         * A customer object logs the user in; any other reply is shown as it is.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // The Customer lives on MyApplication, so the other screens see these values once
                // this screen closes.
                Customer customer = ((MyApplication) getApplication()).theCustomer;
                customer.customerId = json.getString("customer_id");
                customer.fname = json.getString("fname");
                customer.lname = json.getString("lname");
                customer.email = json.getString("email");
                customer.tel = json.getString("telephone");
                customer.address = json.getString("street");
                // The store id comes from the intent, not from the reply.
                customer.storeId = storeId;
                finish();
            } catch (JSONException e) {
                new AlertDialog.Builder(LoginActivity.this, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle("Message")
                        .setMessage(result)
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    }
}
