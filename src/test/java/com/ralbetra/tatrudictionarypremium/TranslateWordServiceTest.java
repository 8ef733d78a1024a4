/*
 * Robolectric tests of the clipboard translation service, run the way the app starts it when its
 * setting is on. Before each test the switch is turned on, the app is started, and the service is
 * built from the intent the app started. Each test puts text on the clipboard and advances the
 * main looper's clock so the service's polling runs. A dictionary word gives a notification with
 * its definition and empties the clipboard, an unknown word gives a single toast and stays on the
 * clipboard, and turning the switch off stops the polling left by every start command, including a
 * second one.
 */
package com.ralbetra.tatrudictionarypremium;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralbetra.dictionarylibrary.settings.SettingsKeys;
import com.ralbetra.tatrudictionarypremium.system.TranslateWordService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.ralbetra.tatrudictionarypremium.AppRunner.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslateWordServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private ServiceController<TranslateWordService> service;

    /** With the switch on, the app starts the service; this runs the intent that it started. */
    @Before
    public void startTheServiceFromTheApp() throws Exception {
        switchService(true);
        startApp();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Start command with flags 0 and start id 1; one test later sends start id 2 to this same
        // service instance.
        service = Robolectric.buildService(TranslateWordService.class, started).create().startCommand(0, 1);
    }

    private void switchService(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SettingsKeys.KEY_TRANSLATE_SERVICE, on).commit();
    }

    private void copyAndWait(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        // The tests count on three seconds of main-looper time to include a poll of the clipboard.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    }

    private String clipboardText() {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aCopiedDictionaryWordGivesANotificationWithItsDefinition() {
        copyAndWait("алма");
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("алма", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("яблоко; алма бакчасы яблоневый сад", notification.extras.getString(Notification.EXTRA_TEXT));
        // After a hit, the clipboard is left holding an empty string instead of the copied word.
        assertEquals("", clipboardText());
    }

    @Test
    public void aCopiedWordNotInTheDictionaryGivesOneToastAndStaysOnTheClipboard() {
        copyAndWait("компьютер");
        assertEquals(context.getString(R.string.find_word_missing), ShadowToast.getTextOfLatestToast());
        // Six more seconds with the same text on the clipboard still give one toast in all, so an
        // unknown word is reported once and not at every poll.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("компьютер", clipboardText());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void turningTheSwitchOffStopsThePollingOfEveryStart() {
        // the app starts the service again on return from the settings
        service.startCommand(0, 2);
        switchService(false);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        copyAndWait("алма");
        // With the switch off before the copy, ten seconds pass and "алма" is still on the
        // clipboard, so no poller from either start translated it.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("алма", clipboardText());
        // only a new start polls again, no poller of an earlier start is left
        switchService(true);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // No notification appears for the "алма" still on the clipboard, so turning the switch
        // back on brought back none of the earlier pollers.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
