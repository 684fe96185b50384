/*
 * Reads and writes the default SharedPreferences file, which is a different file from the
 * "com.mk.iptv" one that holds the token. Writes use apply, so a later read sees the new value at
 * once while the disk write runs in the background. A list is kept as one string joined with
 * SEPARATOR.
 */
package com.mk.iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small store over the default SharedPreferences. An absent key reads as "", false or an empty list.
 */
public class TinyDB {

    /**
     * An item containing this sequence would read back as more than one item.
     */
    private static final String SEPARATOR = "\u201a\u2017\u201a";

    private SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        // An empty stored string splits to no items, so an absent key gives an empty list; copying
        // into an ArrayList lets callers add and remove.
        return new ArrayList<>(Arrays.asList(TextUtils.split(getString(key), SEPARATOR)));
    }

    public void putListString(String key, ArrayList<String> list) {
        putString(key, TextUtils.join(SEPARATOR, list));
    }
}
