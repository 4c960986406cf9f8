// Stand-in for the Tapjoy ad SDK's entry class (not served by any registry): keeps the activity and hands out
// placements that report no content.
package com.tapjoy;

import android.app.Activity;

public class Tapjoy {
    private static Activity activity;

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
