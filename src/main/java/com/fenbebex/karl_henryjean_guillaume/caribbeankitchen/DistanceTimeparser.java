package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistanceTimeparser {



    /**
     * Reads only the first leg of the first route and returns a list holding two maps, one keyed
     * "distance" and one keyed "duration", in that order, each with the text value of its field.
     */
    public List<HashMap<String, String>> parse(JSONObject jObject) {



        List<HashMap<String, String>> routes = new ArrayList<>() ;

        HashMap<String, String> distance = null;
        HashMap<String, String> duration = null;


        JSONArray jRoutes = null;
        JSONArray jLegs = null;


        // Any parse failure, including an empty "routes" or "legs" array, is caught here, so the
        // caller gets an empty list: distance is added only once duration has been read too.
        try {

            jRoutes = jObject.getJSONArray("routes");

            /** Only the first leg of the first route is read */
            jLegs = ( (JSONObject)jRoutes.get(0)).getJSONArray("legs");

            /** Getting distance from the json data */
            JSONObject jdistance = ( (JSONObject)jLegs.get(0)).getJSONObject("distance");
            distance = new HashMap<String, String>();
            distance.put("distance", jdistance.getString("text"));


            /** Getting duration from the json data */
            JSONObject jduration = ((JSONObject)jLegs.get(0)).getJSONObject("duration");
            duration = new HashMap<String, String>();
            duration.put("duration", jduration.getString("text"));

            /** Adding distance object to the path */
            routes.add(distance);

            /** Adding duration object to the path */
            routes.add(duration);

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
        }


        // Callers must check the size before indexing: an empty list means nothing usable was
        // found.
        return routes;
    }


}
