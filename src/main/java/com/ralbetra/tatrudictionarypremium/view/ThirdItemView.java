package com.ralbetra.tatrudictionarypremium.view;

import android.content.Context;

/**
 * Row of the favorites list: the word from its word column and the start of its definition.
 */
public class ThirdItemView extends FirstItemView
{

    public ThirdItemView(Context context)
    {
        super(context, "word");
    }

}
