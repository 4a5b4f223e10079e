/*
 * Fetches the driving distance and travel time between two coordinates from the directions web
 * service and hands them to a listener. A caller builds it with a Context, which supplies the API
 * key string, sets the listener with setLoadListener and then calls getDirectionsUrl, which starts
 * a DownloadTask. The body is read on a background thread and parsed in onPostExecute on the main
 * thread, and the listener is read only at that moment.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the directions web service for the driving distance and time between two points and hands
 * them to the listener as {distance text, duration text}.
 */
public class CalculateDistanceTime {

    public interface taskCompleteListener {
        void taskCompleted(String[] timeDistance);
    }

    Context context;
    taskCompleteListener listener;

    public CalculateDistanceTime(Context context) {
        this.context = context;
    }

    public void setLoadListener(taskCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Coordinates go in as plain doubles, so an origin of 18.5, -72.3 appears as
     * origin=18.5,-72.3; units=imperial asks for distances in miles.
     */
    public void getDirectionsUrl(LatLng origin, LatLng dest) {
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + dest.latitude + "," + dest.longitude
                + "&units=imperial&key=" + context.getString(R.string.api_key);
        // Each call starts its own task, so two calls in a row give two independent replies and
        // two listener calls, in whichever order they finish.
        new DownloadTask().execute(url);
    }

    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // On a network error the text stays "UNDEFINED", which does not parse, so the listener
            // is not called.
            String result = "UNDEFINED";
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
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
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                List<HashMap<String, String>> parsed = new DistanceTimeparser().parse(new JSONObject(result));
                // The listener is called only when the parser yields exactly two maps, the first
                // holding the distance and the second the duration; any other count, a missing
                // listener or a JSON error ends with no call.
                if (parsed.size() == 2 && listener != null) {
                    listener.taskCompleted(new String[]{parsed.get(0).get("distance"), parsed.get(1).get("duration")});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
