/*
 * Lets a customer share the app link through a plain-text send intent or a QR screen, and shows
 * the accounts they referred. On create it reads the restaurant name and customer id from
 * MyApplication and the link Uri from the launching intent's "link" extra. It then starts a
 * background request whose whole response body is placed, as is, into a disabled text field. Both
 * buttons use the same link: the share button builds an ACTION_SEND message, and the QR button
 * passes the Uri on to QrCodeShareActivity.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareAppActivity extends AppCompatActivity {

    Button shareButton;
    Button qrButton;
    String restoName;
    Uri link;
    EditText sharedAccountText;
    String customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);

        restoName = ((MyApplication) getApplication()).restoName;
        setTitle("Share " + restoName);

        // This is null if the launching intent has no "link" extra; string concatenation in
        // shareLink would then put the word "null" into the message.
        link = getIntent().getParcelableExtra("link");

        shareButton = (Button) findViewById(R.id.shareButton);
        qrButton = (Button) findViewById(R.id.qrShareButton);
        sharedAccountText = (EditText) findViewById(R.id.shareAccountsText);
        // Disabled so the referral list is shown but cannot be edited.
        sharedAccountText.setEnabled(false);

        // The customer id goes into the query string unencoded, as "custId=" followed by the id.
        customerId = ((MyApplication)getApplication()).theCustomer.customerId;
        String url = "https://orders.example/mobile-app/v1/getReferals.php?custId=" + customerId;
        // The request runs off the main thread, and its result reaches onPostExecute only after
        // onCreate has returned.
        new GetReferredAccounts().execute(url);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLink(link);
            }
        });

        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShareAppActivity.this, QrCodeShareActivity.class);
                intent.putExtra("link", link);
                startActivity(intent);
            }
        });
    }

    public void shareLink(Uri link) {

        // With restoName "CK 305", the message reads "Download the CK 305 App. Click on the link
        // below: " followed by the link's string form.
        String shareMessage = "Download the " + restoName + " App. Click on the link below: " + link;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.setType("text/plain");
        startActivity(intent);
    }

    private class GetReferredAccounts extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // On an IOException the method falls through and returns "UNDEFINED", which
            // onPostExecute then shows, because it skips only an empty body.
            String myAccountData = "UNDEFINED";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    // Lines are joined with no separator, so a body of "a" and "b" on two lines
                    // becomes "ab".
                    total.append(line);
                }
                myAccountData = total.toString();
                return myAccountData;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is closed on both the success and the failure path, and the
                // return inside try still runs this first.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return myAccountData;
        }

        @Override
        protected void onPostExecute(String json) {
            // An empty body leaves the field as it was; any other text, including "UNDEFINED",
            // replaces it.
            if(!json.equalsIgnoreCase("")) {
               sharedAccountText.setText(json);
            }
        }
    }
}
