/*
 * Builds and renders the row list for a language picker. buildItems turns either the recent and
 * available languages, or a prefix search over them, into section headers, language rows and card
 * top, middle and bottom spacer rows, and getView inflates a different layout for each row kind.
 * Tapping a language row's arrow calls expandLanguage, which inserts a dialect/voice row and a
 * speech-speed row just below it, makes it the selected language and reports it to the
 * LanguageSelectionListener. collapseLanguage removes those rows again. The items list and
 * expandedPosition are mutable state shared by these steps, and setFilter rebuilds the list from
 * scratch, which drops any expansion.
 */
package com.privelio.itranslate.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privelio.itranslate.app.AppFlavor;
import com.privelio.itranslate.app.widgets.TextToSpeechPlayer;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;

public class LanguageListAdapter extends BaseAdapter {
    /**
     * Every row kind implements this; isEnabled returns isSelectable, so only language rows react
     * to list clicks.
     */
    public interface ListItem { boolean isSelectable(); }

    /**
     * Called from expandLanguage on each expansion, including the automatic expansion of the
     * selected language while its row is bound.
     */
    public static interface LanguageSelectionListener {
        public void onLanguageSelected(Language language);
    };

    private static final String TAG = LanguageListAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private boolean includeAuto;
    private LanguageSelectionListener listener;
    private ArrayList<Language> availableLanguages;
    private ArrayList<Language> recentLanguages;
    /**
     * Its key is compared in getView to highlight a row; expandLanguage replaces it with the
     * language just expanded.
     */
    private Language selectedLanguage;
    private ArrayList<ListItem> items;
    /**
     * These two lists are loaded only for the ITRANSLATEVOICE flavor and stay null otherwise.
     */
    private ArrayList<Language> ttsLanguages;
    private ArrayList<Language> asrLanguages;
    /**
     * Stays true until the selected language's row has auto-expanded once in getView.
     */
    private boolean autoExpandPending = true;
    /**
     * Index in items of the expanded language row, or -1 when none is expanded; buildItems resets
     * it.
     */
    private int expandedPosition = -1;

    /**
     * Returns null for an out-of-range position, because getListItem does.
     */
    public Object getItem(int position) {
        return getListItem(position);
    }

    public LanguageListAdapter(Context context, Language selectedLanguage, boolean includeAuto) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        availableLanguages = LanguageProvider.availableLanguages(context);
        recentLanguages = LanguageProvider.recentLanguages(context);
        this.selectedLanguage = selectedLanguage;
        this.includeAuto = includeAuto;

        if (AppFlavor.currentFlavor == AppFlavor.Flavor.ITRANSLATEVOICE) {
            ttsLanguages = LanguageProvider.asrLanguagesWithTTS(context, true);
            asrLanguages = LanguageProvider.asrLanguagesWithTTS(context, false);
        }

