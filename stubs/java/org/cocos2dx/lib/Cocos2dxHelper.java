// Stand-in for the cocos2d-x engine's Java helper (the engine is native and not rebuilt here): only its
// key-value store, kept in SharedPreferences of the activity given to init, else of the running application.
package org.cocos2dx.lib;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        Context c = context != null ? context : ActivityThread.currentApplication();
        // Named unlike cocos2d-x's "Cocos2dxPrefsFile", so values that engine's helper stored are
        // not read here.
        return c.getSharedPreferences("Cocos2dxUserDefault", Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static float getFloatForKey(String key, float defaultValue) {
        return prefs().getFloat(key, defaultValue);
    }

    public static double getDoubleForKey(String key, double defaultValue) {
        // Doubles are kept as long bits; cocos2d-x stores them as floats, which getLong would
        // reject with ClassCastException.
        return Double.longBitsToDouble(prefs().getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setIntegerForKey(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setFloatForKey(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void setDoubleForKey(String key, double value) {
        prefs().edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
