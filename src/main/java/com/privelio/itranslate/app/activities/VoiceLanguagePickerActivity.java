/*
 * Full-screen picker for the input and output dialects of voice translation. onCreate builds the
 * views, then the list adapter, then reads both dialect keys from the launching intent, highlights
 * the input side and, on a fresh start, slides the panel in from the caller's offset. Tapping a
 * flag button switches which side the list edits. Picking a row stores that side's dialect through
 * LanguageProvider, unless the row is a locked pro dialect. Closing, by button or back key, pushes
 * both dialects to the DialectNotifier singleton, slides the panel away and then finishes.
 */
package com.privelio.itranslate.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.privelio.itranslate.app.AppInitializer;
import com.privelio.itranslate.app.activities.settings.SettingsActivity;
import com.privelio.itranslate.app.adapters.DialectAdapter;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslatevoiceandroid.R;

import crash.reporting.CrashReporter;

public class VoiceLanguagePickerActivity
        extends ActionBarActivity
        implements DialectAdapter.OnDialectChangedListener, PurchaseManager.PurchaseListener {
    private static final String TAG = VoiceLanguagePickerActivity.class.getSimpleName();

    /**
     * Which dialect a list tap edits; selectDialect branches on it, and the two show*Selection
     * methods set it.
     */
    private enum DialectSide {
        INPUT_DIALECT,
        OUTPUT_DIALECT,
    }

    /**
     * Intent extra keys: the two dialect keys are resolved with
     * LanguageProvider.getDialectWithKey, and the top offset becomes the starting translationY of
     * the opening animation.
     */
    public static String EXTRA_INPUT_LANGUAGE = "input_language";
    public static String EXTRA_OUTPUT_LANGUAGE = "output_language";
    public static String EXTRA_TOP_OFFSET = "top_offset";

    private ImageButton sourceVoiceButton;
    private ImageButton targetVoiceButton;
    private ImageButton changeLanguagesButton;
    private View inputLanguageIndicator;
    private View outputLanguageIndicator;
    private ImageButton settingsButton;
    private ListView languagesListView;
    private DialectAdapter dialectAdapter;
    private Dialect inputDialect;
    private Dialect outputDialect;

    private View container;
    private View pickerContainer;
    /**
     * Starts on the input side, and restoreFromIntent also calls showInputSelection, so a new
     * picker edits the input dialect first.
     */
    private DialectSide selectedSide = DialectSide.INPUT_DIALECT;
    /**
     * Starting translationY of the container for animatePickerIn: EXTRA_TOP_OFFSET minus 25dp
     * converted to pixels.
     */
    private int topOffset = 0;

    /**
     * Slide-in and slide-out lengths in milliseconds, also used for the settings fade and the
     * close-button rotation.
     */
    private int showDuration = 280;
    private int hideDuration = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_picker);

        // Registered here and removed in onDestroy, so purchase changes refresh the list while the
        // picker is open.
        PurchaseManager.getInstance(this).addListener(this);

        AppInitializer.initialize(this);

        // Order matters: the dialect setters write to the flag buttons that initViews finds, and
        // initLanguageList must come before restoreFromIntent because showInputSelection uses
        // dialectAdapter and languagesListView.
        initViews();

        initLanguageList();
        restoreFromIntent(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        PurchaseManager.getInstance(this).removeListener(this);

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the system close transition, since the slide-out animation has
        // already moved the panel away.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through dismissPicker, so the chosen dialects are published and the closing
        // animation plays before finish; super.onKeyDown is not called for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissPicker();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPurchaseChanged(String sku, boolean active) {
        // Redraws the rows so pro locks follow the new purchase state; the null check covers a
        // callback that arrives before initLanguageList has created the adapter.
        if (dialectAdapter != null) {
            dialectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Initializes all views and sets listeners
     */
    private void initViews() {
        container = findViewById(R.id.containerView);

        // Source language selection
        sourceVoiceButton = (ImageButton) findViewById(R.id.sourceVoiceButton);
        sourceVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputSelection();
            }
        });

        inputLanguageIndicator = findViewById(R.id.inputLanguageSelectionIndicatorView);

        // Target language selection
        targetVoiceButton = (ImageButton) findViewById(R.id.targetVoiceButton);
        targetVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOutputSelection();
            }
        });

        outputLanguageIndicator = findViewById(R.id.outputLanguageSelectionIndicatorView);

        // Closes the picker
        changeLanguagesButton = (ImageButton) findViewById(R.id.changeLanguagesButton);
        changeLanguagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPicker();
            }
        });

        // Settings
        settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        settingsButton.setVisibility(View.VISIBLE);

        pickerContainer = findViewById(R.id.voice_language_picker_container);
    }

    /**
     * Initializes the the state of the activity
     *
     * @param savedInstanceState Bundle which might contain the previous state
     */
    private void restoreFromIntent(Bundle savedInstanceState) {

        // Load languages from intent
        Bundle extras = getIntent().getExtras();
        // The extras are read without a null check, so the picker must be launched with them. A
        // key that resolves to null falls back to the default dialect inside the setters.
        setInputDialect(LanguageProvider.getDialectWithKey(this, extras.getString(EXTRA_INPUT_LANGUAGE)));
        setOutputDialect(LanguageProvider.getDialectWithKey(this, extras.getString(EXTRA_OUTPUT_LANGUAGE)));
        showInputSelection();

        // Fresh start without saved state: do an opening animation
        if (savedInstanceState == null) {
            // Runs only on a fresh start; after recreation the panel keeps its laid-out position.
            // Example: with an offset of 400 and 25dp coming to 50px, the container starts at
            // translationY 350 and eases to 0. Any exception is logged and skips the rest of the
            // setup.
            try {
                topOffset = extras.getInt(EXTRA_TOP_OFFSET);
                topOffset -= AppUtils.dpToPx(25, this);
                animatePickerIn();
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }
    }

    /**
     * Initializes the language list
     */
    private void initLanguageList() {
        // The adapter is built before restoreFromIntent sets inputDialect, so it gets whatever
        // inputDialect holds at that point; showInputSelection sets the real highlight later. The
        // pro callback lets locked rows open the upgrade interstitial.
        dialectAdapter = new DialectAdapter(this, inputDialect, new DialectAdapter.OnProClickListener() {
            @Override
            public void onProClick() {
                showUpgrade();
            }
        });

        // Changes raised by the adapter come back through onDialectChanged and take the same
        // selectDialect path as list taps.
        dialectAdapter.setListener(this);

        ListView listView = (ListView) findViewById(R.id.languages_picker_listview);
        listView.setAdapter(dialectAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dialect dialect = dialectAdapter.dialectAt(position);

                // The defaults treat a row as locked: if isProDialect throws, isPro stays true and
                // isProUnlocked stays false, so the upgrade is shown. A free dialect, or any
                // dialect once pro is unlocked, is selected.
                boolean isPro = true;
                boolean isProUnlocked = false;
                try {
                    isPro = dialect.isProDialect(VoiceLanguagePickerActivity.this);
                    PurchaseManager purchaseManager = PurchaseManager.getInstance(VoiceLanguagePickerActivity.this);
                    if (purchaseManager != null) {
                        isProUnlocked = purchaseManager.isProUnlocked();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }

                if (isPro && !isProUnlocked) {
                    showUpgrade();
                } else {
                    selectDialect(dialect);
                }
            }
        });

        // Kept in a field so the show*Selection methods can scroll to the highlighted row.
        languagesListView = listView;
    }

    private void showUpgrade() {
        PurchaseManager.getInstance(this).showProInterstitial(this);
    }

    /**
     * Sets the input/source langauge of the traslator
     *
     * @param dl The dialect to set as the input
     */
    private void setInputDialect(Dialect dl) {
        inputDialect = dl;

        // A null argument, such as from an unknown key, is replaced by the default input dialect
        // before the flag is looked up.
        if (inputDialect == null) {
            inputDialect = Dialect.getDefaultInputDialect(this);
        }

        int flagResource = inputDialect.getFlagResource(this, Dialect.FlagSize.BIG);

        // A resource id of 0 or less counts as no flag and clears the button, so a stale flag from
        // the previous dialect does not stay.
        if (flagResource > 0) {
            sourceVoiceButton.setImageResource(flagResource);
        } else {
            sourceVoiceButton.setImageDrawable(null);
        }
    }

    /**
     * Sets the output/target langauge of the traslator
     *
     * @param dl The dialect to set as the output
     */
    private void setOutputDialect(Dialect dl) {
        outputDialect = dl;

        // Same fallback and flag handling as setInputDialect, for the target button.
        if (outputDialect == null) {
            outputDialect = Dialect.getDefaultOutputDialect(this);
        }

        int flagResource = outputDialect.getFlagResource(this, Dialect.FlagSize.BIG);

        if (flagResource > 0) {
            targetVoiceButton.setImageResource(flagResource);
        } else {
            targetVoiceButton.setImageDrawable(null);
        }
    }

    /**
     * Activates the Source language selection
     */
    private void showInputSelection() {
        // Only one side indicator shows at a time, marking which side the next list tap will
        // change.
        inputLanguageIndicator.setVisibility(View.VISIBLE);
        outputLanguageIndicator.setVisibility(View.GONE);

        selectedSide = DialectSide.INPUT_DIALECT;
        dialectAdapter.setSelectedDialect(inputDialect);

        // Scrolling is best effort: any exception from the index lookup or the scroll is ignored,
        // so switching sides still succeeds.
        try {
            languagesListView.smoothScrollToPosition(dialectAdapter.indexOfDialect(inputDialect));
        } catch (Exception e) { }
    }

    /**
     * Activates the target language selection
     */
    private void showOutputSelection() {
        inputLanguageIndicator.setVisibility(View.GONE);
        outputLanguageIndicator.setVisibility(View.VISIBLE);

        selectedSide = DialectSide.OUTPUT_DIALECT;
        dialectAdapter.setSelectedDialect(outputDialect);

        try {
            languagesListView.smoothScrollToPosition(dialectAdapter.indexOfDialect(outputDialect));
        } catch (Exception e) { }
    }

    /**
     * Selects a language and and applies selection
     *
     * @param dialect Selected language
     */
    protected void selectDialect(Dialect dialect) {
        // The setter may swap a null argument for the default, so the stored field, not the raw
        // argument, is saved through LanguageProvider; the adapter's highlight below uses the
        // argument as passed.
        if (selectedSide == DialectSide.INPUT_DIALECT) {
            setInputDialect(dialect);
            LanguageProvider.setInputDialect(this, inputDialect);
        } else {
            setOutputDialect(dialect);
            LanguageProvider.setOutputDialect(this, outputDialect);
        }

        dialectAdapter.setSelectedDialect(dialect);
    }

    /**
     * Notifies the dialect listener and dismisses the picker
     */
    private void dismissPicker() {
        // The indicators fade and the settings button hides at once while the panel slides out.
        inputLanguageIndicator.animate().alpha(0);
        outputLanguageIndicator.animate().alpha(0);
        settingsButton.setVisibility(View.GONE);

        // Published before the slide-out starts, to the one listener DialectNotifier holds;
        // nothing is sent if no listener is set.
        DialectNotifier.getInstance().notifyDialectsChanged(inputDialect, outputDialect);

        // finish is deferred to the end of the slide-out through withEndAction.
        animatePickerOut(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Opens the settings from the language picker
     */
    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Implements DialectAdapter.OnDialectChangedListener
     *
     * @param dialect Selected dialect
     */
    @Override
    public void onDialectChanged(Dialect dialect) {
        selectDialect(dialect);
    }

    private void animatePickerIn() {
        // The settings button is made visible but fully transparent, then fades in over the same
        // duration as the slide.
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setAlpha(0f);

        // The container jumps to the offset first, then animates its translationY back to 0 with
        // deceleration.
        container.setTranslationY(topOffset);


        container.animate()
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(showDuration)
                .translationY(0);

        settingsButton.animate()
                .alpha(1)
                .setDuration(showDuration);

        // Turning the close button to 180 degrees pairs with animatePickerOut turning it back to
        // 0.
        changeLanguagesButton.animate()
            .setDuration(showDuration)
            .rotation(180);
    }

    public void animatePickerOut(final Runnable endActions) {
        // The container slides down by its height minus the picker's height. Example: a 1200 px
        // container and a 500 px picker give endPos 700, so the container moves 700 px down.
        int endPos = container.getHeight() - pickerContainer.getHeight();

        container.animate()
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(hideDuration)
                .translationY(endPos)
                .withEndAction(endActions);

        changeLanguagesButton.animate()
                .setDuration(hideDuration)
                .rotation(0);
    }
}
