/*
 * Builds and shows the rows of a language picker list. filterItems turns the provider's available
 * and recent languages into a flat list of Item objects, framed by card top, middle and bottom
 * decoration rows and section headers. getView maps each Item class to its own layout and holder.
 * Tapping a language row's options button expands it: a dialect/voice row and, for ISPEECH
 * dialects, a speech-speed row are inserted directly below it in mItems, and collapsing removes
 * them. One expanded row is tracked through mIndexOfLastExpandedItem. Expanding also marks the
 * language as selected and reports it to the optional callback.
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

import com.privelio.itranslate.app.AppInfo;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslate.app.widgets.TextToSpeechPlayer;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;

/**
 * A BaseAdapter over mItems with seven row types. Rows are added and removed in place while the
 * list is showing, so positions shift whenever an item expands or collapses.
 */
public class LanguagesAdapter extends BaseAdapter {
    private static final String TAG = LanguagesAdapter.class.getSimpleName();

    private LanguagesAdapterCallback mCallback;
    private Context mContext;

    /**
     * Every available language from the provider. Both search mode and the full list read from it,
     * and its size appears in the section header.
     */
    private ArrayList<Language> mLanguages;
    /**
     * The rows the ListView shows, in order. filterItems replaces the whole list, while expandItem
     * and collapseItem insert and remove rows in it.
     */
    private ArrayList<Item> mItems;
    /**
     * Language whose row is drawn highlighted. Compared by key in getView and replaced by whatever
     * expandItem last expanded.
     */
    private Language mSelectedLanguage;

    /**
     * Filled only when the app identifier is ITRANSLATEVOICE, and null otherwise.
     */
    private ArrayList<Language> mLanguagesWithASRAndTTS;
    private ArrayList<Language> mLanguagesWithASRButWithoutTTS;

    private ArrayList<Language> mRecentLanguages;

    /**
     * Whether the "auto" language gets a row, both in search results and at the head of the full
     * list.
     */
    private boolean mShowAutoLanguage;
    /**
     * Lets getView auto-expand the selected language only once, the first time its row is bound
     * with TTS available.
     */
    private boolean mIsFirstCreation = true;
    /**
     * Index in mItems of the language row that is currently expanded, or -1 when none is.
     * filterItems resets it because a rebuilt list holds only collapsed rows.
     */
    private int mIndexOfLastExpandedItem = -1;

    private LayoutInflater mLayoutInflater;

    /**
     * ERROR equals AdapterView.ITEM_VIEW_TYPE_IGNORE (-1), so the ListView does not recycle such a
     * row. The other types run from 0 to 6 and must stay below getViewTypeCount().
     */
    public static final int ERROR = -1;
    public static final int SECTION = 0;
    public static final int LANGUAGE = 1;
    public static final int DIALECT = 2;
    public static final int SPEED = 3;
    public static final int CARDTOP = 4;
    public static final int CARDBOTTOM = 5;
    public static final int CARDMIDDLE = 6;

    /**
     * Loads the language lists, then builds the unfiltered rows. Items must exist before the
     * adapter is attached, because getCount reads mItems directly.
     */
    public LanguagesAdapter(Context context, Language selectedLanguage, boolean showAutoLanguage) {

        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLanguages = LanguageProvider.availableLanguages(context);
        mRecentLanguages = LanguageProvider.recentLanguages(context);
        mSelectedLanguage = selectedLanguage;
        mShowAutoLanguage = showAutoLanguage;

        if (AppInfo.appIdentifier == AppInfo.AppIdentifier.ITRANSLATEVOICE) {
            mLanguagesWithASRAndTTS = LanguageProvider.asrLanguagesWithTTS(context, true);
            mLanguagesWithASRButWithoutTTS = LanguageProvider.asrLanguagesWithTTS(context, false);
        }

        // An empty query selects the full layout: recent section, middle card, then all languages.
        filterItems("");

    }

    public void setCallback(LanguagesAdapterCallback callback) {
        mCallback = callback;
    }

