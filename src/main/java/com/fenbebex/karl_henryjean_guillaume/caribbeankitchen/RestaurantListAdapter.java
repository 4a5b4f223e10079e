/*
 * Feeds the restaurant ListView one image per row from a list of drawable resource ids. getView
 * inflates the row layout only when no recycled view is offered, caches the row's ImageView in a
 * ViewHolder stored as the view's tag, and on reuse reads it back, which avoids repeated
 * findViewById calls. Every call then sets the image for the row's position.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class RestaurantListAdapter extends BaseAdapter {

    private static class ViewHolder {

        ImageView image_view;
    }

    Activity activity;
    LayoutInflater layoutInflater = null;
    ArrayList<Integer> customListDataModelArrayList;
    /**
     * Shared by all getView calls; it only ever holds the holder of the row being bound, and each
     * call reassigns it before using it.
     */
    ViewHolder viewHolder = null;

    public RestaurantListAdapter(Activity _act, ArrayList<Integer> customListDataModelArrayList) {
        this.activity = _act;
        this.customListDataModelArrayList = customListDataModelArrayList;
        // The inflater is looked up once here and reused for every row.
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return customListDataModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return customListDataModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the layout params declared on the row layout's
            // root are not applied.
            convertView = layoutInflater.inflate(R.layout.restaurant_list, null);

            viewHolder.image_view = (ImageView) convertView.findViewById(R.id.restiImg);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
           viewHolder.image_view.setImageResource(customListDataModelArrayList.get(position));
        return convertView;
    }
}
