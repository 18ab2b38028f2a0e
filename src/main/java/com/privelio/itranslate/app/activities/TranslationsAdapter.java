/*
 * Feeds a ListView with a mixed list of conversation bubbles and dictionary meanings, using five
 * view types chosen by each item's Java type. TranslationListEntry objects become left or right
 * bubbles. addMeanings appends a "top" marker string, then each Meaning followed by its
 * MeaningEntry items, then a "bottom" marker. The adapter edits the list it was given directly and
 * calls notifyDataSetChanged afterwards, which also informs the registered callback. Taps on
 * bubbles and meanings are reported through TranslationsAdapterCallback, and each row fades in the
 * first time it is drawn at a given position.
 */
package com.privelio.itranslate.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.itranslate.app.AppInfo;
import com.privelio.itranslate.app.model.Meaning;
import com.privelio.itranslate.app.model.Meaning.MeaningEntry;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class TranslationsAdapter extends ArrayAdapter<Object> {

	/**
	 * View holders cached in each inflated row's tag so recycled rows skip findViewById; each
	 * holder type belongs to exactly one view type.
	 */
	static class ListHolder {
		LinearLayout linearLayout;
		TextView textView;
		View spacerView;
		ImageButton leftPhrasebookButton;
		ImageButton rightPhrasebookButton;
	}

	static class MeaningEntryListHolder {
		TextView titleTextView;
		TextView attributesTextView;
	}

	static class MeaningListHolder {
		TextView contextTextView;
		TextView classTextView;
	}
	
	/**
	 * Implemented by the screen hosting the list; every call on it is guarded by a null check, so
	 * the adapter also works without one.
	 */
	public interface TranslationsAdapterCallback {
		void phrasebookButtonClickedForEntry(TranslationListEntry entry);
		void datasetUpdated();
		void upgradeEntryRemoved();
		void translationEntrySelected(TranslationListEntry entry, boolean canStartPromptModeForEntry);
		void translationMeaningSelected(MeaningEntry meaningEntry, TranslationListEntry outputEntry);
	}

	private Context mContext = null;
	/**
	 * The same list handed to ArrayAdapter, so direct changes here are what getItem and getCount
	 * see.
	 */
	private ArrayList<Object> mObjects = null;
	private boolean mShowTransliterations = false;
	/**
	 * Keys of rows that already played the fade-in, built from hash code plus position; clear()
	 * empties it so the animations play again.
	 */
	private ArrayList<Integer> mHashcodesOfObjectsAlreadyFadedIn = new ArrayList<Integer>();
	private TranslationsAdapterCallback mCallback = null;

	public TranslationsAdapter(Context context, ArrayList<Object> objects) {

		super(context, 0, objects);
		this.mContext = context;
		this.mObjects = objects;
		// mShowTransliterations starts false, so the default setting of true triggers a refresh here.
		// The callback is still null, so only the list is notified.
		updateTransliterationSetting();
	}

	/**
	 * Rereads the transliteration preference, which defaults to shown, and refreshes the list only
	 * when the value changed; call it after the setting may have been edited.
	 */
	public void updateTransliterationSetting() {

		SharedPreferences sp = mContext.getSharedPreferences(AppInfo.preferencesIdentifier, Context.MODE_PRIVATE);
		boolean showTransliterations = sp.getBoolean("voice_settings_transliteration", true);
		if (showTransliterations != mShowTransliterations) {
			mShowTransliterations = showTransliterations;
			notifyDataSetChanged();
		}
	}

	public void addTranslationListEntry(TranslationListEntry entry) {

		// Keeps an error bubble only until the next entry arrives: [input, error] plus a new input
		// becomes [input, input].
		removeErrorIfNecessary();
		mObjects.add(entry);
		notifyDataSetChanged();
	}

	/**
	 * Every data change goes through here, so the callback's datasetUpdated follows each refresh.
	 */
	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
		
		if (mCallback != null) {
			mCallback.datasetUpdated();
		}
	}

	@Override
	public void clear() {
		
		super.clear();
		// Enabling animations to play again next time
		mHashcodesOfObjectsAlreadyFadedIn.removeAll(mHashcodesOfObjectsAlreadyFadedIn);
		mObjects.clear();
		notifyDataSetChanged();
	}
	
	public void setCallback(TranslationsAdapterCallback delegate) {
		mCallback = delegate;
	}
	
	/**
	 * Rows are never selectable as list items; taps are handled by listeners set on the views
	 * inside each row.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Only the last item is checked, since removeErrorIfNecessary removes nothing but the tail.
	 */
	private boolean isShowingError() {

		if (mObjects.size() == 0) {
			return false;
		}
		else {
			int lastIndex = mObjects.size()-1;
			Object lastObject = mObjects.get(lastIndex);
			if (!(lastObject instanceof TranslationListEntry)) {
				return false;
			}
			else {
				TranslationListEntry lastEntry = (TranslationListEntry)lastObject;
				return (lastEntry.getType() == TranslationListEntry.Type.ERROR);
			}
		}
	}

	private void removeErrorIfNecessary() {

		if (isShowingError()) {
			int lastIndex = mObjects.size()-1;
			mObjects.remove(lastIndex);
		}
	}

	/**
	 * Scans backward from position, inclusive, for the nearest OUTPUT entry, which for a meaning
	 * row is the closest translation above it; returns null if none precedes it.
	 */
	private TranslationListEntry getPreviousOutputEntry(int position) {
		
		for (int i = position; i >= 0; i--) {
			if (isOutputEntry(i)) {
				return (TranslationListEntry)mObjects.get(i);
			}
		}
		
		return null;
	}
	
	private boolean isEntryOfType(TranslationListEntry.Type type, int position) {

		Object o = mObjects.get(position);
		if (!(o instanceof TranslationListEntry)) {
			return false;
		}
		else {
			TranslationListEntry entry = (TranslationListEntry)o;
			return (entry.getType() == type);
		}
	}

	private boolean isInputEntry(int position) {

		return isEntryOfType(TranslationListEntry.Type.INPUT, position);
	}

	private boolean isOutputEntry(int position) {

		return isEntryOfType(TranslationListEntry.Type.OUTPUT, position);
	}

	/**
	 * True for an INPUT entry with no INPUT after it. Example: in [input, output, input, output],
	 * position 2 is the last input and position 0 is not.
	 */
	private boolean isLastInputEntry(int position) {
		
		if (!isInputEntry(position)) {
			return false;
		}
		
		// At the end of the list there is nothing later to check.
		if (mObjects.size() <= (position+1)) {
			return true;
		}
		
		for (int i = position+1; i < mObjects.size(); i++) {
			if (isInputEntry(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes only the first UPGRADE entry found, and refreshes even when none exists.
	 */
	public void removeUpgradeEntry() {

		for (Iterator<Object> iterator = mObjects.iterator(); iterator.hasNext(); ) {

			Object o = iterator.next();
			if (o instanceof TranslationListEntry) {
				TranslationListEntry entry = (TranslationListEntry)o;
				if (entry.getType() == TranslationListEntry.Type.UPGRADE) {
					iterator.remove();
					break;
				}
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Removes everything from the end back to and including the last INPUT entry by iterating the
	 * reversed list, then reverses it back. Example: [in A, out A, in B, out B, top, meaning,
	 * entry, bottom] becomes [in A, out A]. With no INPUT entry the whole list is emptied.
	 */
	public void removeLastTranslation() {

		Collections.reverse(mObjects);
		for (Iterator<Object> iterator = mObjects.iterator(); iterator.hasNext(); ) {

			Object o = iterator.next();
			if (o instanceof TranslationListEntry) {
				TranslationListEntry listEntry = (TranslationListEntry)o;
				if (listEntry.getType() == TranslationListEntry.Type.INPUT) {
					iterator.remove();
					break;
				}
				else if (listEntry.getType() == TranslationListEntry.Type.UPGRADE) {
					if (mCallback != null) {
						mCallback.upgradeEntryRemoved();
					}
				}
			}
			// Every item that comes before the INPUT entry in reversed order is removed here; the
			// INPUT entry itself is removed above, before the break.
			iterator.remove();
		}
		Collections.reverse(mObjects);

		notifyDataSetChanged();
	}
	
	/**
	 * The "top" and "bottom" strings mark where the meaning container starts and ends, and both
	 * are added even when the list of meanings is empty.
	 */
	public void addMeanings(ArrayList<Meaning> meanings) {
		
		mObjects.add("top");
		for (Meaning meaning : meanings) {
			mObjects.add(meaning);
			for (MeaningEntry entry : meaning.getEntries()) {
				mObjects.add(entry);
			}
		}
		mObjects.add("bottom");
		
		notifyDataSetChanged();
	}

	/**
	 * Values 0 to 4 must stay in step with getViewTypeCount, so that a recycled view passed to
	 * getView always comes from the same kind of row, which keeps the getTag casts valid. Any
	 * String other than "top" is treated as the bottom marker, and anything unmatched is taken to
	 * be a MeaningEntry.
	 */
	@Override
	public int getItemViewType(int position) {

		Object item = getItem(position);
		if (item instanceof TranslationListEntry) {
			return 0;
		}
		else if (item instanceof String) {
			return (item.equals("top")) ? 1 : 2;
		}
		else if (item instanceof Meaning) {
			return 3;
		}
		else {
			return 4;
		}
	}

	@Override
	public int getViewTypeCount() {
	    return 5;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The ListView path always animates new rows; the four-argument overload lets callers
		// render a row without the fade.
		return getView(position, convertView, parent, false);
	}
	
	public View getView(final int position, View convertView, ViewGroup parent, boolean disableAnimation) {

		final Object item = getItem(position);
		
		View view = null;
		
		if (item instanceof TranslationListEntry) {
			view = getTranslationListItemView(position, convertView, parent, (TranslationListEntry)item);
		}
		else if (item instanceof String) {
			if (item.equals("top")) {
				view = getMeaningListItemTopView(position, convertView, parent);
			}
			else {
				view = getMeaningListItemBottomView(position, convertView, parent);
			}
		}
		else if (item instanceof Meaning) {
			view = getMeaningItemView(position, convertView, parent, (Meaning)item);
		}
		else {
			// Falls back to MeaningEntry, matching view type 4.
			view = getMeaningEntryItemView(position, convertView, parent, (MeaningEntry)item);
		}
		
		// Animate the object if it has not been faded in before
		if (!disableAnimation) {
			// Because the position is added, the same object shown at another position fades in
			// again.
			Integer objectHashcode = item.hashCode() + position;
			if (!mHashcodesOfObjectsAlreadyFadedIn.contains(objectHashcode)) {
				mHashcodesOfObjectsAlreadyFadedIn.add(objectHashcode);
				Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_voice_entry_animation);
				fadeInAnimation.setDuration(300);
				view.startAnimation(fadeInAnimation);
			}
		}
		
		return view;
	}

	private View getTranslationListItemView(final int position, View convertView, ViewGroup parent, final TranslationListEntry entry) {
			
		View view = convertView;
		ListHolder listHolder = null;

		// If holder not exist then locate all view from UI file.
		if (convertView == null) {
			// Inflate UI from XML file
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.bubble_list_item, parent, false);
			// Create UI holder object and put located views into object.
			listHolder = new ListHolder();
			listHolder.linearLayout = (LinearLayout)view.findViewById(R.id.linearLayout);
			listHolder.textView = (TextView)view.findViewById(R.id.textView);
			listHolder.leftPhrasebookButton = (ImageButton)view.findViewById(R.id.add_to_phrasebook_button_left);
			listHolder.rightPhrasebookButton = (ImageButton)view.findViewById(R.id.add_to_phrasebook_button_right);
			listHolder.spacerView = (View)view.findViewById(R.id.spacerView);
			
			// Attach holder object in to view.
			view.setTag(listHolder);
		} else {
			listHolder = (ListHolder)view.getTag();
		}

		// Listeners are set on every bind, not only on inflation, because a recycled row must
		// report the entry it now shows.
		listHolder.leftPhrasebookButton.setOnClickListener(new View.OnClickListener() {

			 @Override
			 public void onClick(View view) {
				if (mCallback != null) {
					mCallback.phrasebookButtonClickedForEntry(entry);
				}
			 }
		});

		listHolder.rightPhrasebookButton.setOnClickListener(new View.OnClickListener() {

			 @Override
			 public void onClick(View view) {
				if (mCallback != null) {
					mCallback.phrasebookButtonClickedForEntry(entry);
				}
			 }
		});

		if (entry.getType() == TranslationListEntry.Type.UPGRADE)
		{
			// The heading is the text before the first newline, shown bold in the iTranslate_blue
			// color; for "Go Pro\nNo limits" only "Go Pro" is styled.
			String text = entry.getText();
			int headingEndIndex = text.indexOf("\n");
			SpannableString spannableString = new SpannableString(text);
			spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.iTranslate_blue)), 0, headingEndIndex, 0);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, headingEndIndex, 0);
			listHolder.textView.setText(spannableString, TextView.BufferType.SPANNABLE);
		}
		else
		{
			// Set text to display in TextView and other Views.
			listHolder.textView.setText(entry.getText());
			// The transliteration goes on a second line only when the setting is on and the entry
			// has one.
			if (mShowTransliterations && entry.getTransliteration() != null) {
				listHolder.textView.setText(entry.getText() + "\n" + entry.getTransliteration());
			}
		}

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)listHolder.textView.getLayoutParams();
		// SOURCE bubbles align left with the spacer hidden, and TARGET bubbles align right with
		// the spacer shown. INPUT and UPGRADE use gray bubbles, ERROR uses red, and OUTPUT uses
		// blue on both sides.
		if (entry.getSource() == TranslationListEntry.Source.SOURCE) {
			layoutParams.gravity = Gravity.LEFT;
			listHolder.spacerView.setVisibility(View.GONE);			
			if (entry.getType() == TranslationListEntry.Type.INPUT || entry.getType() == TranslationListEntry.Type.UPGRADE) {
				listHolder.textView.setBackgroundResource(R.drawable.bg_bubble_gray_left);
			}
			else if (entry.getType() == TranslationListEntry.Type.ERROR) {
				listHolder.textView.setBackgroundResource(R.drawable.bg_bubble_red_left);
			}
			else {
				listHolder.textView.setBackgroundResource(R.drawable.bg_bubble_blue);
			}
		}
		else {
			listHolder.spacerView.setVisibility(View.VISIBLE);
			layoutParams.gravity = Gravity.RIGHT;
			if (entry.getType() == TranslationListEntry.Type.INPUT || entry.getType() == TranslationListEntry.Type.UPGRADE) {
				listHolder.textView.setBackgroundResource(R.drawable.bg_bubble_gray_right);
			}
			else if (entry.getType() == TranslationListEntry.Type.ERROR) {
				listHolder.textView.setBackgroundResource(R.drawable.bg_bubble_red_right);
			}
			else {
				listHolder.textView.setBackgroundResource(R.drawable.bg_bubble_blue);
			}
		}
		listHolder.textView.setLayoutParams(layoutParams);

		// black_opaque text for INPUT and UPGRADE, white_opaque for ERROR and OUTPUT.
		if (entry.getType() == TranslationListEntry.Type.INPUT || entry.getType() == TranslationListEntry.Type.UPGRADE) {
			listHolder.textView.setTextColor(mContext.getResources().getColor(R.color.black_opaque));
		}
		else {
			listHolder.textView.setTextColor(mContext.getResources().getColor(R.color.white_opaque));
		}
		
		// Both buttons are hidden first so a recycled row does not keep a button from an earlier
		// entry; only the last input shows one, on the side away from its bubble.
		listHolder.leftPhrasebookButton.setVisibility(View.GONE);
		listHolder.rightPhrasebookButton.setVisibility(View.GONE);
		
		if (isLastInputEntry(position)) {
			
			if (entry.getSource() == TranslationListEntry.Source.SOURCE) {
				listHolder.rightPhrasebookButton.setVisibility(View.VISIBLE);
			}
			else {
				listHolder.leftPhrasebookButton.setVisibility(View.VISIBLE);
			}
			
			// The edit icon appears only on the last input, matching the click handler below,
			// which offers prompt mode only for that entry.
			listHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_grey600, 0);
			listHolder.textView.setCompoundDrawablePadding(10);
		}
		else if (entry.getType() == TranslationListEntry.Type.ERROR) {
			listHolder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_white, 0, 0, 0);
			listHolder.textView.setCompoundDrawablePadding(10);
		}
		else if (entry.getType() == TranslationListEntry.Type.UPGRADE) {
			listHolder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_no_limitations, 0, 0, 0);
			listHolder.textView.setCompoundDrawablePadding(30);
		}
		else {
			// Clears the icon and padding a recycled row may carry over from an ERROR, UPGRADE or
			// last-input entry.
			listHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			listHolder.textView.setCompoundDrawablePadding(0);
		}
		
		listHolder.textView.setOnClickListener(new View.OnClickListener() {

			 @Override
			 public void onClick(View view) {
					// ERROR bubbles ignore taps. Prompt mode is offered only for the last INPUT
					// entry, recomputed at tap time from the captured position.
					if (entry.getType() == TranslationListEntry.Type.INPUT || entry.getType() == TranslationListEntry.Type.OUTPUT || entry.getType() == TranslationListEntry.Type.UPGRADE) {
						if (mCallback != null) {
							boolean showPromptModeOptions = false;
							if (entry.getType() == TranslationListEntry.Type.INPUT) {
								showPromptModeOptions = isLastInputEntry(position);
							}
							mCallback.translationEntrySelected(entry, showPromptModeOptions);
						}
					}
			 }
		});
		return view;
	}

	private View getMeaningListItemTopView(final int position, View convertView, ViewGroup parent) {
			
		// Marker rows carry no data, so a recycled view is returned unchanged; its view type
		// guarantees it already has this layout.
		View view = convertView;

		// If holder not exist then locate all view from UI file.
		if (convertView == null) {
			// Inflate UI from XML file
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.meaning_container_list_item_top, parent, false);
		}
		
		return view;
	}
	
	private View getMeaningListItemBottomView(final int position, View convertView, ViewGroup parent) {
			
		// Same as the top marker, but with the closing layout.
		View view = convertView;

		// If holder not exist then locate all view from UI file.
		if (convertView == null) {
			// Inflate UI from XML file
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.meaning_container_list_item_bottom, parent, false);
		}
		
		return view;
	}
	
	/**
	 * MeaningEntry rows use MeaningEntryListHolder and Meaning rows use MeaningListHolder; a
	 * view's tag must match the holder its getter casts to.
	 */
	private View getMeaningEntryItemView(final int position, View convertView, ViewGroup parent, final MeaningEntry meaningEntry) {
			
		View view = convertView;
		MeaningEntryListHolder holder = null;

		// If holder not exist then locate all view from UI file.
		if (convertView == null) {
			// Inflate UI from XML file
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.meaning_entry_container_list_item, parent, false);
			// Create UI holder object and put located views into object.
			holder = new MeaningEntryListHolder();
			holder.titleTextView = (TextView)view.findViewById(R.id.meaning_entry_list_item_title_text_view);
			holder.attributesTextView = (TextView)view.findViewById(R.id.meaning_entry_list_item_attributes_text_view);

			view.setTag(holder);
		} else {
			holder = (MeaningEntryListHolder)view.getTag();
		}

		holder.titleTextView.setText(meaningEntry.getText());

		// The meaning is reported together with the nearest preceding output entry; the tap is
		// dropped when no output entry precedes the row.
		holder.titleTextView.setOnClickListener(new View.OnClickListener() {

			 @Override
			 public void onClick(View view) {
				 TranslationListEntry outputEntry = getPreviousOutputEntry(position);
				 if (mCallback != null && outputEntry != null) {
					mCallback.translationMeaningSelected(meaningEntry, outputEntry);
				 }
			 }
		});
		
		// Hide the meaning attribute field if its value is null
		if (meaningEntry.getAbbr() != null) {
			holder.attributesTextView.setText(meaningEntry.getAbbr());
			holder.attributesTextView.setVisibility(View.VISIBLE);
		}
		else {
			// Hidden explicitly because a recycled row may still show an earlier entry's
			// attributes.
			holder.attributesTextView.setVisibility(View.GONE);
		}
		
		return view;
	}	
	
	
	/**
	 * Binds a Meaning row to the meaning's context and class text, with no click handling
	 * attached.
	 */
	private View getMeaningItemView(int position, View convertView, ViewGroup parent, Meaning meaning) {
			
		View view = convertView;
		MeaningListHolder holder = null;

		// If holder not exist then locate all view from UI file.
		if (convertView == null) {
			// Inflate UI from XML file
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.meaning_container_list_item, parent, false);
			// Create UI holder object and put located views into object.
			holder = new MeaningListHolder();
			holder.contextTextView = (TextView)view.findViewById(R.id.translation_list_item_context_text_view);
			holder.classTextView = (TextView)view.findViewById(R.id.translation_list_item_class_text_view);
			view.setTag(holder);
		} else {
			holder = (MeaningListHolder)view.getTag();
		}

		// Set text to display in TextView
		holder.contextTextView.setText(meaning.getContext());
		holder.classTextView.setText(meaning.getMeaningClass());
		
		return view;
	}	
	
}
