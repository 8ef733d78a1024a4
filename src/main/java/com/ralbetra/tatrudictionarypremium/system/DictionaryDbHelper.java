/*
 * Opens the dictionary SQLite database kept in the app's folder on external storage, and on every
 * version raise makes sure the dict_personal table exists. onCreate does nothing, so a brand-new
 * file gets no tables from this helper.
 */
package com.ralbetra.tatrudictionarypremium.system;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class DictionaryDbHelper extends SQLiteOpenHelper {
    private String tag = "TAG";

    //context
    private Context context;
    private boolean ready = false;

    /**
     * The path resolves to the external storage root plus
     * "Android/data/com.ralbetra.tatrudictionarypremium/tat_ru_dictionary", the same file
     * DictionaryProvider checks. When the file's stored version is below 69, the first open calls
     * onUpgrade.
     */
    public DictionaryDbHelper(Context context) {
        //database path on external storage
        super(context, Environment.getExternalStorageDirectory() + File.separator  + "Android/data/com.ralbetra.tatrudictionarypremium/tat_ru_dictionary", null, 69);

        this.context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            try {
                // "if not exists" lets this run on a file that already has the table; an
                // SQLiteException is swallowed so the open still succeeds.
                db.execSQL("create table if not exists dict_personal (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, history_time TEXT, definition TEXT)");

            } catch (SQLiteException e) {

            }
        }
    }
}
