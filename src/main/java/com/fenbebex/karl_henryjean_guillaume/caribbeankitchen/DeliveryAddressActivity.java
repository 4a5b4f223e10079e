/*
 * Lets the user pick a delivery address with Places autocomplete, prices delivery by road distance
 * and passes the result to payment. A selected address is geocoded to coordinates, and a distance
 * request is made from a fixed origin. The returned distance text is converted to miles and then
 * to a fee. The Continue button stays disabled until a fee within range is found; it then stores
 * the fee and address on the shared cart and opens PaymentActivity. Clearing the search field
 * resets the address, the fee and the button.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.Arrays;
import java.util.List;

public class DeliveryAddressActivity extends AppCompatActivity {

    ActionBar bar;
    TextView deliveryFeeText;
    AutocompleteSupportFragment autocompleteFragment;
    Button continueButton;
    String deliveryAddress;
    Context context;
    ProgressDialog pd;

    /**
     * Last computed fee. A value of -1 from calculateDeliveryFeeFromMiles means the address is out
     * of range.
     */
    double deliveryFee ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);

        // Places must be initialised before the autocomplete fragment is used.
        initPlaces();

        context = this;
        deliveryFeeText = (TextView)findViewById(R.id.deliveryFeeText);

        continueButton = (Button) findViewById(R.id.continueButton);
        // Disabled and greyed out until a selected address yields a fee in range.
        continueButton.setEnabled(false);
        continueButton.setBackgroundColor(getColor(R.color.reservationBackgroundColor));
        deliveryFee = 0.0;
        deliveryAddress = "";
        pd = new ProgressDialog(this);

        bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Settings.dominantColor)));
        // The title text is wrapped in an HTML font tag so it takes the configured text colour.
        bar.setTitle(Html.fromHtml("<font color=\"" + Settings.textColor + "\"> Delivery Address </font>"));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copies the chosen fee and address onto the shared cart so the payment screen can
                // read them.
                Cart theCart = ((MyApplication)getApplication()).theCart;
                theCart.deliveryFee = deliveryFee;
                theCart.deliveryAddress = deliveryAddress;
                Intent intent = new Intent(DeliveryAddressActivity.this, PaymentActivity.class);
               startActivity(intent);

            }
        });


        autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        // The ID, name and address are requested; the address is geocoded again to find
        // coordinates, since the name of a business or landmark is not its address.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS);

        autocompleteFragment.setPlaceFields(fields);
        autocompleteFragment.setHint("Search Address Here...");
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                Log.i("PLACE: ", "Place: " + place.getName() + ", " + place.getId());

                String address = place.getAddress();
                // Geocoding and the distance request both start here; the button is enabled only
                // inside the distance callback.
                doStuffWithAddres(address);


                // The clear button's handler is replaced after each selection, so clearing resets
                // the stored address and fee as well as the text.
                View clearButton = autocompleteFragment.getView().findViewById(
                        R.id.places_autocomplete_clear_button);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autocompleteFragment.setText("");
                        deliveryAddress = "";
                        deliveryFee = 0.0;
                        deliveryFeeText.setText("0.0");
                        continueButton.setEnabled(false);

                    }
                });

            }

            @Override
            public void onError(Status status) {
                Log.i("ERROR", "An error occurred: " + status);
            }
        });




    }


    /**
     * Returns the latitude and longitude of the first geocoder match. It returns an empty array
     * when nothing matches or the lookup throws, so callers test the length.
     */
    double[] getCoordinatesFromAddress(String strAddress){

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        double coords[]  = {};

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 1);
            if (address.size() > 0) {
                coords = new double[]{address.get(0).getLatitude(), address.get(0).getLongitude()};
                return coords;
            }

        } catch (Exception ex) {

            Log.d("Geocoder Error", "getCoordinatesFromAddress: " + ex.getMessage());
        }

        return coords;
    }

    /**
     * Fee rule: under 2 miles costs 5.0. From 2 to 6.1 miles, one is added per mile over 2, so 3.4
     * miles costs 6.4. Beyond 6.1 miles it returns -1, meaning no delivery. The text must parse as
     * a number, or parseDouble throws.
     */
    double calculateDeliveryFeeFromMiles(String miles){
        double miles_ = Double.parseDouble(miles);
        if(miles_ < 2){
            return 5.0;
        }
        else if(miles_ > 6.1){
            return -1.0;
        }
        else {
            return (miles_ - 2) + 5;
        }
    }

    /**
     * Shows a one-button alert, and OK only closes it. From Lollipop on, the Material alert theme
     * is used.
     */
    public void showMessage(String message){
        AlertDialog.Builder builder ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Message")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .show();
    }
    private void doStuffWithAddres(String strAddress){
        double[] coords = getCoordinatesFromAddress(strAddress);
        // An empty coordinate array means the geocoder found nothing, so no distance is requested.
        if(coords.length < 1){
            showMessage("We could not find your address. Please try again.");
            if(pd!=null){
                pd.dismiss();
            }
        }
        else {
            LatLng destination = new LatLng(coords[0], coords[1]);
            // Distances are measured from this fixed origin.
            LatLng origin = new LatLng(25.941521, -80.214442);
            CalculateDistanceTime calculateDistanceTime = new CalculateDistanceTime(context);
            calculateDistanceTime.getDirectionsUrl(origin, destination);

            // timeDistance holds the distance text at index 0 and the duration at index 1.
            calculateDistanceTime.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
                @Override
                public void taskCompleted(String[] timeDistance) {
                    Log.d("time", "taskCompleted: " + timeDistance[1]);
                    Log.d("distance", "taskCompleted: " + timeDistance[0]);

                    // The distance text is in miles, such as "3.4 mi" or "1,204 mi", or in feet
                    // for a very close address, such as "350 ft".
                    String miles = timeDistance[0].replace(",", "").replace(" mi", "");
                    // A value in feet is turned into miles. For example, "350 ft" becomes about
                    // 0.066, which falls under 2 miles and costs 5.0.
                    if (miles.endsWith(" ft")) {
                        miles = String.valueOf(Double.parseDouble(miles.replace(" ft", "")) / 5280);
                    }
                    deliveryFee = calculateDeliveryFeeFromMiles(miles);
                    // Only an in-range fee records the address and enables Continue; the -1 case
                    // keeps the button disabled.
                    if (deliveryFee != -1) {
                        deliveryAddress = strAddress;
                        deliveryFeeText.setText("$" + deliveryFee);
                        continueButton.setEnabled(true);
                        continueButton.setBackground(getDrawable(R.drawable.layout_bg));
                    } else {
                        continueButton.setEnabled(false);
                        showMessage("We’re sorry, our Delivery Drivers don’t Go that Far just yet. Stay Tuned, We’ll Expand our Delivery Areas Soon!");
                    }

                    if (pd != null) {
                        pd.dismiss();
                    }

                }
            });

        }


    }
    /**
     * The isInitialized check stops a second onCreate from initialising Places again with the key
     * from resources.
     */
    private void initPlaces(){
        String apiKey = getString(R.string.api_key);
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }

        Places.createClient(this);

    }
}
