/*
 * Shows the topic titles of one grammar section in a list fragment and opens the tapped topic's
 * text. newInstance stores the section string as an argument. onCreate parses that string to pick
 * the section's topic array. A tap passes the same section string and the row position to
 * GrammarTextActivity.
 */
package com.ralbetra.tatrudictionarypremium.fragment.grammar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralbetra.tatrudictionarypremium.R;
import com.ralbetra.tatrudictionarypremium.activity.GrammarTextActivity;

/**
 * Lists the topics of one grammar section ("1".."10"); a tap opens the topic's text in
 * GrammarTextActivity.
 */
public class GrammarFragment extends ListFragment
{

    /**
     * One key names both the fragment argument and the section extra sent to GrammarTextActivity.
     */
    private static final String ARG_SECTION = "DRAWER_LIST_NUMBER";

    // Topic titles of sections 1..10, in the order GrammarTextActivity maps them to texts.
    private static final int[] SECTION_TOPICS = {
            R.array.grammar_topics_1, R.array.grammar_topics_2, R.array.grammar_topics_3,
            R.array.grammar_topics_4, R.array.grammar_topics_5, R.array.grammar_topics_6,
            R.array.grammar_topics_7, R.array.grammar_topics_8, R.array.grammar_topics_9,
            R.array.grammar_topics_10};

    private String section;

    public static GrammarFragment newInstance(String section)
    {
        GrammarFragment fragment = new GrammarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        section = getArguments().getString(ARG_SECTION);
        // Section strings are one-based, so "10" parses to 10 and picks SECTION_TOPICS[9]; text
        // that is not a number throws NumberFormatException.
        String[] topics = getResources().getStringArray(SECTION_TOPICS[Integer.parseInt(section) - 1]);
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, topics));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {
        Intent intent = new Intent(getActivity(), GrammarTextActivity.class);
        intent.putExtra("DRAWER_LIST_NUMBER", section);
        // The position is the topic's zero-based row within this section, not a number counted
        // across all sections.
        intent.putExtra("LIST_POSITION_NUMBER", position);
        startActivity(intent);
    }

}
