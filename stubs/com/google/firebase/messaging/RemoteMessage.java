// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message, its sender and its data.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    /** A message as the messaging service would hand it in (tests build them this way). */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        // Gives back whatever map was passed in, even null, while Firebase's getData always
        // returns a map, empty when there is no data.
        return data;
    }
}
