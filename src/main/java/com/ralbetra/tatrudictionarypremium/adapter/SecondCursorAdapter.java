/*
 * Fills a list with SecondItemView rows from a cursor: CursorAdapter calls newView to create a row
 * and bindView to fill a new or reused row from the cursor's current position.
 */
package com.ralbetra.tatrudictionarypremium.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralbetra.tatrudictionarypremium.view.SecondItemView;

public class SecondCursorAdapter extends CursorAdapter
{

    public SecondCursorAdapter(Context context, Cursor c)
    {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup)
    {
        return new SecondItemView(context);
    }

    /**
     * The cast relies on each row view coming from newView above.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ((SecondItemView) view).bind(cursor);
    }

}
