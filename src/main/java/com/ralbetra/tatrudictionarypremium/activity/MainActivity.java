/*
 * Runs the dictionary's launcher screen. onCreate wires the toolbar, drawer, search box and word
 * list. It then either installs the database from an SQL asset on a background thread or queries
 * the dictionary list at once. showList is the one path that replaces the shared cursor and the
 * list's adapter, chosen by listNumber, which openEntry also reads to pick column names for a
 * tapped row. Install progress travels as local broadcasts to loadReceiver, which shows or hides
 * the progress bar, and the translate service is started in onCreate and again after the settings
 * screen returns, when its switch is on.
 */
package com.ralbetra.tatrudictionarypremium.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralbetra.dictionarylibrary.adapter.NavDrawerListAdapter;
import com.ralbetra.dictionarylibrary.data.WordEntry;
import com.ralbetra.dictionarylibrary.model.NavDrawerItem;
import com.ralbetra.dictionarylibrary.settings.SettingsKeys;
import com.ralbetra.tatrudictionarypremium.R;
import com.ralbetra.tatrudictionarypremium.adapter.FirstCursorAdapter;
import com.ralbetra.tatrudictionarypremium.adapter.FourthCursorAdapter;
import com.ralbetra.tatrudictionarypremium.adapter.SecondCursorAdapter;
import com.ralbetra.tatrudictionarypremium.adapter.ThirdCursorAdapter;
import com.ralbetra.tatrudictionarypremium.system.DictionaryDbHelper;
import com.ralbetra.tatrudictionarypremium.system.DictionaryProvider;
import com.ralbetra.tatrudictionarypremium.system.TranslateWordService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Launcher screen. Installs the dictionary database from the assets when it is missing, then
 * searches it and shows the history, favorites and personal lists chosen in the drawer.
 */
public class MainActivity extends AppCompatActivity
{

    // An installed database is at least this many bytes; a smaller file is installed anew.
    public static final long MIN_DATABASE_SIZE = 20480;

    // Sent by ordinal on ACTION_LOAD, so the order of the constants must stay.
    public enum LoadState
    {
        Load_Start, Load_Finish
    }

    /**
     * Action and extra name of the local broadcast that carries a LoadState ordinal from
     * sendLoadBroadcast to loadReceiver.
     */
    private static final String ACTION_LOAD = "com.ralbetra.tatrudictionarypremium.ACTION_LOAD";
    private static final String EXTRA_LOAD_VALUE = "com.ralbetra.tatrudictionarypremium.EXTRA_LOAD_VALUE";
    // One SQL statement a line, ending with a version below DictionaryDbHelper's.
    private static final String DATABASE_ASSET = "tat_ru_dictionary.sql";

    // Drawer positions 0..3 are the lists below, in this order; then come three actions.
    private static final int LIST_DICTIONARY = 0;
    /**
     * List 3 is the personal list, which the add dialog shows again after saving a word.
     */
    private static final int LIST_PERSONAL = 3;
    /**
     * Drawer positions of the three actions that selectDrawerItem handles before it falls back to
     * showList; OPEN_SETTINGS also serves as the request code checked in onActivityResult.
     */
    private static final int ADD_PERSONAL_WORD = 4;
    private static final int OPEN_GRAMMAR = 5;
    private static final int OPEN_SETTINGS = 6;
    /**
     * Indexed by listNumber, so position 1 queries history, 2 favorites and 3 the personal table.
     */
    private static final Uri[] LIST_URIS = {DictionaryProvider.dictionaryUri, DictionaryProvider.historyUri,
            DictionaryProvider.favoritesUri, DictionaryProvider.personalUri};
    /**
     * Column that holds the word in each list's rows, indexed by listNumber: the dictionary keeps
     * it in accent_word, the other three in word.
     */
    private static final String[] WORD_COLUMNS = {"accent_word", "word", "word", "word"};
    /**
     * Column that holds the check state in each list's rows; the personal list has none, so
     * openEntry passes null for it.
     */
    private static final String[] CHECK_COLUMNS = {"check_state", "history_check_state", "favorites_check_state", null};

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private ActionBarDrawerToggle drawerToggle;
    private String[] navItems;
    private EditText searchView;
    private ListView wordListView;
    private ProgressBar progressBar;
    /**
     * Cursor behind wordListView. showList swaps it in and closes the previous one, and onDestroy
     * closes the last one.
     */
    private Cursor cursor;
    /**
     * Index 0..3 of the list now shown; openEntry uses it to index WORD_COLUMNS and CHECK_COLUMNS,
     * and the install callback shows it again.
     */
    private int listNumber = LIST_DICTIONARY;

