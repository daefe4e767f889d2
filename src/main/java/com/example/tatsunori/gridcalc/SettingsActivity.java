package com.example.tatsunori.gridcalc;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its one list preference, formats_list, is kept in the default
 * SharedPreferences, where MainActivity.setSetting reads it at start and on return.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