    /**
     * Rebuilds mItems from scratch. Every list starts with a top card and ends with a bottom card.
     * In search mode the list is a results header followed by each language whose current
     * dialect's localized name starts with the query. Otherwise it holds an optional recent
     * section, a middle card, a counted header, the optional auto row and every other language.
     * Expansion links on the old items are dropped together with the old list.
     */
    private void filterItems(String query) {
        mItems = new ArrayList<>();
        mIndexOfLastExpandedItem = -1;
        mItems.add(new CardTopItem());

        if (query.length() > 0) {
            mItems.add(new SectionListItem(mContext.getResources().getString(R.string.search_results)));
            int queryCount = query.length();

            for (Language language : mLanguages) {
                // In search mode "auto" is matched like any other language, but only when it is
                // shown at all.
                if (!mShowAutoLanguage && language.key.equals("auto")) continue;
                String checkString = language.getDialect(mContext).getLocalizedName(mContext);
                // Names shorter than the query are skipped, which keeps substring in range.
                if (queryCount <= checkString.length()) {
                    // Only the name's prefix is lowercased, not the query. For example, query "ge"
                    // matches "German" ("Ge" becomes "ge"), but query "Ge" matches nothing, so
                    // callers must pass a lowercase query.
                    checkString = checkString.substring(0, queryCount).toLowerCase();
                    if (checkString.equals(query)) {
                        mItems.add(new LanguageListItem(language));
                    }
                }
            }

        } else {
            // The recent section appears only when there are recent languages. Its rows are
            // separate LanguageListItem objects from those in the full list.
            if (mRecentLanguages.size() > 0) {
                mItems.add(new SectionListItem(mContext.getResources().getString(R.string.recent_languages)));

                for (Language language : mRecentLanguages) {
                    mItems.add(new LanguageListItem(language));
                }
            }

            mItems.add(new CardMiddleItem());

            // The count is the size of mLanguages, so it includes an "auto" entry if the provider
            // returns one, even when that row is hidden.
            mItems.add(new SectionListItem(mLanguages.size() + " " + mContext.getResources().getString(R.string.languages)));

            if (mShowAutoLanguage) {
                // Looked up by key so auto always comes first, wherever it sits in mLanguages.
                mItems.add(new LanguageListItem(LanguageProvider.getLanguageWithKey(mContext, "auto")));
            }

            for (Language language : mLanguages) {
                // Skips auto here so it appears at most once, and not at all when
                // mShowAutoLanguage is false.
                if (!language.key.equals("auto")) {
                    mItems.add(new LanguageListItem(language));
                }
            }
        }
        mItems.add(new CardBottomItem());
    }

    /**
     * Public entry for search. Rebuilds the rows and then notifies, so the ListView re-reads the
     * count and rebinds.
     */
    public void filterLanguages(String query) {
        filterItems(query);
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Only language rows are clickable in the ListView; headers, cards and the expanded
        // settings rows are not.
        return getItem(position).isSelectable();
    }

