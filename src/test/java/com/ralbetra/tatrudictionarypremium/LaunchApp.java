package com.ralbetra.tatrudictionarypremium;

import android.widget.EditText;
import android.widget.ListView;

import com.ralbetra.tatrudictionarypremium.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: the launcher activity, and what its first screen shows.
 * Named outside surefire's patterns, so only `mvn -q test -Dtest=LaunchApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppRunner.startApp();
        System.out.println("Started " + activity.getClass().getName());
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Search field hint: " + ((EditText) activity.findViewById(R.id.search_word)).getHint());
        System.out.println("Words listed: " + ((ListView) activity.findViewById(R.id.word_list)).getCount());
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("Drawer: " + ((com.ralbetra.dictionarylibrary.model.NavDrawerItem) drawer.getItemAtPosition(i)).getTitle());
        }
    }
}
