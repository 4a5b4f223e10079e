/*
 * Models a menu item whose displayed price and option summary are computed from the user's picks
 * in optionsWithChoices. Prices are kept as strings and parsed when getPrice runs. Option text and
 * the required check are delegated to each ProductOption.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A menu item with its chosen options. Serializable; the Bitmap field, which is not, is left out
 * (transient).
 */
public class Product implements Serializable {

    public String description = "";
    /**
     * Base price as a number string. getPrice parses it, so it must hold a number; the default
     * empty string makes Double.parseDouble throw.
     */
    public String price = "";
    public String imgUrl2 = "";
    public String imgUrl = "";

    public String name = "";
    public String id = "";
    public transient Bitmap img;

    public ArrayList<ProductOption> optionsWithChoices = new ArrayList<>();
    public ArrayList<ProductOption> options = new ArrayList<>();

    /**
     * Adds every chosen choice's price to the base price, skipping empty price strings, then
     * formats with #.## so trailing zeros are dropped. For example, base "8" plus choices "1.5"
     * and "0.25" gives "9.75", and base "10" alone gives "10".
     */
    public String getPrice() {
        double choicePrice = 0;
        for (int i = 0; i < optionsWithChoices.size(); i++) {
            for (int j = 0; j < optionsWithChoices.get(i).userChoices.size(); j++) {
                if (!optionsWithChoices.get(i).userChoices.get(j).price.equalsIgnoreCase("")) {
                    choicePrice += Double.parseDouble(optionsWithChoices.get(i).userChoices.get(j).price);
                }
            }
        }
        double p = Double.parseDouble(price);
        p = p + choicePrice;
        String s = new DecimalFormat("#.##").format(p);
        return s;
    }

    /**
     * Joins each option's text with ", " and skips options whose text is empty. Within one option
     * the names are already joined with "," by ProductOption, so Rice and Beans in one option plus
     * Large in another give "Rice,Beans, Large".
     */
    public String getOptionChoiceText() {
        String out = "";
        for (int i = 0; i < optionsWithChoices.size(); i++) {
            if (!optionsWithChoices.get(i).getUserChoiceText().equalsIgnoreCase("")) {
                if (out.equals("")) {
                    out += optionsWithChoices.get(i).getUserChoiceText();
                } else {
                    out += ", " + optionsWithChoices.get(i).getUserChoiceText();
                }
            }
        }
        return out;
    }

    public boolean isNoOptions() {
        return getOptionChoiceText().equalsIgnoreCase("");
    }

    /**
     * Returns false at the first option whose required check fails; with no options it returns
     * true.
     */
    public boolean isRequiredCheckOk() {
        for (int i = 0; i < optionsWithChoices.size(); i++) {
            if (!optionsWithChoices.get(i).isRequiredCheckOk()) {
                return false;
            }
        }
        return true;
    }

}
