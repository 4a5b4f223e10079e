/*
 * Holds app-wide configuration as public static fields: restaurant identity and contact details,
 * map coordinates, delivery and payment choices, theme colours as hex strings, drawable ids and
 * feature switches. The fields are not final, so any code can change them at runtime.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

public class Settings {

    public static String restoId = "944";
    public static String restoTitle = "CK 305";
    public static String address = "100 Sample Ave, Springfield, ST 00000";
    public static String phone = "5550100000";
    public static String phoneFormtted = "(555)-010-0000";
    /**
     * Read by TrackerActivity to build the maps directions address.
     */
    public static double lat = 25.941503;
    public static double longi = -80.214438;
    public static String[] deliveryMethods = new String[]{"Pickup", "Delivery"};
    public static String[] paymentMethods = {"Cash", "Credit Card"};

    /**
     * Hex colour strings are parsed with Color.parseColor, as in TrackerActivity's action bar.
     */
    public static String dominantColor = "#D11627";
    public static String textColor = "#FFFFFF";

    public static int mapId = R.drawable.ck_map;
    public static int homeImgId = R.drawable.ck305_home_bckg;

    public static boolean deliveryEnabled = true;
    public static boolean granGoudEnabled = true;

    public static String eventId = "954";
    public static String storeId = "29";
}
