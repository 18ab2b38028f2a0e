/*
 * Renders one list that mixes chat-bubble Message objects, "top"/"bottom" marker strings, Meaning
 * headers and their MeaningEntry rows. The adapter shares the caller's ArrayList, and each mutator
 * edits that list and then calls notifyDataSetChanged, which also forwards onDataChanged to the
 * one registered listener. getView picks a binder by the item's class, reuses view holders stored
 * in recycled rows, and fades a row in the first time its key is seen. Taps on bubbles, phrasebook
 * buttons and meaning entries go out through ConversationListener, with editing offered only for
 * the input bubbles of the latest exchange.
 */
package com.privelio.itranslate.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.privelio.itranslate.app.activities.Message.MessageSide;
import com.privelio.itranslate.app.activities.Message.MessageType;
import com.privelio.itranslate.app.model.Meaning;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ConversationAdapter extends ArrayAdapter<Object>{
	private ConversationListener listener;
	/**
	 * The same list object handed to the super constructor, so edits made through it change what
	 * getItem and getCount see.
	 */
	private ArrayList<Object> items = null;
	/**
	 * Starts false, so the first settings read (default true) differs and triggers a refresh.
	 */
	private boolean transliterationEnabled = false;
	/**
	 * Keys are item hashCode plus position, and a key already present means that row has faded in.
	 * Two items can share a key: hash 100 at position 3 and hash 101 at position 2 both give 103.
	 */
	private ArrayList<Integer> animatedIds;
	private Context context;
	
	public ConversationAdapter(Context context, ArrayList<Object> items) {
		super(context, 0, items);
		animatedIds = new ArrayList<Integer>();
		this.context = context;
		this.items = items;
		updateTransliterationSetting();
	}
	
	/**
	 * Refreshes only when the stored preference differs from the cached flag, so repeated calls
	 * with no change do not rebuild the list.
	 */
	public void updateTransliterationSetting() {
		SharedPreferences settings = context.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
		boolean enabled = settings.getBoolean("voice_settings_transliteration", true);
		if(enabled != transliterationEnabled) {
			transliterationEnabled = enabled;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * A trailing error bubble is dropped before the new bubble is appended. An error that is
	 * followed by any other item stays in place.
	 */
	public void addBubble(Message b) {
		removeTrailingError();
		items.add(b);
		this.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if(listener != null) {
			listener.onDataChanged();
		}
	}
	
	@Override
	public void clear() {
		super.clear();
		// Empties the key list, so items added after a clear fade in again even if they reuse old
		// keys.
		animatedIds.removeAll(animatedIds);
		items.clear();
		this.notifyDataSetChanged();
	}
	
	public void setListener(ConversationListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	private boolean hasTrailingError() {
		if(items.size() == 0) {
			return false;
		}
		Object lastItem = items.get(items.size() - 1);
		if(!(lastItem instanceof Message)) { 
			return false;
		}
		return ((Message)lastItem).getType() == MessageType.ERROR;
	}
	
	private void removeTrailingError() {
		if(hasTrailingError()) {
			items.remove(items.size() - 1);
		}
	}
	
	/**
	 * returns the nearest preceding output bubble.
	 * Can be this index itself.
	 * @param index
	 * @return the found message or null
	 */
	private Message findOutputAtOrBefore(int index) {
		// Walks backward and includes index itself, so a meaning entry resolves to the closest
		// output bubble above it. If no output bubble is found, the result is null.
		for(int i = index; i >= 0; --i) {
			if(isOutputAt(i)) {
				return (Message) items.get(i);
			}
		}
		return null;
	}
	
	private boolean hasTypeAt(Message.MessageType type, int index) {
		Object item = items.get(index);
		if(!(item instanceof Message)) {
			return false;
		}
		return ((Message)item).getType() == type;
	}
	
	private boolean isInputAt(int index) {
		return hasTypeAt(Message.MessageType.INPUT, index);
	}
	
	private boolean isOutputAt(int index) {
		return hasTypeAt(Message.MessageType.OUTPUT, index);
	}
	
	/**
	 * return true if @param index points to an input bubble
	 * that is the last one in a list after which only output
	 * bubbles follow
	 * @param index
	 * @return whether the index is the last input bubble
	 */
	private boolean isLastInputGroup(int index) {
		// Non-Message items never count as input. Example: for [INPUT, OUTPUT, INPUT, OUTPUT,
		// "top"], index 2 returns true, index 0 returns false, and index 1 returns false because
		// it is not an input.
		if(!isInputAt(index)) {
			return false;
		} else {
			if(items.size() > index + 1) {
				for(int i = index + 1; i < items.size(); ++i) {
					if(isInputAt(i)) {
						return false;
					}
				}
				return true;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Removes only the first UPGRADE message found and does not call onUpgradeRemoved. The refresh
	 * runs even when nothing was removed.
	 */
	public void removeUpgradeItem() {
		Iterator<Object> it = items.iterator();
		while(it.hasNext()) {
			Object o = it.next();
			if(o instanceof Message) {
				Message m = (Message)o;
				if(m.getType() == MessageType.UPGRADE) {
					it.remove();
					break;
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * removes all items back to and including the last input bubble
	 */
	public void removeLastExchange() {
		// reverse the bubbles
		Collections.reverse(items);
		// loop through the bubbles
		Iterator<Object> it = items.iterator();
		// After the reverse, forward iteration runs from the newest item, so items are removed
		// from the end until the most recent input.
		while(it.hasNext()) {
			Object o = it.next();
			if(o instanceof Message) {
				Message msg = (Message)o;
				//when you reach the first input bubble, stop removing elements
				if(msg.getType() == MessageType.INPUT) {
					//still remove this last input bubble, but then stop
					it.remove();
					break;
				}
				// notify that an upgrade bubble is being removed
				if(msg.getType() == MessageType.UPGRADE) {
					if(listener != null) {
						listener.onUpgradeRemoved();
					}
				}
			}
			// Every item newer than the last input is removed, including marker strings, meanings
			// and entries. Example: [IN, OUT, IN, OUT, "top", m, "bottom"] leaves [IN, OUT]. With
			// no input at all, the list ends up empty.
			it.remove();
		}
		// reverse back
		Collections.reverse(items);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Adds rows in the order "top", then each meaning followed by its entries, then "bottom". An
	 * empty list still adds the two markers.
	 */
	public void addMeanings(ArrayList<Meaning> meanings) {
		items.add("top");
		for(Meaning m : meanings) {
			items.add(m);
			for(Meaning.MeaningEntry e : m.getEntries()) {
				items.add(e);
			}
		}
		items.add("bottom");
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Numbers must stay within 0 to 4 to match getViewTypeCount. Any string other than "top"
		// maps to 2, the bottom marker, and anything not matched earlier is taken to be a
		// MeaningEntry.
		Object o = getItem(position);
		if(o instanceof Message) {
			return 0;
		} else if(o instanceof String) {
			if(o.equals("top")) {
				return 1;
			} else {
				return 2;
			}
		} else if(o instanceof Meaning) {
			return 3;
		} else {
			return 4; //Meaning entry
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// One per kind returned by getItemViewType, so a recycled convertView always comes from
		// the same kind of row and the holder casts in the binders succeed.
		return 5;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewWithAnimation(position, convertView, parent, false);
	}
	
	/**
	 * suppressAnimation lets a caller bind a row without triggering or recording the fade-in.
	 */
	public View getViewWithAnimation(final int position, View convertView, ViewGroup parent, boolean suppressAnimation) {
		View view;
		final Object o = getItem(position);
		
		if(o instanceof Message) {
			view = bindBubbleView(position, convertView, parent, (Message)o);
		} else if(o instanceof String) {
			if(o.equals("top")) {
				view = getTopView(position, convertView, parent);
			} else {
				view = getBottomView(position, convertView, parent);
			}
		} else if(o instanceof Meaning) {
			view = getMeaningView(position, convertView, parent, (Meaning)o);
		} else {
			view = getMeaningEntryView(position, convertView, parent, (Meaning.MeaningEntry)o);
		}
		
		//animate it, if the item isn't animated already
		if(!suppressAnimation) {
			// Example: an item with hashCode 500 at position 4 gets key 504. The same item at
			// another position gets a new key and fades in again.
			Integer id = o.hashCode() + position;
			if(!animatedIds.contains(id)) {
				animatedIds.add(id);
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_voice_entry_animation);
				// The fixed 300 ms replaces whatever duration the animation resource sets.
				animation.setDuration(300);
				view.startAnimation(animation);
			}
		}
		return view;
	}
	
	/**
	 * Inflates a bubble row and caches its child views in a holder only when no recycled view is
	 * given. Otherwise it reads the holder from the view's tag.
	 */
	private View bindBubbleView(final int position, View convertView, ViewGroup parent, final Message message) {
		BubbleViewHolder holder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bubble_list_item, parent, false);
			holder = new BubbleViewHolder();
			holder.container = (LinearLayout) convertView.findViewById(R.id.linearLayout);
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			holder.leftAddButton = (ImageButton) convertView.findViewById(R.id.add_to_phrasebook_button_left);
			holder.rightAddButton = (ImageButton) convertView.findViewById(R.id.add_to_phrasebook_button_right);
			holder.spacerView = convertView.findViewById(R.id.spacerView);
			convertView.setTag(holder);
		} else {
			holder = (BubbleViewHolder) convertView.getTag();
		}
		
		// onclick listener
		holder.leftAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onAddToPhrasebook(message);
				}
			}
		});
		holder.rightAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onAddToPhrasebook(message);
				}
			}
		});
		
		// text
		if(message.getType() == MessageType.UPGRADE){
			String text = message.getText();
			// Upgrade text is treated as a title line, then a body. Only the characters before the
			// first newline get the blue colour and bold style. Example: "Go Pro\nNo limits"
			// styles characters 0 to 6.
			int titleEnd = text.indexOf("\n");
			SpannableString output = new SpannableString(text);
			output.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.iTranslate_blue)), 0, titleEnd, 0);
			output.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, titleEnd, 0);
			holder.textView.setText(output,  TextView.BufferType.SPANNABLE);
		} else {
			holder.textView.setText(message.getText());
			// The detail line is shown under the text only when transliteration is enabled and the
			// message has one.
			if(transliterationEnabled && message.getDetail() != null) {
				holder.textView.setText(message.getText() + "\n" + message.getDetail());
			}
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.textView.getLayoutParams();
		// SOURCE bubbles align left with the spacer hidden, and the other side aligns right with
		// the spacer shown. Output bubbles use the blue background on either side.
		if(message.getSide() == MessageSide.SOURCE) {
			params.gravity = Gravity.LEFT;
			holder.spacerView.setVisibility(View.GONE);
			if(message.getType() == MessageType.INPUT || message.getType() == MessageType.UPGRADE) {
				holder.textView.setBackgroundResource(R.drawable.bg_bubble_gray_left);
			} else if (message.getType() == MessageType.ERROR) {
				holder.textView.setBackgroundResource(R.drawable.bg_bubble_red_left);
			} else {
				holder.textView.setBackgroundResource(R.drawable.bg_bubble_blue);
			}
		} else {
			holder.spacerView.setVisibility(View.VISIBLE);
			params.gravity = Gravity.RIGHT;
			if(message.getType() == MessageType.INPUT || message.getType() == MessageType.UPGRADE) {
				holder.textView.setBackgroundResource(R.drawable.bg_bubble_gray_right);
			} else if (message.getType() == MessageType.ERROR) {
				holder.textView.setBackgroundResource(R.drawable.bg_bubble_red_right);
			} else {
				holder.textView.setBackgroundResource(R.drawable.bg_bubble_blue);
			}
		}
		holder.textView.setLayoutParams(params);
		// specific styles
		if(message.getType() == MessageType.INPUT || message.getType() == MessageType.UPGRADE) {
			holder.textView.setTextColor(context.getResources().getColor(R.color.black_opaque));
		} else {
			holder.textView.setTextColor(context.getResources().getColor(R.color.white_opaque));
		}
		
		//only show add button for last input group
		holder.leftAddButton.setVisibility(ImageButton.GONE);
		holder.rightAddButton.setVisibility(ImageButton.GONE);
		// isLastInputGroup is true only for input messages, so this branch never hides the error
		// or upgrade icons. The add button sits on the side opposite the bubble's alignment.
		if(isLastInputGroup(position)) {
			if(message.getSide() == MessageSide.SOURCE) {
				holder.rightAddButton.setVisibility(View.VISIBLE);
			} else {
				holder.leftAddButton.setVisibility(ImageButton.VISIBLE);
			}
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_grey600, 0);
			holder.textView.setCompoundDrawablePadding(10);
		} else if(message.getType() == MessageType.ERROR) {
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_white, 0, 0, 0);
			holder.textView.setCompoundDrawablePadding(10);
		} else if(message.getType() == MessageType.UPGRADE) {
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_no_limitations, 0, 0, 0);
			holder.textView.setCompoundDrawablePadding(30);
		} else {
			// Clears any icon and padding left on a recycled row by an earlier bind.
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.textView.setCompoundDrawablePadding(0);
		}
		
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Error bubbles do nothing when tapped. editingEnabled is true only for an input
				// bubble in the latest exchange, checked against the list at tap time using the
				// position captured at bind time.
				if(message.getType() == MessageType.INPUT || message.getType() == MessageType.OUTPUT || message.getType() == MessageType.UPGRADE) {
					if(listener != null) {
						boolean editingEnabled = message.getType() == MessageType.INPUT ? isLastInputGroup(position) : false;
						listener.onBubbleClick(message, editingEnabled);	
					}
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * The top and bottom marker rows have no data to bind, so a recycled view is returned
	 * unchanged.
	 */
	private View getTopView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.meaning_container_list_item_top, parent, false);
		}
		
		return view;
	}
	
	private View getBottomView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.meaning_container_list_item_bottom, parent, false);
		}
		
		return view;
	}
	
	private View getMeaningEntryView(final int position, View convertView, ViewGroup parent, final Meaning.MeaningEntry entry) {
		MeaningEntryViewHolder holder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.meaning_entry_container_list_item, parent, false);
			holder = new MeaningEntryViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.meaning_entry_list_item_title_text_view);
			holder.attributesView = (TextView) convertView.findViewById(R.id.meaning_entry_list_item_attributes_text_view);
			convertView.setTag(holder);
		} else {
			holder = (MeaningEntryViewHolder)convertView.getTag();
		}
		
		holder.titleView.setText(entry.getText());
		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The owning output is looked up when the user taps, using the position captured
				// at bind time. Without one, or without a listener, nothing happens.
				Message message = findOutputAtOrBefore(position);
				if(listener != null && message != null) {
					listener.onMeaningEntryClick(entry, message);
				}
			}
		});
		// The attributes line is hidden when there is no abbreviation, so a recycled row does not
		// keep stale text.
		if(entry.getAbbr() != null) {
			holder.attributesView.setText(entry.getAbbr());
			holder.attributesView.setVisibility(View.VISIBLE);
		} else {
			holder.attributesView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private View getMeaningView(int position, View convertView, ViewGroup parent, Meaning m) {
		MeaningViewHolder holder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.meaning_container_list_item, parent, false);
			holder = new MeaningViewHolder();
			holder.contextView = (TextView) convertView.findViewById(R.id.translation_list_item_context_text_view);
			holder.classView = (TextView) convertView.findViewById(R.id.translation_list_item_class_text_view);
			convertView.setTag(holder);
		} else {
			holder = (MeaningViewHolder) convertView.getTag();
		}

		// A meaning header shows its context and word class; it has no click handling.
		holder.contextView.setText(m.getContext());
		holder.classView.setText(m.getMeaningClass());
		
		return convertView;
	}
	
	/**
	 * Callbacks for changes and clicks in the conversation list
	 */
	public interface ConversationListener {
		/**
		 * Called after every notifyDataSetChanged on this adapter.
		 */
		public void onDataChanged();
		public void onAddToPhrasebook(Message message);
		public void onBubbleClick(Message message, boolean editingEnabled);
		public void onMeaningEntryClick(Meaning.MeaningEntry entry, Message root);
		/**
		 * Fired only from removeLastExchange, once for each upgrade bubble it removes.
		 */
		public void onUpgradeRemoved();
	}
	
	/**
	 * Child views are looked up once per inflated bubble row and stored as the row's tag, so
	 * rebinding skips findViewById.
	 */
	static class BubbleViewHolder {
		LinearLayout container;
		TextView textView;
		ImageButton leftAddButton;
		ImageButton rightAddButton;
		View spacerView;
	}

	static class MeaningViewHolder {
		TextView contextView;
		TextView classView;
	}
	
	static class MeaningEntryViewHolder {
		TextView titleView;
		TextView attributesView;
	}

}
