package com.alpha.hatchme;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Options screen: the switches Main.loadSettings reads, kept in the default shared preferences,
 * and the entry that opens the privacy policy.
 */
public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
