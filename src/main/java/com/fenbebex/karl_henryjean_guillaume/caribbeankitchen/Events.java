/*
 * Plain holder for one event's flyer URL, description and name.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

public class Events {
    public String imgUrl = "";
    public String description = "";
    public String name = "";

}
