/*
 * Gson model for the locator reply, read through getters only, with the fields filled by
 * reflection.
 */
package com.norriria.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the ATM/branch locator reply: status, places[{lat, long, location, distance}].
 */
public class ResponseLocation {
    private boolean status;
    private List<Places> places;

    public boolean isStatus() {
        return status;
    }

    public List<Places> getPlaces() {
        return places;
    }

    /**
     * One ATM or branch; coordinates are decimal text, distance is in km as the server wrote it.
     */
    public static class Places {
        /**
         * Kept as text, so callers must parse it, for example with Double.parseDouble, before
         * plotting it.
         */
        private String lat;
        /**
         * "long" is a Java keyword and cannot name a field, so the JSON key is mapped onto lng,
         * which getLong returns.
         */
        @SerializedName("long")
        private String lng;
        private String location;
        private String distance;

        public String getLat() {
            return lat;
        }

        public String getLong() {
            return lng;
        }

        public String getLocation() {
            return location;
        }

        public String getDistance() {
            return distance;
        }
    }
}
