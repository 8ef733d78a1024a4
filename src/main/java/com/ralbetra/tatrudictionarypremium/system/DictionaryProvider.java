/*
 * Exposes the dictionary database's tables through content URIs: uriMatcher turns each URI path
 * into an int code, and each operation switches on that code to pick a table name. All reads and
 * writes go through the DictionaryDbHelper made in onCreate. Writes call notifyChange on the URI,
 * and query cursors register on that same URI, so open cursors learn of changes. dict_empty can
 * only be queried, and dict_favorites can be queried, inserted into and deleted from but not
 * updated. Any other URI makes each operation throw IllegalArgumentException.
 */
package com.ralbetra.tatrudictionarypremium.system;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import com.ralbetra.tatrudictionarypremium.activity.MainActivity;

import java.io.File;

public class DictionaryProvider extends ContentProvider{

    //prepare the system uris
    public static final Uri dictionaryUri = Uri.parse("content://com.ralbetra.tatrudictionarypremium.provider/dictionary");
    /**
     * Each path segment must equal a path given to uriMatcher below, or match returns NO_MATCH and
     * the operation throws.
     */
    public static final Uri historyUri = Uri.parse("content://com.ralbetra.tatrudictionarypremium.provider/dict_history");
    public static final Uri emptyUri = Uri.parse("content://com.ralbetra.tatrudictionarypremium.provider/dict_empty");
    public static final Uri favoritesUri = Uri.parse("content://com.ralbetra.tatrudictionarypremium.provider/dict_favorites");
    public static final Uri personalUri = Uri.parse("content://com.ralbetra.tatrudictionarypremium.provider/dict_personal");

    //we set a constant for each uri, this tells us what uri is currently matched
    private static final int DICTIONARY = 1;
    /**
     * These codes are the values uriMatcher.match returns; the switch statements depend on them
     * being distinct.
     */
    private static final int HISTORY = 2;
    private static final int EMPTY = 3;
    private static final int FAVORITES = 4;
    private static final int PERSONAL = 5;

    //create an object for us to use
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    //add values and their URI codes to matcher values
    static {
        // A URI whose authority or path differs from these strings matches nothing, returns
        // NO_MATCH (-1) and lands in a default branch.
        uriMatcher.addURI("com.ralbetra.tatrudictionarypremium.provider", "dictionary", DICTIONARY);
        uriMatcher.addURI("com.ralbetra.tatrudictionarypremium.provider", "dict_history", HISTORY);
        uriMatcher.addURI("com.ralbetra.tatrudictionarypremium.provider", "dict_empty", EMPTY);
        uriMatcher.addURI("com.ralbetra.tatrudictionarypremium.provider", "dict_favorites", FAVORITES);
        uriMatcher.addURI("com.ralbetra.tatrudictionarypremium.provider", "dict_personal", PERSONAL);
    }

    //db helper
    private DictionaryDbHelper dbHelper;
    /**
     * Set in onCreate only for a large enough file and reassigned by delete and insert; query and
     * update ask dbHelper for their own handle instead.
     */
    private SQLiteDatabase database;
    //technical
    private String tag = "TAG";
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private String unusedText = null;
    //database name
    private String databaseName = "tat_ru_dictionary";
    //database path
    private String appDataPath = "/com.ralbetra.tatrudictionarypremium/";
    private String dataDirName = "Android/data";
    /**
     * The parts join to root + "/" + "Android/data" + "/com.ralbetra.tatrudictionarypremium/" +
     * "tat_ru_dictionary", the same path the helper opens.
     */
    private File databaseFile;

    //delete a record from dictionary
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // EMPTY is matched but has no case here, so it falls to default and throws like an unknown
        // URI.
        int uriType = uriMatcher.match(uri);

        // getWritableDatabase may create the file or run onUpgrade if the version is behind.
        database = dbHelper.getWritableDatabase();