    private final BroadcastReceiver loadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra defaults to Load_Finish, so a broadcast without a value hides the
            // bar instead of showing it.
            int value = intent.getIntExtra(EXTRA_LOAD_VALUE, LoadState.Load_Finish.ordinal());
            progressBar.setVisibility(value == LoadState.Load_Start.ordinal() ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Fills the drawer from the nav_drawer_items string array and routes taps to selectDrawerItem.
     * The toggle it creates is synced later in onPostCreate.
     */
    private void setupDrawer(Toolbar toolbar)
    {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerListView = findViewById(R.id.list_slidermenu);
        navItems = getResources().getStringArray(R.array.nav_drawer_items);

        ArrayList<NavDrawerItem> items = new ArrayList<>();
        for (String navItem : navItems)
        {
            // Labels stay empty, so each row shows only its title.
            items.add(new NavDrawerItem("", navItem));
        }
        drawerListView.setAdapter(new NavDrawerListAdapter(getApplicationContext(), items));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                drawerLayout.closeDrawer(drawerListView);
                selectDrawerItem(position);
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Positions 4..6 run actions; any other position goes to showList as a list number.
     */
    private void selectDrawerItem(int position)
    {
        switch (position)
        {
            case ADD_PERSONAL_WORD:
                showPersonalWordDialog();
                break;

            case OPEN_GRAMMAR:
                startActivity(new Intent(this, GrammarActivity.class));
                break;

            case OPEN_SETTINGS:
                // The service is started on return, if the switch was turned on.
                startActivityForResult(new Intent(this, SettingsActivity.class), OPEN_SETTINGS);
                break;

            default:
                showList(position);
                break;
        }
    }

    /**
     * Shows list 0..3 in the word list. The dictionary list searches accent_word for words
     * starting with the search text; with no text it shows the empty table.
     */
    private void showList(int number)
    {
        // listNumber is set before the query so that a later openEntry, or the install callback,
        // sees the list now shown.
        listNumber = number;
        // Titles come from navItems, so a drawer position and its list number share one index.
        getSupportActionBar().setTitle(navItems[number]);
        // The old cursor is kept until the new adapter is set and closed only after, so the list
        // never holds a closed cursor.
        Cursor oldCursor = cursor;
        String text = searchView.getText().toString();

        if (number != LIST_DICTIONARY)
        {
            // History, favorites and personal lists ignore the search text and return all their
            // rows.
            cursor = getContentResolver().query(LIST_URIS[number], null, null, null, null);
        }
        else if (text.isEmpty())
        {
            cursor = getContentResolver().query(DictionaryProvider.emptyUri, null, null, null, null);
        }
        else
        {
            // The text is bound as a prefix argument, so typing "ки" queries accent_word LIKE
            // "ки%".
            cursor = getContentResolver().query(DictionaryProvider.dictionaryUri, null, "accent_word LIKE ?",
                    new String[]{text + "%"}, null);
        }

        // Cases 1..3 follow the LIST_URIS order; list 0 and any other number get
        // FirstCursorAdapter.
        switch (number)
        {
            case 1:
                wordListView.setAdapter(new SecondCursorAdapter(this, cursor));
                break;
            case 2:
                wordListView.setAdapter(new ThirdCursorAdapter(this, cursor));
                break;
            case 3:
                wordListView.setAdapter(new FourthCursorAdapter(this, cursor));
                break;
            default:
                wordListView.setAdapter(new FirstCursorAdapter(this, cursor));
                break;
        }

        // Null on the first call, before any cursor exists.
        if (oldCursor != null)
        {
            oldCursor.close();
        }
    }

    /**
     * Builds a WordEntry from the tapped row of the list now shown, stamps it with the current
     * time, and starts OneWordActivity with it.
     */
    private void openEntry(int position)
    {
        // The cast expects the adapter's item at this position to be a Cursor, and the column
        // reads below take their values from it.
        Cursor row = (Cursor) wordListView.getItemAtPosition(position);
        String checkColumn = CHECK_COLUMNS[listNumber];

        // Only entries from the dictionary list get a source, so only they are written to history.
        WordEntry entry = new WordEntry(
                row.getString(row.getColumnIndex(WORD_COLUMNS[listNumber])),
                row.getString(row.getColumnIndex("definition")),
                listNumber == LIST_DICTIONARY ? "dictionary" : null,
                checkColumn == null ? null : row.getString(row.getColumnIndex(checkColumn)),
                row.getInt(row.getColumnIndex("_id")),
                System.currentTimeMillis());

        Intent intent = new Intent(this, OneWordActivity.class);
        // The extra key is WordEntry's canonical class name, so the receiving screen has to read
        // it under that same key.
        intent.putExtra(WordEntry.class.getCanonicalName(), entry);
        startActivity(intent);
    }

    /**
     * Save inserts the word, the definition and the current time into the personal table, then
     * shows the personal list; Cancel only dismisses the dialog.
     */
    private void showPersonalWordDialog()
    {
        // Inflated without a parent, because AlertDialog supplies the container through setView.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_personal_word, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_personal_word)
                .setView(dialogView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ContentValues values = new ContentValues();
                        // Both fields are stored as typed, including empty text.
                        values.put("word", ((EditText) dialogView.findViewById(R.id.personal_word)).getText().toString());
                        values.put("definition", ((EditText) dialogView.findViewById(R.id.personal_definition)).getText().toString());
                        values.put("history_time", System.currentTimeMillis());
                        getContentResolver().insert(DictionaryProvider.personalUri, values);
                        // Showing the personal list reruns its query, so the new word appears at
                        // once.
                        showList(LIST_PERSONAL);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Writes the database from the SQL asset, one statement a line, in place of a missing or
     * too small file.
     */
    private void installDatabase(File databaseFile)
    {
        // mkdirs creates the folder on a first install, and delete removes any small file so that
        // openOrCreateDatabase starts from an empty database.
        databaseFile.getParentFile().mkdirs();
        databaseFile.delete();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(DATABASE_ASSET), "UTF-8"));
            // All statements run inside one transaction, which is committed by endTransaction
            // after setTransactionSuccessful.
            database.beginTransaction();
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Blank lines are skipped; every other line is run as one complete statement.
                if (!line.trim().isEmpty())
                {
                    database.execSQL(line);
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            reader.close();
        }
        catch (IOException e)
        {
            Log.e("MainActivity", "Error in installing the dictionary", e);
        }
        finally
        {
            // Runs whether or not reading the asset failed.
            database.close();
        }
    }

    /**
     * Starts TranslateWordService only when the settings switch is on; the preference reads as off
     * when it has never been set.
     */
    private void startTranslateService()
    {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SettingsKeys.KEY_TRANSLATE_SERVICE, false))
        {
            startService(new Intent(this, TranslateWordService.class));
        }
    }

