/*
 * Builds the home screen. It makes the "restoId" extra the current restaurant, wires the buttons
 * to the other screens and starts a background download of the menu. GetMenu fills listDataHeader
 * and listDataChild off the main thread, fetching each product's image along the way, and
 * onPostExecute attaches the adapter only when no error came back; the child-click handler reads
 * the same two collections. A tapped product goes to chooseOptions, which builds a new cart line
 * from copies of its choice-bearing options, with the user's checked choices added.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen: the restaurant's menu by category, with the ways on to the order, events, order
 * tracking, sharing and the restaurant list.
 */
public class MainActivity extends AppCompatActivity {

    ActionBar bar;
    ExpandableListView menuList;
    List<String> listDataHeader = new ArrayList<>();
    HashMap<String, List<Product>> listDataChild = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MyApplication app = (MyApplication) getApplication();
        // A restaurant picked in RestaurantList becomes the current one; without one it stays.
        String restoId = getIntent().getStringExtra("restoId");
        if (restoId != null) {
            app.restoId = restoId;
        }

        // Only the id follows the extra; the title still uses app.restoName as it stands.
        setTitle(app.restoName);
        bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Settings.dominantColor)));
        bar.setTitle(Html.fromHtml("<font color=\"" + Settings.textColor + "\"> " + app.restoName + " </font>"));

        ((ImageView) findViewById(R.id.homeImage)).setImageResource(Settings.homeImgId);
        menuList = (ExpandableListView) findViewById(R.id.menuList);
        menuList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // The group index picks a category name in listDataHeader, which keys listDataChild to
            // get the product list.
            chooseOptions(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
            return true;
        });

        findViewById(R.id.orderButton).setOnClickListener(v -> startActivity(new Intent(this, CheckoutActivity.class)));
        findViewById(R.id.eventsButton).setOnClickListener(v -> startActivity(new Intent(this, EventsActivity.class)));
        findViewById(R.id.trackButton).setOnClickListener(v -> startActivity(new Intent(this, TrackerActivity.class)));
        findViewById(R.id.restaurantsButton).setOnClickListener(v -> startActivity(new Intent(this, RestaurantList.class)));
        // The store link names this package and carries the current customer's id as the referrer,
        // passed on as a Uri under the "link" extra.
        findViewById(R.id.shareButton).setOnClickListener(v -> startActivity(new Intent(this, ShareAppActivity.class)
                .putExtra("link", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                        + "&referrer=" + app.theCustomer.customerId))));

        // This runs after the restoId extra has been applied, so a restaurant picked in the list
        // loads its own menu; the id is appended without encoding.
        new GetMenu().execute("https://menu-service.example/mobile-app/v1/getMenu.php?restoId=" + app.restoId);
    }

    /**
     * One dialog lists every choice of the product's options; the checked ones go into a new cart
     * line, unless a required option is left without a choice.
     */
    void chooseOptions(Product product) {
        // labels, optionOfItem and choiceOfItem grow together, one entry per choice across all
        // options, so a dialog index names a label, its option copy and its choice. For Side with
        // Rice (no price) and Plantains (1.5) they hold "Side: Rice" and "Side: Plantains +$1.5",
        // both pointing at the same copy of Side.
        List<ProductOption> lineOptions = new ArrayList<>();
        List<ProductOption> optionOfItem = new ArrayList<>();
        List<Choice> choiceOfItem = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (ProductOption option : product.optionsWithChoices) {
            // Each option is copied so the user's picks land on the copy in the new line, not on
            // the menu's option; the choices list itself is shared with the menu.
            ProductOption copy = new ProductOption();
            copy.id = option.id;
            copy.name = option.name;
            copy.type = option.type;
            copy.price = option.price;
            copy.required = option.required;
            copy.choices = option.choices;
            lineOptions.add(copy);
            for (Choice choice : option.choices) {
                optionOfItem.add(copy);
                choiceOfItem.add(choice);
                labels.add(option.name + ": " + choice.name + (choice.price.equals("") ? "" : " +$" + choice.price));
            }
        }
        // A product with no choice-bearing options gives an empty array, and the dialog then shows
        // only its title and buttons.
        boolean[] checked = new boolean[labels.size()];

        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(product.name)
                .setMultiChoiceItems(labels.toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("Add to Order", (dialog, which) -> {
                    Product line = new Product();
                    line.id = product.id;
                    line.name = product.name;
                    line.price = product.price;
                    line.description = product.description;
                    line.imgUrl = product.imgUrl;
                    line.imgUrl2 = product.imgUrl2;
                    line.img = product.img;
                    // Options without choices are passed on as the menu product's own list, not a
                    // copy.
                    line.options = product.options;
                    line.optionsWithChoices.addAll(lineOptions);
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            // optionOfItem holds the copies in lineOptions, so this fills the
                            // line's own options.
                            optionOfItem.get(i).userChoices.add(choiceOfItem.get(i));
                        }
                    }
                    // On a failed check nothing reaches the cart and the picks are dropped along
                    // with the copies; the user starts again from the product.
                    if (!line.isRequiredCheckOk()) {
                        Toast.makeText(getApplicationContext(), "Please make a choice for each required option", Toast.LENGTH_LONG).show();
                        return;
                    }
                    ((MyApplication) getApplication()).theCart.products.add(line);
                    Toast.makeText(getApplicationContext(), product.name + " added to your order", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Reads the menu and each product's image off the main thread; returns null when all is read,
     * else the error to show.
     */
    private class GetMenu extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                urlConnection.disconnect();

                JSONArray categories = new JSONArray(builder.toString());
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    JSONArray jsonProducts = category.getJSONArray("products");
                    List<Product> products = new ArrayList<>();
                    for (int j = 0; j < jsonProducts.length(); j++) {
                        products.add(readProduct(jsonProducts.getJSONObject(j)));
                    }
                    // A category name seen twice adds a second header, while put replaces the
                    // first product list, so both headers then show the later products.
                    listDataHeader.add(category.getString("category"));
                    listDataChild.put(category.getString("category"), products);
                }
                return null;
            } catch (Exception e) {
                // Any failure (network, JSON or image) ends the load, and its text becomes the
                // message; categories read before it stay in the lists, but no adapter is set.
                e.printStackTrace();
                return e.toString();
            }
        }

        /**
         * id, name and price are required, and getString throws when one is missing, which fails
         * the whole menu; the optional fields default to the empty string. A non-empty imgUrl is
         * downloaded here, on the background thread, and a failed download also fails the menu.
         */
        Product readProduct(JSONObject json) throws Exception {
            Product product = new Product();
            product.id = json.getString("id");
            product.name = json.getString("name");
            product.price = json.getString("price");
            product.description = json.optString("description");
            product.imgUrl = json.optString("imgUrl");
            product.imgUrl2 = json.optString("imgUrl2");
            if (!product.imgUrl.equals("")) {
                try (InputStream is = new URL(product.imgUrl).openStream()) {
                    product.img = BitmapFactory.decodeStream(is);
                }
            }
            JSONArray options = json.optJSONArray("options");
            for (int k = 0; options != null && k < options.length(); k++) {
                JSONObject jsonOption = options.getJSONObject(k);
                ProductOption option = new ProductOption();
                option.id = jsonOption.getString("id");
                option.name = jsonOption.getString("name");
                option.type = jsonOption.optString("type");
                option.price = jsonOption.optString("price");
                // optBoolean gives false when the key is absent, so such an option is not
                // required.
                option.required = jsonOption.optBoolean("required");
                JSONArray choices = jsonOption.optJSONArray("choices");
                for (int c = 0; choices != null && c < choices.length(); c++) {
                    Choice choice = new Choice();
                    choice.id = choices.getJSONObject(c).getString("id");
                    choice.name = choices.getJSONObject(c).getString("name");
                    choice.price = choices.getJSONObject(c).optString("price");
                    option.choices.add(choice);
                }
                // Options with choices are the ones chooseOptions shows in its dialog; those
                // without are carried to the cart line unchanged.
                if (option.choices.isEmpty()) {
                    product.options.add(option);
                } else {
                    product.optionsWithChoices.add(option);
                }
            }
            return product;
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle("Message")
                        .setMessage("The menu could not be loaded. " + error)
                        .setPositiveButton("OK", null)
                        .show();
                return;
            }
            MyApplication app = (MyApplication) getApplication();
            // This runs only on success, after the background thread has finished filling both
            // collections.
            menuList.setAdapter(new ExpandableListAdapter(MainActivity.this, listDataHeader, listDataChild, app.dominantColor, app.textColor));
        }
    }
}
