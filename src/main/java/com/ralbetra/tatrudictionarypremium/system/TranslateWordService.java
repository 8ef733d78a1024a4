/*
 * Polls the clipboard every three seconds on the main thread while the translate-service setting
 * is on. New clipboard text is looked up in DictionaryProvider, and a match is posted as a
 * notification with the word as title and its definition as text. onStartCommand builds the poll
 * runnable and keeps it and its handler in fields, so a later start or onDestroy can cancel it.
 * The clipText field is shared by the poller and updateNotification and holds the last text seen,
 * so the same copied text is not looked up twice in a row. Tapping the notification opens
 * MainActivity.
 */
package com.ralbetra.tatrudictionarypremium.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.ralbetra.dictionarylibrary.settings.SettingsKeys;
import com.ralbetra.tatrudictionarypremium.R;
import com.ralbetra.tatrudictionarypremium.activity.MainActivity;

public class TranslateWordService extends Service {
    //a cursor for translated words
    private Cursor cursor;
    private String clipText = "";

    //handler to refresh word
    private Handler handler;
    private Runnable pollTask;

    //get definiton
    private String findDefinition(String text) {
        // Stays empty when no row matches; the caller treats an empty result as "no definition".
        String definition = "";
        String word = null;

            // No wildcards are added, so the whole accent_word value must match, though any % or _
            // inside the clipboard text acts as a LIKE wildcard.
            cursor = getContentResolver().query(DictionaryProvider.dictionaryUri, null, "accent_word LIKE ? ", new String[] {text}, null);

            // An empty result shows a toast each time this runs, and updateNotification runs it
            // several times per notification.
            if (!cursor.moveToFirst()) {
                    Toast.makeText(this, getResources().getString(R.string.find_word_missing), Toast.LENGTH_SHORT).show();
                    definition = "";
            }  else {

                // The loop keeps overwriting definition, so when two rows match, the second row's
                // definition is returned.
                do {
                    word = cursor.getString(cursor.getColumnIndex("accent_word"));
                    definition = cursor.getString(cursor.getColumnIndex("definition"));

                    Log.d("333333333", "Word: " + text);
                    Log.d("333333333", "Definition: " + definition);
                } while (cursor.moveToNext());
            }
        cursor.close();
        return definition;
    }

    //update notification
    private void updateNotification() {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            // A missing clip or a non-text first item throws NullPointerException; catching it
            // leaves clipText at its previous value.
            try {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                clipText = item.getText().toString();
            } catch(NullPointerException e) {

            }


            Log.d("333333", clipText + "");
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification,
        // updating its extras each time.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 1, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O and later require a channel; creating a channel that already exists with
            // the same id does not make a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "NotifyServiceActionTranslateWordss", importance);
                mNotificationManager.createNotificationChannel(notificationChannel);

                // Each findDefinition call in this chain runs a new provider query for the same
                // text.
                Notification notification = new Notification.Builder(this)
                        .setStyle(new Notification.BigTextStyle().bigText(findDefinition(clipText)))
                        .setContentTitle(clipText)
                        .setContentText(findDefinition(clipText))
                        .setSmallIcon(R.drawable.statusbar_service_icon)
                        .setChannelId("my_channel_01")
                        .setContentIntent(pendingNotificationIntent)
                        .build();
                Log.d("333333", findDefinition(clipText) + "");
                // Clearing the clipboard makes the next poll read empty text and skip it, so
                // copying the same word again later counts as new text.
                clipboard.setText("");

                // The fixed id 1 means each new word replaces the previous notification rather
                // than adding another.
                mNotificationManager.notify(1, notification);

            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.statusbar_service_icon)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(findDefinition(clipText)))
                        .setContentTitle(clipText)
                        .setContentText(findDefinition(clipText));

                Log.d("333333", findDefinition(clipText) + "");
                clipboard.setText("");
                builder.setContentIntent(pendingNotificationIntent);
                mNotificationManager.notify(1, builder.build());
            }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is null when the service is destroyed before any start command ran.
        if (handler != null) {
            handler.removeCallbacks(pollTask);
        }
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //a new start replaces the poller of the previous one
        if (handler != null) {
            // Removing the previous runnable keeps repeated starts from running several pollers at
            // once.
            handler.removeCallbacks(pollTask);
        }
        // Bound to the main looper, so every poll, provider query and toast runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        pollTask = new Runnable() {
            @Override
            public void run() {
                // The next run is scheduled first, so each run keeps polling even when it returns
                // early below.
                handler.postDelayed(this, 3000);

                //check if service is activated
                boolean switchServiceState = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(SettingsKeys.KEY_TRANSLATE_SERVICE, false);

                if(switchServiceState == false) {
                    // Cancels the run just scheduled above; polling then stays stopped until
                    // onStartCommand runs again.
                    handler.removeCallbacks(pollTask);
                    Log.d("23132141232131", "Сервис НЕ работает");
                    return;
                }

                //get clipboard data
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Keeps the text from the last poll so unchanged clipboard content can be skipped.
                String previousText = clipText;

                try {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    clipText = item.getText().toString();
                } catch(NullPointerException e) {
                    clipText = "";
                }
                Log.d("23132141232131", "Сервис работает");
                Log.d("333333", clipText + "");
                // For example, if "kitap" was read last time and is still on the clipboard,
                // previousText equals clipText and no lookup happens.
                if (clipText.contentEquals("") || clipText.contentEquals(previousText)) {
                    //do nothing: no text, or a text already looked up and kept on the clipboard
                } else {
                    // The definition is looked up here and again inside updateNotification, so a
                    // notification appears only for text that has a definition.
                    if (findDefinition(clipText).isEmpty()) {

                    } else {
                        updateNotification();
                    }
                }
            }
        };
        handler.post(pollTask);


        // Returns the default start mode of Service for this command.
        return super.onStartCommand(intent, flags, startId);
    }
}
