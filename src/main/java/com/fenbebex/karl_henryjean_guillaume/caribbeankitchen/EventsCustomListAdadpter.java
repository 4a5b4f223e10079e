/*
 * Backs the events grid: the count and the items come straight from the list passed in, and each
 * tile shows only the event name. The tile layout is chosen by the application's current
 * restaurant id, and inflated tiles are recycled with their ViewHolder kept as the view tag.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class EventsCustomListAdadpter extends BaseAdapter {

    ArrayList<Events> eventsArrayList = new ArrayList<>();

    Activity activity;
    LayoutInflater layoutInflater = null;
    ViewHolder viewHolder = null;

    /**
     * The list is stored as given; its elements must be Events, because getView reads .name from
     * them.
     */
    public EventsCustomListAdadpter(Activity activity, ArrayList eventsArrayList) {
        this.activity = activity;
        this.eventsArrayList = eventsArrayList;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return this.eventsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.eventsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String restoId = ((MyApplication)this.activity.getApplication()).restoId;

        if (convertView == null) {

            viewHolder = new ViewHolder();


            // The default tile is inflated first and replaced only for the listed ids.
            convertView = layoutInflater.inflate(R.layout.grid_button, null);
            if(restoId.equals("417")){

                convertView = layoutInflater.inflate(R.layout.poulet_grid_button, null);

            }
            else if(restoId.equals("406")){

                convertView = layoutInflater.inflate(R.layout.portofino_grid_button, null);

            }
            else if(restoId.equals("472")){

                convertView = layoutInflater.inflate(R.layout.haiku_grid_button, null);

            }
            else if(restoId.equals("471")){

                convertView = layoutInflater.inflate(R.layout.fouchet_grid_button, null);

            }
            else if(restoId.equals("474")){

                convertView = layoutInflater.inflate(R.layout.deck_activity_about, null);

            }


            // Each candidate layout needs a TextView with id areaButton; otherwise this is null
            // and setText fails.
            viewHolder.gridButton = (TextView) convertView.findViewById(R.id.areaButton);

            convertView.setTag(viewHolder);

        }

        else{

            // A recycled view keeps the layout chosen when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.gridButton.setText(this.eventsArrayList.get(position).name);

        return convertView;
    }

    private static class ViewHolder {

        TextView gridButton;
        ImageView image_view;
    }
}
