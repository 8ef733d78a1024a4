/*
 * Shows one dictionary entry, received as a WordEntry extra, and lets the user move from it to
 * other entries. On the first resume a background thread tokenizes the definition into styled
 * spans in displaySpans. A Handler then posts back to the main thread, which creates the
 * TextToSpeech engine and links each word so it can be tapped. Tapping a word lowercases it into
 * selectedWord, looks it up through DictionaryProvider and shows the first match in a bottom
 * panel, whose words can be tapped in the same way. displaySpans, textBuilder and highlightedWord
 * are shared by the main definition and the panel, so each new lookup overwrites them. The
 * favorites checkboxes write the same state to the favorites, dictionary and history URIs.
 */
package com.ralbetra.tatrudictionarypremium.activity;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.transition.Fade;
import android.transition.Slide;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbetra.dictionarylibrary.data.WordEntry;
import com.ralbetra.tatrudictionarypremium.R;
import com.ralbetra.tatrudictionarypremium.system.DictionaryProvider;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OneWordActivity extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

    /**
     * selectedWord is the last tapped word, lowercased; checkState is "true" or "false" text, and
     * a null value counts as not checked.
     */
    private String word, definition, wordSource, selectedWord, checkState;
    /**
     * textLength is the length of the main definition; it is compared with 2500 both when the
     * loading dialog is created and when it is dismissed.
     */
    private int wordId, dbListPreference, textLength, foundId;
    private TextView wordView, definitionView, findWordView, findDefinitionView;
    private CheckBox favoritesCheckBox, favoritesFindWordCheckBox;
    /**
     * The span built for the token being formatted; it is reassigned for every token.
     */
    private Spannable s;
    private String sharedNote = "";
    private String currentToken;
    private String highlightedWord = "";
    /**
     * Counts tokens from 1 within one formatDefinition call, so the value is 1 only for the first
     * token.
     */
    private int tokenIndex;
    private String previousToken = "";
    /**
     * True from a token that opens "(" without closing it until a token ends with ")", so
     * bracketed text skips all marker styling.
     */
    private boolean inBrackets = false;
    private Button speakButton, speakFindWordButton, closeFindWordButton;
    /**
     * Plain text of the spans last linked, character for character the same as the view text, so
     * BreakIterator offsets over it can be used as span offsets in the view; sharing also reads
     * it.
     */
    private StringBuilder textBuilder;
    private TextToSpeech tts;
    /**
     * One styled piece per definition token, in order; the whole list is replaced by each
     * formatDefinition call.
     */
    private ArrayList<Spannable> displaySpans;
    private MaterialDialog loadingDialog;
    private Toolbar toolbar;
    private long timestamp;
    /**
     * Empty until the first onPause; onResume starts loading only while it is empty, so the
     * definition is formatted once per activity instance.
     */
    private String pauseMarker = "";
    private RelativeLayout findWordLayout;
    private Thread loaderThread;
    private Cursor cursor;
    private String noteText = "";
    private String auxText = "";
    /**
     * All accent_word and definition values from the last lookup, in cursor order; only index 0 is
     * displayed.
     */
    private ArrayList<String> foundWords;
    private ArrayList<String> foundDefinitions;
    /**
     * Result of the last searchWord call; the span click handlers read it to decide whether to
     * show the panel.
     */
    private boolean wordFound = false;
    private int findWordSpeakCode;
    private String foundWord, foundDefinition, foundCheckState;

    /**
     * Builds the tap handler for one word of the main definition: tapping stores the word
     * lowercased in selectedWord, runs searchWord and, on a match, slides the panel in and reports
     * Load_Finish.
     */
    private ClickableSpan clickableDefinitionSpan(String clickString) {

        return new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Keep the plain text look: no underline, no link color
            }

            @Override
            public void onClick(View textView) {

                selectedWord = clickString.toLowerCase();
                StringTokenizer st = new StringTokenizer(selectedWord);
                // Tints the pressed span while the touch lasts; the color is set on the view, so
                // it applies to every link in it.
                wordView.setHighlightColor(getResources().getColor(R.color.blue_mail_ru));
                String newLine = "\n";
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();

                    if (token.contentEquals("?")) {
                        highlightedWord = token;
                        token += newLine;
                    }
                }
                // Load_Finish is sent here only when a word was found; on a miss, searchWord shows
                // a toast and sends it.
                sendLoadBroadcast(MainActivity.LoadState.Load_Start);
                searchWord();
                if (wordFound) {
                    showFindWordPanel();
                    sendLoadBroadcast(MainActivity.LoadState.Load_Finish);
                }
                Log.d("tapped on:  ", selectedWord);
            }
        };
    }

    /**
     * Returns the trimmed selected text, or "" when the view has no focus. min and max put a
     * reversed selection in order, and clamping at 0 turns a -1 (no selection) into an empty
     * range; for example, start 10 and end 4 give subSequence(4, 10).
     */
    private String getSelectedText(TextView textView) {
        int textLength = textView.getText().length();
        String selectedText = "";

        if (textView.isFocused()) {
            int selStart = textView.getSelectionStart();
            int selEnd = textView.getSelectionEnd();

            int min = Math.max(0, Math.min(selStart, selEnd));
            int max = Math.max(0, Math.max(selStart, selEnd));

            // Now you have the min and max of your selection
            selectedText = textView.getText().subSequence(min, max).toString().trim();
        }
        return selectedText;
    }

    // Splits the definition into tokens and styles numbering, roman parts and sub-items
    private void formatDefinition(String definition, String string) {
        // Rebuilt on every call, so a lookup in the find panel replaces the spans of the main
        // definition. tokenIndex, inBrackets, previousToken and highlightedWord start afresh too.
        displaySpans = new ArrayList<>();
        tokenIndex = 0;
        inBrackets = false;
        previousToken = "";
        highlightedWord = "";

        // StringTokenizer splits on whitespace, so the definition's own line breaks are lost; the
        // branches below add line breaks and indents again in front of the markers they recognise.
        StringTokenizer st = new StringTokenizer(definition);
        while (st.hasMoreTokens()) {
            // tokenIndex is 1 only for the first token of the definition. The tokenIndex == 1
            // checks below depend on that.
            tokenIndex++;
            currentToken = st.nextToken();
            s = new SpannableString(currentToken);

            // A bracket run is copied as plain text with a leading space. For example, the tokens
            // "(see", "also", "2)" give three plain pieces: "2)" closes the run because it ends
            // with ")", so it is not styled as item 2.
            if ((currentToken.contains("(") && !currentToken.contains(")")) || inBrackets) {
                inBrackets = true;
                if (currentToken.endsWith(")") || currentToken.endsWith(");") || currentToken.endsWith("),") || currentToken.endsWith(").")) {
                    inBrackets = false;
                }
                s = new SpannableString(" " + currentToken);
                displaySpans.add(s);

            } else if (!inBrackets) {

                // A Roman "I" is styled red and bold only as the very first token. Because
                // previousToken is "" at that point, the "part" check always passes here.
                if (currentToken.contentEquals("I") && (tokenIndex == 1) && !previousToken.contentEquals("part")) {
                    highlightedWord = currentToken;
                    s = new SpannableString(currentToken);
                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_red)), 0, currentToken.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    displaySpans.add(s);

                } else if (currentToken.contentEquals("II") || currentToken.contentEquals("III") || currentToken.contentEquals("IV") ||
                        currentToken.contentEquals("V") || currentToken.contentEquals("VI")) {
                    if (highlightedWord.contentEquals(currentToken)) {
                        s = new SpannableString(currentToken);
                        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_red)), 0, currentToken.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        displaySpans.add(s);
                    } else if (!previousToken.contentEquals("part")) {
                        highlightedWord = currentToken;
                        s = new SpannableString("\n\n" + currentToken);
                        // The span length is the token plus the two newline characters, so the
                        // breaks are covered too: "II" becomes a 4-character red bold span.
                        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_red)), 0, currentToken.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        displaySpans.add(s);
                    }

                } else if (currentToken.contentEquals("1)")) {
                    // The first item "1)" gets a three-space indent; anywhere else it also gets
                    // two line breaks before it. For example, "1)" later in the text becomes "\n\n
                    // 1)", and the blue bold span covers 2 + 5 = 7 characters.
                    if (tokenIndex == 1) {
                        s = new SpannableString("   " + currentToken);
                        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_blue)), 0, currentToken.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        s = new SpannableString("\n\n   " + currentToken);
                        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_blue)), 0, currentToken.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    displaySpans.add(s);
                } else if (currentToken.contentEquals("2)") || currentToken.contentEquals("3)") || currentToken.contentEquals("4)") ||
                        currentToken.contentEquals("5)") || currentToken.contentEquals("6)") || currentToken.contentEquals("7)") ||
                        currentToken.contentEquals("8)") || currentToken.contentEquals("9)") || currentToken.contentEquals("10)") ||
                        currentToken.contentEquals("11)") || currentToken.contentEquals("12)") || currentToken.contentEquals("13)") ||
                        currentToken.contentEquals("14)") || currentToken.contentEquals("15)") || currentToken.contentEquals("16)") ||
                        currentToken.contentEquals("17)") || currentToken.contentEquals("18)") || currentToken.contentEquals("19)") ||
                        currentToken.contentEquals("20)") || currentToken.contentEquals("21)") || currentToken.contentEquals("22)") ||
                        currentToken.contentEquals("23)") || currentToken.contentEquals("24)") || currentToken.contentEquals("25)") ||
                        currentToken.contentEquals("26)") || currentToken.contentEquals("27)") || currentToken.contentEquals("28)") ||
                        currentToken.contentEquals("29)") || currentToken.contentEquals("30)") || currentToken.contentEquals("31)") ||
                        currentToken.contentEquals("32)") || currentToken.contentEquals("33)") || currentToken.contentEquals("34)") ||
                        currentToken.contentEquals("35)") || currentToken.contentEquals("36)") || currentToken.contentEquals("37)") ||
                        currentToken.contentEquals("38)") || currentToken.contentEquals("39)") || currentToken.contentEquals("40)") ||
                        currentToken.contentEquals("41)")) {
                    s = new SpannableString("\n\n   " + currentToken);
                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_blue)), 0, currentToken.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    displaySpans.add(s);

                } else if (currentToken.contentEquals("1.")) {
                    if (tokenIndex == 1) {
                        s = new SpannableString(currentToken);
                        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_green)), 0, currentToken.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        s = new SpannableString("\n\n" + currentToken);
                        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_green)), 0, currentToken.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    displaySpans.add(s);

                } else if (currentToken.contentEquals("2.") || currentToken.contentEquals("3.") || currentToken.contentEquals("4.") ||
                        currentToken.contentEquals("5.") || currentToken.contentEquals("6.") || currentToken.contentEquals("7.") ||
                        currentToken.contentEquals("8.") || currentToken.contentEquals("9.") || currentToken.contentEquals("10.") ||
                        currentToken.contentEquals("11.") || currentToken.contentEquals("12.") || currentToken.contentEquals("13.") ||
                        currentToken.contentEquals("14.") || currentToken.contentEquals("15.") || currentToken.contentEquals("16.") ||
                        currentToken.contentEquals("17.")) {

                    s = new SpannableString("\n\n" + currentToken);
                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_green)), 0, currentToken.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    displaySpans.add(s);

                } else if (currentToken.contentEquals("?")) {
                    s = new SpannableString("\n " + currentToken);
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    displaySpans.add(s);

                } else if (currentToken.contentEquals("а)") || currentToken.contentEquals("б)") || currentToken.contentEquals("в)") ||
                        currentToken.contentEquals("г)") || currentToken.contentEquals("д)") || currentToken.contentEquals("е)") ||
                        currentToken.contentEquals("ё)") || currentToken.contentEquals("ж)") || currentToken.contentEquals("з)") ||
                        currentToken.contentEquals("и)") || currentToken.contentEquals("к)")) {
                    s = new SpannableString("\n      " + currentToken);
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    displaySpans.add(s);

                } else if (previousToken.contains(";") || previousToken.contains(";-")) {
                    s = new SpannableString("\n   " + currentToken);
                    s.setSpan(null, 0, currentToken.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    displaySpans.add(s);

                } else {
                    // All other tokens get back the single space the tokenizer removed.
                    s = new SpannableString(" " + currentToken);
                    displaySpans.add(s);
                }
            }
            // Updated after every token, bracketed ones included, so the "part" and ";" checks
            // always see the token just before.
            previousToken = currentToken;
        }
        // The dialog exists only when onCreate found the same length, so this dismisses it once
        // formatting is done. textLength stays the main entry's length even when a panel lookup
        // formats another definition.
        if (textLength >= 2500) {
            loadingDialog.dismiss();
        }
    }

    /**
     * INVISIBLE keeps the panel's layout space. The slide animation is attached only when asked
     * for; onCreate hides the panel without it.
     */
    private void hideFindWordPanel(boolean animate) {
        findWordLayout.setVisibility(View.INVISIBLE);
        if (animate) {
            Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
            slideIn.setDuration(300);
            findWordLayout.setAnimation(slideIn);
        }
    }

    /**
     * Tap handler for words in the find panel; it is the same as clickableDefinitionSpan except
     * that the highlight is set on findWordView, so following a word from the panel replaces the
     * panel contents with the new lookup.
     */
    private ClickableSpan buildFindWordSpan(String clickString) {
        return new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Keep the plain text look: no underline, no link color
            }

            @Override
            public void onClick(View textView) {

                selectedWord = clickString.toLowerCase();
                StringTokenizer st = new StringTokenizer(selectedWord);
                findWordView.setHighlightColor(getResources().getColor(R.color.blue_mail_ru));
                String newLine = "\n";
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();

                    if (token.contentEquals("?")) {
                        highlightedWord = token;
                        token += newLine;
                    }
                }
                sendLoadBroadcast(MainActivity.LoadState.Load_Start);
                searchWord();
                if (wordFound) {
                    showFindWordPanel();
                    sendLoadBroadcast(MainActivity.LoadState.Load_Finish);
                }
                Log.d("tapped on:  ", selectedWord);
            }
        };
    }

    /**
     * tts stays null when loading never posted back, hence the null check before releasing the
     * engine.
     */
    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Called by TextToSpeech once the engine created in startLoading is ready. The locale is
     * chosen by matching the whole entry word against two patterns from resources: "tt" for the
     * first and "ru" for the second. When neither matches, result stays 0 and the engine keeps its
     * default language.
     */
    @Override
    public void onInit(int status) {

        Log.e("TTS", "Enter");
        word.trim();

        if (status == TextToSpeech.SUCCESS) {
            Log.e("TTS", "Success");

            int result = 0;
            Matcher enLang = Pattern.compile(getResources().getString(R.string.patternEn)).matcher(word);
            Matcher ruLang = Pattern.compile(getResources().getString(R.string.patternRu)).matcher(word);

            if (enLang.matches()) {
                result = tts.setLanguage(new Locale("tt"));
            } else if (ruLang.matches()) {
                result = tts.setLanguage(new Locale("ru"));
            }

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    /**
     * Routes the two speak buttons: the main one speaks the entry word and the panel one speaks
     * the last tapped word.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSpeak:
                setSpeechLanguage(wordId);
                speak(word);
                break;
            case R.id.btnSpeakFindWord:
                setSpeechLanguage(findWordSpeakCode);
                speak(selectedWord);
                break;
        }
    }

    /**
     * Uses the same rule as onInit: the entry word is matched against the two resource patterns,
     * and a match sets the "tt" or "ru" locale before speaking.
     */
    private void setSpeechLanguage(int code) {
        int result = 0;
        Matcher enLang = Pattern.compile(getResources().getString(R.string.patternEn)).matcher(word);
        Matcher ruLang = Pattern.compile(getResources().getString(R.string.patternRu)).matcher(word);

        if (enLang.matches()) {
            result = tts.setLanguage(new Locale("tt"));
        } else if (ruLang.matches()) {
            result = tts.setLanguage(new Locale("ru"));
        }
        if (result == TextToSpeech.LANG_MISSING_DATA
                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e("TTS", "This Language is not supported");
        }
    }

    /**
     * QUEUE_FLUSH drops any speech still queued, so a new tap cuts off the previous utterance. tts
     * is created only when loading posts back, so this needs that to have happened first.
     */
    private void speak(String word) {
        float PITCH = 1.0f;
        float RATE = 1.0f;
        tts.setPitch(PITCH);
        tts.setSpeechRate(RATE);

        tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * An empty selection shows a toast instead of opening the share chooser.
     */
    private void shareText(String inputText) {

        if (!inputText.equals("")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, inputText);
            startActivity(Intent.createChooser(sendIntent, "Share Via"));
        } else {
            Toast.makeText(this, R.string.context_menu_ow_share_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The Handler is created on the calling thread, which is the main thread when onResume calls
     * this, so the posted work (creating the TTS engine and filling the view) runs on the main
     * thread after formatDefinition finishes in the background.
     */
    private void startLoading() {
        final Handler handler = new Handler();
        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {

                formatDefinition(definition, "");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tts = new TextToSpeech(OneWordActivity.this, OneWordActivity.this);
                        linkDefinitionWords();
                    }
                });
            }
        };
        loaderThread = new Thread(loadRunnable);
        loaderThread.start();
    }

    /**
     * Fills the main view from displaySpans and copies the same text into textBuilder, then makes
     * every word tappable. Setting the movement method first makes the view keep Spannable text,
     * which the cast below needs.
     */
    private void linkDefinitionWords() {
        definitionView.setText("");
        textBuilder = new StringBuilder();
        for (int i = 0; i < displaySpans.size(); i++) {
            definitionView.append(displaySpans.get(i));
            textBuilder.append(displaySpans.get(i));
        }
        definitionView.setMovementMethod(LinkMovementMethod.getInstance());
        definitionView.setTextColor(getResources().getColor(R.color.black));

        Spannable spans = (Spannable) definitionView.getText();

        // The word BreakIterator gives runs of letters, spaces and punctuation. Only runs starting
        // with a letter or digit get a span; in " 1) дом" the runs "1" and "дом" become tappable
        // and ")" and the spaces do not.
        BreakIterator iterator = BreakIterator.getWordInstance();
        iterator.setText(textBuilder.toString());
        int start = iterator.first();
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            String possibleWord = textBuilder.substring(start, end);
            if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
                ClickableSpan clickSpan = clickableDefinitionSpan(possibleWord);
                spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Same linking as linkDefinitionWords, but for the panel view and with buildFindWordSpan, so a
     * tap from the panel opens the next lookup in the panel.
     */
    private void linkFindDefinitionWords() {
        findDefinitionView.setText("");
        textBuilder = new StringBuilder();
        for (int i = 0; i < displaySpans.size(); i++) {
            findDefinitionView.append(displaySpans.get(i));
            textBuilder.append(displaySpans.get(i));
        }
        findDefinitionView.setMovementMethod(LinkMovementMethod.getInstance());
        findDefinitionView.setTextColor(getResources().getColor(R.color.black));

        Spannable spans = (Spannable) findDefinitionView.getText();

        BreakIterator iterator = BreakIterator.getWordInstance();
        iterator.setText(textBuilder.toString());
        int start = iterator.first();
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            String possibleWord = textBuilder.substring(start, end);
            if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
                ClickableSpan clickSpan = buildFindWordSpan(possibleWord);
                spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Sizes the panel to three sevenths of the display height, pinned to the bottom; on a
     * 1920-pixel display that is 5760 / 7 = 822 pixels with integer division. It then makes the
     * panel visible with a 300 ms slide.
     */
    private void showFindWordPanel() {
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height * 3 / 7);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findWordLayout.setLayoutParams(llParams);
        findWordLayout.setVisibility(View.VISIBLE);
        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.in_from_top);
        slideIn.setDuration(300);
        findWordLayout.setAnimation(slideIn);
    }

    /**
     * Looks up selectedWord in the dictionary provider. It fills foundWords and foundDefinitions,
     * stores the first row's id, word, definition and check state, and writes the formatted first
     * definition into the panel, or shows a toast when nothing matches.
     */
    private void searchWord() {
        // Combining acute accent, dropped before the lookup
        String accentChar = "\u0301";
        String word = "";
        foundWords = new ArrayList<>();
        foundDefinitions = new ArrayList<>();
        String[] characters = null;

        findDefinitionView.setText("");
        // Each one-character piece is kept lowercased, except the combining accent, which is
        // dropped; for example "до́м" becomes "дом" before the query.
        characters = selectedWord.split("");
        for (String character : characters) {
            if (character.contains(accentChar)) {
                word += "";
            } else {
                word += character.toLowerCase();
            }
        }
        // With no % in the argument, LIKE compares the cleaned word with the whole accent_word
        // value.
        cursor = getContentResolver().query(DictionaryProvider.dictionaryUri,
                null, "accent_word LIKE ? ", new String[]{word}, null);
        if (!cursor.moveToFirst()) {
            Toast.makeText(OneWordActivity.this, (getResources().getString(R.string.find_word_missing)), Toast.LENGTH_SHORT).show();
            wordFound = false;
            sendLoadBroadcast(MainActivity.LoadState.Load_Finish);
        } else {
            // Load_Start is sent again here even though the span click handler has already sent
            // it.
            sendLoadBroadcast(MainActivity.LoadState.Load_Start);
            do {
                String accentWord = cursor.getString(cursor.getColumnIndex("accent_word"));
                String definition = cursor.getString(cursor.getColumnIndex("definition"));
                foundWords.add(accentWord);
                foundDefinitions.add(definition);
                wordFound = true;

                // foundId and foundCheckState, like foundWord and foundDefinition, come from the
                // first matching row, the one shown in the panel.
                if (cursor.isFirst()) {
                    foundId = cursor.getInt(cursor.getColumnIndex("_id"));
                    foundCheckState = cursor.getString(cursor.getColumnIndex("check_state"));
                }

                foundWord = foundWords.get(0);
                foundDefinition = foundDefinitions.get(0);

                // Changing the check here calls the listener set in setupCheckListeners, which
                // inserts or deletes the favorites row for foundId and updates its check state.
                if (foundCheckState != null && !foundCheckState.contentEquals("false")) {
                    favoritesFindWordCheckBox.setChecked(true);
                } else {
                    favoritesFindWordCheckBox.setChecked(false);
                }

                Log.d("333333333", "Word: " + accentWord);
                Log.d("333333333", "Definition: " + definition);

            } while (cursor.moveToNext());
            // Only the first match is shown; any further rows stay in the lists.
            findWordView.setText(foundWords.get(0));
            // Replaces displaySpans with the found definition; the spans of the main definition
            // are not kept.
            formatDefinition(foundDefinitions.get(0), foundWords.get(0));
            for (int i = 0; i < displaySpans.size(); i++) {
                findDefinitionView.append(displaySpans.get(i));
            }
            sendLoadBroadcast(MainActivity.LoadState.Load_Finish);
        }
        // The cursor is closed on both paths, hit and miss.
        cursor.close();
        // Runs on a miss as well; it rebuilds the panel text from whatever displaySpans holds at
        // that point.
        linkFindDefinitionWords();
    }

    /**
     * Registers the checkbox and close-button listeners. onStart calls this, and each call
     * replaces the earlier listeners. Because onResume runs after onStart, its setChecked also
     * goes through the main listener whenever the state changes.
     */
    private void setupCheckListeners() {
        favoritesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // onResume sets the box from checkState, so it follows the box.
                checkState = String.valueOf(b);
                // Checking inserts a favorites row with the entry's id, word, time and definition,
                // then sets check_state in the dictionary and history_check_state in history for
                // that id. Unchecking deletes the row and writes "false" to both.
                if (b) {
                    ContentValues favoritesValues;
                    favoritesValues = new ContentValues();
                    favoritesValues.put("_id", wordId);
                    favoritesValues.put("favorites_check_state", "true");
                    favoritesValues.put("word", word);
                    favoritesValues.put("favorites_time", timestamp);
                    favoritesValues.put("definition", definition);
                    getContentResolver().insert(DictionaryProvider.favoritesUri, favoritesValues);

                    ContentValues databaseValues;
                    databaseValues = new ContentValues();
                    databaseValues.put("check_state", "true");
                    getContentResolver().update(DictionaryProvider.dictionaryUri,
                            databaseValues,
                            "_id=?",
                            new String[]{"" + wordId}
                    );
                    ContentValues historyValues;
                    historyValues = new ContentValues();
                    historyValues.put("history_check_state", "true");
                    getContentResolver().update(DictionaryProvider.historyUri,
                            historyValues,
                            "_id=?",
                            new String[]{"" + wordId}
                    );
                } else {
                    getContentResolver().delete(DictionaryProvider.favoritesUri,
                            "_id=?",
                            new String[]{"" + wordId}
                    );
                    ContentValues databaseValues;
                    databaseValues = new ContentValues();
                    databaseValues.put("check_state", "false");
                    getContentResolver().update(DictionaryProvider.dictionaryUri,
                            databaseValues,
                            "_id=?",
                            new String[]{"" + wordId}
                    );
                    ContentValues historyValues;
                    historyValues = new ContentValues();
                    historyValues.put("history_check_state", "false");
                    getContentResolver().update(DictionaryProvider.historyUri,
                            historyValues,
                            "_id=?",
                            new String[]{"" + wordId}
                    );
                }
            }
        });
        // Same three writes as the main box, but for the row found by searchWord; the time stored
        // is still the main entry's timestamp, and checkState is left unchanged.
        favoritesFindWordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ContentValues favoritesValues;
                    favoritesValues = new ContentValues();
                    favoritesValues.put("_id", foundId);
                    favoritesValues.put("favorites_check_state", "true");
                    favoritesValues.put("word", foundWord);
                    favoritesValues.put("favorites_time", timestamp);
                    favoritesValues.put("definition", foundDefinition);
                    getContentResolver().insert(DictionaryProvider.favoritesUri, favoritesValues);

                    ContentValues databaseValues;
                    databaseValues = new ContentValues();
                    databaseValues.put("check_state", "true");
                    getContentResolver().update(DictionaryProvider.dictionaryUri,
                            databaseValues,
                            "_id=?",
                            new String[]{"" + foundId}
                    );
                    ContentValues historyValues;
                    historyValues = new ContentValues();
                    historyValues.put("history_check_state", "true");
                    getContentResolver().update(DictionaryProvider.historyUri,
                            historyValues,
                            "_id=?",
                            new String[]{"" + foundId}
                    );
                } else {
                    getContentResolver().delete(DictionaryProvider.favoritesUri,
                            "_id=?",
                            new String[]{"" + foundId}
                    );
                    ContentValues databaseValues;
                    databaseValues = new ContentValues();
                    databaseValues.put("check_state", "false");
                    getContentResolver().update(DictionaryProvider.dictionaryUri,
                            databaseValues,
                            "_id=?",
                            new String[]{"" + foundId}
                    );
                    ContentValues historyValues;
                    historyValues = new ContentValues();
                    historyValues.put("history_check_state", "false");
                    getContentResolver().update(DictionaryProvider.historyUri,
                            historyValues,
                            "_id=?",
                            new String[]{"" + foundId}
                    );
                }
            }
        });
        // Hides the panel with its slide animation; the lookup lists are not cleared.
        closeFindWordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFindWordPanel(true);
            }
        });
    }

    /**
     * On API 21 and above, the window draws the system bar backgrounds and the status bar takes
     * the fixed blue color; older versions are left unchanged.
     */
    private void setupStatusBar() {
        String statusBarColor = "#1565C0";
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            int darkColor = Color.parseColor(statusBarColor);
            // System bar backgrounds are turned off only when both the status bar and the
            // navigation bar would be black.
            if (darkColor == Color.BLACK && window.getNavigationBarColor() == Color.BLACK) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(darkColor);
        }
    }

    /**
     * Reads the WordEntry extra into fields, finds the views and wires the speak buttons. It then
     * hides the panel and, for definitions of 2500 characters or more, shows an indeterminate
     * progress dialog that formatDefinition dismisses. Formatting itself starts later, from
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_one_word);

        setupTransitions();

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.one_word_fragment_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        }

        Intent data = getIntent();
        // The entry is expected under the canonical class name as key; a missing extra leaves
        // entry null, and the next line then fails.
        WordEntry entry = data.getParcelableExtra(WordEntry.class.getCanonicalName());

        word = entry.word;
        definition = entry.definition;
        textLength = entry.definition.length();

        wordSource = entry.source;
        checkState = entry.checkState;
        wordId = entry.id;
        timestamp = entry.time;

        wordView = findViewById(R.id.ow_tv_Word);
        definitionView = findViewById(R.id.ow_tv_Definition);
        favoritesCheckBox = findViewById(R.id.checkBoxFavorites);

        findWordLayout = findViewById(R.id.ow_ll_find_word_layout);
        findDefinitionView = findViewById(R.id.ow_tv_find_definition);
        findWordView = findViewById(R.id.ow_tv_find_word);
        favoritesFindWordCheckBox = findViewById(R.id.checkBoxFavoritesFindWord);
        closeFindWordButton = findViewById(R.id.btn_close_find_word);
        speakButton = findViewById(R.id.btnSpeak);
        speakFindWordButton = findViewById(R.id.btnSpeakFindWord);
        speakButton.setOnClickListener(this);
        speakFindWordButton.setOnClickListener(this);

        hideFindWordPanel(false);
        setupStatusBar();

        if (textLength >= 2500) {
            loadingDialog = new MaterialDialog.Builder(this)
                    .content(getResources().getString(R.string.load))
                    .progress(true, 0)
                    .show();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The preference is stored as text and parsed here; a value that is not numeric throws
        // NumberFormatException.
        dbListPreference = Integer.valueOf(sharedPreferences.getString("db_list_preference", "1"));

        // Selection and the scrolling movement method are set now; linkDefinitionWords later swaps
        // in LinkMovementMethod.
        definitionView.setTextIsSelectable(true);
        definitionView.setMovementMethod(new ScrollingMovementMethod());
        definitionView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Adds a pronounce item to the text-selection toolbar next to the system copy and
                // share items.
                MenuItem pronounceItem = menu.add(0, R.id.pronunciateTextSecond, 0, R.string.context_menu_ow_pronounce_second);
                pronounceItem.setIcon(R.drawable.about_icon);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.pronunciateTextSecond:
                        // The selected text is always spoken with the Russian locale, whatever its
                        // language.
                        int result = tts.setLanguage(new Locale("ru"));

                        speak(getSelectedText(definitionView));

                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "This Language is not supported");
                        }
                        mode.finish();
                        return true;
                    // Copy and share are handled here so the trimmed selection from
                    // getSelectedText is used; each action closes the selection mode.
                    case android.R.id.copy:
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(getSelectedText(definitionView));
                        mode.finish();
                        return true;
                    case android.R.id.shareText:
                        shareText(getSelectedText(definitionView));
                        mode.finish();
                        return true;
                }

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            // Select all, cut and hint are removed each time the selection toolbar is prepared.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Remove unwanted items from the context menu
                menu.removeItem(android.R.id.selectAll);
                menu.removeItem(android.R.id.cut);
                menu.removeItem(android.R.id.hint);

                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.one_word_menu, menu);
        return true;
    }

    /**
     * Home finishes the activity; share sends textBuilder, the formatted definition as plain text,
     * with a subject made of the word and a fixed suffix; copy puts only the entry word on the
     * clipboard.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String newLine = "\n";
        String space = "\n\n";

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.shareOneWord:
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String note = word + space;
                    String sharedText = note + sharedNote + newLine;
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, word + " " + getResources().getString(R.string.share_from_dictionary));
                    // textBuilder is null until loading has posted back; in that case the
                    // surrounding catch tells that the entry is still loading.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, textBuilder.toString());
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_in)));
                } catch (Exception e) {
                    Toast.makeText(this, R.string.load, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.copyWordToClipboard:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(word);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks that the activity has been paused once, so later resumes do not format the definition
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseMarker = "checkThis!";
    }

    /**
     * Applies the text-size preference (default "20") to all four views, with the words 4 larger:
     * 20 gives 24 for the words and 20 for the definitions. It also starts loading on the first
     * resume and records the entry in history when it came with a source.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Float textSize = Float.valueOf(sharedPreferences.getString("text_list_preference", "20"));

        wordView.setText(word);
        wordView.setTextSize(textSize + 4);
        findWordView.setTextSize(textSize + 4);
        // Any NullPointerException raised while starting the loader is caught and ignored here.
        try {
            if (pauseMarker.contentEquals("")) {
                startLoading();
            }
        } catch (NullPointerException ex) {
        }

        definitionView.setTextSize(textSize);
        findDefinitionView.setTextSize(textSize);

        // Inserts the history row with the same id on every resume while wordSource is set.
        if (wordSource != null) {
            ContentValues historyValues;
            historyValues = new ContentValues();
            historyValues.put("_id", wordId);
            historyValues.put("word", word);
            historyValues.put("history_time", timestamp);
            historyValues.put("definition", definition);
            getContentResolver().insert(DictionaryProvider.historyUri, historyValues);
        }

        // Any checkState other than null or "false" counts as checked; setting the box here runs
        // the listener registered in onStart.
        if (checkState != null && !checkState.contentEquals("false")) {
            favoritesCheckBox.setChecked(true);
        } else {
            favoritesCheckBox.setChecked(false);
        }
    }

    /**
     * Listeners are registered here, before onResume sets the favorites box.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setupCheckListeners();
        Log.d("ID11", wordId + " and Check_State " + checkState);
    }

    /**
     * On API 21 and above, sets a 2-second fade for entering and a 2-second slide for returning;
     * older versions keep the default transitions.
     */
    private void setupTransitions(){
        if (Build.VERSION.SDK_INT < 21)
            return;
        Fade fade = new Fade();
        fade.setDuration(2000);
        getWindow().setEnterTransition(fade);

        Slide slide = new Slide();
        slide.setDuration(2000);
        getWindow().setReturnTransition(slide);
    }
    /**
     * Sends the load state as a local broadcast inside this process. The extra is the enum
     * ordinal, so reordering the MainActivity.LoadState constants changes the values that
     * receivers get.
     */
    public void sendLoadBroadcast(MainActivity.LoadState loadState) {
        final Intent intent = new Intent();
        intent.setAction("com.ralbetra.tatrudictionarypremium.ACTION_LOAD");
        intent.putExtra("com.ralbetra.tatrudictionarypremium.EXTRA_LOAD_VALUE", loadState.ordinal());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
