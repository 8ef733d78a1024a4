/*
 * Robolectric tests of the single-entry screen, reached the way a user would reach it: the app is
 * started, a word is searched or a personal word is added, and row 0 of the list is opened through
 * AppRunner. Checks read the definition TextView's spans (colors, styles and clickable word
 * links), the lookup panel those links fill, the favorites check boxes read back through
 * DictionaryProvider, text-to-speech shadows, the clipboard, recorded share intents and the
 * loading dialog. Text selection is driven by setting a Selection on the definition and calling
 * its custom action-mode callback directly with a bare ActionMode. Several expected strings are
 * the shipped definitions of "кара", "алма" and "ат", so any change to the bundled data changes
 * these tests.
 */
package com.ralbetra.tatrudictionarypremium;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbetra.tatrudictionarypremium.activity.MainActivity;
import com.ralbetra.tatrudictionarypremium.activity.OneWordActivity;
import com.ralbetra.tatrudictionarypremium.system.DictionaryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static com.ralbetra.tatrudictionarypremium.AppRunner.idle;
import static com.ralbetra.tatrudictionarypremium.AppRunner.openEntry;
import static com.ralbetra.tatrudictionarypremium.AppRunner.search;
import static com.ralbetra.tatrudictionarypremium.AppRunner.startApp;
import static com.ralbetra.tatrudictionarypremium.AppRunner.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OneWordActivityTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Opens a shipped word from the search list. */
    private static OneWordActivity openWord(String word) throws Exception {
        MainActivity activity = startApp();
        search(activity, word);
        return openEntry(activity, 0).get();
    }

    /** Opens an entry of one's own from the personal list. */
    private static OneWordActivity openOwnEntry(String definition) throws Exception {
        // Every own entry made this way uses the word "сүз", so callers vary only the definition.
        return openOwnEntry(startApp(), "сүз", definition);
    }

    private static OneWordActivity openOwnEntry(MainActivity activity, String word, String definition) throws Exception {
        // Drawer row 3 lists personal words, and the helper opens row 0, so it expects the word
        // just added to come first in that list.
        AppRunner.addPersonalWord(word, definition);
        tapRow(activity, R.id.list_slidermenu, 3);
        return openEntry(activity, 0).get();
    }

    private static TextView text(OneWordActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** Taps the link of a whole word in a definition. */
    private static void tapWord(TextView view, String word) {
        Spannable spans = (Spannable) view.getText();
        // Padding the text with a space at each end lets indexOf match a whole word even at the
        // very start or end, and because the match begins at the leading space, the index it
        // returns is the word's first character in the unpadded text. For example, in "кара ат
        // вороной", " ат " is found at padded index 5, and index 5 of the original is the "а" of
        // "ат"; the first ClickableSpan covering that character is clicked, and the looper is
        // idled so the lookup shows.
        int at = (" " + spans + " ").indexOf(" " + word + " ");
        spans.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
        idle();
    }

    private String value(Uri uri, String column, int id) {
        // Looks a row up by _id; a missing row gives null instead of throwing, which the favorites
        // test uses to see that a favorite was removed.
        Cursor cursor = resolver.query(uri, null, "_id=?", new String[]{"" + id}, null);
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        cursor.close();
        return value;
    }

    private int idOf(String word) {
        // Takes column 0 of the first row matched on accent_word as the id; when a word has
        // several rows, as "ат" does once the favorites test inserts a second one, this is
        // whichever row the provider returns first.
        Cursor cursor = resolver.query(DictionaryProvider.dictionaryUri, null, "accent_word=?", new String[]{word}, null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    private static int colorAt(TextView view, int index) {
        // Returns the color of the first ForegroundColorSpan covering the character at index,
        // using the one-character range from index to index+1.
        return ((Spannable) view.getText()).getSpans(index, index + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void anEntryShowsItsWordAndItsStyledDefinitionOfLinkedWords() throws Exception {
        // The text size is set to "16" before the entry opens; below, the definition follows it at
        // 16 while the word keeps 20.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("text_list_preference", "16").commit();
        OneWordActivity activity = openWord("кара");
        TextView definition = text(activity, R.id.ow_tv_Definition);

        assertEquals("кара", text(activity, R.id.ow_tv_Word).getText().toString());
        // The stored definition is reflowed: the Roman numerals and each numbered sense begin
        // their own paragraphs, senses are indented three spaces, and the example after the
        // semicolon goes onto its own line.
        assertEquals("I\n\n   1) чёрный;\n   кара ат вороной конь\n\n   2) тёмный\n\nII смотреть, глядеть", definition.getText().toString());
        // Index 0 is the numeral "I", which is colored red.
        assertEquals(activity.getResources().getColor(R.color.text_color_red), colorAt(definition, 0));
        Spannable spans = (Spannable) definition.getText();
        // Index 9 is the first letter of "чёрный" (after "I", two newlines, three spaces, "1)" and
        // a space), and exactly one link covers it.
        assertEquals(1, spans.getSpans(9, 10, ClickableSpan.class).length);
        assertEquals(16f, definition.getTextSize(), 0f);
        assertEquals(20f, text(activity, R.id.ow_tv_Word).getTextSize(), 0f);
    }

    @Test
    public void numberingIsStyledByPlaceRepeatAndBrackets() throws Exception {
        OneWordActivity activity = openOwnEntry("I 1) один (см. 2) 2) два; три II четыре II 1. пять а) шесть");
        TextView definition = text(activity, R.id.ow_tv_Definition);
        String shown = definition.getText().toString();

        // Roman numerals are split off, senses numbered like "1)" are indented three spaces, and a
        // letter sense such as "а)" is indented six spaces under a "1." sense.
        assertEquals("I\n\n   1) один (см. 2)\n\n   2) два;\n   три\n\nII четыреII\n\n1. пять\n      а) шесть", shown);
        // indexOf finds the first match each time, so "II" is the numeral before "четыре" and,
        // further down, "2)" is the one inside "(см. 2)" rather than the sense number.
        assertEquals(activity.getResources().getColor(R.color.text_color_red), colorAt(definition, shown.indexOf("II")));
        assertEquals(activity.getResources().getColor(R.color.text_color_blue), colorAt(definition, shown.indexOf("1)")));
        assertEquals(activity.getResources().getColor(R.color.text_color_green), colorAt(definition, shown.indexOf("1.")));
        // the numbering inside brackets stays plain
        assertEquals(0, ((Spannable) definition.getText()).getSpans(shown.indexOf("2)"), shown.indexOf("2)") + 1, ForegroundColorSpan.class).length);
        assertEquals(1, ((Spannable) definition.getText()).getSpans(shown.indexOf("а)"), shown.indexOf("а)") + 1, StyleSpan.class).length);
    }

    @Test
    public void aTappedWordShowsItsEntryInThePanelAndPanelWordsChainOn() throws Exception {
        OneWordActivity activity = openWord("кара");
        View panel = activity.findViewById(R.id.ow_ll_find_word_layout);
        // The panel starts INVISIBLE rather than GONE and goes back to INVISIBLE when it is
        // closed.
        assertEquals(View.INVISIBLE, panel.getVisibility());

        tapWord(text(activity, R.id.ow_tv_Definition), "ат");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("ат", text(activity, R.id.ow_tv_find_word).getText().toString());
        // Tapping "ат" loads that word's entry into the panel; tapping "ак" inside the panel's own
        // definition then replaces it, so lookups chain without leaving the screen.
        assertTrue(text(activity, R.id.ow_tv_find_definition).getText().toString().contains("лошадь, конь"));

        tapWord(text(activity, R.id.ow_tv_find_definition), "ак");
        assertEquals("ак", text(activity, R.id.ow_tv_find_word).getText().toString());

        activity.findViewById(R.id.btn_close_find_word).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void lookupDropsAccentAndCapitalsAndAMissGivesAToast() throws Exception {
        MainActivity main = startApp();
        // The own definition holds "Кара" with a capital letter and a combining acute accent
        // (U+0301) after its first "а", plus "дус", which the lookup does not find.
        OneWordActivity activity = openOwnEntry(main, "сүз", "Ка\u0301ра дус");
        View panel = activity.findViewById(R.id.ow_ll_find_word_layout);

        tapWord(text(activity, R.id.ow_tv_Definition), "дус");
        assertEquals(activity.getString(R.string.find_word_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // After a miss, the main screen's progress bar is GONE, so a failed lookup leaves no
        // loading indicator showing.
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());

        tapWord(text(activity, R.id.ow_tv_Definition), "Ка\u0301ра");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The capitalised, accented link still finds "кара", so the accent and the capital letter
        // are dropped before the lookup.
        assertEquals("кара", text(activity, R.id.ow_tv_find_word).getText().toString());
    }

    @Test
    public void favoritesBoxesWriteAndRemoveTheFavoriteAndItsFlags() throws Exception {
        OneWordActivity activity = openWord("кара");
        int id = idOf("кара");
        CheckBox favorites = activity.findViewById(R.id.checkBoxFavorites);

        // Ticking writes three places: a favorites row with the same _id, check_state "true" in
        // the dictionary row, and history_check_state "true" in the history row that exists
        // because the entry was opened from search; unticking deletes the favorite and sets both
        // flags back to "false".
        favorites.performClick();
        assertEquals("кара", value(DictionaryProvider.favoritesUri, "word", id));
        assertEquals("true", value(DictionaryProvider.dictionaryUri, "check_state", id));
        assertEquals("true", value(DictionaryProvider.historyUri, "history_check_state", id));
        favorites.performClick();
        assertEquals(null, value(DictionaryProvider.favoritesUri, "word", id));
        assertEquals("false", value(DictionaryProvider.dictionaryUri, "check_state", id));
        assertEquals("false", value(DictionaryProvider.historyUri, "history_check_state", id));

        // a second row of the same word: the panel shows the first, and its box writes the first
        ContentValues second = new ContentValues();
        second.put("accent_word", "ат");
        second.put("definition", "имя");
        resolver.insert(DictionaryProvider.dictionaryUri, second);
        tapWord(text(activity, R.id.ow_tv_Definition), "ат");
        CheckBox panelFavorites = activity.findViewById(R.id.checkBoxFavoritesFindWord);
        panelFavorites.performClick();
        // idOf also picks the first "ат" row, so these checks confirm that the panel's box wrote
        // that row and not the inserted one.
        assertEquals("ат", value(DictionaryProvider.favoritesUri, "word", idOf("ат")));
        assertEquals("true", value(DictionaryProvider.dictionaryUri, "check_state", idOf("ат")));
        panelFavorites.performClick();
        assertEquals(null, value(DictionaryProvider.favoritesUri, "word", idOf("ат")));
        assertEquals("false", value(DictionaryProvider.dictionaryUri, "check_state", idOf("ат")));
    }

    @Test
    public void anEntryOpenedFromFavoritesShowsChecked() throws Exception {
        MainActivity main = startApp();
        search(main, "су");
        ActivityController<OneWordActivity> first = openEntry(main, 0);
        ((CheckBox) first.get().findViewById(R.id.checkBoxFavorites)).performClick();
        // leaving the entry and coming back keeps the tick
        first.pause().resume();

        // Drawer row 2 lists favorites, and "су" is its only row because this test favorited
        // nothing else.
        tapRow(main, R.id.list_slidermenu, 2);
        OneWordActivity activity = openEntry(main, 0).get();
        assertEquals("су", text(activity, R.id.ow_tv_Word).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxFavorites)).isChecked());
    }

    @Test
    public void speakButtonsAndTheSelectionItemSpeak() throws Exception {
        OneWordActivity activity = openWord("кара");
        // Read right after opening, this is the TextToSpeech the entry screen made; both speak
        // buttons and the selection item are checked against it.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();

        activity.findViewById(R.id.btnSpeak).performClick();
        assertEquals("кара", shadowOf(tts).getLastSpokenText());
        tapWord(text(activity, R.id.ow_tv_Definition), "ат");
        activity.findViewById(R.id.btnSpeakFindWord).performClick();
        assertEquals("ат", shadowOf(tts).getLastSpokenText());

        select(activity, "вороной конь");
        clickSelectionItem(activity, R.id.pronunciateTextSecond);
        // This selection item speaks only the selected part of the definition, not the whole text.
        assertEquals("вороной конь", shadowOf(tts).getLastSpokenText());

        // a word in Latin letters is spoken in Tatar
        openOwnEntry(startApp(), "alma", "яблоко").findViewById(R.id.btnSpeak).performClick();
        // The latest TextToSpeech, the one from the second entry screen, is switched to the "tt"
        // locale for the Latin-script word "alma".
        assertEquals(new Locale("tt"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }

    @Test
    public void menuAndSelectionShareAndCopy() throws Exception {
        OneWordActivity activity = openWord("алма");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        shadowOf(activity).clickMenuItem(R.id.shareOneWord);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's inner intent, stored in EXTRA_INTENT, carries the definition exactly as
        // shown, formatting included.
        assertEquals(text(activity, R.id.ow_tv_Definition).getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.copyWordToClipboard);
        // Copy from the menu puts the headword on the clipboard, not the definition.
        assertEquals("алма", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        select(activity, "яблоко");
        clickSelectionItem(activity, android.R.id.copy);
        assertEquals("яблоко", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clickSelectionItem(activity, android.R.id.shareText);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("яблоко", send.getStringExtra(Intent.EXTRA_TEXT));

        // An empty part gives a zero-length selection at 0, for which sharing shows a toast.
        select(activity, "");
        clickSelectionItem(activity, android.R.id.shareText);
        assertEquals(activity.getString(R.string.context_menu_ow_share_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongDefinitionShowsTheLoadingDialogUntilFormatted() throws Exception {
        StringBuilder definition = new StringBuilder();
        // Appending "сүз " until the length reaches 2500 stops at exactly 2500 characters (625
        // repeats of four characters), long enough to bring up the loading dialog.
        while (definition.length() < 2500) {
            definition.append("сүз ");
        }
        openOwnEntry(definition.toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // Robolectric records a dialog only once it is shown, so the MaterialDialog did appear,
        // and it has been dismissed by the time formatting finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aShortDefinitionShowsNoLoadingDialog() throws Exception {
        openOwnEntry("кыска");
        // With a short definition no MaterialDialog is ever recorded as the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    private static void select(OneWordActivity activity, String part) {
        TextView definition = text(activity, R.id.ow_tv_Definition);
        // An empty part selects the zero-length range at 0, leaving a caret and no selected text.
        int start = part.isEmpty() ? 0 : definition.getText().toString().indexOf(part);
        definition.requestFocus();
        Selection.setSelection((Spannable) definition.getText(), start, start + part.length());
    }

    private static void clickSelectionItem(OneWordActivity activity, int itemId) {
        // Calls the callback the screen installed for text selection in the definition, with a
        // bare action mode and a menu item that carries only the id, then idles so any toast or
        // started activity is recorded.
        text(activity, R.id.ow_tv_Definition).getCustomSelectionActionModeCallback()
                .onActionItemClicked(new SelectionMode(), new RoboMenuItem(itemId));
        idle();
    }

    /** The text selection's action mode, which the callback finishes after each item. */
    private static class SelectionMode extends ActionMode {
        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        /**
         * finish does nothing here, so the callback's finish after each item leaves the test's
         * state untouched.
         */
        @Override public void finish() { }
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }
}
