// Stand-in for the AWS SDK's region (uploads go to the game server stand-in, whatever the region).
package com.amazonaws.regions;

public class Region {
    /**
     * Any name gives a region; the SDK returns null for an unknown name.
     */
    public static Region getRegion(String name) {
        return new Region();
    }
}
