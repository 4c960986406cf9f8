// Stand-in for the Adjust analytics SDK (the served one reports to a fixed outside address): every event is
// accepted and sent nowhere; no advertising id is assigned.
package com.adjust.sdk;

public class Adjust {
    /**
     * Does nothing here; Adjust queues the event and sends it to its servers.
     */
    public static void trackEvent(AdjustEvent event) {
    }

    public static String getAdid() {
        return null;
    }
}
