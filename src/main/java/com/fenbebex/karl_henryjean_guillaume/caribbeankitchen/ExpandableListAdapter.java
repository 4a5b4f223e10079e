/*
 * Backs an expandable menu list: groups are header strings, and each header's children are the
 * Product list stored under that same string in the map. Every child accessor first resolves the
 * header by group position, then the product by child position. getChildView combines them into a
 * row of name, price, description and bitmap, and row and header colors come from Settings.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data: products keyed by header title
    private HashMap<String, List<Product>> _listDataChild;
    private  String dominantColor;
    private String textColor;


    /**
     * The lists are kept by reference. Every header must be a key in the map, or the child lookups
     * and getChildrenCount throw NullPointerException.
     */
    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<Product>> listChildData, String dominantColor, String textColor) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.dominantColor = dominantColor;
        this.textColor = textColor;
    }

    /**
     * Returns the whole Product, unlike getChild, which returns only its name.
     */
    public Object getChildObject(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon).name;
    }

    public Object getChildPrice(int groupPosition, int childPosititon) {

        // Parses the price string and trims it to at most two decimals, e.g. "12.50" gives "12.5",
        // "12.00" gives "12" and "3.456" gives "3.46"; a non-numeric price throws
        // NumberFormatException, and the decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        String price = df.format(Double.parseDouble(this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon).price));

        return price;
    }
    public Object getChildDescription(int groupPosition, int childPosititon) {

        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon).description;
    }
    public Object getChildImgUrl(int groupPosition, int childPosititon) {

        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon).imgUrl;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are unique only within a group, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);
        final String childPrice = (String) getChildPrice(groupPosition, childPosition);
        final String childDescription = (String) getChildDescription(groupPosition, childPosition);
        final String childImgUrl = (String) getChildImgUrl(groupPosition, childPosition);

        // A recycled row keeps its inflated list_item2; every field is set again below, so no
        // stale text carries over.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item2, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        // The product name is drawn in Settings.dominantColor.
        txtListChild.setTextColor(Color.parseColor(Settings.dominantColor));

        TextView txtPrice = (TextView) convertView.findViewById(R.id.lblListItemPrice);

        TextView txtDescription =(TextView) convertView.findViewById(R.id.description);


        ImageView txtListImg = (ImageView) convertView
                .findViewById(R.id.lblListItemImg);

        txtListChild.setText(childText);

        // With the formatting above, e.g. "12.50" shows as "$12.5".
        txtPrice.setText("$" + childPrice);
        txtDescription.setText(childDescription);



        // A null img clears the view, so a recycled row does not keep the previous picture.
        txtListImg.setImageBitmap(((Product)getChildObject(groupPosition, childPosition)).img);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Headers are bold black text over a background in Settings.textColor.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        lblListHeader.setTextColor(Color.parseColor("#000000"));
        convertView.setBackgroundColor(Color.parseColor(Settings.textColor));



        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets clicks on any child reach the list's child click listener.
        return true;
    }
}
