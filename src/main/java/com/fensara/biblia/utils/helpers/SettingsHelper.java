/*
 * Wraps one private SharedPreferences file named pref in static helpers that read and write int,
 * float and String values. hydrate must be called with a Context before anything is stored; until
 * then, saves are dropped and reads return the caller's default. A read that finds no value writes
 * the default back, so later reads return that stored value even if they pass a different default.
 */
package com.fensara.biblia.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper {

    private static SharedPreferences settings;

    /**
     * Shared editor field, replaced on every save. Each save commits synchronously.
     */
    private static SharedPreferences.Editor editor;

    public static void hydrate(Context context) {
        settings = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    public static void saveSetting(String key, int value) {
        if (isHydrated()) {
            editor = settings.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void saveSetting(String key, String value) {
        if (isHydrated()) {
            editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void saveSetting(String key, float value) {
        if (isHydrated()) {
            editor = settings.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    /**
     * Integer.MIN_VALUE marks a missing key, so a stored MIN_VALUE is read as missing and
     * overwritten with defaultValue.
     */
    public static int getInt(String key, int defaultValue) {
        if (isHydrated()) {
            int result = settings.getInt(key, Integer.MIN_VALUE);
            if (result == Integer.MIN_VALUE) {
                result = defaultValue;
                saveSetting(key, defaultValue);
            }
            return result;
        } else {
            return defaultValue;
        }
    }

    public static boolean isHydrated() {
        return (settings != null);
    }

    public static float getFloat(String key, float defaultValue) {
        if (isHydrated()) {
            // Float.MIN_VALUE is the smallest positive float, not the most negative one. It serves
            // as the missing-key marker in the same way.
            float result = settings.getFloat(key, Float.MIN_VALUE);
            if (result == Float.MIN_VALUE) {
                result = defaultValue;
                saveSetting(key, defaultValue);
            }
            return result;
        } else {
            return defaultValue;
        }
    }

    public static String getString(String key, String defaultValue) {
        if (isHydrated()) {
            // A null read means the key is absent, and defaultValue is stored in its place.
            String result = settings.getString(key, null);
            if (result == null) {
                result = defaultValue;
                saveSetting(key, defaultValue);
            }
            return result;
        } else {
            return defaultValue;
        }
    }

}
