/*
 * Drives the grammar screens from the launcher. Each test opens Grammar through position 5 of the
 * main drawer, and they go on to switch sections in the grammar drawer and tap topics. They check
 * the text loaded into the WebView and then the text screen's zoom menu, site link and home
 * button. The helpers wrap those steps and build each started activity from the intent the
 * previous screen sent.
 */
package com.ralbetra.tatrudictionarypremium;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralbetra.tatrudictionarypremium.activity.GrammarActivity;
import com.ralbetra.tatrudictionarypremium.activity.GrammarTextActivity;
import com.ralbetra.tatrudictionarypremium.activity.MainActivity;
import com.ralbetra.tatrudictionarypremium.fragment.grammar.GrammarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ralbetra.tatrudictionarypremium.AppRunner.idle;
import static com.ralbetra.tatrudictionarypremium.AppRunner.startApp;
import static com.ralbetra.tatrudictionarypremium.AppRunner.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrammarTest {

    /** Opens Grammar from the main screen's drawer. */
    private static GrammarActivity openGrammar() throws Exception {
        MainActivity main = startApp();
        // Position 5 is OPEN_GRAMMAR in MainActivity's drawer.
        tapRow(main, R.id.list_slidermenu, 5);
        return Robolectric.buildActivity(GrammarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ListFragment shownSection(GrammarActivity activity) {
        // The section's list fragment sits in frame_container; the cast fails if a fragment of
        // another type is shown there.
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps a topic of the section shown and opens the text screen that it starts. */
    private static GrammarTextActivity openTopic(GrammarActivity activity, int position) {
        ListView topics = shownSection(activity).getListView();
        // A row view is made from the adapter to hand to performItemClick, and the position also
        // serves as the id.
        topics.performItemClick(topics.getAdapter().getView(position, null, topics), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(GrammarTextActivity.class, intent).setup().get();
    }

    private static String shownText(GrammarTextActivity activity) {
        // Returns the data last passed to loadDataWithBaseURL, as the WebView shadow recorded it.
        return shadowOf((WebView) activity.findViewById(R.id.tv_grammar_text)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aDrawerSectionListsItsTopicsAndATopicShowsItsText() throws Exception {
        GrammarActivity activity = openGrammar();
        String[] sections = activity.getResources().getStringArray(R.array.nav_drawer_grammar_items);
        assertTrue(shownSection(activity) instanceof GrammarFragment);
        // The section shown at start has three topics.
        assertEquals(3, shownSection(activity).getListAdapter().getCount());

        // Drawer row 9 is section "10", which has one topic, and the bar title becomes that drawer
        // entry.
        tapRow(activity, R.id.list_grammar_slidermenu, 9);
        idle();
        assertEquals(1, shownSection(activity).getListAdapter().getCount());
        assertEquals(sections[9], activity.getSupportActionBar().getTitle());

        GrammarTextActivity text = openTopic(activity, 0);
        // The section travels as the string "10", not as an int.
        assertEquals("10", text.getIntent().getStringExtra("DRAWER_LIST_NUMBER"));
        // Topic 0 of section 10 maps to grammar_text_23, so the texts are numbered across all
        // sections.
        assertEquals(activity.getString(R.string.grammar_text_23), shownText(text));
    }

    @Test
    public void topicsMapToTheirTextsAtTheSectionEdges() throws Exception {
        GrammarActivity activity = openGrammar();
        // Topic 2 is the last of the first section and shows text 3.
        assertEquals(activity.getString(R.string.grammar_text_3), shownText(openTopic(activity, 2)));

        tapRow(activity, R.id.list_grammar_slidermenu, 1);
        idle();
        // The second section continues the numbering: its topic 0 shows text 4 and its topic 5
        // shows text 9.
        assertEquals(activity.getString(R.string.grammar_text_4), shownText(openTopic(activity, 0)));
        assertEquals(activity.getString(R.string.grammar_text_9), shownText(openTopic(activity, 5)));
    }

    @Test
    public void textScreenZoomsLinksToTheSiteAndGoesHome() throws Exception {
        GrammarTextActivity activity = openTopic(openGrammar(), 0);
        WebView webView = activity.findViewById(R.id.tv_grammar_text);
        // The starting zoom is read rather than assumed, so the test holds for any default.
        int zoom = webView.getSettings().getTextZoom();

        shadowOf(activity).clickMenuItem(R.id.inc_grammar_text_size);
        // Each increase adds 10 and each decrease takes 10 away: one step up and two down ends 10
        // below the start.
        assertEquals(zoom + 10, webView.getSettings().getTextZoom());
        shadowOf(activity).clickMenuItem(R.id.dec_grammar_text_size);
        shadowOf(activity).clickMenuItem(R.id.dec_grammar_text_size);
        assertEquals(zoom - 10, webView.getSettings().getTextZoom());

        // The site link starts an ACTION_VIEW intent for an http address.
        activity.findViewById(R.id.link_to_site).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http", site.getData().getScheme());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Home finishes the text screen instead of starting another one.
        assertTrue(activity.isFinishing());
    }
}
