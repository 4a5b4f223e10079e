/*
 * Lists the restaurant's delivery areas in a grid and sends the chosen one to payment. onCreate
 * shows a progress dialog and starts GetArea, which downloads JSON for the current restaurant id
 * in the background. onPostExecute dismisses the dialog, turns each element into a DeliveryArea
 * and attaches the adapter. Tapping an area stores it on the shared cart and opens
 * PaymentActivity.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAreaActivity extends AppCompatActivity {

    ProgressDialog pd;
    GridView gridView;
    ArrayList<DeliveryArea> areas;
    DeliveryAreaAdapter adapter;
    Cart theCart ;
    String restoId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_area);
        // The screen stays on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pd = new ProgressDialog(this);
        // A tap outside cannot dismiss the dialog; it closes only when the download finishes.
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("loading");
        pd.show();

        gridView = (GridView) findViewById(R.id.deliveryGridView);
        theCart = ((MyApplication)getApplication()).theCart;
        restoId = ((MyApplication)getApplication()).restoId;
        setTitle("Select Delivery Area");
        areas = new ArrayList<>();
        String url = "https://menu-service.example/mobile-app/v1/getDeliveryFee.php?restoId=" + restoId;
        new GetArea().execute(url);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match indexes in areas because the adapter is built over this
                // same list.
                theCart.deliveryArea = areas.get(position);
                Intent intent = new Intent(DeliveryAreaActivity.this, PaymentActivity.class);
                startActivity(intent);
            }
        });
    }

    private class GetArea extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            // Stays "UNDEFINED" if the request fails with an IOException. That text then fails
            // JSON parsing and leaves the grid empty.
            String result = "UNDEFINED";
            HttpURLConnection urlConnection = null;
            try{
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Lines are joined with no separator, which is enough for JSON.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                // The connection is closed whether or not the read succeeded.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }



            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            try {

                // Expects an array of objects, each with an "area" string and a numeric "fee". A
                // missing key stops parsing at that element, before the adapter is set.
                JSONArray jsonArray = new JSONArray(s);

                for(int i=0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    DeliveryArea area = new DeliveryArea("", 0.0);
                    area.areaName = jsonObj.getString("area");
                    area.price = jsonObj.getDouble("fee");
                    areas.add(area);
                }

                adapter = new DeliveryAreaAdapter(DeliveryAreaActivity.this, areas);
                gridView.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
