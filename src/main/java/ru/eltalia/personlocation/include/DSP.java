/*
 * Reads and writes the app's default shared preferences. sp is fetched when each instance is made,
 * so M.context must already be set; the setters use apply, so a new value reads back at once while
 * the disk write happens later.
 */
package ru.eltalia.personlocation.include;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The default shared preferences of M.context.
 */
@SuppressWarnings("deprecation")
public class DSP {
    private SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(M.context);

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
