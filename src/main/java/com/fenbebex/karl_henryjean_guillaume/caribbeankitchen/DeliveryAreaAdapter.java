/*
 * Shows one button per delivery area, labelled with the area's name and fee. The layout is chosen
 * from the restaurant id held by the application: a few ids have their own button layouts, and all
 * others use the default grid button. Every layout must contain a view with the areaButton id.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DeliveryAreaAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater layoutInflater = null;
    ArrayList<DeliveryArea> areas;
    ViewHolder viewHolder = null;

    public DeliveryAreaAdapter(Activity activity, ArrayList<DeliveryArea> areas) {
        this.activity = activity;
        this.areas = areas;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        // Each call inflates a fresh view and ignores convertView.
        String restoId = ((MyApplication)activity.getApplication()).restoId;

        viewHolder = new ViewHolder();
        if (restoId.equals("406")){
            convertView = layoutInflater.inflate(R.layout.portofino_grid_button, null);
        }
        else if (restoId.equals("417")){
            convertView = layoutInflater.inflate(R.layout.poulet_grid_button, null);
        }
        else if (restoId.equals("472")){
            convertView = layoutInflater.inflate(R.layout.haiku_grid_button, null);
        }
        else if (restoId.equals("471")) {
            convertView = layoutInflater.inflate(R.layout.fouchet_grid_button, null);
        }
        else if (restoId.equals("474")) {
            convertView = layoutInflater.inflate(R.layout.deck_grid_button, null);
        }
        else{
            convertView = layoutInflater.inflate(R.layout.grid_button, null);
        }
        viewHolder.areaButton = convertView.findViewById(R.id.areaButton);
        // The fee is appended as a plain double, so a fee of 3.0 shows as "$3.0", not "$3.00".
        viewHolder.areaButton.setText(areas.get(pos).areaName + " $" + areas.get(pos).price);


        return convertView;

    }

    private static class ViewHolder{

        TextView areaButton;
    }
}