        String tableName;
        //we will use same delete method for all tables
        int amount;
        switch (uriType) {
            case DICTIONARY:  {
                tableName = "dictionary";
                // A null selection deletes every row of the table; the return value is the number
                // of rows removed.
                amount = database.delete(tableName, selection, selectionArgs);
                // Notifying after the delete lets cursors registered on this URI in query see the
                // change.
                getContext().getContentResolver().notifyChange(uri, null);
                return amount;
            }
            case HISTORY: {
                tableName = "dict_history";
                amount = database.delete(tableName, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return amount;
            }
            case FAVORITES: {
                tableName = "dict_favorites";
                amount = database.delete(tableName, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return amount;
            }
            case PERSONAL: {
                tableName = "dict_personal";
                amount = database.delete(tableName, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return amount;
            }
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, matched or not, gets null as its MIME type.
        return null;
    }

    //add a new row to a table
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);

        database = dbHelper.getWritableDatabase();

        // Reached only after the switch sets tableName, since every other code throws first.
        long id = 0;
        String tableName = null;

        switch (uriType) {
            case DICTIONARY:
                tableName = "dictionary";
                break;

            case HISTORY:
                tableName = "dict_history";
                break;

            case FAVORITES:
                tableName = "dict_favorites";
                break;

            case PERSONAL:
                tableName = "dict_personal";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri );
        }
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        id = database.insert(tableName, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The result is a relative URI with no scheme or authority, e.g. a new personal row with
        // id 7 gives "dict_personal/7".
        return Uri.parse( tableName + "/" + id );
    }

    //what do we do when the provider is called
    @Override
    public boolean onCreate() {
        //fire the helper
        dbHelper = new DictionaryDbHelper(getContext());

        //open the database only if its file is large enough, otherwise the database stays null
        databaseFile = new File(Environment.getExternalStorageDirectory() + File.separator + dataDirName + appDataPath + databaseName);

        // File.length returns 0 for a missing file, so a missing database is not opened here; the
        // other methods still call dbHelper and open it when they run.
        if (databaseFile.length() >= MainActivity.MIN_DATABASE_SIZE) {
            database = dbHelper.getWritableDatabase();
        }

        // The "loadWords" preferences and their editor are obtained here and kept in fields.
        preferences = getContext().getSharedPreferences("loadWords", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();



        return false;
    }


    //return a cursor with a dictionary table query
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        //this gutsy guy will get the result for us
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        // Every matched code assigns a cursor below, and an unmatched code throws, so the cursor
        // is set before setNotificationUri.
        Cursor cursor = null;
        //match the right table
        int uriType = uriMatcher.match(uri);
        switch(uriType) {
            case DICTIONARY:  {
                String tableName = "dictionary";
                sqLiteQueryBuilder.setTables(tableName);
                // Group-by and having are null, so rows come back filtered only by selection and
                // in sortOrder.
                cursor = sqLiteQueryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case HISTORY: {
                String tableName = "dict_history";
                sqLiteQueryBuilder.setTables(tableName);
                cursor = sqLiteQueryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case EMPTY:  {
                String tableName = "dict_empty";
                sqLiteQueryBuilder.setTables(tableName);
                cursor = sqLiteQueryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            //favorites
            case FAVORITES: {
                String tableName = "dict_favorites";
                sqLiteQueryBuilder.setTables(tableName);
                cursor = sqLiteQueryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            //personal dictionary
            case PERSONAL: {
                String tableName = "dict_personal";
                sqLiteQueryBuilder.setTables(tableName);
                cursor = sqLiteQueryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            default: throw new IllegalArgumentException("Unknown URI");
        }
        // Tying the cursor to the request URI means a later notifyChange on that URI from insert,
        // update or delete reaches observers of this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
        String tableName;
        int uriType = uriMatcher.match(uri);
        int amount = 0;

        // The writable database is opened before the URI is checked, so an unsupported URI still
        // opens or upgrades the file before throwing.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        switch( uriType ) {
            case DICTIONARY:
                tableName = "dictionary";
                break;

            case HISTORY:
                tableName = "dict_history";
                break;

            case PERSONAL:
                tableName = "dict_personal";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri );
        }
        // The return value is the number of rows changed; with a null selection every row of the
        // table is updated.
        amount = writableDatabase.update( tableName, values, selection, selectionArgs );
        getContext().getContentResolver().notifyChange(uri, null);
        return amount;
    }
}