    @Override
    public int getItemViewType(int position) {
        // Picks the type from the runtime class of the item. getView's recycling relies on this,
        // because the ListView then only passes a convertView that carries the same holder class.
        Item item = getItem(position);

        if (item instanceof SectionListItem) {
            return SECTION;
        } else if (item instanceof LanguageListItem) {
            return LANGUAGE;
        } else if (item instanceof DialectListItem) {
            return DIALECT;
        } else if (item instanceof SpeedListItem) {
            return SPEED;
        } else if (item instanceof CardTopItem) {
            return CARDTOP;
        } else if (item instanceof CardBottomItem) {
            return CARDBOTTOM;
        } else if (item instanceof CardMiddleItem) {
            return CARDMIDDLE;
        }
        Log.i("Fuck", "nit gut alter: " + item);
        return ERROR;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids change whenever rows are inserted, removed
        // or refiltered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        // An index outside mItems returns null instead of throwing, and getView then returns
        // convertView unchanged.
        Item item = null;
        try {
            item = mItems.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    public Language getLanguage(int position) {
        Language language = null;
        Item item = getItem(position);

        // An exact class check, so the result is non-null only for language rows and null for
        // every other row type.
        if (item.getClass() == LanguageListItem.class) {
            language = ((LanguageListItem) item).language;
        }
        return language;
    }

    /**
     * Holders are cached in the row's tag, so a recycled row skips findViewById.
     */
    private static class LanguageViewHolder {
        public TextView titleView;
        public ImageView flagImageView;
        public ImageButton optionsButton;
        public LinearLayout backgroundLayout;
    }

    private static class SectionViewHolder {
        public TextView titleView;
    }

    private static class DialectViewHolder {
        public ImageButton maleVoiceButton;
        public ImageButton femaleVoiceButton;
        public LinearLayout dialectsLinearLayout;
        /**
         * Flag button currently drawn with the active circle. A dialect click clears its
         * background before switching.
         */
        public ImageButton currentDialectButton;
        public LinearLayout backgroundLayout;
    }

    private static class SpeedViewHolder {
        public SeekBar seekBar;
        public LinearLayout backgroundLayout;
    }

    /**
     * Decoration rows have nothing to bind. The empty holders only mark the row as already
     * inflated.
     */
    private static class CardTopViewHolder {}
    private static class CardMiddleViewHolder {}
    private static class CardBottomViewHolder {}

    /**
     * A flag id of zero or less counts as no flag, and the image is cleared so a recycled row does
     * not keep the previous language's flag. The title is always rewritten.
     */
    private void setFlagResource(LanguageViewHolder holder, Dialect dialect) {
        int flagResource = dialect.getFlagResource(mContext);
        if (flagResource > 0) {
            holder.flagImageView.setImageResource(flagResource);
        } else {
            holder.flagImageView.setImageDrawable(null);
        }

        holder.titleView.setText(dialect.getLocalizedName(mContext));
    }

    /**
     * Each gender button is visible only if the dialect has that voice. When a voice is stored,
     * male is highlighted if it equals maleVoice(), and female otherwise. With an empty stored
     * voice the drawables are left untouched.
     */
    private void setStatusForVoiceIcons(DialectListItem dialectItem, DialectViewHolder holder) {
        Dialect dialect = dialectItem.getLanguage().getDialect(mContext);
        String voice = dialect.getVoice(mContext);

        if (dialect.hasMaleVoice()) {
            holder.maleVoiceButton.setVisibility(View.VISIBLE);
        } else {
            holder.maleVoiceButton.setVisibility(View.GONE);
        }

        if (dialect.hasFemaleVoice()) {
            holder.femaleVoiceButton.setVisibility(View.VISIBLE);
        } else {
            holder.femaleVoiceButton.setVisibility(View.GONE);
        }

        if (voice.length() > 0) {
            if (voice.equals(dialect.maleVoice())) {
                holder.maleVoiceButton.setImageResource(R.drawable.male_active);
                holder.femaleVoiceButton.setImageResource(R.drawable.female);
            } else {
                holder.maleVoiceButton.setImageResource(R.drawable.male);
                holder.femaleVoiceButton.setImageResource(R.drawable.female_active);
            }
        }
    }

    /**
     * Dispatches on the item's class to one branch per row type, reusing convertView and its
     * tagged holder when one is given.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        final Item listItem = getItem(position);

        if (listItem != null) {

            // SECTION
            if (listItem instanceof SectionListItem) {
                SectionViewHolder holder;

                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.language_section_item, parent, false);
                    holder = new SectionViewHolder();
                    holder.titleView = (TextView) v.findViewById(R.id.language_list_section_item_title);
                    v.setTag(holder);
                } else {
                    holder = (SectionViewHolder) v.getTag();
                }

                SectionListItem sectionListItem = (SectionListItem) listItem;
                holder.titleView.setText(sectionListItem.title);

                // DIALECT
            } else if (listItem instanceof DialectListItem) {
                final DialectViewHolder holder;

                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.language_list_dialect_item, parent, false);
                    holder = new DialectViewHolder();
                    holder.maleVoiceButton = (ImageButton) v.findViewById(R.id.language_list_item_male_voice);
                    holder.femaleVoiceButton = (ImageButton) v.findViewById(R.id.language_list_item_female_voice);
                    holder.dialectsLinearLayout = (LinearLayout) v.findViewById(R.id.language_list_item_dialects);
                    holder.backgroundLayout = (LinearLayout) v.findViewById(R.id.background_layout);
                    v.setTag(holder);
                } else {
                    holder = (DialectViewHolder) v.getTag();
                }

                DialectListItem dialectItem= (DialectListItem) listItem;
                final Language language = dialectItem.getLanguage();
                Dialect currentDialect = language.getDialect(mContext);

                // Set color filter for voice icons
                holder.maleVoiceButton.setColorFilter(mContext.getResources().getColor(R.color.iTranslate_blue));
                holder.femaleVoiceButton.setColorFilter(mContext.getResources().getColor(R.color.iTranslate_blue));

                // Male voice button
                holder.maleVoiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialect dialect = language.getDialect(mContext);
                        dialect.setVoice(mContext, dialect.maleVoice());
                        holder.maleVoiceButton.setImageResource(R.drawable.male_active);
                        holder.femaleVoiceButton.setImageResource(R.drawable.female);

                        // Just collapse and expand again to update the voices
                        collapseItem(((DialectListItem) listItem).languageListItem);
                        expandItem(((DialectListItem) listItem).languageListItem, position - 1);
                    }
                });

                // Female voice button
                holder.femaleVoiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialect dialect = language.getDialect(mContext);
                        dialect.setVoice(mContext, dialect.femaleVoice());
                        holder.maleVoiceButton.setImageResource(R.drawable.male);
                        holder.femaleVoiceButton.setImageResource(R.drawable.female_active);

                        // Just collapse and expand again to update the voices
                        collapseItem(((DialectListItem) listItem).languageListItem);
                        expandItem(((DialectListItem) listItem).languageListItem, position - 1);
                    }
                });

                // A recycled row may still hold another language's flag buttons, so they are
                // removed before rebuilding.
                holder.dialectsLinearLayout.removeAllViews();

                // Generate dialect views
                for (final Dialect dialect : language.dialects) {
                    View dialectView = mLayoutInflater.inflate(R.layout.dialect_button, null);
                    final ImageButton dialectButton = (ImageButton) dialectView.findViewById(R.id.dialect_prototype);
                    dialectButton.setImageResource(dialect.getFlagResource(mContext));
                    dialectButton.setBackgroundColor(Color.TRANSPARENT);
                    dialectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Clears the old highlight, stores the new dialect, then collapses and
                            // re-expands to rebuild the dialect row. The final notify also makes
                            // the language row above redraw its title and flag for the new
                            // dialect.
                            holder.currentDialectButton.setBackground(null);
                            language.setDialect(mContext, dialect);

                            // Just collapse and expand again to update the dialects
                            collapseItem(((DialectListItem) listItem).languageListItem);
                            expandItem(((DialectListItem) listItem).languageListItem, position - 1);

                            notifyDataSetChanged();
                        }
                    });

                    // Set current dialect's background
                    if (dialect.key.equals(currentDialect.key)) {
                        Drawable background = mContext.getResources().getDrawable(R.drawable.circle_active);

                        background.setColorFilter(mContext.getResources().getColor(R.color.iTranslate_blue), PorterDuff.Mode.SRC_IN);
                        dialectButton.setBackground(background);
                        holder.currentDialectButton = dialectButton;
                    }

                    holder.dialectsLinearLayout.addView(dialectView);
                }

                setStatusForVoiceIcons(dialectItem, holder);

                // SPEED
            } else if (listItem instanceof SpeedListItem) {
                final SpeedViewHolder holder;

                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.language_list_speed_item, parent, false);
                    holder = new SpeedViewHolder();
                    holder.seekBar = (SeekBar) v.findViewById(R.id.language_list_item_seekbar);
                    holder.backgroundLayout = (LinearLayout) v.findViewById(R.id.background_layout);
                    v.setTag(holder);
                } else {
                    holder = (SpeedViewHolder) v.getTag();
                }

                SpeedListItem speedItem= (SpeedListItem) listItem;
                final Language language = speedItem.getLanguage();
                // The speed runs from 0 to 100 and is read from the language on every bind, so a
                // recycled bar shows the right value.
                holder.seekBar.setMax(100);
                holder.seekBar.setProgress(language.getTTSSpeed(mContext));

                holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    // The speed is saved only when the drag ends, not for each intermediate step.
                    // The listener is replaced on each bind, so it always writes to this row's
                    // language.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        language.setTTSSpeed(mContext, progress);
                    }
                });

                // LANGUAGE
            } else if (listItem instanceof LanguageListItem) {
                LanguageViewHolder holder;

                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.language_list_item, parent, false);
                    holder = new LanguageViewHolder();
                    holder.titleView = (TextView) v.findViewById(R.id.language_list_item_title);
                    holder.flagImageView = (ImageButton) v.findViewById(R.id.language_list_item_flag_image_view);
                    holder.optionsButton = (ImageButton) v.findViewById(R.id.language_list_item_options_button);
                    holder.backgroundLayout = (LinearLayout) v.findViewById(R.id.background_layout);
                    v.setTag(holder);
                } else {
                    holder = (LanguageViewHolder) v.getTag();
                }

                final LanguageListItem languageListItem = (LanguageListItem) listItem;
                Language language = languageListItem.language;
                Dialect dialect = language.getDialect(mContext);

                // Selection is compared by key, so the recent copy and the full-list copy of the
                // same language both show highlighted.
                if (language.key.equals(mSelectedLanguage.key)) {

                    holder.titleView.setTextColor(mContext.getResources().getColor(R.color.iTranslate_blue));
                    Drawable background = mContext.getResources().getDrawable(R.drawable.circle_active);

                    background.setColorFilter(mContext.getResources().getColor(R.color.iTranslate_blue), PorterDuff.Mode.SRC_IN);
                    holder.flagImageView.setBackground(background);

                    // Auto-expands the selected language once, on its first bind, if it has TTS.
                    // This changes mItems from inside getView, and expandItem notifies so the
                    // inserted rows appear. The flag is then cleared, so later binds and refilters
                    // never auto-expand.
                    if (language.ttsAvailable() && !languageListItem.isExpanded() && mIsFirstCreation) {
                        expandItem(languageListItem, position);
                        mIndexOfLastExpandedItem = position;
                        mIsFirstCreation = false;
                    }
                } else {
                    holder.titleView.setTextColor(mContext.getResources().getColor(R.color.iTranslate_lightGray));
                    holder.flagImageView.setBackground(null);
                }

                // An up arrow means the settings rows are open, and a down arrow means they are
                // closed.
                if (languageListItem.isExpanded()) {
                    holder.optionsButton.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                } else {
                    holder.optionsButton.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                }

                holder.optionsButton.setColorFilter(ContextCompat.getColor(mContext, R.color.main_control_elements_color));

                setFlagResource(holder, dialect);

                // The options button appears only when something could be configured: an ISPEECH
                // speech rate, more than one dialect, or TTS.
                if (isSpeechRateAvailableForDialect(language.getDialect(mContext)) || language.dialects.size() > 1 || language.ttsAvailable()) {
                    holder.optionsButton.setVisibility(View.VISIBLE);
                } else {
                    holder.optionsButton.setVisibility(View.GONE);
                }

                // The position captured at bind time. It can be stale by the time of the click if
                // rows above were inserted or removed since then.
                final int positionToExpand = position;

                holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Any exception raised while collapsing or expanding is caught, and the
                        // click then does nothing further.
                        try {
                            if (languageListItem.isExpanded()) {
                                collapseItem(languageListItem);
                                mIndexOfLastExpandedItem = -1;
                            } else {

                                // Rows of a previously expanded item above this one shift the position
                                int correctedPositionToExpand = positionToExpand;

                                // Example: the last expanded row sits at 3 with dialect and speed
                                // rows at 4 and 5, and this row was bound at 8. Collapsing removes
                                // two rows, so expansion uses 6. An expanded row below this one
                                // needs no correction.
                                if (mIndexOfLastExpandedItem != -1) {
                                    LanguageListItem lastLanguageListItem = (LanguageListItem) getItem(mIndexOfLastExpandedItem);
                                    if (mIndexOfLastExpandedItem < positionToExpand) {
                                        if (lastLanguageListItem.dialectListItem != null) {
                                            correctedPositionToExpand--;
                                        }
                                        if (lastLanguageListItem.speedListItem != null) {
                                            correctedPositionToExpand--;
                                        }
                                    }

                                    collapseItem(lastLanguageListItem);
                                }

                                // Record the corrected index before expanding, so the next click
                                // can find this row.
                                mIndexOfLastExpandedItem = correctedPositionToExpand;
                                expandItem(languageListItem, correctedPositionToExpand);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });

            } else if (listItem instanceof CardTopItem) {
                // Card rows only need their layout inflated once. No data is bound.
                CardTopViewHolder holder;

                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.language_list_item_card_top, parent, false);
                    holder = new CardTopViewHolder();
                    v.setTag(holder);
                } else {
                    holder = (CardTopViewHolder) v.getTag();
                }
            } else if (listItem instanceof CardMiddleItem) {
                CardMiddleViewHolder holder;

                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.language_list_item_card_middle, parent, false);
                    holder = new CardMiddleViewHolder();
                    v.setTag(holder);
                } else {
                    holder = (CardMiddleViewHolder) v.getTag();
                }
            } else if (listItem instanceof CardBottomItem) {
                CardBottomViewHolder holder;

                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.language_list_item_card_bottom, parent, false);
                    holder = new CardBottomViewHolder();
                    v.setTag(holder);
                } else {
                    holder = (CardBottomViewHolder) v.getTag();
                }
            }
        }
        return v;
    }

    /**
     * Speech rate is offered only for dialects played through ISPEECH. A null dialect gives false.
     */
    private boolean isSpeechRateAvailableForDialect(Dialect dialect) {
        return dialect != null && dialect.ttsProvider(mContext) == TextToSpeechPlayer.PlaybackSource.ISPEECH;
    }

    /**
     * Told which language was just expanded, so the host can react to its settings being opened.
     */
    public interface LanguagesAdapterCallback {
        void settingsForLanguageSelected(Language language);
    }

    /**
     * The position must be the language row's current index in mItems. Both inserts go to position
     * + 1, so the dialect row added second pushes the speed row down, giving the order language,
     * dialect, speed. The language also becomes the selected one and is reported to the callback.
     */
    private void expandItem(LanguageListItem languageListItem, int languageListItemPosition) {
        Language language = languageListItem.language;

        mSelectedLanguage = language;

        // Add speed item
        if (isSpeechRateAvailableForDialect(language.getDialect(mContext))){
            languageListItem.speedListItem = new SpeedListItem(languageListItem);
            mItems.add(languageListItemPosition + 1, languageListItem.speedListItem);
        }

        // Add dialect item
        if (language.ttsAvailable()) {
            DialectListItem dialectListItem = new DialectListItem(languageListItem);
            dialectListItem.languageListItem = languageListItem;
            languageListItem.dialectListItem = dialectListItem;
            mItems.add(languageListItemPosition + 1, dialectListItem);
        }

        if (mCallback != null) {
            mCallback.settingsForLanguageSelected(language);
        }

        notifyDataSetChanged();
    }

    /**
     * Removes the linked rows by object and clears the links, so isExpanded turns false. For an
     * item that is not expanded, it only notifies.
     */
    private void collapseItem(LanguageListItem languageListItem) {
        if (languageListItem.dialectListItem != null) {
            mItems.remove(languageListItem.dialectListItem);
            languageListItem.dialectListItem = null;
        }

        if (languageListItem.speedListItem != null) {
            mItems.remove(languageListItem.speedListItem);
            languageListItem.speedListItem = null;
        }
        notifyDataSetChanged();
    }

    /**
     * The row contract. isSelectable feeds isEnabled.
     */
    public static interface Item {
        public boolean isSelectable();
    }

    /**
     * Decoration rows drawing the top, bottom and middle of a card; none of them can be selected.
     */
    static class CardTopItem implements Item {
        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    static class CardBottomItem implements Item {
        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    static class CardMiddleItem implements Item {
        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    /**
     * Header row whose title is fixed when filterItems builds it.
     */
    static class SectionListItem implements Item {
        public String title;

        public SectionListItem(String title) {
            this.title = title;
        }

        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    /**
     * One language row. Its links point at the settings rows inserted beneath it, and they are
     * null while the row is collapsed.
     */
    static class LanguageListItem implements Item {
        public Language language;
        public DialectListItem dialectListItem;
        public SpeedListItem speedListItem;

        public LanguageListItem(Language language) {
            this.language = language;
            dialectListItem = null;
            speedListItem = null;
        }

        @Override
        public boolean isSelectable() { return true; }

        /**
         * The expanded state is derived only from the links, so collapseItem must clear both.
         */
        public boolean isExpanded() { return speedListItem != null || dialectListItem != null; }
    }

    /**
     * Dialect/voice settings row. The back-link lets its click handlers collapse and re-expand the
     * owning language row.
     */
    static class DialectListItem implements Item {
        public LanguageListItem languageListItem;
        public DialectListItem(LanguageListItem theLanguageListItem) {
            languageListItem = theLanguageListItem;
        }

        public Language getLanguage() { return languageListItem.language; }

        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    /**
     * Speech-speed row, linked back to its language row the same way.
     */
    static class SpeedListItem implements Item {
        public LanguageListItem languageListItem;
        public SpeedListItem(LanguageListItem theLanguageListItem) {
            languageListItem = theLanguageListItem;
        }

        public Language getLanguage() { return languageListItem.language; }

        @Override
        public boolean isSelectable() {
            return false;
        }
    }
}
