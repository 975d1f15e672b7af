/*
 * Holds one Editor for its whole life: the put methods and clear queue changes on it, while
 * getString and getBoolean read the stored preferences, so a queued change is not read back until
 * it is written.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in the default SharedPreferences. put* and clear are held until
 * apply, commit or save writes them.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;
    /**
     * Each PreferenceStore instance has its own editor, so each must apply or commit its own
     * changes, as AddNotesTest does with commit.
     */
    private final SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void clear() {
        editor.clear();
    }

    public void apply() {
        // Updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public void commit() {
        // A synchronous write whose success result is dropped; save() does the same.
        editor.commit();
    }

    public void save() {
        editor.commit();
    }
}
