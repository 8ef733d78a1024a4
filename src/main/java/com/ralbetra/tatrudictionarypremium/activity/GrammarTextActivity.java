/*
 * Shows one grammar text as HTML in a WebView, chosen by two intent extras: a section number
 * string and a position inside that section. onCreate reads the extras, sets a link view that
 * opens a fixed website in a browser, loads the matching string resource and colors the status
 * bar. onResume attaches the toolbar as the action bar with a title and a back arrow. The options
 * menu finishes the activity on the back arrow, or changes the WebView text zoom in steps of 10
 * percentage points.
 */
package com.ralbetra.tatrudictionarypremium.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralbetra.tatrudictionarypremium.R;

public class GrammarTextActivity extends AppCompatActivity
{

    /**
     * Section number from the DRAWER_LIST_NUMBER extra, compared as text, e.g. "3".
     */
    private String listNumber;
    /**
     * Zero-based position inside the section, from the LIST_POSITION_NUMBER extra.
     */
    private int listPosition;
    /**
     * Clickable view that opens the website.
     */
    private TextView linkView;
    /**
     * Shows the selected grammar text as HTML and carries the text zoom setting.
     */
    private WebView webView;

    // views
    private Toolbar toolbar;

    /**
     * Each tap lowers text zoom by 10 percentage points, e.g. 100 to 90, down to 10 at the least.
     * The annotation reflects that setTextZoom exists only from API 14.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void decreaseTextSize()
    {
        WebSettings settings = webView.getSettings();
        if (settings.getTextZoom() > 10)
        {
            settings.setTextZoom(settings.getTextZoom() - 10);
        }
    }

    /**
     * Each tap raises text zoom by 10 percentage points with no upper limit, e.g. 100 to 110.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void increaseTextSize()
    {
        WebSettings settings = webView.getSettings();
        settings.setTextZoom(settings.getTextZoom() + 10);
    }

    /**
     * On API 21 and later, colors the status bar; the parsed color is not black, so the flag that
     * lets the window draw the bar background is added before the color is set.
     */
    private void applyStatusBarColor()
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = getWindow();
            int color = Color.parseColor("#303F9F");

            if (color == Color.BLACK && window.getNavigationBarColor() ==
                                                Color.BLACK)
            {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            else
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(color);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_text);

        // get the bundle first
        Bundle bundle = getIntent().getExtras();
        // The activity must be started with extras that include this string, otherwise a null
        // bundle or a null listNumber throws a NullPointerException further down.
        listNumber = bundle.getString("DRAWER_LIST_NUMBER");
        // getInt returns 0 when the key is missing, so a missing position is treated as the first
        // position.
        listPosition = bundle.getInt("LIST_POSITION_NUMBER");

        // get the web view
        webView = findViewById(R.id.tv_grammar_text);

        // get the text view
        linkView = findViewById(R.id.link_to_site);
        // Each click starts a view intent for a fixed web address, which the system hands to an
        // app that can open it, such as a browser.
        linkView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://speakasap.com/"));
                startActivity(browserIntent);
            }
        });

        // The movement method makes links inside the view's text clickable.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());

        // load grammar text according to the position selected
        if (listNumber.contentEquals("1") && listPosition == 0)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_1), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("1") && listPosition == 1)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_2), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("1") && listPosition == 2)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_3), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("2") && listPosition == 0)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_4), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("2") && listPosition == 1)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_5), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("2") && listPosition == 2)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_6), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("2") && listPosition == 3)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_7), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("2") && listPosition == 4)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_8), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("2") && listPosition == 5)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_9), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("3") && listPosition == 0)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_10), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("3") && listPosition == 1)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_11), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("3") && listPosition == 2)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_12), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("3") && listPosition == 3)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_13), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("3") && listPosition == 4)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_14), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("3") && listPosition == 5)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_15), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("4") && listPosition == 0)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_16), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("5") && listPosition == 0)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_17), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("5") && listPosition == 1)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_18), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("6") && listPosition == 0)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_19), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("7") && listPosition == 0)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_20), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("8") && listPosition == 0)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_21), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("9") && listPosition == 0)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_22), "text/html", "utf-8", null);
        }
        else if (listNumber.contentEquals("10") && listPosition == 0)
        {
            webView.loadDataWithBaseURL(null,
                    getResources().getString(R.string.grammar_text_23), "text/html", "utf-8", null);
        }

        // apply status bar color
        applyStatusBarColor();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu adds text size buttons next to the back arrow.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.grammar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle item selection
        switch (item.getItemId())
        {

            // The back arrow enabled in onResume closes this screen and returns to the one that
            // started it.
            case android.R.id.home:
                finish();
                return true;

            case R.id.inc_grammar_text_size:
                increaseTextSize();
                return true;

            case R.id.dec_grammar_text_size:
                decreaseTextSize();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The toolbar is set up on every resume, not only in onCreate, so the title and back arrow are
     * set again each time the screen returns.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // set support action bar
        toolbar = findViewById(R.id.toolbar);

        // Only when the layout has a toolbar does it become the action bar with a fixed title, a
        // white back arrow and white title text.
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getResources().getString(R.string.grammar_text_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha_white));
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        }

    }

}
