/*
 * Builds a sectioned list of dialects: an optional recent section, then the dialects from
 * LanguageProvider.asrDialectsWithTTS with TTS, then those without, each section headed by a
 * non-selectable header row. Three row kinds share one item list: section headers, dialect rows,
 * and a speed row with a seek bar. The speed row is inserted right after a dialect row when that
 * row's options button expands it. Expanding one dialect first collapses the previously expanded
 * one, whose position mIndexOfLastExpandedItem remembers so the new target index can be shifted.
 * Dialects that need the pro unlock show a pro icon instead, and clicking it calls the
 * OnProButtonClickListener; DialectsAdapterCallback is told when a dialect's settings are opened.
 */
package com.privelio.itranslate.app.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;

public class DialectsAdapter extends BaseAdapter
{
    private Context mContext;
    private DialectsAdapterCallback mCallback;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Item> mItems;
    private Dialect mSelectedDialect;
    /**
     * Position in mItems of the dialect row whose speed row is open, or -1 when none is; it is set
     * only in the options click handler.
     */
    private int mIndexOfLastExpandedItem = -1;
    /**
     * Fetched once in the constructor. setupItems lists this one under the language-count header
     * and the next one under the no-voice-output header.
     */
    private ArrayList<Dialect> mDialectsWithASRAndTTS;
    private ArrayList<Dialect> mDialectsWithASRButWithoutTTS;
    /**
     * When false, expandItem and collapseItem do nothing and the options button is hidden.
     */
    private boolean mShowsDialectOptions = true;
    private OnProButtonClickListener mOnProButtonClickListener;

    public DialectsAdapter(Context context,
                           Dialect selectedDialect,
                           OnProButtonClickListener onProButtonClickListener)
    {
        super();

        mContext = context;
        mOnProButtonClickListener = onProButtonClickListener;
        mLayoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mSelectedDialect = selectedDialect;

        // Both lists must be loaded before setupItems runs, because it reads their sizes for a
        // section title.
        mDialectsWithASRAndTTS = LanguageProvider.asrDialectsWithTTS(
                context,
                true);
        mDialectsWithASRButWithoutTTS = LanguageProvider.asrDialectsWithTTS(
                context,
                false);

        setupItems();
    }

    /**
     * Counts every row, headers included, and returns the index of the first dialect row whose key
     * matches, so a dialect in the recent section resolves to its recent row. Returns 0 for null
     * or for no match, which is always a header position since mItems starts with a header.
     * Example: recents [a, b] give rows header, a, b, header, and so on, so b maps to 2.
     */
    public int getPositionOfDialect(Dialect dialect)
    {
        int position = 0;
        if (dialect != null)
        {
            int index = 0;
            for (Item item : mItems)
            {
                if (item.getClass() == LanguageListItem.class)
                {
                    if (((LanguageListItem) item).dialect.key.equals(dialect.key))
                    {
                        position = index;
                        break;
                    }
                }
                index++;
            }
        }
        return position;
    }

    /**
     * Only the reference is stored; getView highlights the row whose dialect is this same object,
     * not merely one with an equal key.
     */
    public void setSelectedDialect(Dialect dialect)
    {
        mSelectedDialect = dialect;
        notifyDataSetChanged();
    }

    /**
     * Told which dialect's speed row was just opened.
     */
    public interface DialectsAdapterCallback
    {
        public void settingsForDialectSelected(Dialect dialect);
    }

    public void setCallback(DialectsAdapterCallback callback)
    {
        mCallback = callback;
    }

    /**
     * If you don't want to show the options layout when expanding a Dialect in the list view
     *
     * @param showsDialectOptions
     */
    public void setShowsDialectOptions(boolean showsDialectOptions)
    {
        mShowsDialectOptions = showsDialectOptions;
    }

