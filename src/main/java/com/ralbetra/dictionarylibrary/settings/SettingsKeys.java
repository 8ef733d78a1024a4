package com.ralbetra.dictionarylibrary.settings;

/**
 * Keys of the shared preferences written by the settings screen.
 */
public class SettingsKeys {
    // switch that keeps TranslateWordService polling the clipboard
    public static final String KEY_TRANSLATE_SERVICE = "translate_service";
}
