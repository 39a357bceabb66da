/*
 * Wraps one private SharedPreferences file with typed get and save calls. A static instance lets
 * code without a Context reach the same file.
 */
package app.quarirex.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class UserPreferences {

    private static UserPreferences instance;
    private final SharedPreferences preferences;

    private UserPreferences(Context context) {
        preferences = context.getSharedPreferences("quarirex_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A null context returns the preferences of the last context given; RestClient, which has
     * none, reads "base_url" that way.
     */
    public static UserPreferences getInstance(Context context) {
        if (context != null) {
            // Each non-null call builds a new wrapper on the application context, so holding it
            // does not keep an activity alive. Before any such call, a null context returns null.
            instance = new UserPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void saveString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get straight afterwards already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void saveInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
