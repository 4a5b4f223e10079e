/*
 * Lists a restaurant's events in a grid. Each time the activity resumes it shows a progress dialog
 * and fetches a JSON array from the backend for the configured event category; GetEvents turns
 * each element into an Events object and hands the list to EventsCustomListAdadpter. Tapping a
 * tile opens EventFlyerActivity with that event's image URL. An empty array or any parse failure
 * shows a dialog whose OK button finishes the activity.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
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
import org.json.JSONObject;

public class EventsActivity extends AppCompatActivity {

    ImageView loading;
    GridView listView;

    ArrayList<Events> eventsArrayList;
    ProgressDialog pd;

    EventsCustomListAdadpter eventsCustomListAdadpter;
    String restoName;
    ActionBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        // Keeps the display awake while the activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * All setup runs here rather than in onCreate, so the title, colors and events are loaded
     * again on every return, e.g. back from a flyer.
     */
    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first.

        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("loading");
        pd.show();

        loading = (ImageView) findViewById(R.id.loading);
        // The progress dialog serves as the load indicator, so this image stays hidden.
        loading.setVisibility(View.INVISIBLE);
        listView = (GridView) findViewById(R.id.eventsListView);
        // A fresh list on each resume keeps entries from a previous fetch from piling up.
        eventsArrayList = new ArrayList<>();

        String restoId = ((MyApplication)this.getApplication()).restoId;
        restoName = ((MyApplication)this.getApplication()).restoName;
        setTitle(restoName);

        bar   = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Settings.dominantColor)));
        bar.setTitle(Html.fromHtml("<font color=\""+ Settings.textColor +"\"> " + restoName + " </font>"));

        // The category id goes in as the cat_id query parameter.
        new GetEvents().execute("https://app-backend.example/mobile-app/v1/getEvents.php?cat_id=" + getEventId(restoId));


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {


                Intent intent = new Intent(EventsActivity.this, EventFlyerActivity.class);
                // The event is taken from the grid's adapter, which still holds the shown list
                // while a new fetch fills eventsArrayList again.
                intent.putExtra("imgUrl", ((Events) parent.getItemAtPosition(pos)).imgUrl);
                startActivity(intent);
            }

        });
    }

    /**
     * restoId is not used: every restaurant gets Settings.eventId.
     */
    public String getEventId(String restoId) {

        return Settings.eventId; };

    public void showMessageAndDismiss(String title, String msg) {
        final AlertDialog.Builder builder;

        // The Material dialog theme exists from Lollipop (API 21) on; older devices get the
        // default builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(EventsActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(EventsActivity.this);
        }
        builder.setTitle(title)
                .setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK closes the whole activity, returning to the previous screen, not just the
                // dialog.
                EventsActivity.this.finish();
            }
        });
        builder.show();
    }


    private class GetEvents extends AsyncTask<String,Void,String> {

        protected String doInBackground(String...arg0) {

            // Kept when an IOException occurs; it is not JSON, so parsing in onPostExecute fails
            // and the error dialog is shown.
            String response = "UNDEFINED";
            HttpURLConnection c = null;

            try{

                URL url = new URL(arg0[0]);

                c = (HttpURLConnection) url.openConnection();

                InputStream in = new BufferedInputStream(c.getInputStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(in));

                StringBuilder stringBuilder = new StringBuilder();

                String line;
                // readLine drops line breaks, so lines are joined without them, which is harmless
                // for JSON.
                while ((line = r.readLine()) != null) {
                    stringBuilder.append(line);
                }
                response = stringBuilder.toString();
            }

            catch(IOException e){

                e.printStackTrace();
            }

            finally{

                // c stays null if the failure came before openConnection returned, e.g. a
                // malformed URL.
                if(c != null){
                    c.disconnect();
                }
            }

            return response;

        }

        /**
         * Runs on the UI thread, so it may touch the dialog and the grid.
         */
        protected void onPostExecute(String result){

            try{
                JSONArray jsonArray = new JSONArray(result);

                if(jsonArray.length()==0){
                    pd.dismiss();
                    showMessageAndDismiss("No Events", "No upcoming events or specials.");
                }
                else{

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        Events events = new Events();

                        // getString throws if a key is missing, which abandons the whole list for
                        // the error dialog; a partial list is never shown.
                        events.name = jsonObject.getString("name");
                        events.description = jsonObject.getString("description");
                        events.imgUrl = jsonObject.getString("imgUrl");


                        eventsArrayList.add(events);

                    }

                    pd.dismiss();
                    loading.setVisibility(View.INVISIBLE);
                    // Each fetch builds a new adapter over the same list object.
                    eventsCustomListAdadpter = new EventsCustomListAdadpter(EventsActivity.this, eventsArrayList);
                    listView.setAdapter(eventsCustomListAdadpter);

                }

            }catch (Exception exception){

                // pd is dismissed here too; the activity finishes after OK.
                pd.dismiss();
                showMessageAndDismiss("Error", "An orror occured while trying to load events/promotions");

            }

        }
    }

}
