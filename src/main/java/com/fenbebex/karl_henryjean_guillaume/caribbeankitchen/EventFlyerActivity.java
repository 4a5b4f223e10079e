/*
 * Shows one event flyer. The image URL arrives in the "imgUrl" intent extra, and a background task
 * downloads and decodes it while a progress dialog blocks the screen; onPostExecute puts the
 * bitmap in the view and dismisses that dialog. A reservation button opens reservations, or sends
 * the user to login with the restaurant and store ids when the shared customer is not logged in.
 * Customer and restaurant id come from the application object, and onResume reads them again so
 * the button acts on the current state.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.URL;

public class EventFlyerActivity extends AppCompatActivity {

    ActionBar bar;

    /**
     * Read by the click listener only when it fires, so the value refreshed in onResume is the one
     * checked.
     */
    Customer customer;
    Button makeReservation;
    String restoId;
    String storeId;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_flyer);

        // Keeps the display awake while the flyer is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        customer = ((MyApplication)this.getApplication()).theCustomer;

        setTitle("");
        bar   = getSupportActionBar();
        // The action bar takes its colors from Settings, while the button below takes them from
        // the application object.
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Settings.dominantColor)));
        // The title text is blank, so the bar shows only its background color.
        bar.setTitle(Html.fromHtml("<font color=\""+ Settings.textColor +"\">  " + "" + "</font>"));


        //Show Loading Indicator
        pd = new ProgressDialog(EventFlyerActivity.this);
        pd.setMessage("loading");
        pd.setCanceledOnTouchOutside(false);
        // Dismissed only in onPostExecute, so the dialog stays up until the download has finished
        // or failed.
        pd.show();

        ImageView bmImage = (ImageView) findViewById(R.id.flyerImage);
        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("imgUrl");

        new DownloadImageTask(bmImage).execute(imgUrl);

        restoId = ((MyApplication)this.getApplication()).restoId;
        storeId=((MyApplication)this.getApplication()).storeId;
        String dominantColor = ((MyApplication)EventFlyerActivity.this.getApplication()).dominantColor;
        String textColor = ((MyApplication)EventFlyerActivity.this.getApplication()).textColor;

        makeReservation = findViewById(R.id.makeReservation);

        // For these two ids the button is hidden; INVISIBLE still keeps its space in the layout.
        if(this.restoId.equals("417") || this.restoId.equals("474")){
            makeReservation.setVisibility(View.INVISIBLE);
        }

        makeReservation.setBackgroundColor(Color.parseColor(dominantColor));
        makeReservation.setTextColor(Color.parseColor(textColor));

        makeReservation.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Perform action on click

                        if (customer.isLoggin()) {
                            Intent intent = new Intent(EventFlyerActivity.this, ReservationActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(EventFlyerActivity.this.getApplicationContext(), "Please login in order to make your reservation.", Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(EventFlyerActivity.this, LoginActivity.class);
                            intent.putExtra("restoId", restoId);
                            intent.putExtra("storeId", storeId);
                            startActivity(intent);
                        }

                    }
                });


    }
    public void onResume() {
        super.onResume();  // Always call the superclass method first.
        // Re-read on every return, e.g. from LoginActivity, so the click check uses the
        // application's current customer rather than the one captured in onCreate.
        customer = ((MyApplication)this.getApplication()).theCustomer;
        restoId = ((MyApplication)this.getApplication()).restoId;
    }

    private  class  DownloadImageTask  extends  AsyncTask< String, Void, Bitmap > {

        ImageView bmImage;

        public  DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String urlOfImage = urls[0];
            Bitmap logo = null ;

            // try-with-resources closes the stream; on any failure, such as a bad or null URL or a
            // network error, logo stays null.
            try  (InputStream is = new URL(urlOfImage).openStream()) {
                logo = BitmapFactory.decodeStream(is);
            }  catch (Exception e) {
                Log .e( "Error" , e.getMessage());
                e.printStackTrace();
            }

            return  logo;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result clears the image, and the dialog is dismissed in either case.
            bmImage.setImageBitmap(result);
            pd.dismiss();
        }

    }
}
