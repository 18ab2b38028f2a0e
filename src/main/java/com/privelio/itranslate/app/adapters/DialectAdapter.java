/*
 * Feeds a language picker list with a flat sequence of mixed rows: card decorations, section
 * headers, dialect rows and, under at most one expanded dialect, a voice row and a speed row.
 * buildItems lays out the rows once from LanguageProvider data. After that, the list changes only
 * when an options button inserts or removes sub-rows, and selectedPosition remembers which dialect
 * is expanded. getItemViewType maps each row class to one of seven view types so recycling reuses
 * only matching layouts. Expanding a dialect also reports it to the OnDialectChangedListener.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslate.app.widgets.TextToSpeechPlayer;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;

public class DialectAdapter extends BaseAdapter {

	/**
	 * Called instead of expanding the row when the options button is pressed on a pro dialect
	 * while pro is not unlocked.
	 */
	public interface OnProClickListener {
		void onProClick();
	}

	/**
	 * Receives the dialect whose sub-rows were just inserted, either because it was expanded or
	 * because its voice was changed.
	 */
	public interface OnDialectChangedListener {
		void onDialectChanged(Dialect selectedDialect);
	}

	private OnDialectChangedListener listener;
	private OnProClickListener proListener;

	/**
	 * Common type of every row. isSelectable feeds isEnabled, and only DialectItem returns true,
	 * so headers, cards and sub-rows ignore list clicks.
	 */
	public static interface Item {
		public boolean isSelectable();
	}

	private Context context;
	private Dialect selectedDialect;

	private static class DialectHolder {
		public TextView nameView;
		public ImageView flagButton;
		public ImageButton optionsButton;
	}

	private static class VoiceHolder {
		public ImageButton maleButton;
		public ImageButton femaleButton;
		public LinearLayout dialectsLayout;
		public LinearLayout backgroundLayout;
	}

	private static class SpeedHolder {
		public SeekBar speedBar;
	}

	private static class SectionHolder {
		public TextView titleView;
	}

	/**
	 * Sub-row holding the TTS speed slider for its parent dialect row.
	 */
	static class SpeedItem implements Item {
		public SpeedItem(DialectItem dialectItem) {
			this.dialectItem = dialectItem;
		}

		public DialectItem dialectItem;

		public Dialect getDialect() {
			return dialectItem.dialect;
		}

		@Override
		public boolean isSelectable() {
			return false;
		}
	}

	/**
	 * Sub-row with the male and female voice buttons for its parent dialect row.
	 */
	static class VoiceRowItem implements Item {
		public VoiceRowItem(DialectItem dialectItem) {
			this.dialectItem = dialectItem;
		}

		public DialectItem dialectItem;

		public Dialect getDialect() {
			return dialectItem.dialect;
		}

		@Override
		public boolean isSelectable() {
			return false;
		}
	}

	static class DialectItem implements Item {
		public DialectItem(Dialect dialect) {
			this.dialect = dialect;
			this.speedItem = null;
			this.voiceItem = null;
		}

		public Dialect dialect;
		/**
		 * insertSubRows sets both links and removeSubRows clears them; a non-null link means that
		 * sub-row is currently in items.
		 */
		public SpeedItem speedItem;
		public VoiceRowItem voiceItem;

		public boolean isSelectable() {
			return true;
		}

		/**
		 * Serves as the expanded test for the options button's click and for its icon.
		 */
		public boolean hasSpeedRow() {
			return speedItem != null;
		}
	}

	static class SectionItem implements Item {
		public String title;

		public SectionItem(String title) {
			this.title = title;
		}

		@Override
		public boolean isSelectable() {
			return false;
		}
	}

	/**
	 * These empty holders only mark recycled card views by type, since cards have nothing to bind.
	 */
	private static class CardTopHolder {
	}

	private static class CardMiddleHolder {
	}

	private static class CardBottomHolder {
	}

	static class CardMiddleItem implements Item {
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

	static class CardTopItem implements Item {
		@Override
		public boolean isSelectable() {
			return false;
		}
	}

	private LayoutInflater inflater;

	private ArrayList<Dialect> ttsDialects;
	private ArrayList<Dialect> otherDialects;
	private ArrayList<Item> items;

	/**
	 * Index in items of the expanded dialect row, or -1 when none is expanded.
	 */
	private int selectedPosition = -1;
	/**
	 * When false, getView hides every options button, so no row can be expanded.
	 */
	private boolean showSettings = true;

	public DialectAdapter(Context context, Dialect selectedDialect, OnProClickListener proListener) {
		this.context = context;
		this.proListener = proListener;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectedDialect = selectedDialect;

		// The true list fills the main section and the false list fills the section titled
		// no_voice_output; their sizes are summed for the main header.
		this.ttsDialects = LanguageProvider.asrDialectsWithTTS(context, true);
		this.otherDialects = LanguageProvider.asrDialectsWithTTS(context, false);

		buildItems();
	}

	/**
	 * Scans from the top and returns the index of the first dialect row whose key equals the given
	 * dialect's key. A dialect listed under recent languages is therefore found there, not in its
	 * main section. A null dialect or no match returns 0, the card-top row.
	 */
	public int indexOfDialect(Dialect dialect) {
		int i = 0;

		if (dialect != null) {
			for (Item item : this.items) {
				// This is an exact class test; sub-rows and headers are skipped but are still
				// counted in i.
				if (item.getClass() == DialectItem.class) {
					if (((DialectItem) item).dialect.key.equals(dialect.key)) {
						return i;
					}
				}

				i++;
			}
		}

		return 0;
	}

	/**
	 * Triggers a redraw so that the highlight moves to this dialect.
	 */
	public void setSelectedDialect(Dialect dialect) {
		this.selectedDialect = dialect;
		notifyDataSetChanged();
	}

	public void setListener(OnDialectChangedListener listener) {
		this.listener = listener;
	}

	public void setShowSettings(boolean showSettings) {
		// Takes effect on the next bind, because no refresh is triggered here.
		this.showSettings = showSettings;
	}

	/**
	 * Resulting order: card top, an optional recent header with its dialects, card middle, a
	 * header with the total count, the true-list dialects, card middle, the no-voice header, the
	 * false-list dialects, card bottom. Example: 2 recent, 30 and 10 dialects give
	 * 1+1+2+1+1+30+1+1+10+1 = 49 rows.
	 */
	private void buildItems() {
		this.items = new ArrayList<Item>();
		this.items.add(new CardTopItem());

		ArrayList<Dialect> recentDialects = LanguageProvider.getRecentDialects(context);

		// With no recent dialects, neither the header nor any row for them is added.
		if (recentDialects.size() > 0) {
			items.add(new SectionItem(context.getResources().getString(R.string.recent_languages)));
			for (Dialect dialect : recentDialects) {
				items.add(new DialectItem(dialect));
			}
		}

		int numDialects = ttsDialects.size() + otherDialects.size();
		this.items.add(new CardMiddleItem());
		items.add(new SectionItem(numDialects + " " + context.getResources().getString(R.string.languages)));

		for (Dialect dialect : ttsDialects) {
			items.add(new DialectItem(dialect));
		}

		this.items.add(new CardMiddleItem());
		items.add(new SectionItem(context.getResources().getString(R.string.no_voice_output)));

		for (Dialect dialect : this.otherDialects) {
			items.add(new DialectItem(dialect));
		}

		this.items.add(new CardBottomItem());
	}

	public boolean isEnabled(int position) {
		return itemAt(position).isSelectable();
	}

	public int getCount() {
		return this.items.size();
	}

	public Item itemAt(int position) {
		return this.items.get(position);
	}

	public Object getItem(int position) {
		return itemAt(position);
	}

	/**
	 * Returns null for any row that isn't a dialect row.
	 */
	public Dialect dialectAt(int position) {
		Dialect dialect = null;
		Item item = itemAt(position);

		if (item.getClass() == DialectItem.class) {
			DialectItem dialectItem = (DialectItem) item;
			dialect = dialectItem.dialect;
		}

		return dialect;
	}

	@Override
	public int getItemViewType(int position) {
		int type = -1;

		Item item = itemAt(position);

		if (item instanceof SectionItem) {
			type = 0;
		}
		else if (item instanceof DialectItem) {
			type = 1;
		}
		else if (item instanceof SpeedItem) {
			type = 2;
		}
		else if (item instanceof VoiceRowItem) {
			type = 3;
		}
		else if (item instanceof CardTopItem) {
			type = 4;
		}
		else if (item instanceof CardBottomItem) {
			type = 5;
		}
		else if (item instanceof CardMiddleItem) {
			type = 6;
		}
		else {
			Log.i("Fuck", "nit gut alter: " + item);
		}

		return type;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct codes from getItemViewType (0 through 6), because
		// ListView sizes its recycling from this count.
		return 7;
	}

	private void bindDialect(DialectHolder holder, Dialect dialect) {
		// A resource id of 0 or less means no flag, and the image is cleared so a recycled row
		// shows no old flag.
		final int resId = dialect.getFlagResource(context);

		if (resId > 0) {
			holder.flagButton.setImageResource(resId);
		}
		else {
			holder.flagButton.setImageDrawable(null);
		}

		holder.nameView.setText(dialect.getLocalizedName(context));
	}

	private void bindVoiceRow(VoiceRowItem voiceRowItem, VoiceHolder holder) {
		final Dialect dialect = voiceRowItem.getDialect();
		final String voice = dialect.getVoice(context);

		if (dialect.hasMaleVoice()) {
			holder.maleButton.setVisibility(View.VISIBLE);
		}
		else {
			holder.maleButton.setVisibility(View.GONE);
		}

		if (dialect.hasFemaleVoice()) {
			holder.femaleButton.setVisibility(View.VISIBLE);
		}
		else {
			holder.femaleButton.setVisibility(View.GONE);
		}

		// Marks the male icon active when the stored voice is the male voice, and the female icon
		// otherwise. With an empty stored voice, the icons are left as they were.
		if (voice.length() > 0) {
			if (voice.equals(dialect.maleVoice())) {
				holder.maleButton.setImageResource(R.drawable.male_active);
				holder.femaleButton.setImageResource(R.drawable.female);
			}
			else {
				holder.maleButton.setImageResource(R.drawable.male);
				holder.femaleButton.setImageResource(R.drawable.female_active);
			}
		}
	}

	/**
	 * Each branch inflates its layout only when no recycled view is given. Because every row class
	 * has its own view type, a recycled view's tag holds the matching holder class.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Item item = itemAt(position);

		if (item != null) {
			SectionHolder sectionHolder;
			SpeedHolder speedHolder;
			DialectHolder dialectHolder;
			VoiceHolder voiceHolder;
			CardTopHolder cardTopHolder;
			CardMiddleHolder cardMiddleHolder;
			CardBottomHolder cardBottomHolder;

			if (item instanceof SectionItem) {
				if (convertView == null) {
					convertView = this.inflater.inflate(R.layout.language_section_item, parent, false);

					sectionHolder = new SectionHolder();
					sectionHolder.titleView = (TextView) convertView.findViewById(R.id.language_list_section_item_title);
					convertView.setTag(sectionHolder);
				}
				else {
					sectionHolder = (SectionHolder) convertView.getTag();
				}

				SectionItem sectionItem = (SectionItem) item;
				sectionHolder.titleView.setText(sectionItem.title);
			}
			else if (item instanceof SpeedItem) {
				if (convertView == null) {
					convertView = this.inflater.inflate(R.layout.language_list_speed_item, parent, false);

					speedHolder = new SpeedHolder();
					speedHolder.speedBar = (SeekBar) convertView.findViewById(R.id.language_list_item_seekbar);
					convertView.setTag(speedHolder);
				}
				else {
					speedHolder = (SpeedHolder) convertView.getTag();
				}

				SpeedItem speedItem = (SpeedItem) item;
				final Dialect dialect = speedItem.getDialect();

				// Progress runs from 0 to 100 and is stored on the dialect's language, not on the
				// dialect.
				speedHolder.speedBar.setMax(100);
				speedHolder.speedBar.setProgress(dialect.language.getTTSSpeed(context));
				// The listener is replaced on each bind, so a recycled bar writes to the dialect
				// of its current row.
				speedHolder.speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Only the value at release is saved, not each intermediate progress step.
						int speed = seekBar.getProgress();
						dialect.language.setTTSSpeed(context, speed);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}
				});
			}
			else if (item instanceof DialectItem) {
				if (convertView == null) {
					convertView = this.inflater.inflate(R.layout.language_list_item, parent, false);

					dialectHolder = new DialectHolder();
					dialectHolder.nameView = (TextView) convertView.findViewById(R.id.language_list_item_title);
					dialectHolder.flagButton = (ImageButton) convertView.findViewById(R.id.language_list_item_flag_image_view);
					dialectHolder.optionsButton = (ImageButton) convertView.findViewById(R.id.language_list_item_options_button);
					convertView.setTag(dialectHolder);
				}
				else {
					dialectHolder = (DialectHolder) convertView.getTag();
				}

				final DialectItem dialectItem = (DialectItem) item;
				final Dialect dialect = dialectItem.dialect;
				// This is a reference comparison: only the Dialect object passed to the
				// constructor or to setSelectedDialect gets the blue name and the tinted circle
				// behind its flag.
				if (selectedDialect == dialect) {
					dialectHolder.nameView.setTextColor(context.getResources().getColor(R.color.iTranslate_blue));

					Drawable circleActiveDrawable = context.getResources().getDrawable(R.drawable.circle_active);
					circleActiveDrawable.setColorFilter(context.getResources().getColor(R.color.iTranslate_blue), PorterDuff.Mode.SRC_IN);
					dialectHolder.flagButton.setBackground(circleActiveDrawable);
				}
				else {
					dialectHolder.nameView.setTextColor(context.getResources().getColor(R.color.iTranslate_lightGray));
					dialectHolder.flagButton.setBackground(null);
				}

				// Icon priority: a locked pro dialect shows the untinted no-limitations icon, a
				// row with a speed sub-row shows the active settings icon, and any other row shows
				// the plain settings icon.
				if (dialect.isProDialect(context) && !PurchaseManager.getInstance(context).isProUnlocked()) {
					dialectHolder.optionsButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_limitations));
					dialectHolder.optionsButton.setColorFilter(null);
				}
				else if (dialectItem.hasSpeedRow()) {
					dialectHolder.optionsButton.setImageResource(R.drawable.language_settings_active);
					dialectHolder.optionsButton.setColorFilter(context.getResources().getColor(R.color.iTranslate_blue));
				}
				else {
					dialectHolder.optionsButton.setImageResource(R.drawable.language_settings);
					dialectHolder.optionsButton.setColorFilter(context.getResources().getColor(R.color.iTranslate_blue));
				}

				bindDialect(dialectHolder, dialect);

				// The button shows for dialects with TTS or for locked pro dialects; when
				// showSettings is false, the check further down hides it anyway.
				if (dialect.ttsAvailable() || (dialect.isProDialect(context) && !PurchaseManager.getInstance(context).isProUnlocked())) {
					dialectHolder.optionsButton.setVisibility(View.VISIBLE);
				}
				else {
					dialectHolder.optionsButton.setVisibility(View.GONE);
				}

				dialectHolder.optionsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A locked pro dialect hands the tap to proListener and never expands.
						if (dialect.isProDialect(context) && !PurchaseManager.getInstance(context).isProUnlocked()) {
							if (proListener != null) {
								proListener.onProClick();
							}

							return;
						}

						// Tapping an expanded row collapses it.
						if (dialectItem.hasSpeedRow()) {
							removeSubRows(dialectItem);
							selectedPosition = -1;
						}
						else {
							int dialectItemPosition = position;
							DialectItem oldDialectItem;

							if (selectedPosition != -1) {
								oldDialectItem = (DialectItem) itemAt(selectedPosition);

								// Removing the old row's sub-rows shifts every row below them up,
								// so a tapped row further down moves up by one for each removed
								// sub-row. Example: the old row is at 3 with voice and speed rows
								// at 4 and 5, and the tapped row is at 7; after removal it sits at
								// 5.
								if (selectedPosition < dialectItemPosition) {
									if (oldDialectItem.voiceItem != null) {
										dialectItemPosition--;
									}

									if (oldDialectItem.speedItem != null) {
										dialectItemPosition--;
									}
								}

								removeSubRows(oldDialectItem);
							}

							// The adjusted index becomes the new expanded row and the place after
							// which the sub-rows go.
							selectedPosition = dialectItemPosition;
							insertSubRows(dialectItem, dialectItemPosition);
						}
					}
				});

				if (!showSettings) {
					dialectHolder.optionsButton.setVisibility(View.GONE);
				}
			}
			else if (item instanceof VoiceRowItem) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.language_list_dialect_item, parent, false);

					voiceHolder = new VoiceHolder();
					voiceHolder.maleButton = (ImageButton) convertView.findViewById(R.id.language_list_item_male_voice);
					voiceHolder.femaleButton = (ImageButton) convertView.findViewById(R.id.language_list_item_female_voice);
					voiceHolder.dialectsLayout = (LinearLayout) convertView.findViewById(R.id.language_list_item_dialects);
					voiceHolder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.background_layout);
					convertView.setTag(voiceHolder);
				}
				else {
					voiceHolder = (VoiceHolder) convertView.getTag();
				}

				final VoiceRowItem voiceRowItem = (VoiceRowItem) item;
				final Dialect dialect = voiceRowItem.getDialect();

				voiceHolder.maleButton.setColorFilter(context.getResources().getColor(R.color.iTranslate_blue));
				voiceHolder.femaleButton.setColorFilter(context.getResources().getColor(R.color.iTranslate_blue));

				voiceHolder.maleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the chosen voice, then rebuilds this dialect's sub-rows, which
						// reruns the voice and speed checks and notifies the listener. The dialect
						// row sits directly above the voice row, hence position - 1.
						dialect.setVoice(context, dialect.maleVoice());

						voiceHolder.maleButton.setImageResource(R.drawable.male_active);
						voiceHolder.femaleButton.setImageResource(R.drawable.female);

						removeSubRows(voiceRowItem.dialectItem);
						insertSubRows(voiceRowItem.dialectItem, position - 1);
					}
				});

				voiceHolder.femaleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialect.setVoice(context, dialect.femaleVoice());

						voiceHolder.maleButton.setImageResource(R.drawable.male);
						voiceHolder.femaleButton.setImageResource(R.drawable.female_active);

						removeSubRows(voiceRowItem.dialectItem);
						insertSubRows(voiceRowItem.dialectItem, position - 1);
					}
				});

				// Empties the dialects container on each bind, so the row shows none of its
				// children.
				voiceHolder.dialectsLayout.removeAllViews();

				bindVoiceRow(voiceRowItem, voiceHolder);
			}
			else if (item instanceof CardTopItem) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.language_list_item_card_top, parent, false);
					cardTopHolder = new CardTopHolder();
					convertView.setTag(cardTopHolder);
				}
				else {
					cardTopHolder = (CardTopHolder) convertView.getTag();
				}
			}
			else if (item instanceof CardMiddleItem) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.language_list_item_card_middle, parent, false);
					cardMiddleHolder = new CardMiddleHolder();
					convertView.setTag(cardMiddleHolder);
				}
				else {
					cardMiddleHolder = (CardMiddleHolder) convertView.getTag();
				}
			}
			else if (item instanceof CardBottomItem) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.language_list_item_card_bottom, parent, false);
					cardBottomHolder = new CardBottomHolder();
					convertView.setTag(cardBottomHolder);
				}
				else {
					cardBottomHolder = (CardBottomHolder) convertView.getTag();
				}
			}
		}

		return convertView;
	}

	private boolean hasTts(Dialect dialect) {
		// A dialect counts as having TTS here when its playback source is anything other than
		// NONE; a null dialect counts as having none.
		return dialect != null && dialect.ttsProvider(context) != TextToSpeechPlayer.PlaybackSource.NONE;
	}

	/**
	 * Inserts the speed row when a playback source exists, then the voice row when TTS is
	 * available and the dialect doesn't report a single voice. Both rows go in at position + 1, so
	 * the voice row ends up directly under the dialect and above the speed row.
	 */
	private void insertSubRows(DialectItem dialectItem, int position) {
		Dialect dialect = dialectItem.dialect;

		if (hasTts(dialect)) {
			SpeedItem speedItem = new SpeedItem(dialectItem);
			dialectItem.speedItem = speedItem;
			this.items.add(position + 1, speedItem);
		}

		if (dialect.ttsAvailable() && !dialect.hasOnlyOneVoice()) {
			VoiceRowItem voiceItem = new VoiceRowItem(dialectItem);
			voiceItem.dialectItem = dialectItem;
			dialectItem.voiceItem = voiceItem;
			this.items.add(position + 1, voiceItem);
		}

		// Fires on every call, including voice changes, even when no sub-row was added.
		if (listener != null) {
			listener.onDialectChanged(dialect);
		}

		notifyDataSetChanged();
	}

	/**
	 * ArrayList.remove finds each sub-row by the object itself, since these classes don't override
	 * equals. Clearing the links makes hasSpeedRow false again, and the refresh runs even when
	 * nothing was removed.
	 */
	private void removeSubRows(DialectItem dialectItem) {
		if (dialectItem.voiceItem != null) {
			this.items.remove(dialectItem.voiceItem);
			dialectItem.voiceItem = null;
		}

		if (dialectItem.speedItem != null) {
			this.items.remove(dialectItem.speedItem);
			dialectItem.speedItem = null;
		}

		notifyDataSetChanged();
	}
}
