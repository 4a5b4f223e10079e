/*
 * Pairs a total's label with its price, both stored as display strings.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

public class Total {

    public String totalText;
    public String totalPrice;

    public Total(String text, String price) {
        this.totalPrice = price;
        this.totalText = text;
    }
}
