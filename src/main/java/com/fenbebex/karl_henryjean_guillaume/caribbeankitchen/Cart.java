package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The order being built: its lines, how it is fetched and paid, and the money rules of the store.
 */
public class Cart {

    public ArrayList<Product> products = new ArrayList<>();
    public Double discount = 0.0;
    public DeliveryArea deliveryArea = new DeliveryArea("", 0.0);
    public double deliveryFee = 0.0;
    // TrackerActivity compares this with "" by reference, so it starts as that literal.
    public String deliveryAddress = "";
    public String pickupDelivery = "";
    public String paymentMethod = "";

    double getSubtotal() {
        double subtotal = 0;
        for (Product p : products) {
            // getPrice, not the price field, is summed, so chosen option prices count. CartTest
            // expects 12.50 + 1.50 side + 6 = 20.00. A price that is not a number throws
            // NumberFormatException.
            subtotal += Double.parseDouble(p.getPrice());
        }
        return subtotal;
    }

    // The store's sales tax is 7% of the subtotal.
    double getTax() {
        return getSubtotal() * 0.07;
    }

    /**
     * The service fee is 3% of the subtotal, e.g. 20.00 gives 0.60.
     */
    double getServiceFee() {
        return getSubtotal() * 0.03;
    }

    // The address fee and the area fee count only for a delivery.
    double getDeliveryFee() {
        // The match is exact and case-sensitive: only "Delivery" is charged.
        return pickupDelivery.equals("Delivery") ? deliveryFee + deliveryArea.price : 0;
    }

    public double getTotal() {
        // The discount comes off after tax and fees, e.g. 20 + 1.40 + 0.60 + 0 - 5 = 17.00. A
        // discount larger than the rest makes the total negative.
        return getSubtotal() + getTax() + getServiceFee() + getDeliveryFee() - discount;
    }

    private static String money(double amount) {
        // Locale.US keeps the decimal point a "." whatever the device locale. A German default
        // would otherwise give "20,00".
        return String.format(Locale.US, "%.2f", amount);
    }

    public String getSubtotalString() {
        return money(getSubtotal());
    }

    public String getTaxString() {
        return money(getTax());
    }

    public String getServiceFeeString() {
        return money(getServiceFee());
    }

    public String getDeliveryFeeString() {
        return money(getDeliveryFee());
    }

    public String getTotalString() {
        return money(getTotal());
    }

    public String getDiscountString() {
        return money(discount);
    }
}
