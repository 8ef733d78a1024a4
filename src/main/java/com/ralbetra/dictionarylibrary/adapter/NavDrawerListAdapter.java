/*
 * Backs a ListView with a list of NavDrawerItem rows. The adapter reports the list's size, returns
 * items by position and uses the position as the row id. getView inflates a row from
 * drawer_list_item only when no old row is passed in, and otherwise reuses convertView. On every
 * call it sets that row's label and title text to the item at the position.
 */
package com.ralbetra.dictionarylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbetra.dictionarylibrary.R;
import com.ralbetra.dictionarylibrary.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Drawer list adapter: each row shows a NavDrawerItem's label and title.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so the third row has id 2 and no id stays with an item
        // if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it; the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.drawer_item_label)).setText(navDrawerItems.get(position).getLabel());
        ((TextView) convertView.findViewById(R.id.drawer_item_title)).setText(navDrawerItems.get(position).getTitle());
        return convertView;
    }
}
