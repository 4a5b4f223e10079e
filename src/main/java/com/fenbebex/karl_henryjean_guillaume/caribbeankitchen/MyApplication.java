package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.Application;

/**
 * Holds what the screens share: the current restaurant, its colours, the order being built and the
 * logged-in customer.
 */
public class MyApplication extends Application {

    /**
     * These start from Settings once per process. MainActivity may later replace restoId.
     */
    public String restoId = Settings.restoId;
    public String restoName = Settings.restoTitle;
    public String storeId = Settings.storeId;
    public String dominantColor = Settings.dominantColor;
    public String textColor = Settings.textColor;

    /**
     * The cart and the customer live as long as the process, shared by every screen.
     */
    public Cart theCart = new Cart();
    public Customer theCustomer = new Customer();
}
