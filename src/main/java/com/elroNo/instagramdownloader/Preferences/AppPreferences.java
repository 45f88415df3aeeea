/*
 * Every instance opens the same private file "app_preferences" and the key "session", so a value
 * put through one instance is read by any other. apply writes to disk in the background, but the
 * new value is readable at once.
 */
package com.elroNo.instagramdownloader.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the Instagram session cookie string of the last login. */
public class AppPreferences {
    private static final String SESSION = "session";
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /** The saved session cookie string, or null when none is saved. */
    public String getString() {
        return preferences.getString(SESSION, null);
    }

    public void putString(String session) {
        preferences.edit().putString(SESSION, session).apply();
    }
}
