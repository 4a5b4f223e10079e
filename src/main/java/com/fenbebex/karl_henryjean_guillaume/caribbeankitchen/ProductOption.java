/*
 * Holds one product option, its available choices and the choices the user picked. It turns the
 * picked choices into comma-joined id and name strings and checks that a required option has a
 * pick.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductOption implements Serializable {

    public String type = "";
    public String price = "";
    public String name = "";
    public String id = "";
    public boolean required = false;
    public ArrayList<Choice> userChoices = new ArrayList<>();

    public ArrayList<Choice> choices = new ArrayList<>();

    /**
     * Ids are joined with "," and no spaces, and the result is "" when nothing is picked; picked
     * ids "a" and "b" give "a,b".
     */
    public String getUserChoiceId() {
        String out = "";
        for (int i = 0; i < userChoices.size(); i++) {
            if (i == 0) {
                out = userChoices.get(i).id;
            } else {
                out += "," + userChoices.get(i).id;
            }
        }
        return out;
    }

    public String getUserChoiceText() {
        String out = "";
        for (int i = 0; i < userChoices.size(); i++) {
            if (i == 0) {
                out = userChoices.get(i).name;
            } else {
                out += "," + userChoices.get(i).name;
            }
        }
        return out;
    }

    /**
     * A required option passes only with at least one picked choice; an optional one always
     * passes.
     */
    public boolean isRequiredCheckOk() {
        if (!required) {
            return true;
        } else {
            return userChoices.size() == 0 ? false : true;
        }
    }

}
