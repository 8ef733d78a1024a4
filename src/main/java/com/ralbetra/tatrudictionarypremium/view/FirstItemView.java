package com.ralbetra.tatrudictionarypremium.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetra.tatrudictionarypremium.R;

/**
 * Row of the dictionary list: the word from accent_word and the start of its definition.
 */
public class FirstItemView extends LinearLayout
{

    private final String wordColumn;
    private final TextView wordView;
    private final TextView definitionView;

    public FirstItemView(Context context)
    {
        this(context, "accent_word");
    }

    // The history, favorites and personal tables keep the word under another column name.
    protected FirstItemView(Context context, String wordColumn)
    {
        super(context);
        this.wordColumn = wordColumn;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_word, this, true);
        wordView = findViewById(R.id.item_word);
        definitionView = findViewById(R.id.item_definition);
    }

    public void bind(Cursor cursor)
    {
        wordView.setText(cursor.getString(cursor.getColumnIndex(wordColumn)));
        definitionView.setText(cursor.getString(cursor.getColumnIndex("definition")));
    }

}
