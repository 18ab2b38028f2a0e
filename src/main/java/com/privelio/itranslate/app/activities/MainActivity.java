/*
 * Keeps the two current dialects, left (input) and right (output), and replaces them whenever
 * DialectNotifier reports a change made in the picker. Text buttons open TextInputActivity. Voice
 * buttons open VoiceRecordingActivity, whose recognised text passes through VoiceTextInputActivity
 * before it is translated. The finished text arrives through TranslationDispatcher's
 * onTranslation, which picks the side, adds the input bubble and asks ApiClient for the
 * translation; on success the output bubble and its meanings are added and the translation is
 * spoken. Both bubbles of one translation map to a single Exchange, which the tap, meaning and
 * phrasebook callbacks look up.
 */
package com.privelio.itranslate.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.privelio.itranslate.app.RatingController;
import com.privelio.itranslate.app.api.ApiClient;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslate.app.model.Meaning;
import com.privelio.itranslate.app.model.PhrasebookEntry;
import com.privelio.itranslate.app.model.Translation;
import com.privelio.itranslate.app.providers.PhrasebookProvider;
import com.privelio.itranslate.app.views.ClearTrashView;
import com.privelio.itranslate.app.widgets.AsrLimiter;
import com.privelio.itranslate.app.widgets.TextToSpeechPlayer;
import com.privelio.itranslate.app.widgets.TranslationDispatcher;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The conversation screen: two people, one per side, each typing or speaking in their dialect. Every
 * input is translated into the other side's dialect, shown as a pair of bubbles with its meanings,
 * and the translation is spoken. Pulling the list down far enough clears it.
 */