    /**
     * Rebuilds mItems from scratch. The recent header appears only if there is at least one recent
     * dialect, while the other two headers are added even when their lists are empty. Example: 2
     * recent, 5 with TTS and 3 without give 1+2+1+5+1+3 = 13 rows, and the second header starts
     * with "8 ".
     */
    private void setupItems()
    {
        mItems = new ArrayList<Item>();

        // Recent dialects
        ArrayList<Dialect> recentDialects = LanguageProvider.getRecentDialects(mContext);
        if (recentDialects.size() > 0)
        {
            mItems.add(new SectionListItem(mContext.getResources().getString(R.string.recent_languages)));

            for (Dialect dialect : recentDialects)
            {
                mItems.add(new LanguageListItem(dialect));
            }
        }

        // Standard languages incl. TTS available
        int languagesCount = mDialectsWithASRAndTTS.size() + mDialectsWithASRButWithoutTTS.size();
        mItems.add(new SectionListItem(languagesCount + " " + mContext.getResources().getString(R.string.languages)));
        for (Dialect dialect : mDialectsWithASRAndTTS)
        {
            mItems.add(new LanguageListItem(dialect));
        }

        // Languages without TTS available
        mItems.add(new SectionListItem(mContext.getResources().getString(R.string.no_voice_output)));
        for (Dialect dialect : mDialectsWithASRButWithoutTTS)
        {
            mItems.add(new LanguageListItem(dialect));
        }
    }

