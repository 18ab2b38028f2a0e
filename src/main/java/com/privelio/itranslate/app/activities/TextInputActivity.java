/*
 * Runs a full-screen text entry that slides in from a vertical offset given by the caller, lets
 * the user type, dictate or pick an input language, and shows completions fetched on a background
 * thread. onCreate binds the views before loadExtras reads the launch extras into offsets, sender,
 * languages and initial text. Both exits, cancelAndExit and translateAndExit, share the closing
 * flag, hand the text to TranslationDispatcher, run animateExit and then finish with
 * RESULT_CANCELED or RESULT_OK. They write the same extra keys back into the launch Intent. Once
 * animateExit sets dismissing, late completion results no longer touch the list.
 */
package com.privelio.itranslate.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privelio.itranslate.app.adapters.CompletionAdapter;
import com.privelio.itranslate.app.model.Completion;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslate.app.views.SMEditText;
import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslate.app.widgets.AutoCompletion;
import com.privelio.itranslate.app.widgets.TranslationDispatcher;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;

public class TextInputActivity extends Activity
{
    /**
     * These keys name the launch extras read in loadExtras and also the result extras written back
     * into the same Intent on exit.
     */
    public static String topOffsetEnterKey = "top_offset_enter";
    public static String topOffsetExitKey  = "top_offset_exit";
    public static String inputLanguageKey  = "input_language";
    public static String outputLanguageKey = "output_language";
    public static String textExtraKey      = "textKey";
    public static String senderKey         = "sender";

    /**
     * Milliseconds; the entrance derives its timings from it, e.g. 180 * 4 = 720 ms start delay
     * for the list and toolbar, and a 180 * 20 = 3600 ms toolbar fade.
     */
    static int animationDuration = 180;
    static int baseDelay = 100;

    protected View background;

    protected LinearLayout textContainer;
    protected SMEditText inputText;

    protected ImageButton inputLanguageButton;
    protected ImageButton voiceInputButton;
    protected Button translateButton;
    protected Button clearButton;

    protected Language inputLanguage;
    protected Language outputLanguage;

    /**
     * topOffset is the Y translation the container enters from and returns to on cancel;
     * exitOffset is used when leaving after a translation.
     */
    protected int topOffset;
    protected int exitOffset;

    protected View bottomToolBar;
    protected View divider;

    protected AutoCompletion completionSearcher;

    protected CompletionAdapter completionAdapter;
    protected ListView completionsListView;

    /**
     * A new thread is created for every search and earlier ones keep running; their stale results
     * are filtered when posted back.
     */
    private Thread workerThread;
    /**
     * Text of the last search that was started, compared by length to tell typing from deleting.
     */
    private String lastText;
    private boolean replaceCompletions = true;
    /**
     * Set by the first onPause so onResume reopens the keyboard after returning from the picker or
     * voice screen, but not on the first resume, where animateEntrance shows it.
     */
    private boolean paused = false;

