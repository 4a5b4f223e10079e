/*
 * Backs the checkout list. The first rows show each cart product, and three fixed rows follow: the
 * price totals, a pickup/delivery switch and a Continue button. getView picks the row kind by
 * comparing the position with the product count, and it inflates a fresh row on each call.
 * Deleting a product removes it from the list, rebuilds the three totals from the application cart
 * and refreshes the list; once no products remain, the activity finishes. The switch is a seek bar
 * held at 0 for pickup or 100 for delivery, and delivery is refused while the cart total is under
 * 25.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListAdapter3 extends BaseAdapter {
    Activity activity;
    /**
     * Products shown as rows. The constructor replaces this initial empty list with the caller's
     * list, and the delete buttons then modify that list in place.
     */
    ArrayList<Product> customListDataModelArrayList = new ArrayList<>();
    LayoutInflater layoutInflater = null;
    ViewHolder viewHolder = null;
    /**
     * Subtotal, tax and total, which the totals row reads by index 0, 1 and 2, so this list must
     * hold those three entries in that order.
     */
    ArrayList<Total> data ;
    /**
     * These point at the views of the most recently bound switch row.
     */
    TextView delivery, pickup;
    ViewHolder2 viewHolder2 = null;
    SeekBar seekBar;
    /**
     * Set true when the cart total was under 25 at binding time. Only the constructor sets it
     * false, so once true it stays true for this adapter's life.
     */
    boolean noDelivery;
    /**
     * Click handler supplied by the caller for the Continue button row.
     */
    View.OnClickListener listener;
    public CustomListAdapter3(Activity activity, ArrayList customListDataModelArrayList,ArrayList<Total> data_, View.OnClickListener listener1) {
        super();
        this.activity = activity;
        this.customListDataModelArrayList = customListDataModelArrayList;
        this.data = data_;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        noDelivery = false;

        this.listener = listener1;

    }
    @Override
    public int getCount() {
        // The row count is the products plus three. With two products, positions 0 and 1 are
        // products, 2 is the totals, 3 is the switch and 4 is the button.
        return customListDataModelArrayList.size() + 3;
    }

    @Override
    public Object getItem(int position) {
        return customListDataModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        // Product rows. convertView is never reused, so each row gets freshly inflated views and a
        // new holder.
        if(pos < customListDataModelArrayList.size()){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.checkout_list_item , null);
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.checkout_item_name);
            viewHolder.userOptions = (TextView) convertView.findViewById(R.id.checkout_user_options);
            viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.checkout_item_price);
            viewHolder.image_view = (ImageView) convertView.findViewById(R.id.itemImage);
            viewHolder.delete = (ImageButton) convertView.findViewById(R.id.deleteItem);
            convertView.setTag(viewHolder);

            viewHolder.itemName.setText(customListDataModelArrayList.get(pos).name);
            // The price is stored as text and reformatted to two decimals, so "7.5" shows as
            // "$7.50".
            double itemprice = Double.parseDouble(customListDataModelArrayList.get(pos).getPrice());
            viewHolder.itemPrice.setText("$" + String.format("%.2f", itemprice));
            viewHolder.image_view.setImageBitmap(customListDataModelArrayList.get(pos).img);

            // Rows without options hide the options line with GONE, so it takes no space.
            if (!customListDataModelArrayList.get(pos).isNoOptions())
                viewHolder.userOptions.setText(customListDataModelArrayList.get(pos).getOptionChoiceText());
            else {
                viewHolder.userOptions.setText("");
                viewHolder.userOptions.setVisibility(View.GONE);
            }
            viewHolder.delete.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // pos is the position captured when this row was bound. After
                    // notifyDataSetChanged every row is bound again, so later deletes use the
                    // current positions.
                    customListDataModelArrayList.remove(pos);
                    // The totals are taken from the application cart's strings rather than summed
                    // from this list, and they replace the old list as index 0, 1 and 2.
                    data = new ArrayList<>();
                    data.add(new Total("Subtotal", ((MyApplication)activity.getApplication()).theCart.getSubtotalString()));
                    data.add(new Total("Tax", ((MyApplication)activity.getApplication()).theCart.getTaxString()));
                    data.add(new Total("Total", ((MyApplication)activity.getApplication()).theCart.getTotalString()));
                    notifyDataSetChanged();
                    // Emptying the list closes the checkout screen.
                    if(customListDataModelArrayList.size() == 0){
                        activity.finish();
                    }
                }
            });
        }
        else if(pos == customListDataModelArrayList.size()){
            // Totals row. It shows data's three values with a dollar prefix, plus the cart's
            // service fee string, which gets no prefix here.
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.checkout_list_total, null);

            viewHolder.subtotal = (TextView) convertView.findViewById(R.id.subtotalText);
            viewHolder.tax = (TextView) convertView.findViewById(R.id.taxText);
            viewHolder.total = (TextView) convertView.findViewById(R.id.totalText);
            viewHolder.serviceFee = (TextView) convertView.findViewById(R.id.serviceFee);


            viewHolder.subtotal.setText("$" + data.get(0).totalPrice);
            viewHolder.tax.setText("$" + data.get(1).totalPrice);
            viewHolder.total.setText("$" + data.get(2).totalPrice);

            Cart theCart = ((MyApplication)activity.getApplication()).theCart;
            viewHolder.serviceFee.setText(theCart.getServiceFeeString());


        }

        else if(pos == customListDataModelArrayList.size() + 1){
            // Switch row. Its colours come from the application object, whereas the Continue row
            // reads them from Settings.
            String dominantColor = ((MyApplication)activity.getApplication()).dominantColor;
            String textColor = ((MyApplication)activity.getApplication()).textColor;
            viewHolder2 = new ViewHolder2();
            convertView = layoutInflater.inflate(R.layout.checkout_delivery_pickup_list , null);
            viewHolder2.seekBar = (SeekBar) convertView.findViewById(R.id.seekBar2);
            // pickup is the same text view as itemName, and delivery the same as itemPrice. The
            // fields keep these views for the click listeners, which act on whichever switch row
            // was bound last.
            seekBar = viewHolder2.seekBar;
            viewHolder2.itemName = (TextView) convertView.findViewById(R.id.textView8);
            viewHolder2.itemPrice = (TextView) convertView.findViewById(R.id.textView9);
            pickup = (TextView) convertView.findViewById(R.id.textView8);
            delivery = (TextView) convertView.findViewById(R.id.textView9);

            // The total is checked only when this row is bound. A cart total of 20 marks delivery
            // unavailable and replaces the delivery label.
            if(((MyApplication)activity.getApplication()).theCart.getTotal()<25){
                noDelivery=true;
                delivery.setText("Min $25 for delivery");
            }
            viewHolder2.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only the two end values recolour: the selected side takes the theme colours
                    // and the other side turns black on white. Positions in between leave the
                    // colours unchanged.
                    if(i == 100){
                        viewHolder2.itemPrice.setTextColor(Color.parseColor(textColor));
                        viewHolder2.itemPrice.setBackgroundColor(Color.parseColor(dominantColor));
                        viewHolder2.itemName.setTextColor(Color.BLACK);
                        viewHolder2.itemName.setBackgroundColor(Color.WHITE);

                    }
                    else if(i == 0){
                        viewHolder2.itemName.setTextColor(Color.parseColor(textColor));
                        viewHolder2.itemName.setBackgroundColor(Color.parseColor(dominantColor));
                        viewHolder2.itemPrice.setTextColor(Color.BLACK);
                        viewHolder2.itemPrice.setBackgroundColor(Color.WHITE);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release the bar snaps to an end. Released at 30, it returns to pickup.
                    // Released at 70, it goes to delivery, or back to pickup when delivery is
                    // unavailable.
                    if(seekBar.getProgress() < 50){
                        viewHolder2.seekBar.setProgress(0);
                    }
                    else {
                        if(noDelivery)
                            viewHolder2.seekBar.setProgress(0);
                        else
                            viewHolder2.seekBar.setProgress(100);
                    }
                }
            });

            pickup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the pickup label selects pickup. setProgress fires
                    // onProgressChanged, which recolours both labels.
                    viewHolder2.seekBar.setProgress(0);
                }
            });

            delivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the delivery label moves the bar only when delivery is allowed.
                    if(!noDelivery)
                        viewHolder2.seekBar.setProgress(100);
                }
            });



        }

        else if (pos == customListDataModelArrayList.size() + 2){

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.button_in_list, null);

            // Continue row. Its colours are read from Settings and must be strings that
            // Color.parseColor accepts.
            String dominantColor = Settings.dominantColor;
            String textColor = Settings.textColor;
            viewHolder.continueButton = (Button) convertView.findViewById(R.id.addToOrder);
            viewHolder.continueButton.setText("Continue");

            viewHolder.continueButton.setTextColor(Color.parseColor(textColor));
            viewHolder.continueButton.setBackgroundColor(Color.parseColor(dominantColor));
            // The caller's listener decides what Continue does.
            viewHolder.continueButton.setOnClickListener(listener);

        }




        return convertView;

    }
    /**
     * Holder for the switch row's two labels and its seek bar.
     */
    private static class ViewHolder2{
        TextView itemName;
        TextView itemPrice;
        SeekBar seekBar;
        ImageView image_view;
    }

    /**
     * One holder type serves the product, totals and button rows; each row fills only the fields
     * its layout has.
     */
    private static class ViewHolder{
        TextView itemName,subtotal, tax, total,serviceFee;
        TextView userOptions;
        TextView itemPrice;
        ImageView image_view;
        Button continueButton;
        ImageButton delete;
    }

}
