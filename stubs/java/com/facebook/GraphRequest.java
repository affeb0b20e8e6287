package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API request; only its callback type is used.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
