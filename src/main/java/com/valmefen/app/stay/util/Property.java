/*
 * Reads and writes single boolean, int and String values in private SharedPreferences files, using
 * the group name as the file name. Each getter returns the caller's default when the key is
 * absent, and each setter writes one key at a time.
 */
package com.valmefen.app.stay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in SharedPreferences, one preferences file per group (for example "location",
 * "PermissionNoti", "popup").
 */
public class Property {

    private static SharedPreferences preferences(Context context, String group) {
        // Callers that use the same group string share one file, so their keys must not clash.
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String group, String key, boolean value) {
        // apply writes to disk in the background, but getValue sees the new value at once.
        preferences(context, group).edit().putBoolean(key, value).apply();
    }

    public static void setValue(Context context, String group, String key, int value) {
        preferences(context, group).edit().putInt(key, value).apply();
    }

    public static void setValue(Context context, String group, String key, String value) {
        preferences(context, group).edit().putString(key, value).apply();
    }

    public static boolean getValue(Context context, String group, String key, boolean defaultValue) {
        return preferences(context, group).getBoolean(key, defaultValue);
    }

    public static int getValue(Context context, String group, String key, int defaultValue) {
        // A key that holds another type makes SharedPreferences throw ClassCastException instead
        // of returning the default.
        return preferences(context, group).getInt(key, defaultValue);
    }

    public static String getValue(Context context, String group, String key, String defaultValue) {
        return preferences(context, group).getString(key, defaultValue);
    }
}