        // An empty search builds the browse layout with recents and the full list, not search
        // results.
        buildItems("");
    }

    public void setListener(LanguageSelectionListener listener) {
        this.listener = listener;
    }

    // List items
    static class SectionItem implements ListItem {
        /**
         * A header row carrying a title that is ready to show; it is never selectable.
         */
        public SectionItem(String title) {
            super();
            this.title = title;
        }

        public String title;

        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    /**
     * A tappable language row; dialectItem and speedItem point at the child rows now inserted
     * under it, and both are null while it is collapsed.
     */
    static class LanguageItem implements ListItem {
        public LanguageItem(Language language) {
            super();
            this.language = language;
            this.dialectItem = null;
            this.speedItem = null;
        }

        public Language language;
        public DialectItem dialectItem;
        public SpeedItem speedItem;

        @Override
        public boolean isSelectable() {
            return true;
        }

        /**
         * True when either child row is present, so a language that has only a speed row still
         * counts as expanded.
         */
        public boolean isExpanded() {
            return speedItem != null || dialectItem != null;
        }
    }

    /**
     * A child row with voice gender buttons and dialect flags, inserted directly below its
     * language row; the back reference lets its click handlers collapse and re-expand the parent.
     */
    static class DialectItem implements ListItem {
        public DialectItem(LanguageItem languageItem) {
            super();
            this.languageItem = languageItem;
        }

        public LanguageItem languageItem;

        public Language getLanguage() {
            return languageItem.language;
        }

        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    /**
     * A child row holding the speech-speed slider for its language.
     */
    static class SpeedItem implements ListItem {
        public SpeedItem(LanguageItem languageItem) {
            super();
            this.languageItem = languageItem;
        }

        public LanguageItem languageItem;

        public Language getLanguage() {
            return languageItem.language;
        }

        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    /**
     * The card top, middle and bottom rows are layout-only spacers around the list sections and
     * carry no data.
     */
    static class CardTopItem implements ListItem {
        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    static class CardMiddleItem implements ListItem {
        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    static class CardBottomItem implements ListItem {
        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    // items
    private void buildItems(String search) {
        // Creates new LanguageItem objects on every call, so any expansion held by the old items
        // is dropped from the list, and no row is expanded.
        items = new ArrayList<ListItem>();
        expandedPosition = -1;

        // The list opens with a card top and, at the end, closes with a card bottom.
        items.add(new CardTopItem());

        // Search mode gives one results section holding the languages whose localized dialect name
        // starts with the search text.
        if (search.length() > 0) {
            items.add(new SectionItem(context.getResources().getString(R.string.search_results)));
            int searchLength = search.length();
            for (Language language : availableLanguages) {
                // The auto-detect entry is skipped unless the adapter was created to include it.
                if (!includeAuto && language.key.equals("auto")) continue;
                String languageName = language.getDialect(context).getLocalizedName(context);
                // Only the name is lowercased, so the search text must already be lowercase to
                // match: a name "German" is found by "ge" but not by "Ge". The length check keeps
                // substring from throwing on names shorter than the search.
                if (searchLength <= languageName.length() && languageName.substring(0, searchLength).toLowerCase().equals(search)) {
                    items.add(new LanguageItem(language));
                }
            }
        } else {
            // Browse mode adds a recents section only when there are recent languages, then a card
            // middle spacer, then the full list under a heading with its count.
            if (recentLanguages.size() > 0) {
                items.add(new SectionItem(context.getResources().getString(R.string.recent_languages)));
                for (Language language : recentLanguages)
                    items.add(new LanguageItem(language));
            }
            items.add(new CardMiddleItem());
            items.add(new SectionItem(availableLanguages.size() + " " + context.getResources().getString(R.string.languages)));
            // When included, auto is looked up by key and placed first, and the loop skips it so
            // it does not appear twice.
            if (includeAuto)
                items.add(new LanguageItem(LanguageProvider.getLanguageWithKey(context, "auto")));
            for (Language language : availableLanguages)
                if (!language.key.equals("auto")) items.add(new LanguageItem(language));
        }
        items.add(new CardBottomItem());
    }
    /**
     * Rebuilds the rows for the given search text and refreshes the list; passing "" restores the
     * browse layout.
     */
    public void setFilter(String search) {
        buildItems(search);
        notifyDataSetChanged();
    }

    //
    // create view
    //
    @Override
    public boolean isEnabled(int position) {
        ListItem item = getListItem(position);
        return item.isSelectable();
    }

    @Override
    public int getItemViewType(int position) {
        // The numbers 0 to 6 match getViewTypeCount, so ListView only hands back a recycled view
        // inflated for the same row kind, which is why getView can cast each tag to that kind's
        // holder.
        int result = -1;
        ListItem item = getListItem(position);
        if (item instanceof SectionItem) result = 0;
        else if (item instanceof LanguageItem) result = 1;
        else if (item instanceof DialectItem) result = 2;
        else if (item instanceof SpeedItem) result = 3;
        else if (item instanceof CardTopItem) result = 4;
        else if (item instanceof CardBottomItem) result = 5;
        else if (item instanceof CardMiddleItem) result = 6;
        else {
            Log.i("Fuck", "nit gut alter: " + item);
        }
        return result;
    }

    /**
     * Ids are row positions, so they change whenever expansion inserts or removes rows.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 7;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * A failed lookup, such as an out-of-range index, gives null instead of an exception.
     */
    public ListItem getListItem(int position) {
        ListItem item;
        try {
            item = items.get(position);
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    /**
     * Uses an exact class match, so headers, spacers and child rows give null.
     */
    public Language getLanguageAt(int position) {
        Language result;
        ListItem item = getListItem(position);
        if (item.getClass() == LanguageItem.class) {
            result = ((LanguageItem) item).language;
        } else result = null;
        return result;
    }

    /**
     * Sets the flag image, or clears it when the dialect gives no positive resource id, so a
     * recycled row does not keep an old flag.
     */
    private void bindLanguageHolder(LanguageHolder languageHolder, Dialect dialect) {

        // language flag
        int flagResource = dialect.getFlagResource(context);
        if (flagResource > 0) languageHolder.flagButton.setImageResource(flagResource);
        else languageHolder.flagButton.setImageDrawable(null);

        // language name
        languageHolder.title.setText(dialect.getLocalizedName(context));
    }

    /**
     * Shows each gender button only if the dialect has that voice and highlights the one matching
     * the stored voice; any non-empty voice other than the male one lights the female button. With
     * an empty voice the images are left as they were.
     */
    private void bindDialectItem(final DialectItem dialectItem, final DialectHolder holder) {

        final Language language = dialectItem.getLanguage();
        final Dialect dialect = language.getDialect(context);

        String voice = dialect.getVoice(context);

        if (dialect.hasMaleVoice()) holder.maleButton.setVisibility(View.VISIBLE);
        else holder.maleButton.setVisibility(View.GONE);

        if (dialect.hasFemaleVoice()) holder.femaleButton.setVisibility(View.VISIBLE);
        else holder.femaleButton.setVisibility(View.GONE);

        if (voice.length() > 0) {
            if (voice.equals(dialect.maleVoice())) {
                holder.maleButton.setImageResource(R.drawable.male_active);
                holder.femaleButton.setImageResource(R.drawable.female);
            } else {
                holder.maleButton.setImageResource(R.drawable.male);
                holder.femaleButton.setImageResource(R.drawable.female_active);
            }
        }

    }

    /**
     * Binds one row per kind, reusing convertView through the holder in its tag; dialect, speed
     * and language rows also install click or slider handlers that change the stored settings or
     * the rows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItem item = getListItem(position);
        // For an out-of-range position the recycled view, which may be null, is returned
        // unchanged.
        if (item == null) return convertView;
        else {
            if (item instanceof SectionItem) {
                SectionHolder sectionHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.language_section_item, parent, false);
                    sectionHolder = new SectionHolder();
                    sectionHolder.title = (TextView) convertView.findViewById(R.id.language_list_section_item_title);
                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (SectionHolder) convertView.getTag();
                }
                SectionItem sectionItem = (SectionItem) item;
                sectionHolder.title.setText(sectionItem.title);
                return convertView;
            } else if (item instanceof DialectItem) {

                final DialectHolder dialectHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.language_list_dialect_item, parent, false);
                    dialectHolder = new DialectHolder();
                    dialectHolder.maleButton = (ImageButton) convertView.findViewById(R.id.language_list_item_male_voice);
                    dialectHolder.femaleButton = (ImageButton) convertView.findViewById(R.id.language_list_item_female_voice);
                    dialectHolder.dialectsLayout = (LinearLayout) convertView.findViewById(R.id.language_list_item_dialects);
                    dialectHolder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.background_layout);
                    convertView.setTag(dialectHolder);
                } else {
                    dialectHolder = (DialectHolder) convertView.getTag();
                }
                final DialectItem dialectItem = (DialectItem) item;
                final Language language = dialectItem.getLanguage();
                final Dialect dialect = language.getDialect(context);

                // Both voice buttons are tinted blue on every bind.
                dialectHolder.maleButton.setColorFilter(context.getResources().getColor(R.color.iTranslate_blue));
                dialectHolder.femaleButton.setColorFilter(context.getResources().getColor(R.color.iTranslate_blue));

                // Saves the male voice, swaps the button images, then collapses and re-expands the
                // parent so its child rows are rebuilt; position - 1 is the parent because the
                // dialect row sits directly below it.
                dialectHolder.maleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialect dialect = language.getDialect(context);
                        dialect.setVoice(context, dialect.maleVoice());
                        dialectHolder.maleButton.setImageResource(R.drawable.male_active);
                        dialectHolder.femaleButton.setImageResource(R.drawable.female);
                        collapseLanguage(dialectItem.languageItem);
                        expandLanguage(dialectItem.languageItem, position - 1);
                    }
                });
                // Works like the male handler, with the female voice.
                dialectHolder.femaleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialect dialect = language.getDialect(context);
                        dialect.setVoice(context, dialect.femaleVoice());
                        dialectHolder.maleButton.setImageResource(R.drawable.male);
                        dialectHolder.femaleButton.setImageResource(R.drawable.female_active);
                        collapseLanguage(dialectItem.languageItem);
                        expandLanguage(dialectItem.languageItem, position - 1);
                    }
                });

                // pre populate dialects

                dialectHolder.dialectsLayout.removeAllViews();
                // Adds one flag button per dialect of the language; the row was cleared first, so
                // buttons from an earlier binding of a recycled view do not pile up.
                for (final Dialect buttonDialect : language.dialects) {

                    View button = inflater.inflate(R.layout.dialect_button, null);
                    ImageButton imageButton = (ImageButton) button.findViewById(R.id.dialect_prototype);
                    imageButton.setImageResource(buttonDialect.getFlagResource(context));
                    imageButton.setBackgroundColor(Color.TRANSPARENT);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the highlight of the previously selected flag, stores the new
                            // dialect and rebuilds the parent's child rows, since whether a speed
                            // row appears depends on the current dialect's speech support.
                            dialectHolder.selectedButton.setBackground(null);
                            language.setDialect(context, buttonDialect);
                            collapseLanguage(dialectItem.languageItem);
                            expandLanguage(dialectItem.languageItem, position - 1);
                            notifyDataSetChanged();
                        }
                    });
                    // The button for the language's current dialect gets a blue circle background
                    // and is remembered so the next tap can clear it.
                    if (buttonDialect.key.equals(dialect.key)) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.circle_active);
                        drawable.setColorFilter(context.getResources().getColor(R.color.iTranslate_blue), PorterDuff.Mode.SRC_IN);
                        imageButton.setBackground(drawable);
                        dialectHolder.selectedButton = imageButton;
                    }
                    dialectHolder.dialectsLayout.addView(button);
                }
                // Gender button visibility and images are set last, from the dialect as read at
                // bind time.
                bindDialectItem(dialectItem, dialectHolder);
                return convertView;
            } else if (item instanceof SpeedItem) {
                final SpeedHolder speedHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.language_list_speed_item, parent, false);
                    speedHolder = new SpeedHolder();
                    speedHolder.seekBar = (SeekBar) convertView.findViewById(R.id.language_list_item_seekbar);
                    speedHolder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.background_layout);
                    convertView.setTag(speedHolder);
                } else {
                    speedHolder = (SpeedHolder) convertView.getTag();
                }
                final Language language = ((SpeedItem) item).getLanguage();

                // The slider runs from 0 to 100 and starts at the language's stored speech speed.
                speedHolder.seekBar.setMax(100);
                speedHolder.seekBar.setProgress(language.getTTSSpeed(context));
                speedHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    // The speed is stored only when the finger is lifted, not on every progress
                    // change.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int speed = seekBar.getProgress();
                        language.setTTSSpeed(context, speed);
                    }
                });

                return convertView;
            } else if (item instanceof LanguageItem) {

                final LanguageHolder languageHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.language_list_item, parent, false);
                    languageHolder = new LanguageHolder();
                    languageHolder.title = (TextView) convertView.findViewById(R.id.language_list_item_title);
                    languageHolder.flagButton = (ImageButton) convertView.findViewById(R.id.language_list_item_flag_image_view);
                    languageHolder.optionsButton = (ImageButton) convertView.findViewById(R.id.language_list_item_options_button);
                    languageHolder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.background_layout);
                    convertView.setTag(languageHolder);
                } else {
                    languageHolder = (LanguageHolder) convertView.getTag();
                }

                final LanguageItem languageItem = (LanguageItem) item;
                final Language language = languageItem.language;
                final Dialect dialect = language.getDialect(context);
                // The selected language gets a blue title and a tinted circle behind its flag;
                // other rows reset both, which matters for recycled views.
                if (language.key.equals(selectedLanguage.key)) {
                    languageHolder.title.setTextColor(context.getResources().getColor(R.color.iTranslate_blue));
                    Drawable drawable = context.getResources().getDrawable(R.drawable.circle_active);
                    drawable.setColorFilter(context.getResources().getColor(R.color.iTranslate_blue), PorterDuff.Mode.SRC_IN);
                    languageHolder.flagButton.setBackground(drawable);
                    // Auto-expands once, and only for a TTS language not already expanded;
                    // clearing autoExpandPending keeps later rebinds from expanding it again.
                    if (language.ttsAvailable() && !languageItem.isExpanded() && autoExpandPending) {
                        expandLanguage(languageItem, position);
                        this.expandedPosition = position;
                        autoExpandPending = false;
                    }

                } else {
                    languageHolder.title.setTextColor(context.getResources().getColor(R.color.iTranslate_lightGray));
                    languageHolder.flagButton.setBackground(null);
                }

                // The arrow points up while child rows are inserted under this row.
                if (languageItem.isExpanded())
                    languageHolder.optionsButton.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                else {
                    languageHolder.optionsButton.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                }
                languageHolder.optionsButton.setColorFilter(ContextCompat.getColor(this.context, R.color.main_control_elements_color));

                // bind primary cell
                bindLanguageHolder(languageHolder, dialect);

                // The arrow is shown when expanding has something to offer: speech for the current
                // dialect, more than one dialect, or the speech support that adds the dialect row.
                if (hasTts(language.getDialect(this.context)) || language.dialects.size() > 1 || language.ttsAvailable()) {
                    languageHolder.optionsButton.setVisibility(View.VISIBLE);
                } else {
                    languageHolder.optionsButton.setVisibility(View.GONE);
                }

                languageHolder.optionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (languageItem.isExpanded()) {
                                // close
                                collapseLanguage(languageItem);
                                expandedPosition = -1;
                            } else {
                                // open
                                int positionToDisplay = position;
                                // Only one language stays expanded: the open one is collapsed
                                // before this one opens.
                                if (expandedPosition != -1) {
                                    LanguageItem expandedItem = (LanguageItem) getListItem(expandedPosition);
                                    // Collapsing a row above removes its child rows and shifts
                                    // this row up by one per child. For example, with row 3
                                    // expanded and its dialect and speed rows at 4 and 5, tapping
                                    // row 8 gives positionToDisplay 6.
                                    if (expandedPosition < position) {
                                        // It's expanded over this item
                                        if (expandedItem.dialectItem != null) positionToDisplay--;
                                        if (expandedItem.speedItem != null) positionToDisplay--;
                                    }
                                    collapseLanguage(expandedItem);
                                }
                                // The stored position is the shifted one, which is where this row
                                // sits once the other row is collapsed.
                                expandedPosition = positionToDisplay;
                                expandLanguage(languageItem, positionToDisplay);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (item instanceof CardTopItem) {
                // Spacer rows bind nothing; a recycled view is reused as it is.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.language_list_item_card_top, parent, false);
                    convertView.setTag(new CardTopHolder());
                } else {
                    CardTopHolder cardTopHolder = (CardTopHolder) convertView.getTag();
                }
            } else if (item instanceof CardMiddleItem) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.language_list_item_card_middle, parent, false);
                    convertView.setTag(new CardMiddleHolder());
                } else {
                    CardMiddleHolder cardMiddleHolder = (CardMiddleHolder) convertView.getTag();
                }
            } else if (item instanceof CardBottomItem) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.language_list_item_card_bottom, parent, false);
                    convertView.setTag(new CardBottomHolder());
                } else {
                    CardBottomHolder cardBottomHolder = (CardBottomHolder) convertView.getTag();
                }
            }
        }
        // Language and card rows reach this return; the other kinds return earlier.
        return convertView;
    }

    /**
     * True when the dialect exists and its speech provider is anything other than NONE.
     */
    private boolean hasTts(Dialect dialect) {
        return (dialect != null) && (dialect.ttsProvider(context) != TextToSpeechPlayer.PlaybackSource.NONE);
    }

    /**
     * Inserts the children directly after position, which must be the parent's current index in
     * items.
     */
    private void expandLanguage(LanguageItem languageItem, int position) {

        Language language = languageItem.language;
        // Expanding counts as choosing: the language becomes selected and the listener is told.
        selectedLanguage = language;
        if (hasTts(language.getDialect(context))) {
            SpeedItem item = new SpeedItem(languageItem);
            languageItem.speedItem = item;
            // The speed row goes in first at position + 1; the dialect row is then inserted at the
            // same index and pushes it down, giving the order language, dialect, speed.
            items.add(position + 1, item);
        }
        if (language.ttsAvailable()) {
            DialectItem item = new DialectItem(languageItem);
            item.languageItem = languageItem;
            languageItem.dialectItem = item;
            items.add(position + 1, item);
        }

        if (listener != null)
            listener.onLanguageSelected(language);

        notifyDataSetChanged();
    }

    /**
     * Children are removed by reference, since these classes keep Object equality, so their
     * current indices do not matter; the links are nulled so isExpanded turns false.
     */
    private void collapseLanguage(LanguageItem languageItem) {
        if (languageItem.dialectItem != null) {
            items.remove(languageItem.dialectItem);
            languageItem.dialectItem = null;
        }
        if (languageItem.speedItem != null) {
            items.remove(languageItem.speedItem);
            languageItem.speedItem = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Views of a dialect row; selectedButton is the flag button now drawn as active.
     */
    private static class DialectHolder {
        ImageButton maleButton;
        ImageButton femaleButton;
        LinearLayout dialectsLayout;
        ImageButton selectedButton;
        LinearLayout backgroundLayout;

    }

    private static class SpeedHolder {
        SeekBar seekBar;
        LinearLayout backgroundLayout;
    }

    private static class LanguageHolder {
        TextView title;
        ImageView flagButton;
        ImageButton optionsButton; // arrow
        LinearLayout backgroundLayout;
    }

    /**
     * The empty holders only tag a recycled view with its row kind.
     */
    private static class CardTopHolder {
    }

    private static class CardMiddleHolder {
    }

    private static class CardBottomHolder {
    }

    private static class SectionHolder {
        TextView title;
    }
}
