/*
 * Robolectric tests of the main screen, each starting the app through AppRunner.startApp and then
 * checking it through the content provider, the word list, the navigation drawer and the intents
 * Robolectric records. The first two tests cover the dictionary database under external storage:
 * the first start installs it at schema version 69, and a second start keeps a personal word added
 * after the first. The rest drive the screen: load broadcasts toggle the progress bar, prefix
 * search fills the list, an opened entry appears in history, a dialog saves a personal word, and
 * drawer rows launch grammar and settings. Drawer rows are tapped by position, so these tests
 * depend on the drawer's item order.
 */
package com.ralbetra.tatrudictionarypremium;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbetra.dictionarylibrary.data.WordEntry;
import com.ralbetra.dictionarylibrary.settings.SettingsKeys;
import com.ralbetra.tatrudictionarypremium.activity.GrammarActivity;
import com.ralbetra.tatrudictionarypremium.activity.MainActivity;
import com.ralbetra.tatrudictionarypremium.activity.OneWordActivity;
import com.ralbetra.tatrudictionarypremium.activity.SettingsActivity;
import com.ralbetra.tatrudictionarypremium.system.DictionaryProvider;
import com.ralbetra.tatrudictionarypremium.system.TranslateWordService;
import com.ralbetra.tatrudictionarypremium.view.FirstItemView;
import com.ralbetra.tatrudictionarypremium.view.FourthItemView;
import com.ralbetra.tatrudictionarypremium.view.SecondItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.ralbetra.tatrudictionarypremium.AppRunner.idle;
import static com.ralbetra.tatrudictionarypremium.AppRunner.openEntry;
import static com.ralbetra.tatrudictionarypremium.AppRunner.search;
import static com.ralbetra.tatrudictionarypremium.AppRunner.startApp;
import static com.ralbetra.tatrudictionarypremium.AppRunner.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Queries through this resolver reach DictionaryProvider by its URIs, so the tests check what
     * the app stored rather than only what the screen shows.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The place the tests expect the installed dictionary database: the app's Android/data folder
     * under the external storage root.
     */
    private static File databaseFile() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.ralbetra.tatrudictionarypremium/tat_ru_dictionary");
    }

    private static ListView wordList(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.word_list);
    }

    /**
     * Asks the adapter for a fresh row view with nothing to recycle and reads the TextView with
     * the given id inside it, so the check does not depend on which rows the ListView has laid
     * out.
     */
    private static String rowText(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void firstStartInstallsTheDictionaryAndTheUpgradeAddsThePersonalTable() throws Exception {
        // The first start's premise: no database file exists before startApp, in a test that ran
        // nothing earlier.
        assertTrue(!databaseFile().exists());
        startApp();

        // A file of at least MIN_DATABASE_SIZE bytes shows the copy completed rather than leaving
        // an empty or cut-off file.
        assertTrue(databaseFile().length() >= MainActivity.MIN_DATABASE_SIZE);
        Cursor words = resolver.query(DictionaryProvider.dictionaryUri, null, null, null, null);
        assertTrue(words.getCount() > 10);
        words.close();
        // onUpgrade ran on the shipped version: dict_personal exists and the version is DictionaryDbHelper's
        resolver.query(DictionaryProvider.personalUri, null, null, null, null).close();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(69, database.getVersion());
        database.close();
    }

    @Test
    public void secondStartLeavesTheInstalledDatabaseAlone() throws Exception {
        startApp();
        // One personal row is added between the starts; if the second start installed the database
        // over again, the personal table would come back empty and the count below would be 0.
        AppRunner.addPersonalWord("мин", "я");

        startApp();
        Cursor personal = resolver.query(DictionaryProvider.personalUri, null, null, null, null);
        assertEquals(1, personal.getCount());
        personal.close();
    }

    @Test
    public void loadBroadcastsShowAndHideTheProgressBar() throws Exception {
        MainActivity activity = startApp();
        View progressBar = activity.findViewById(R.id.progress_bar);
        // The same Intent object is sent twice: the second putExtra overwrites the load value,
        // turning the start message into a finish message.
        Intent load = new Intent("com.ralbetra.tatrudictionarypremium.ACTION_LOAD");

        LocalBroadcastManager.getInstance(activity).sendBroadcast(load.putExtra("com.ralbetra.tatrudictionarypremium.EXTRA_LOAD_VALUE", MainActivity.LoadState.Load_Start.ordinal()));
        // LocalBroadcastManager.sendBroadcast only queues delivery on the main thread, so the test
        // idles before reading the visibility.
        idle();
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(load.putExtra("com.ralbetra.tatrudictionarypremium.EXTRA_LOAD_VALUE", MainActivity.LoadState.Load_Finish.ordinal()));
        idle();
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void searchListsWordsStartingWithTheTextAndAnEmptyFieldListsNone() throws Exception {
        MainActivity activity = startApp();
        ListView list = wordList(activity);

        // "кар" matches two shipped words: the exact word "кар" as row 0, drawn as a
        // FirstItemView, and then "кара".
        search(activity, "кар");
        assertEquals(2, list.getCount());
        assertTrue(list.getAdapter().getView(0, null, list) instanceof FirstItemView);
        assertEquals("кар", rowText(list, 0, R.id.item_word));
        assertEquals("снег; ак кар белый снег", rowText(list, 0, R.id.item_definition));
        assertEquals("кара", rowText(list, 1, R.id.item_word));

        // A prefix that matches no shipped word, and an empty field, both leave the list empty
        // rather than listing every word.
        search(activity, "мин");
        assertEquals(0, list.getCount());
        search(activity, "");
        assertEquals(0, list.getCount());
    }

    @Test
    public void aDictionaryRowOpensTheEntryWhichThenStandsInHistory() throws Exception {
        MainActivity activity = startApp();
        search(activity, "алма");
        // openEntry gives the controller of the OneWordActivity opened from row 0, and get()
        // returns the activity itself.
        OneWordActivity entryScreen = openEntry(activity, 0).get();

        // The entry travels as a Parcelable extra keyed by WordEntry's canonical class name;
        // checkState is a string, "false" here because the word is not a favorite.
        WordEntry entry = entryScreen.getIntent().getParcelableExtra(WordEntry.class.getCanonicalName());
        assertEquals("алма", entry.word);
        assertEquals("false", entry.checkState);
        // A non-null source marks an entry opened from the dictionary list, the case that is
        // written into history.
        assertNotNull(entry.source);

        // Drawer row 1 switches the main list to history: the one opened word is its only row,
        // drawn as a SecondItemView, and the action bar title changes to match.
        tapRow(activity, R.id.list_slidermenu, 1);
        ListView list = wordList(activity);
        assertEquals(1, list.getCount());
        assertTrue(list.getAdapter().getView(0, null, list) instanceof SecondItemView);
        assertEquals("алма", rowText(list, 0, R.id.item_word));
        assertEquals("История", activity.getSupportActionBar().getTitle());

        // an entry opened from history has no source, so it is not written again
        entry = openEntry(activity, 0).get().getIntent().getParcelableExtra(WordEntry.class.getCanonicalName());
        assertNull(entry.source);
    }

    @Test
    public void aPersonalWordIsSavedListedAndOpened() throws Exception {
        MainActivity activity = startApp();
        // Drawer row 4 opens the dialog for a new personal word, which Robolectric records as the
        // latest dialog.
        tapRow(activity, R.id.list_slidermenu, 4);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.personal_word)).setText("дус");
        ((EditText) dialog.findViewById(R.id.personal_definition)).setText("друг");
        // The positive button saves the word; after idling, the main list shows the personal list
        // with the new word as its only row, drawn as a FourthItemView.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ListView list = wordList(activity);
        assertEquals(1, list.getCount());
        assertTrue(list.getAdapter().getView(0, null, list) instanceof FourthItemView);
        assertEquals("друг", rowText(list, 0, R.id.item_definition));
        OneWordActivity entryScreen = openEntry(activity, 0).get();
        assertEquals("дус", ((TextView) entryScreen.findViewById(R.id.ow_tv_Word)).getText().toString());
    }

    @Test
    public void drawerOpensGrammarAndSettingsWhoseSwitchStartsTheTranslateService() throws Exception {
        MainActivity activity = startApp();
        // With the translate switch not yet turned on, startApp starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Drawer rows 5 and 6 start GrammarActivity and SettingsActivity; getNextStartedActivity
        // hands back the recorded intents one at a time, in order.
        tapRow(activity, R.id.list_slidermenu, 5);
        assertEquals(GrammarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tapRow(activity, R.id.list_slidermenu, 6);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is built from the very intent the main screen sent; its text-size
        // list starts at "20".
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertEquals("20", ((ListPreference) settingsScreen.findPreference("text_list_preference")).getValue());
        ((SwitchPreference) settingsScreen.findPreference(SettingsKeys.KEY_TRANSLATE_SERVICE)).setChecked(true);
        // Delivering a cancelled result for the settings intent, as when the user backs out, is
        // enough to make the main screen start TranslateWordService now that the switch is on;
        // RESULT_OK is not required.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TranslateWordService.class.getName(), service.getComponent().getClassName());
    }
}