    /**
     * Sends the state's ordinal on the local broadcast, and loadReceiver turns it into the
     * progress bar's visibility.
     */
    private void sendLoadBroadcast(LoadState loadState)
    {
        Intent intent = new Intent(ACTION_LOAD);
        intent.putExtra(EXTRA_LOAD_VALUE, loadState.ordinal());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setupDrawer(toolbar);

        searchView = findViewById(R.id.search_word);
        wordListView = findViewById(R.id.word_list);
        progressBar = findViewById(R.id.progress_bar);
        // The receiver is registered before the install can begin, so the Load_Start broadcast
        // sent below reaches it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(loadReceiver, new IntentFilter(ACTION_LOAD));

        // Each edit reruns the dictionary query and switches back to list 0, even when another
        // list is showing.
        searchView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                showList(LIST_DICTIONARY);
            }
        });
        wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openEntry(position);
            }
        });

        // The database is installed off the main thread; the lists are queried only after it.
        final File databaseFile = new File(new DictionaryDbHelper(this).getDatabaseName());
        // File.length is 0 for a missing file, so a first launch takes this branch; a 4096-byte
        // file is also below the 20480 minimum and is installed again.
        if (databaseFile.length() < MIN_DATABASE_SIZE)
        {
            // The bar is shown before the thread starts, and the finish broadcast hides it once
            // the lists are queried.
            sendLoadBroadcast(LoadState.Load_Start);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    installDatabase(databaseFile);
                    // Views may be touched only on the main thread, so the list refresh and the
                    // finish broadcast are posted back through runOnUiThread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // listNumber is shown again rather than list 0, so a list picked
                            // during the install stays on screen.
                            showList(listNumber);
                            sendLoadBroadcast(LoadState.Load_Finish);
                        }
                    });
                }
            }).start();
        }
        else
        {
            showList(LIST_DICTIONARY);
        }

        startTranslateService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from settings rechecks the switch, because resultCode is not looked at.
        if (requestCode == OPEN_SETTINGS)
        {
            startTranslateService();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // After restore, syncState sets the toggle icon to match whether the drawer is open or
        // closed.
        drawerToggle.syncState();
    }

    @Override
    protected void onDestroy()
    {
        // Removes the receiver added in onCreate and closes the cursor that the last showList left
        // open.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadReceiver);
        if (cursor != null)
        {
            cursor.close();
        }
        super.onDestroy();
    }

}
