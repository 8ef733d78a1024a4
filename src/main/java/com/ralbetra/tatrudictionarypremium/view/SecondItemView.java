package com.ralbetra.tatrudictionarypremium.view;

import android.content.Context;

/**
 * Row of the history list: the word from its word column and the start of its definition.
 */
public class SecondItemView extends FirstItemView
{

    public SecondItemView(Context context)
    {
        super(context, "word");
    }

}
