/*
 * Feeds a checkout preview list: one row per product, then a totals row, a submit button row and,
 * only when balance is above 99.9 and the cart discount is 0, a rewards row with an apply-points
 * button. getCount decides whether that last row exists, and getView picks each row's layout by
 * comparing the position with the product count. Totals text comes from the Cart passed in, while
 * the discount amount and its text are read once from the application's cart in the constructor.
 * Both click listeners come from the caller, so the submit and apply-points actions run outside
 * this adapter.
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

public class PreviewOrderAdapter extends BaseAdapter {

    /**
     * Positions 0 to size-1 show these products and every later position is one of the fixed extra
     * rows, so this list's size is the boundary that getCount and getView both use.
     */
    ArrayList<Product> customListDataModelArrayList = new ArrayList<Product>();
    ArrayList<Total> data;
    LayoutInflater layoutInflater = null;
    ViewHolder viewHolder = null;
    ViewHolder2 viewHolder2 = null;
    Activity activity;
    Cart theCart;
    View.OnClickListener listener;
    View.OnClickListener applyPointsListener;
    /**
     * Snapshot of the application cart's discount taken at construction; later changes to that
     * cart are not seen until a new adapter is built. getCount and the totals row both test it.
     */
    Double discount;
    String discountText;
    Double balance;

    public PreviewOrderAdapter(Activity activity, ArrayList customListDataModelArrayList, ArrayList<Total> d,
                               View.OnClickListener listener, Cart theCart, Double balance, View.OnClickListener applyPointsListener) {
        this.theCart = theCart;
        this.activity = activity;
        this.customListDataModelArrayList = customListDataModelArrayList;
        this.data = d;
        layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.discount = ((MyApplication) activity.getApplication()).theCart.discount;
        this.discountText = ((MyApplication) activity.getApplication()).theCart.getDiscountString();
        this.listener = listener;
        this.balance = balance;
        this.applyPointsListener = applyPointsListener;
    }

    @Override
    public int getCount() {
        // Example: 4 products, balance 120.0 and discount 0 give 7 rows: positions 0–3 are
        // products, 4 totals, 5 submit and 6 rewards. With balance 50.0 or any nonzero discount
        // the count is 6, and the rewards position is never requested.
        if (balance > 99.9 && discount == 0) {
            return customListDataModelArrayList.size() + 3;
        }
        return customListDataModelArrayList.size() + 2;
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
    public View getView(int position, View view, ViewGroup parent) {
        // A new view is inflated on every call and the recycled view argument is ignored, so a row
        // never reuses a layout that belongs to another row type.
        if (position < customListDataModelArrayList.size()) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.checkout_list_item, null);
            viewHolder.itemName = (TextView) view.findViewById(R.id.checkout_item_name);
            viewHolder.userOptions = (TextView) view.findViewById(R.id.checkout_user_options);
            viewHolder.itemPrice = (TextView) view.findViewById(R.id.checkout_item_price);
            viewHolder.image_view = (ImageView) view.findViewById(R.id.itemImage);
            viewHolder.delete = (ImageButton) view.findViewById(R.id.deleteItem);

            // The delete button is hidden, so items can't be removed from this row.
            viewHolder.delete.setVisibility(View.INVISIBLE);

            view.setTag(viewHolder);

            viewHolder.itemName.setText(customListDataModelArrayList.get(position).name);
            // getPrice returns the base price plus the chosen option prices, formatted with #.##.
            // It is parsed back here and shown with two decimals: "10" becomes "$10.00" and "9.5"
            // becomes "$9.50".
            double price = Double.parseDouble(customListDataModelArrayList.get(position).getPrice());
            viewHolder.itemPrice.setText("$" + String.format("%.2f", price));
            viewHolder.image_view.setImageBitmap(customListDataModelArrayList.get(position).img);

            // The options line is shown only when some option has choice text; otherwise the
            // TextView is set to GONE so it takes no space.
            if (!customListDataModelArrayList.get(position).isNoOptions()) {
                viewHolder.userOptions.setText(customListDataModelArrayList.get(position).getOptionChoiceText());
            } else {
                viewHolder.userOptions.setText("");
                viewHolder.userOptions.setVisibility(View.GONE);
            }
        } else if (position == customListDataModelArrayList.size()) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.preview_order_list_total, null);

            viewHolder.subtotal = (TextView) view.findViewById(R.id.subtotalText);
            viewHolder.tax = (TextView) view.findViewById(R.id.taxText);
            viewHolder.total = (TextView) view.findViewById(R.id.totalText);
            viewHolder.deliveryFee = (TextView) view.findViewById(R.id.deliveryFee);
            viewHolder.serviceFee = (TextView) view.findViewById(R.id.serviceFee);
            viewHolder.pickupDelivery = (TextView) view.findViewById(R.id.pickupDelivery);
            viewHolder.paymentMethod = (TextView) view.findViewById(R.id.paymentMethod);
            viewHolder.discountLabel = (TextView) view.findViewById(R.id.discountLabel);
            viewHolder.discount = (TextView) view.findViewById(R.id.discount);

            // The discount text is always set, then hidden below along with its label when the
            // snapshot discount is zero or negative.
            viewHolder.discount.setText("- $" + discountText);

            viewHolder.subtotal.setText("$ " + theCart.getSubtotalString());
            viewHolder.tax.setText("$ " + theCart.getTaxString());
            viewHolder.total.setText("$ " + theCart.getTotalString());

            viewHolder.deliveryFee.setText("$" + theCart.getDeliveryFeeString());
            viewHolder.serviceFee.setText("$" + theCart.getServiceFeeString());
            viewHolder.pickupDelivery.setText(theCart.pickupDelivery);

            viewHolder.paymentMethod.setText(theCart.paymentMethod);
            // A payment method equal to "granGoud" in any letter case is displayed as "CK 305
            // Points" instead of its raw value.
            if (theCart.paymentMethod.equalsIgnoreCase("granGoud")) {
                viewHolder.paymentMethod.setText("CK 305 Points");
            }

            if (discount <= 0) {
                viewHolder.discount.setVisibility(View.GONE);
                viewHolder.discountLabel.setVisibility(View.GONE);
            }
        } else if (position == customListDataModelArrayList.size() + 1) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.button_in_list, null);

            // Button colors are strings held by the application object. Color.parseColor throws
            // IllegalArgumentException if either one is not a color string it accepts, such as
            // "#RRGGBB".
            String dominantColor = ((MyApplication) activity.getApplication()).dominantColor;
            String textColor = ((MyApplication) activity.getApplication()).textColor;

            viewHolder.continueButton = (Button) view.findViewById(R.id.addToOrder);
            viewHolder.continueButton.setText("Submit Order");
            viewHolder.continueButton.setTextColor(Color.parseColor(textColor));
            viewHolder.continueButton.setBackgroundColor(Color.parseColor(dominantColor));
            viewHolder.continueButton.setOnClickListener(listener);
        } else if (position == customListDataModelArrayList.size() + 2) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.rewards_cell, null);

            viewHolder.applyPointsButton = (Button) view.findViewById(R.id.applyPointsButton);
            viewHolder.applyPointsButton.setOnClickListener(applyPointsListener);
        }

        return view;
    }

    private static class ViewHolder2 {
        TextView itemName;
        TextView itemPrice;
        ImageView image_view;
        SeekBar seekBar;

    }

    /**
     * One holder type serves every row kind. Each branch fills only the fields of its own layout
     * and leaves the rest null.
     */
    private static class ViewHolder {
        TextView itemName, userOptions, itemPrice;
        TextView subtotal, tax, total;
        TextView deliveryFee, serviceFee, pickupDelivery, paymentMethod;
        TextView discount, discountLabel;
        Button continueButton, applyPointsButton;
        ImageView image_view;
        ImageButton delete;
    }
}
