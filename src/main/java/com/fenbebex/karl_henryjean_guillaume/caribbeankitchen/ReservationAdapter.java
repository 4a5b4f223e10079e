/*
 * Backs a list of exactly five fixed rows, where each of positions 0 to 4 inflates a different
 * layout. The adapter binds no data and sets no listeners, so each row shows only what its layout
 * defines.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ReservationAdapter extends BaseAdapter {

    LayoutInflater layoutInflater = null;
    ViewHolder viewHolder = null;
    Activity activity;

    public ReservationAdapter(Activity activity) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, since these rows carry no data objects.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new view is inflated on every call and the recycled view is ignored. A position
        // outside 0–4 would return the passed-in view unchanged.
        viewHolder = new ViewHolder();
        if (position == 0) {
            view = layoutInflater.inflate(R.layout.number_of_ppl_reservation, null);

        } else if (position == 1) {
            view = layoutInflater.inflate(R.layout.date_reservation, null);

        } else if (position == 2) {
            view = layoutInflater.inflate(R.layout.instruction_reservation, null);

        } else if (position == 3) {
            view = layoutInflater.inflate(R.layout.phone_number_reservation, null);

        } else if (position == 4) {
            view = layoutInflater.inflate(R.layout.make_reservation, null);

        }
        return view;
    }

    private static class ViewHolder {


    }
}
