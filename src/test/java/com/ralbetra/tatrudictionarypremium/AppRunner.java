package com.ralbetra.tatrudictionarypremium;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbetra.tatrudictionarypremium.activity.MainActivity;
import com.ralbetra.tatrudictionarypremium.activity.OneWordActivity;
import com.ralbetra.tatrudictionarypremium.system.DictionaryProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: drives the app from its launcher, as a user would, with Robolectric as the phone.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** Starts the manifest's MAIN/LAUNCHER activity and waits until the dictionary is installed. */
    public static MainActivity startApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        View progressBar = activity.findViewById(R.id.progress_bar);
        waitFor(() -> progressBar.getVisibility() == View.GONE);
        return activity;
    }

    /** Runs the main looper until the condition holds; background threads get up to 10 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a word of one's own into the personal dictionary. */
    public static void addPersonalWord(String word, String definition) {
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("definition", definition);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DictionaryProvider.personalUri, values);
    }

    public static void search(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_word)).setText(text);
        idle();
    }

    /** Taps row position of a list such as R.id.list_slidermenu or R.id.word_list. */
    public static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps a word row of the main screen and opens the entry screen that it starts. */
    public static ActivityController<OneWordActivity> openEntry(MainActivity activity, int position) throws Exception {
        tapRow(activity, R.id.word_list, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<OneWordActivity> controller = Robolectric.buildActivity(OneWordActivity.class, intent).setup();
        TextView definitionView = controller.get().findViewById(R.id.ow_tv_Definition);
        waitFor(() -> definitionView.getText().length() > 0);
        return controller;
    }
}