public class MainActivity extends AppCompatActivity implements TranslationsAdapter.TranslationsAdapterCallback,
        DialectNotifier.DialectListener, TranslationDispatcher.TranslationListener {

    /**
     * These are request codes. onActivityResult acts only on REQUEST_VOICE and REQUEST_VOICE_TEXT
     * results, and REQUEST_VOICE_TEXT also marks the next translation request as voice input.
     */
    static final int REQUEST_TEXT = 1;
    static final int REQUEST_VOICE = 1234;
    static final int REQUEST_VOICE_TEXT = 2;
    /**
     * These name the side an input belongs to: SENDER_LEFT speaks inputDialect and SENDER_RIGHT
     * speaks outputDialect. The value travels through the input screens' extras and comes back
     * with their results.
     */
    static final int SENDER_LEFT = 1;
    static final int SENDER_RIGHT = 2;

    /** One translated input, kept for both of its bubbles. */
    private static class Exchange {
        /**
         * from and to are the dialects actually used for the request, so replays and phrasebook
         * entries keep using them after the header dialects change. text is the untranslated
         * input.
         */
        Translation translation;
        Dialect from;
        Dialect to;
        String text;
    }

    /**
     * Both dialects start from the stored defaults and are replaced only by onDialectsChanged.
     */
    private Dialect inputDialect;
    private Dialect outputDialect;
    private TranslationsAdapter adapter;
    private TextToSpeechPlayer player;
    private ClearTrashView clearTrashView;
    /**
     * Each startTextInput call sets this flag and the next translate request reads it, so it
     * reflects the input screen opened most recently.
     */
    private boolean voiceInput;
    /**
     * Maps both the input entry and the output entry of one translation to the same Exchange.
     * Error bubbles and inputs whose translation failed have no mapping. The map is emptied
     * together with the list when the trash clears it.
     */
    private final HashMap<TranslationListEntry, Exchange> exchanges = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        inputDialect = Dialect.getDefaultInputDialect(this);
        outputDialect = Dialect.getDefaultOutputDialect(this);
        player = new TextToSpeechPlayer(this, this);

        adapter = new TranslationsAdapter(this, new ArrayList<Object>());
        adapter.setCallback(this);
        ((ListView) findViewById(R.id.conversation_list_view)).setAdapter(adapter);

        PtrFrameLayout ptrFrame = (PtrFrameLayout) findViewById(R.id.conversation_ptr_frame);
        clearTrashView = new ClearTrashView(this);
        ptrFrame.setHeaderView(clearTrashView);
        ptrFrame.addPtrUIHandler(clearTrashView);
        clearTrashView.setUp(ptrFrame);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start only when the list can be pulled down, as the library's default
                // check decides.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Only a pull that filled the trash can clears the conversation.
                if (clearTrashView.isFilled()) {
                    adapter.clear();
                    exchanges.clear();
                }
                // The frame is closed in both cases, so a short pull springs back without clearing
                // anything.
                frame.refreshComplete();
            }
        });

        // Both dialect buttons open the same picker with both current keys, and the tapped
        // button's bottom edge is passed as the offset. The picker is started without asking for a
        // result; a change comes back through DialectNotifier and onDialectsChanged.
        View.OnClickListener openPicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, VoiceLanguagePickerActivity.class);
                i.putExtra(VoiceLanguagePickerActivity.EXTRA_INPUT_LANGUAGE, inputDialect.key);
                i.putExtra(VoiceLanguagePickerActivity.EXTRA_OUTPUT_LANGUAGE, outputDialect.key);
                i.putExtra(VoiceLanguagePickerActivity.EXTRA_TOP_OFFSET, v.getBottom());
                startActivity(i);
            }
        };
        findViewById(R.id.input_dialect_button).setOnClickListener(openPicker);
        findViewById(R.id.output_dialect_button).setOnClickListener(openPicker);
        bindInput(R.id.input_text_button, SENDER_LEFT, false);
        bindInput(R.id.output_text_button, SENDER_RIGHT, false);
        bindInput(R.id.input_voice_button, SENDER_LEFT, true);
        bindInput(R.id.output_voice_button, SENDER_RIGHT, true);

        DialectNotifier.getInstance().setListener(this);
        TranslationDispatcher.getInstance().setListener(this);
        RatingController.increaseRatingAppDidStartCounter(this);
        updateDialectButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.updateTransliterationSetting();
    }

    @Override
    protected void onDestroy() {
        DialectNotifier.getInstance().setListener(null);
        TranslationDispatcher.getInstance().setListener(null);
        player.release();
        super.onDestroy();
    }

    private void bindInput(int buttonId, final int sender, final boolean voice) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side is resolved at click time, so a dialect change made after onCreate is
                // honoured.
                Dialect from = (sender == SENDER_LEFT) ? inputDialect : outputDialect;
                if (voice) {
                    Intent i = new Intent(MainActivity.this, VoiceRecordingActivity.class);
                    i.putExtra(VoiceRecordingActivity.EXTRA_LANGUAGE, from.language.key);
                    i.putExtra(VoiceRecordingActivity.EXTRA_SENDER, sender);
                    // The recorder receives only the language key, not the dialect.
                    startActivityForResult(i, REQUEST_VOICE);
                } else {
                    startTextInput(TextInputActivity.class, sender, "", REQUEST_TEXT);
                }
            }
        });
    }

    private void startTextInput(Class<? extends TextInputActivity> screen, int sender, String text, int requestCode) {
        // REQUEST_TEXT clears the flag and REQUEST_VOICE_TEXT sets it; the value is sent with the
        // following translation request.
        voiceInput = (requestCode == REQUEST_VOICE_TEXT);
        Dialect from = (sender == SENDER_LEFT) ? inputDialect : outputDialect;
        // The target is always the opposite side: the left side translates inputDialect into
        // outputDialect, and the right side does the reverse.
        Dialect to = (sender == SENDER_LEFT) ? outputDialect : inputDialect;
        int top = findViewById(R.id.input_bar).getTop();
        Intent i = new Intent(this, screen);
        i.putExtra(TextInputActivity.inputLanguageKey, from.language.key);
        i.putExtra(TextInputActivity.outputLanguageKey, to.language.key);
        i.putExtra(TextInputActivity.textExtraKey, text);
        i.putExtra(TextInputActivity.senderKey, sender);
        i.putExtra(TextInputActivity.topOffsetEnterKey, top);
        i.putExtra(TextInputActivity.topOffsetExitKey, top);
        startActivityForResult(i, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and results without data change nothing, including the ASR count.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A recording result opens the voice text screen with the recognised text and the sender
        // echoed back by the recorder; the sender defaults to left when the extra is missing.
        if (requestCode == REQUEST_VOICE) {
            // The recognised text can be corrected before it is translated.
            startTextInput(VoiceTextInputActivity.class, data.getIntExtra(VoiceRecordingActivity.EXTRA_SENDER, SENDER_LEFT),
                    data.getStringExtra(VoiceRecordingActivity.EXTRA_TEXT_KEY), REQUEST_VOICE_TEXT);
        } else if (requestCode == REQUEST_VOICE_TEXT) {
            // One ASR use is counted only once the recognised text is confirmed in the voice text
            // screen, not when recording ends. A REQUEST_TEXT result needs no handling here
            // because its translation arrives through onTranslation.
            AsrLimiter.getInstance(this).decrement();
        }
    }

    private void updateDialectButtons() {
        Button input = (Button) findViewById(R.id.input_dialect_button);
        input.setText(inputDialect.getLocalizedName(this));
        // Only the start drawable is set, so the flag appears before the dialect name.
        input.setCompoundDrawablesWithIntrinsicBounds(inputDialect.getFlagResource(this), 0, 0, 0);
        Button output = (Button) findViewById(R.id.output_dialect_button);
        output.setText(outputDialect.getLocalizedName(this));
        output.setCompoundDrawablesWithIntrinsicBounds(outputDialect.getFlagResource(this), 0, 0, 0);
    }

    @Override
    public void onDialectsChanged(Dialect inputDialect, Dialect outputDialect) {
        // Earlier exchanges keep the dialects they were made with; only new inputs use these.
        this.inputDialect = inputDialect;
        this.outputDialect = outputDialect;
        updateDialectButtons();
    }

    /**
     * Text typed or spoken on either side. The side is the one whose language the text is in; the
     * text input screen may have changed that language, and then the target tells the side: a text
     * translated into the left side's language was said on the right.
     */
    @Override
    public void onTranslation(String text, Language source, Language target) {
        // Example with English on the left and German on the right. Source en goes left. Source de
        // goes right. Source fr with target de goes left, because it is neither the right side's
        // language nor aimed at the left's. Source fr with target en goes right. When both sides
        // share a language, every input goes left.
        boolean left = source.key.equals(inputDialect.language.key) || !source.key.equals(outputDialect.language.key)
                && !target.key.equals(inputDialect.language.key);
        // Each language's own dialect is taken through getDialect, so a language changed in the
        // input screen still gets a dialect.
        translate(text, source.getDialect(this), target.getDialect(this), left);
    }

    @Override
    public void onTranslationIndexed(String translation, Language source, Language target, int index) {
        // A cancelled input is not translated.
    }

    private void translate(final String text, final Dialect from, final Dialect to, boolean left) {
        // An input from the left appears as a SOURCE bubble and its translation as a TARGET
        // bubble; an input from the right swaps these roles.
        final TranslationListEntry.Source speaker = left ? TranslationListEntry.Source.SOURCE : TranslationListEntry.Source.TARGET;
        final TranslationListEntry.Source listener = left ? TranslationListEntry.Source.TARGET : TranslationListEntry.Source.SOURCE;
        final TranslationListEntry input = new TranslationListEntry(TranslationListEntry.Type.INPUT, speaker, text, null);
        // The input bubble is shown before the request so it is visible while waiting. If the
        // request fails, the bubble stays but has no Exchange.
        adapter.addTranslationListEntry(input);
        // The pair string is from's key, a hyphen, then to's key. voiceInput is read when the
        // request is made, not when the reply arrives.
        ApiClient.getInstance(this).translate(from.key + "-" + to.key, text, voiceInput, new ApiClient.TranslationCallback() {
            @Override
            public void onTranslated(Translation translation) {
                Exchange exchange = new Exchange();
                exchange.translation = translation;
                exchange.from = from;
                exchange.to = to;
                exchange.text = text;
                String translated = translation.getMaintranslation().getText();
                TranslationListEntry output = new TranslationListEntry(TranslationListEntry.Type.OUTPUT, listener,
                        translated, translation.getMaintranslation().getTransliteration());
                // Both entries point to the same record, so a tap on either bubble finds the
                // dialects and the original text.
                exchanges.put(input, exchange);
                exchanges.put(output, exchange);
                adapter.addTranslationListEntry(output);
                adapter.addMeanings(translation.getMeanings());
                // The translation is spoken in the target dialect as soon as it arrives.
                player.play(translated, to, TextToSpeechPlayer.PlaybackSource.ITRANSLATE);
                RatingController.increaseRatingUserDidTranslateCounter(MainActivity.this);
            }

            @Override
            public void onError(String errorMessage) {
                // The error bubble appears on the speaker's side under the input. The server's
                // errorMessage is not shown.
                adapter.addTranslationListEntry(new TranslationListEntry(TranslationListEntry.Type.ERROR, speaker,
                        getString(R.string.translation_failed), null));
            }
        });
    }

    @Override
    public void phrasebookButtonClickedForEntry(TranslationListEntry entry) {
        Exchange exchange = exchanges.get(entry);
        PhrasebookProvider phrasebook = PhrasebookProvider.getInstance(this);
        // Only entries that have an Exchange are saved, and only when the phrasebook does not
        // already hold the same text under the same source dialect key.
        if (exchange != null && !phrasebook.entryAlreadyExists(entry.getText(), exchange.from.key)) {
            phrasebook.addPhrasebookEntry(new PhrasebookEntry(PhrasebookEntry.EMPTY_ENTRY_ID, entry.getText(),
                    exchange.from.key, new Date(), new Date(), 0));
        }
    }

    @Override
    public void translationEntrySelected(TranslationListEntry entry, boolean canStartPromptModeForEntry) {
        Exchange exchange = exchanges.get(entry);
        if (exchange == null) {
            return;
        }
        // Tapping an output bubble replays it in the target dialect. Tapping an input bubble opens
        // the suggestion screen only when the adapter allows prompt mode for that entry.
        if (entry.getType() == TranslationListEntry.Type.OUTPUT) {
            player.play(entry.getText(), exchange.to, TextToSpeechPlayer.PlaybackSource.ITRANSLATE);
        } else if (canStartPromptModeForEntry) {
            // The newest input's translation can be corrected and sent as a suggestion.
            Intent i = new Intent(this, TranslationSuggestionActivity.class);
            i.putExtra(TranslationSuggestionActivity.translationKey, exchange.translation);
            i.putExtra(TranslationSuggestionActivity.inputDialectKey, exchange.from.key);
            i.putExtra(TranslationSuggestionActivity.outputDialectKey, exchange.to.key);
            i.putExtra(TranslationSuggestionActivity.inputTextKey, exchange.text);
            i.putExtra(TranslationSuggestionActivity.outputTextKey, exchange.translation.getMaintranslation().getText());
            startActivity(i);
        }
    }

    @Override
    public void translationMeaningSelected(Meaning.MeaningEntry meaningEntry, TranslationListEntry outputEntry) {
        // A tapped meaning is spoken in the target dialect of the exchange that its output entry
        // belongs to.
        Exchange exchange = exchanges.get(outputEntry);
        if (exchange != null) {
            player.play(meaningEntry.getText(), exchange.to, TextToSpeechPlayer.PlaybackSource.ITRANSLATE);
        }
    }

    /**
     * These adapter notifications need no action on this screen.
     */
    @Override
    public void datasetUpdated() {
    }

    @Override
    public void upgradeEntryRemoved() {
    }
}
