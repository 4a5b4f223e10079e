/*
 * Stand-in for the Google Places SDK's Place (the SDK is not served here): a place known only by
 * its id and name, each present when its field was asked for.
 */
package com.google.android.libraries.places.api.model;

public final class Place {

    public enum Field { ID, NAME }

    private final String id;
    private final String name;

    public Place(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
