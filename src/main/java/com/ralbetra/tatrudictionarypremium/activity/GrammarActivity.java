/*
 * Shows a navigation drawer listing ten grammar sections and swaps a GrammarFragment into the
 * frame container for the chosen section. onCreate runs setupViews, which sets up the toolbar,
 * drawer, list and adapter, and then setupDrawer, which creates the toggle. On a first launch it
 * shows section 0. A drawer tap goes through ItemClickListener to showFragment, which maps list
 * positions 0 to 9 onto fragment arguments "1" to "10", checks the row, sets the title and closes
 * the drawer. drawerToggle exists only once setupDrawer has run, so onPostCreate,
 * onConfigurationChanged and onOptionsItemSelected depend on onCreate having finished.
 */
package com.ralbetra.tatrudictionarypremium.activity;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralbetra.dictionarylibrary.model.NavDrawerItem;
import com.ralbetra.tatrudictionarypremium.R;
import com.ralbetra.tatrudictionarypremium.fragment.grammar.GrammarFragment;

import java.util.ArrayList;

public class GrammarActivity extends AppCompatActivity
{

    /**
     * Rows given to the drawer adapter, built once in setupViews.
     */
    private ArrayList<NavDrawerItem> items;
    private com.ralbetra.dictionarylibrary.adapter.NavDrawerListAdapter adapter;

    private DrawerLayout drawerLayout;
    private ListView listView;
    private ActionBarDrawerToggle drawerToggle;
    private CharSequence title;
    private CharSequence initialTitle;
    /**
     * Section titles from the string array; showFragment and setupViews index it by list position,
     * so it needs at least ten entries.
     */
    private String[] navItems;
    private TypedArray navIcons;

    private Toolbar toolbar;

    /**
     * Forwards a drawer row tap to showFragment with the row's position.
     */
    private class ItemClickListener implements ListView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position,
                                long id)
        {
            showFragment(position);
        }

    } // nested class

    /**
     * Replaces the content frame with the section at the given drawer position, then updates the
     * list highlight, the title and the drawer.
     */
    private void showFragment(int position)
    {
        // Stays null for any position outside 0 to 9, which sends control to the logging branch
        // below.
        GrammarFragment fragment = null;

        // Each position maps to its one-based number as a string, e.g. position 3 gives
        // newInstance("4").
        switch (position)
        {
            case 0:
                fragment = GrammarFragment.newInstance("1");
                break;

            case 1:
                fragment = GrammarFragment.newInstance("2");
                break;

            case 2:
                fragment = GrammarFragment.newInstance("3");
                break;

            case 3:
                fragment = GrammarFragment.newInstance("4");
                break;

            case 4:
                fragment = GrammarFragment.newInstance("5");
                break;

            case 5:
                fragment = GrammarFragment.newInstance("6");
                break;

            case 6:
                fragment = GrammarFragment.newInstance("7");
                break;

            case 7:
                fragment = GrammarFragment.newInstance("8");
                break;

            case 8:
                fragment = GrammarFragment.newInstance("9");
                break;

            case 9:
                fragment = GrammarFragment.newInstance("10");
                break;

            default:
                break;
        }

        // Only a created fragment changes the screen; otherwise the current fragment, title and
        // drawer are left as they are.
        if (fragment != null)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,
                    fragment).commit();

            // Checking the row keeps the highlight on the section now shown, and setSelection
            // scrolls the list to it.
            listView.setItemChecked(position, true);
            listView.setSelection(position);
            // Goes through the overridden setTitle below, so the support action bar must already
            // exist.
            setTitle(navItems[position]);

            drawerLayout.closeDrawer(listView);
        }
        else
        {
            Log.e("MainActivity", "Error in creating fragment");
        }

    }

    /**
     * Links the drawer to the toolbar's navigation icon; the overridden callbacks only call their
     * parent versions.
     */
    private void setupDrawer()
    {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close)
        {

            @Override
            public void onDrawerOpened(View view)
            {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
            }
        };

        // Registering the toggle as the drawer listener lets it update its indicator as the drawer
        // opens, closes and slides.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    private void setupViews()
    {
        // find views
        toolbar = findViewById(R.id.toolbar);

        // Only a toolbar found in the layout becomes the action bar and gets white title text.
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        }

        // Both titles start from the activity's current label.
        title = initialTitle = getTitle();
        drawerLayout = findViewById(R.id.drawer_layout);
        listView = findViewById(R.id.list_slidermenu);

        // get resources
        navItems = getResources().getStringArray(R.array.nav_drawer_grammar_items);
        navIcons = getResources().obtainTypedArray(R.array.nav_drawer_grammar_icons);
        // These lookups replace the two made above, so the drawer and list used elsewhere in the
        // class are the ones with these IDs.
        drawerLayout = findViewById(R.id.drawer_grammar_layout);
        listView = findViewById(R.id.list_grammar_slidermenu);

        // add sub titles to list view
        items = new ArrayList<>();
        // Each row pairs a numbered label with the title at the same index, e.g. "3." with
        // navItems[2].
        items.add(new NavDrawerItem(
                "1.",
                navItems[0]));
        items.add(new NavDrawerItem(
                "2.",
                navItems[1]));
        items.add(new NavDrawerItem(
                "3.",
                navItems[2]));
        items.add(new NavDrawerItem(
                "4.",
                navItems[3]));
        items.add(new NavDrawerItem(
                "5.",
                navItems[4]));
        items.add(new NavDrawerItem(
                "6.",
                navItems[5]));
        items.add(new NavDrawerItem(
                "7.",
                navItems[6]));
        items.add(new NavDrawerItem(
                "8.",
                navItems[7]));
        items.add(new NavDrawerItem(
                "9.",
                navItems[8]));
        items.add(new NavDrawerItem(
                "10.",
                navItems[9]));

        // The typed array is returned to the system here and must not be read after this call.
        navIcons.recycle();
        listView.setOnItemClickListener(new ItemClickListener());
        // The adapter gets the application context, not this activity.
        adapter = new com.ralbetra.dictionarylibrary.adapter.NavDrawerListAdapter(getApplicationContext(), items);
        listView.setAdapter(adapter);
    }

    private void applyStatusBarColor()
    {
        // Status bar coloring exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = getWindow();
            // This parsed color is not black, so the else branch runs and the flag is added.
            int color = Color.parseColor("#303F9F");

            if (color == Color.BLACK && window.getNavigationBarColor() ==
                                                Color.BLACK)
            {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            else
            {
                // The flag lets the window draw the system bar background, which setStatusBarColor
                // needs to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration changedConfig)
    {
        super.onConfigurationChanged(changedConfig);
        // Passing the new configuration on lets the toggle refresh its indicator.
        drawerToggle.onConfigurationChanged(changedConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar);

        setupViews();
        setupDrawer();

        // A null bundle means a first launch; on recreation the fragment manager restores the last
        // fragment, which a replace here would discard.
        if (savedInstanceState == null)
        {
            showFragment(0);
        }

        applyStatusBarColor();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main,
                menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes taps on the navigation icon by opening or closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after the restored state has been applied makes the indicator match whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        drawerLayout.isDrawerOpen(listView);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Stores the title and shows it on the support action bar; a missing action bar would make
        // the next call throw.
        this.title = title;
        getSupportActionBar().setTitle(
                this.title);
    }

}