    protected int senderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);

        // Order matters: views must be bound before loadExtras, which writes into inputText and
        // the language button.
        initTranslator();
        initViews();
        loadExtras();

        // The entrance animation runs only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            animateEntrance();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.iTranslate_blue_dark));
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the animated cancel path rather than finishing at once.
        cancelAndExit();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the system transition, since the activity animates its own entry and exit.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            showKeyboard();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the language picker and REQUEST_VOICE is voice recording. A picker
        // result is applied whenever data is present, whatever the resultCode.
        if (requestCode == 0 && data != null) {
            try {
                Language language = LanguageProvider.getLanguageWithKey(this,
                        data.getStringExtra(LanguagePickerActivity.EXTRA_LANGUAGE));
                setInputLanguage(language);
                // Re-runs the search for the current text so completions follow the new input
                // language.
                updateCompletions(inputText.getText().toString());
            } catch (Exception e) {
                Log.e("iTranslate", e.getLocalizedMessage());
            }
        } else if (requestCode == MainActivity.REQUEST_VOICE &&
                resultCode == RESULT_OK) {
            String text = data.getStringExtra(VoiceRecordingActivity.EXTRA_TEXT_KEY);
            if (text != null) {
                // Appending fires the text watcher, so completions and button states update as for
                // typed text.
                inputText.append(text);
            } else {
                // A successful recording with no text extra gets a dialog asking the user to speak
                // again.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.didnt_catch_that_try_speaking_again))
                        .setPositiveButton(getString(R.string.ok), null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    protected void loadExtras() {
        Bundle extras = getIntent().getExtras();
        // Both offsets are shifted up by a dp amount; e.g. a caller value of 500 px with
        // dpToPx(35) returning 70 gives topOffset 430.
        topOffset = extras.getInt(topOffsetEnterKey);
        topOffset -= AppUtils.dpToPx(35, this);
        exitOffset = extras.getInt(topOffsetExitKey);
        exitOffset -= AppUtils.dpToPx(25, this);

        senderType = extras.getInt(senderKey);

        inputLanguage = LanguageProvider.getLanguageWithKey(this, extras.getString(inputLanguageKey));
        outputLanguage = LanguageProvider.getLanguageWithKey(this, extras.getString(outputLanguageKey));

        inputText.setHint("");

        // set up completions
        completionAdapter = new CompletionAdapter(
                this,
                R.id.completion_list_item,
                inputLanguage,
                isCompletionsAllowed());
        completionsListView = (ListView) findViewById(R.id.completions_list_view);
        completionsListView.setAdapter(completionAdapter);
        completionsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Completion completion = completionAdapter.getCompletion(position);
                // Choosing a completion in another language swaps roles: the old input language
                // becomes the output and the completion's language becomes the input. The check
                // compares references.
                if (completion.language != inputLanguage) {
                    outputLanguage = inputLanguage;
                    setInputLanguage(completion.language);
                }

                inputText.setText(completion.name);
                // Any exception from moving the cursor is ignored so the translation still goes
                // ahead.
                try {
                    inputText.setSelection(inputText.getText().length());
                } catch (Exception ignored) {
                }
                translateAndExit(completion.name);
            }
        });

        // The caller must supply this extra; a null value would throw at text.length() below.
        String text = extras.getString(textExtraKey);

        // setText fires the text watcher, which starts a completion search for the initial text.
        inputText.setText(text);
        inputText.setSelection(text.length());

        setInputLanguage(inputLanguage);
    }

    /**
     * Hook for subclasses; the base screen passes false to the adapter.
     */
    protected boolean isCompletionsAllowed() {
        return false;
    }

    /**
     * A flag resource id of 0 or below clears the button image instead of setting one.
     */
    protected void setInputLanguage(Language language) {
        inputLanguage = language;
        Dialect dialect = language.getDialect(this);
        int flagResource = dialect.getFlagResource(this);
        if (flagResource > 0) {
            inputLanguageButton.setImageResource(flagResource);
        } else {
            inputLanguageButton.setImageDrawable(null);
        }
    }

    protected void initTranslator() {
        completionSearcher = new AutoCompletion(this);
    }

    protected void initViews() {
        bindViews();
        initBackground();
    }

    protected void bindViews() {
        background = findViewById(R.id.background);
        divider = findViewById(R.id.divider);
        divider.setVisibility(View.INVISIBLE);
        textContainer = (LinearLayout) findViewById(R.id.text_container);

        inputText = (SMEditText) findViewById(R.id.input_text_field);
        // Stops the keyboard from opening a full-screen extract editor, so the field stays
        // visible.
        inputText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // textWatcher is a field initializer, so it already exists when onCreate runs this.
        inputText.addTextChangedListener(textWatcher);

        // Closing the keyboard is treated like pressing back.
        inputText.setOnKeyboardDismissListener(new SMEditText.OnKeyboardDismissListener() {
            @Override
            public void onKeyboardDismiss() {
                cancelAndExit();
            }
        });

        inputLanguageButton = (ImageButton) findViewById(R.id.input_language_button);
        inputLanguageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is what onActivityResult matches for the picker result; the
                // picker is told to offer the automatic language option.
                Intent i = new Intent(TextInputActivity.this, LanguagePickerActivity.class);
                i.putExtra(LanguagePickerActivity.EXTRA_SHOW_AUTO_LANGUAGE,
                        true);
                i.putExtra(LanguagePickerActivity.EXTRA_LANGUAGE_KEY, inputLanguage.key);
                startActivityForResult(i, 0);
            }
        });

        voiceInputButton = (ImageButton) findViewById(R.id.voice_input_button);
        voiceInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back under REQUEST_VOICE and is appended to the field.
                Intent i = new Intent(TextInputActivity.this,
                        VoiceRecordingActivity.class);
                i.putExtra(VoiceRecordingActivity.EXTRA_LANGUAGE, inputLanguage.key);
                i.putExtra(VoiceRecordingActivity.EXTRA_SENDER, MainActivity.SENDER_LEFT);
                startActivityForResult(i, MainActivity.REQUEST_VOICE);
            }
        });

        translateButton = (Button) findViewById(R.id.translate_button);
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translateAndExit(inputText.getText().toString());
            }
        });
        // Stays disabled until the text watcher sees non-empty text.
        translateButton.setEnabled(false);

        clearButton = (Button) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button doubles as cancel when the field is empty, matching the label
                // the text watcher sets.
                if (inputText.getText().toString().length() == 0) {
                    cancelAndExit();
                } else {
                    inputText.setText("");
                }
            }
        });

        bottomToolBar = findViewById(R.id.bottomToolBar);
    }

    protected void initBackground() {
        textContainer.setBackgroundColor(Color.WHITE);
    }

    /**
     * Passed to AutoCompletion.getCompletions; the base screen always asks for auto-detection.
     */
    protected boolean isAutoDetect() {
        return true;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text starts a search, enables translate and labels the left button
            // "clear"; empty text clears the list, disables translate and labels it "cancel".
            String text = s.toString();
            if (text.length() > 0) {
                updateCompletions(text);
                translateButton.setEnabled(true);
                translateButton.setTextColor(getResources().getColor(R.color.iTranslate_blue));
                clearButton.setText(getString(R.string.clear));
            } else {
                clearCompletions();
                translateButton.setEnabled(false);
                translateButton.setTextColor(getResources().getColor(R.color.iTranslate_lightGray));
                clearButton.setText(getString(R.string.cancel));
            }
        }
    };

    /**
     * Size of the last result list applied to the adapter; updateCompletions uses it to skip
     * pointless searches.
     */
    private int completionCount = 0;

    /**
     * Set by animateExit so results posted after the exit starts are dropped.
     */
    boolean dismissing = false;

    /**
     * Empty text or text over 40 characters clears the list without searching. Otherwise a search
     * runs unless the text grew and the last applied result was empty. Example: lastText "ab" with
     * 0 completions; typing "abc" clears and returns without updating lastText, so "abcd" is
     * skipped too. Deleting back to "a" is shorter than "ab" and searches again.
     */
    private void updateCompletions(final String text) {
        if (text == null || text.length() == 0) {
            clearCompletions();
        } else if (text.length() > 40) {
            clearCompletions();
        } else {
            if (lastText != null && lastText.length() >= text.length()) {
                replaceCompletions = false;
            } else {
                // nothing matched the shorter text, so a longer one will not match either
                replaceCompletions = true;
                if (lastText != null && lastText.length() > 1 && completionCount == 0) {
                    clearCompletions();
                    return;
                }
            }

            lastText = text;
            // The search runs off the main thread; only the result handling touches views.
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Completion> list = completionSearcher.getCompletions(
                            text,
                            inputLanguage,
                            outputLanguage, isAutoDetect());
                    // Posts back to the main looper because the adapter and views may only be
                    // changed there.
                    Handler h = new Handler(getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismissing) {
                                return;
                            }
                            String currentText = inputText.getText().toString();
                            // A non-empty result is applied only if the field still holds the
                            // searched text, so stale searches are dropped. An empty result is
                            // always applied.
                            if (list.size() == 0 || text.equals(currentText)) {
                                completionAdapter.setLanguage(inputLanguage);
                                completionAdapter.setCompletions(list);
                                if (list.size() > 0) {
                                    divider.setVisibility(View.VISIBLE);
                                } else {
                                    divider.setVisibility(View.INVISIBLE);
                                }
                                completionCount = list.size();
                                inputText.requestFocus();
                            }
                        }
                    });
                }
            });
            workerThread.start();
        }
    }

    /**
     * Leaves lastText and completionCount unchanged, so the skip rule in updateCompletions still
     * sees the last search.
     */
    private void clearCompletions() {
        divider.setVisibility(View.INVISIBLE);
        completionAdapter.setLanguage(inputLanguage);
        completionAdapter.setCompletions(new ArrayList<Completion>());
    }

    /**
     * The container slides from topOffset to 0 in 180 ms. The divider fades in after 360 ms over
     * 360 ms, the list after 720 ms over 100 ms, and the toolbar after 720 ms over 3600 ms.
     */
    protected void animateEntrance() {
        showKeyboard();

        textContainer.setTranslationY(topOffset);
        textContainer.animate()
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(animationDuration)
                .translationY(0);

        bottomToolBar.setAlpha(0);
        bottomToolBar.animate()
                .setDuration(animationDuration * 20)
                .setStartDelay(animationDuration * 4)
                .alpha(1);

        completionsListView.setAlpha(0);
        completionsListView.animate()
                .setDuration(100)
                .setStartDelay(animationDuration * 4)
                .alpha(1);

        divider.setAlpha(0);
        divider.animate()
                .setDuration(animationDuration * 2)
                .setStartDelay(animationDuration * 2)
                .alpha(1);
    }

    protected void showKeyboard() {
        inputText.requestFocus();

        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Toggles the soft input with SHOW_FORCED; onResume relies on this to reopen it after
        // another screen.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    protected void hideKeyboard() {
        // Setting the window's state to hidden keeps the keyboard from coming back while the exit
        // finishes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * fromBottom picks exitOffset (translate) or topOffset (cancel). After the 200 ms slide the
     * keyboard is hidden and the background fades over 200 ms, and only then does endAction run.
     */
    protected void animateExit(boolean fromBottom, final Runnable endAction) {
        dismissing = true;

        textContainer.setBackgroundColor(Color.WHITE);
        completionsListView.setVisibility(View.INVISIBLE);
        bottomToolBar.setVisibility(View.INVISIBLE);
        divider.setVisibility(View.INVISIBLE);

        textContainer.animate()
                .setInterpolator(new LinearInterpolator())
                .setDuration(200)
                .translationY(fromBottom ? exitOffset : topOffset)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                        background.animate().setInterpolator(new DecelerateInterpolator())
                                .setDuration(200)
                                .alpha(0)
                                .withEndAction(endAction);
                    }
                });
    }

    /**
     * Shared by both exit paths; the first caller wins and later back presses, dismissals or taps
     * do nothing.
     */
    boolean closing = false;

    private void cancelAndExit() {
        // Back press and keyboard dismissal both lead here. The flag, shared with translating,
        // makes sure the exit runs once.
        if (!closing) {
            closing = true;

            final String text = inputText.getText().toString();

            // Even a cancel passes the current text on, using the indexed dispatch with the sender
            // type.
            TranslationDispatcher.getInstance().dispatchIndexed(
                    text,
                    inputLanguage,
                    outputLanguage,
                    senderType);

            animateExit(false, new Runnable() {
                @Override
                public void run() {
                    // The launch Intent is reused as the result, with its extras overwritten by
                    // the current text, sender and languages.
                    Intent i = getIntent();
                    String textStr = inputText.getText().toString();
                    if (textStr != null) {
                        i.putExtra(textExtraKey, textStr);
                    }
                    i.putExtra(senderKey, senderType);
                    i.putExtra(inputLanguageKey, inputLanguage.key);
                    i.putExtra(outputLanguageKey, outputLanguage.key);
                    setResult(RESULT_CANCELED, i);
                    finish();
                }
            });
        }
    }

    private void translateAndExit(final String text) {
        // Blocks a second exit, e.g. a completion tap during a cancel animation.
        if (closing) return;
        closing = true;
        TranslationDispatcher.getInstance().dispatch(
                text,
                inputLanguage,
                outputLanguage);

        // Slides toward exitOffset, then returns RESULT_OK with the text that was translated
        // rather than re-reading the field.
        animateExit(true, new Runnable() {
            @Override
            public void run() {
                Intent i = getIntent();
                if (text != null) {
                    i.putExtra(textExtraKey, text);
                }
                i.putExtra(senderKey, senderType);
                i.putExtra(inputLanguageKey, inputLanguage.key);
                i.putExtra(outputLanguageKey, outputLanguage.key);
                setResult(RESULT_OK, i);
                finish();
            }});
    }
}
