/*
 * Stores app settings in the private shared preferences file "core": a boolean asked for at
 * startup, and a history of entered locations kept as a JSON array string, newest first and at
 * most 20 entries. Reads go straight to SharedPreferences, and every setter writes through one
 * shared editor and commits at once.
 */
package com.calriria.lifepics.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LifePicsPreferences {

    private static final String PREFS_KEY_LOCATION_ENTRY_HISTORY = "PREFS_KEY_LOCATION_ENTRY_HISTORY";
    private static final String PREFS_KEY_ASK_FOR_LOREM = "PREFS_KEY_ASK_FOR_LOREM";

    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * One editor is shared by all setters, and each setter commits right after its put.
     */
    private SharedPreferences.Editor mPrefsEditor;

    public LifePicsPreferences(Context context) {
        this.mContext = context.getApplicationContext();
        this.mPrefs = context.getSharedPreferences("core", Context.MODE_PRIVATE);
        this.mPrefsEditor = this.mPrefs.edit();
        
    }

    public void setAskForLoremPixelOnStartup(boolean askForLorem) {
    	this.mPrefsEditor.putBoolean(PREFS_KEY_ASK_FOR_LOREM, askForLorem);
        this.mPrefsEditor.commit();
    }
    
    public boolean getAskForLoremPixelOnStartup() {
    	// Defaults to true when the flag was never saved.
    	return this.mPrefs.getBoolean(PREFS_KEY_ASK_FOR_LOREM, true);
    }

    public void addLocationEntryHistory(String path) {
        List<String> history = getLocationEntryHistory();
        // A path already in the history stays where it is rather than moving to the front; only a
        // new path is inserted at index 0.
        if (!history.contains(path)) {
            history.add(0, path);
            setLocationEntryHistory(history);
        }
    }

    public List<String> getLocationEntryHistory() {
        String pathsString = this.mPrefs.getString(PREFS_KEY_LOCATION_ENTRY_HISTORY, "[]");
        JSONArray pathsArray = null;
        List<String> history = new ArrayList<String>();

        // If the stored text is not valid JSON, the exception is swallowed and whatever entries
        // were read so far, possibly none, are returned.
        try {
            pathsArray = new JSONArray(pathsString);
            for (int i = 0; i < pathsArray.length(); i++) {
                String path = pathsArray.getString(i);
                history.add(path);
            }
        } catch (JSONException e) {
        }

        return history;
    }

    public void setLocationEntryHistory(List<String> history) {
        // Keeps the first 20 entries, which are the newest, so adding a 21st path drops the oldest
        // one.
        if (history.size() > 20) {
            history = history.subList(0, 20);
        }
        JSONArray pathsArray = new JSONArray(history);

        this.mPrefsEditor.putString(PREFS_KEY_LOCATION_ENTRY_HISTORY, pathsArray.toString());
        this.mPrefsEditor.commit();
    }

}
