package com.ralbetra.tatrudictionarypremium.view;

import android.content.Context;

/**
 * Row of the personal dictionary list: the word from its word column and the start of its definition.
 */
public class FourthItemView extends FirstItemView
{

    public FourthItemView(Context context)
    {
        super(context, "word");
    }

}
