package com.ralbetra.tatrudictionarypremium.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ralbetra.tatrudictionarypremium.R;

/**
 * Settings: the clipboard translation switch and the text size of the entry screen.
 */
public class SettingsActivity extends PreferenceActivity
{

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

}
