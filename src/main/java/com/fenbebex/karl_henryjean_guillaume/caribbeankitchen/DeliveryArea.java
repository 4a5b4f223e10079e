/*
 * Holds a delivery area's display name and its delivery fee.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

public class DeliveryArea {
    public String areaName;
    public double price;

    public DeliveryArea(String areaName, double price) {
        this.areaName = areaName;
        this.price = price;
    }
}
