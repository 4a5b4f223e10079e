/*
 * Shows a list of restaurant images and opens MainActivity with the chosen restaurant's id in the
 * "restoId" extra. The id currently held by MyApplication is read into theRestoId on create and
 * again on each resume, so a click is always compared against the latest choice. Picking a
 * different restaurant while the shared cart has products first asks for confirmation, and "Yes"
 * replaces the cart with a new Cart. Picking the same restaurant, or any restaurant while the cart
 * is empty, navigates straight away and leaves the cart as it is.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class RestaurantList extends AppCompatActivity {

    ArrayList<Integer> restoImages;
    RestaurantListAdapter restoAdapter;
    ListView restoList;
    Context context;
    /**
     * Id of the restaurant already chosen app-wide, compared with each click's id to decide
     * whether the cart must be cleared.
     */
    String theRestoId;
    /**
     * Kept as a field rather than a local so the dialog's "Yes" listener, which runs after
     * onItemClick has returned, can read the id set by the last click.
     */
    String restoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on for as long as this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTheme(R.style.Theme_AppCompat);
        setContentView(R.layout.activity_restaurant_list);

        // Stored so the anonymous click listener can build its dialog with this activity as the
        // context.
        context = this;
        theRestoId = ((MyApplication)getApplication()).restoId;

        // The order of these images fixes the list positions that onItemClick maps to ids, so
        // adding or reordering an image needs the id mapping changed with it.
        restoImages = new ArrayList<>();
        restoImages.add(R.drawable.portofino_shadow);
        restoImages.add(R.drawable.fouchet_shadow);
        restoImages.add(R.drawable.poulet_shadow);
        restoImages.add(R.drawable.deck_shadow);
        restoImages.add(R.drawable.haiku_shadow);

        restoList = (ListView)findViewById(R.id.restaurantList);
        restoAdapter = new RestaurantListAdapter(this,restoImages);
        restoList.setAdapter(restoAdapter);

        restoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // List positions map to the restaurant ids in the order of the images above
                restoId = "";
                // A position with no branch leaves restoId empty, and that empty id is what would
                // be sent on.
                if(i == 0)
                    restoId = "406";
              else if(i == 1)
                    restoId = "471";
                else if(i == 2)
                    restoId = "417";
                else if(i == 3)
                    restoId = "474";
                else if(i == 4)
                    restoId = "388";

                // Same restaurant: no dialog is shown, and the cart is kept whatever it holds.
                if (!theRestoId.equals(restoId)) {
                    if(((MyApplication) getApplication()).theCart.products.size() > 0) {
                        AlertDialog.Builder builder;
                        // The Material alert theme is used only on API 21 and above; older devices
                        // get the default dialog theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(context);
                        }
                        builder.setTitle("Are you sure?")
                                .setMessage("You have items from a different restaurant in your order." +
                                        "Selecting another restaurant will clear your order. Continue?");

                        // "Yes" discards every cart item by installing a fresh Cart before
                        // navigating; MyApplication.restoId itself is not changed here.
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((MyApplication) getApplication()).theCart = new Cart();
                                Intent intent = new Intent(RestaurantList.this, MainActivity.class);
                                intent.putExtra("restoId", restoId);
                                startActivity(intent);
                            }
                        });

                        // "Cancel" only closes the dialog, so the user stays on the list and the
                        // cart is untouched.
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    } else {
                        Intent intent = new Intent(RestaurantList.this,MainActivity.class);
                        intent.putExtra("restoId",restoId);
                        RestaurantList.this.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(RestaurantList.this,MainActivity.class);
                    intent.putExtra("restoId",restoId);
                    RestaurantList.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on resume because another screen may have changed the app-wide restaurant since
        // onCreate.
        theRestoId = ((MyApplication)getApplication()).restoId;
    }
}