    /**
     * Only dialect rows are clickable; header and speed rows report false through isSelectable.
     */
    @Override
    public boolean isEnabled(int position)
    {
        Item item = getItem(position);
        return item.isSelectable();
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Item getItem(int position)
    {
        return mItems.get(position);
    }

    /**
     * Returns null for header and speed rows; the exact class comparison would also exclude any
     * subclass of LanguageListItem.
     */
    public Dialect getDialect(int position)
    {
        Item item = getItem(position);
        return item.getClass() == LanguageListItem.class ?
                ((LanguageListItem) item).dialect :
                null;
    }

    /**
     * The numbers must stay in 0 to getViewTypeCount() minus 1 and match each row kind, so the
     * list view only hands back a recycled view inflated for that kind. Unknown items fall back to
     * 0.
     */
    @Override
    public int getItemViewType(int position)
    {
        int itemViewType = 0;

        Item item = getItem(position);
        if (item instanceof SectionListItem)
        {
            itemViewType = 0;
        } else if (item instanceof LanguageListItem)
        {
            itemViewType = 1;
        } else if (item instanceof SpeedListItem)
        {
            itemViewType = 2;
        } else
        {
            Log.i("Fuck", "nit gut alter: " + item);
        }

        return itemViewType;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * One type each for section, dialect and speed rows.
     */
    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    /**
     * Also sets the row title to the dialect's localized name. The flag is cleared when there is
     * no resource id above 0, so a recycled row does not keep an old flag.
     */
    private void setFlagResource(LanguageViewHolder languageViewHolder, Dialect dialect)
    {
        int flagResource = dialect.getFlagResource(mContext);
        if (flagResource > 0)
        {
            languageViewHolder.flagImageView.setImageResource(flagResource);
        } else
        {
            languageViewHolder.flagImageView.setImageDrawable(null);
        }

        languageViewHolder.titleView.setText(dialect.getLocalizedName(mContext));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Item item = getItem(position);

        // Each branch can reuse convertView and cast its tag only because getItemViewType gives
        // each row kind its own type.
        if (null != item)
        {
            // Section
            if (item instanceof SectionListItem)
            {
                SectionViewHolder sectionViewHolder;
                if (convertView == null)
                {
                    convertView = mLayoutInflater.inflate(
                            R.layout.language_section_item,
                            parent,
                            false);
                    sectionViewHolder = new SectionViewHolder();
                    sectionViewHolder.titleView =
                            (TextView) convertView.findViewById(R.id.language_list_section_item_title);
                    convertView.setTag(sectionViewHolder);
                } else
                {
                    sectionViewHolder = (SectionViewHolder) convertView.getTag();
                }
                final SectionListItem sectionListItem = (SectionListItem) item;
                sectionViewHolder.titleView.setText(sectionListItem.title);
            }

            // Speed item
            else if (item instanceof SpeedListItem)
            {
                SpeedViewHolder speedViewHolder;
                if (convertView == null)
                {
                    convertView = mLayoutInflater.inflate(
                            R.layout.language_list_speed_item,
                            parent,
                            false);
                    speedViewHolder = new SpeedViewHolder();
                    speedViewHolder.seekBar =
                            (SeekBar) convertView.findViewById(R.id.language_list_item_seekbar);
                    convertView.setTag(speedViewHolder);
                } else
                {
                    speedViewHolder = (SpeedViewHolder) convertView.getTag();
                }
                final SpeedListItem speedListItem = (SpeedListItem) item;
                final Dialect dialect = speedListItem.getDialect();

                // Progress runs from 0 to 100 and is read from, and written back to, the dialect's
                // language.
                speedViewHolder.seekBar.setMax(100);
                speedViewHolder.seekBar.setProgress(dialect.language.getTTSSpeed(mContext));
                // A new listener replaces the old one on each bind, so a recycled seek bar writes
                // to the dialect it currently shows.
                speedViewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {

                    }

                    // The speed is saved only when the user lets go of the thumb, not on every
                    // progress step.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        int progress = seekBar.getProgress();
                        dialect.language.setTTSSpeed(mContext, progress);
                    }
                });
            }

            // Language item
            else if (item instanceof LanguageListItem)
            {
                LanguageViewHolder languageViewHolder;
                if (convertView == null)
                {
                    convertView = mLayoutInflater.inflate(
                            R.layout.language_list_item,
                            parent,
                            false);
                    languageViewHolder = new LanguageViewHolder();
                    languageViewHolder.titleView =
                            (TextView) convertView.findViewById(R.id.language_list_item_title);
                    languageViewHolder.flagImageView =
                            (ImageButton) convertView.findViewById(R.id.language_list_item_flag_image_view);
                    languageViewHolder.optionsButton =
                            (ImageButton) convertView.findViewById(R.id.language_list_item_options_button);
                    convertView.setTag(languageViewHolder);
                } else
                {
                    languageViewHolder = (LanguageViewHolder) convertView.getTag();
                }
                final LanguageListItem languageListItem = (LanguageListItem) item;
                final Dialect dialect = languageListItem.dialect;

                // Compares references with the dialect from setSelectedDialect. The selected row
                // gets a blue title and a blue-tinted circle behind the flag; other rows get a
                // light gray title and no background.
                if (mSelectedDialect == dialect)
                {
                    languageViewHolder.titleView.setTextColor(
                            mContext.getResources().getColor(R.color.iTranslate_blue));
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.circle_active);
                    drawable.setColorFilter(
                            mContext.getResources().getColor(R.color.iTranslate_blue),
                            PorterDuff.Mode.SRC_IN);
                    languageViewHolder.flagImageView.setBackground(drawable);
                } else
                {
                    languageViewHolder.titleView.setTextColor(
                            mContext.getResources().getColor(R.color.iTranslate_lightGray));
                    languageViewHolder.flagImageView.setBackground(null);
                }

                // Show the pro label if it is a pro dialect
                if (dialect.isProDialect(mContext) && !PurchaseManager.getInstance(mContext).isProUnlocked())
                {
                    languageViewHolder.optionsButton.setImageDrawable(
                            mContext.getResources().getDrawable(R.drawable.ic_no_limitations));
                    languageViewHolder.optionsButton.setColorFilter(null);
                }

                // Show expanded if necessary
                else if (languageListItem.isExpanded())
                {
                    languageViewHolder.optionsButton.setImageResource(R.drawable.language_settings_active);
                    languageViewHolder.optionsButton.setColorFilter(
                            mContext.getResources().getColor(R.color.iTranslate_blue));
                } else
                {
                    languageViewHolder.optionsButton.setImageResource(R.drawable.language_settings);
                    languageViewHolder.optionsButton.setColorFilter(
                            mContext.getResources().getColor(R.color.iTranslate_blue));
                }

                // Flag
                setFlagResource(languageViewHolder, dialect);

                // Options button
                if (dialect.ttsAvailable() ||
                        (dialect.isProDialect(mContext) && !PurchaseManager.getInstance(mContext).isProUnlocked()))
                {
                    languageViewHolder.optionsButton.setVisibility(View.VISIBLE);
                } else
                {
                    languageViewHolder.optionsButton.setVisibility(View.GONE);
                }

                // Options click listener
                languageViewHolder.optionsButton.setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Notify the pro button listener if necessary
                                if (dialect.isProDialect(mContext) &&
                                        !PurchaseManager.getInstance(mContext).isProUnlocked())
                                {
                                    if (mOnProButtonClickListener != null)
                                    {
                                        mOnProButtonClickListener.onProButtonClick();
                                    }
                                } else if (languageListItem.isExpanded())
                                {
                                    collapseItem(languageListItem,
                                                 position);
                                    mIndexOfLastExpandedItem = -1;
                                } else
                                {
                                    // When the old expanded row sits above this one, removing its
                                    // speed row shifts this row up by one, so the insert position
                                    // is corrected first. Example: row 3 is expanded (speed row at
                                    // 4) and row 6 is clicked; finalPosition becomes 5, the
                                    // collapse removes index 4, and the new speed row goes in at
                                    // 6.
                                    int finalPosition = position;

                                    // If there is already a dialect expanded, collapse it
                                    if (mIndexOfLastExpandedItem != -1)
                                    {
                                        // The cast holds because only dialect row positions are
                                        // stored in mIndexOfLastExpandedItem.
                                        Item oldExpandedItem = getItem(mIndexOfLastExpandedItem);
                                        LanguageListItem oldExpandedLanguageItem =
                                                (LanguageListItem) oldExpandedItem;

                                        if (mIndexOfLastExpandedItem < finalPosition &&
                                                oldExpandedLanguageItem.speedListItem != null)
                                        {
                                            finalPosition--;
                                        }

                                        collapseItem(oldExpandedLanguageItem,
                                                     mIndexOfLastExpandedItem);
                                    }
                                    mIndexOfLastExpandedItem = finalPosition;

                                    expandItem(languageListItem,
                                               finalPosition);
                                }
                            }
                        });

                // If the dialect options are forbidden to be shown
                if (!mShowsDialectOptions)
                {
                    languageViewHolder.optionsButton.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Inserts the speed row directly after the dialect row and links it from the dialect item,
     * which is what isExpanded checks. The position must be the dialect row's current index.
     */
    private void expandItem(LanguageListItem languageListItem, int position)
    {
        if (!mShowsDialectOptions)
        {
            return;
        }

        final Dialect dialect = languageListItem.dialect;

        // Add a new item behind the current language item
        SpeedListItem speedListItem = new SpeedListItem(languageListItem);
        languageListItem.speedListItem = speedListItem;

        mItems.add(position + 1, speedListItem);

        if (mCallback != null)
        {
            mCallback.settingsForDialectSelected(dialect);
        }

        notifyDataSetChanged();
    }

    /**
     * Removes the row at position + 1, so the position must be the dialect row's current index and
     * its speed row must still sit right after it.
     */
    private void collapseItem(LanguageListItem languageListItem, int position)
    {
        if (!mShowsDialectOptions)
        {
            return;
        }

        if (languageListItem.speedListItem != null)
        {
            mItems.remove(position + 1);
            languageListItem.speedListItem = null;
        }

        notifyDataSetChanged();
    }

    public interface OnProButtonClickListener
    {
        public void onProButtonClick();
    }

    /**
     * Common type of every row in mItems; isSelectable feeds isEnabled.
     */
    public interface Item
    {
        boolean isSelectable();
    }

    static class SectionListItem implements Item
    {
        public String title;

        public SectionListItem(String title)
        {
            this.title = title;
        }

        @Override
        public boolean isSelectable()
        {
            return false;
        }
    }

    static class LanguageListItem implements Item
    {
        public Dialect dialect;
        /**
         * Non-null only while this dialect's speed row is in mItems, set and cleared by expandItem
         * and collapseItem.
         */
        public SpeedListItem speedListItem;

        public LanguageListItem(Dialect dialect)
        {
            this.dialect = dialect;
            this.speedListItem = null;
        }

        @Override
        public boolean isSelectable()
        {
            return true;
        }

        public boolean isExpanded()
        {
            return this.speedListItem != null;
        }
    }

    /**
     * Keeps its dialect row so the seek bar can reach the dialect being adjusted.
     */
    static class SpeedListItem implements Item
    {
        public LanguageListItem languageListItem;

        public SpeedListItem(LanguageListItem languageListItem)
        {
            this.languageListItem = languageListItem;
        }

        public Dialect getDialect()
        {
            return this.languageListItem.dialect;
        }

        @Override
        public boolean isSelectable()
        {
            return false;
        }


    }

    /**
     * Cached child views for a dialect row, stored in the row's tag.
     */
    private static class LanguageViewHolder
    {
        public TextView titleView;
        public ImageView flagImageView;
        public ImageButton optionsButton;
    }

    private static class SectionViewHolder
    {
        public TextView titleView;
    }

    private static class SpeedViewHolder
    {
        public SeekBar seekBar;
    }
}
