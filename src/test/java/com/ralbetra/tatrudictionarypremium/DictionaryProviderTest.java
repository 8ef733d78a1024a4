/*
 * Checks DictionaryProvider through the ContentResolver once the app has installed its database.
 * Personal and history rows are inserted, updated, read back by word and deleted, and the empty
 * URI returns no rows. A URI the provider does not know makes each of query, insert, update and
 * delete throw IllegalArgumentException. definitionOf reads the definition of the first matching
 * row, or null when no row matches.
 */
package com.ralbetra.tatrudictionarypremium;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralbetra.tatrudictionarypremium.system.DictionaryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ralbetra.tatrudictionarypremium.AppRunner.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class DictionaryProviderTest {

    /**
     * Resolver of the Robolectric application, used by both tests.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Closes its cursor before returning; null means that no row had the word.
     */
    private String definitionOf(Uri uri, String word) {
        Cursor cursor = resolver.query(uri, null, "word=?", new String[]{word}, null);
        String definition = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("definition")) : null;
        cursor.close();
        return definition;
    }

    @Test
    public void rowsRoundTripThroughTheProviderOnTheInstalledDatabase() throws Exception {
        // a phone starts the provider with the app, before the database is installed
        resolver.getType(DictionaryProvider.personalUri);
        // startApp waits until the progress bar is hidden, so the database is in place before the
        // rows below are written.
        startApp();
        // a delete before any insert
        assertEquals(0, resolver.delete(DictionaryProvider.personalUri, "word=?", new String[]{"дус"}));
        ContentValues values = new ContentValues();
        values.put("word", "дус");
        values.put("definition", "друг");
        resolver.insert(DictionaryProvider.personalUri, values);
        assertEquals("друг", definitionOf(DictionaryProvider.personalUri, "дус"));

        values.put("definition", "друг, приятель");
        // update returns the count of changed rows, and exactly one personal row has this word.
        assertEquals(1, resolver.update(DictionaryProvider.personalUri, values, "word=?", new String[]{"дус"}));
        assertEquals("друг, приятель", definitionOf(DictionaryProvider.personalUri, "дус"));

        // Reusing values adds an explicit _id of 1000, so the history row can be deleted by that
        // id below.
        values.put("_id", 1000);
        resolver.insert(DictionaryProvider.historyUri, values);
        assertEquals("друг, приятель", definitionOf(DictionaryProvider.historyUri, "дус"));
        assertEquals(1, resolver.delete(DictionaryProvider.personalUri, "word=?", new String[]{"дус"}));
        assertEquals(1, resolver.delete(DictionaryProvider.historyUri, "_id=?", new String[]{"1000"}));
        // After the delete, no personal row has the word, so definitionOf returns null.
        assertEquals(null, definitionOf(DictionaryProvider.personalUri, "дус"));

        Cursor empty = resolver.query(DictionaryProvider.emptyUri, null, null, null, null);
        // The empty URI answers with a cursor of zero rows.
        assertEquals(0, empty.getCount());
        empty.close();
    }

    @Test
    public void anUnknownUriIsRefusedByEveryCall() throws Exception {
        startApp();
        // A path under the app's authority that the provider does not match.
        Uri unknown = Uri.parse("content://com.ralbetra.tatrudictionarypremium.provider/dict_unknown");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}
