/*
 * Holds a customer's store, id and contact fields. It counts as logged in only when both the first
 * and last names are non-empty.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

public class Customer {
    public String storeId = "";
    public String customerId = "";
    public String email;
    public String address = "";
    public String tel = "";
    public String lname = "";
    public String fname = "";

    public boolean isLoggin(){
        if(fname.equalsIgnoreCase("") || lname.equalsIgnoreCase(""))
            return false;
        return true;
    }
}
