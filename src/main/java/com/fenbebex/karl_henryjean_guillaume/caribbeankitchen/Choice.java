/*
 * Holds one selectable choice as three strings (price, name, id), each starting empty rather than
 * null.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import java.io.Serializable;

public class Choice implements Serializable {
    public String price;
    public String name;
    public String id;

    public Choice() {
        price = "";
        name = "";
        id = "";
    }

}
