/*
 * Shows the stored phrasebook entries in a list and passes edits to PhrasebookProvider. Each
 * change (add, update, delete, move or switching edit mode) is written through the provider and
 * then followed by reload, which fetches all entries again and reports their count to the
 * PhrasebookListener. Outside edit mode, reload also appends a blank placeholder row for adding a
 * phrase. In edit mode rows get a white background and a drag handle, and moveEntry reorders by
 * giving the moved entry a fractional order between its new neighbours.
 */
package com.privelio.itranslate.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslate.app.model.PhrasebookEntry;
import com.privelio.itranslate.app.providers.PhrasebookProvider;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;
import java.util.Date;

public class PhrasebookAdapter extends BaseAdapter {
    /**
     * onCountChanged receives the number of stored entries, not counting the placeholder;
     * onFlagClicked fires when a row's flag is tapped.
     */
    public interface PhrasebookListener {
        public void onFlagClicked(PhrasebookEntry entry);
        public void onCountChanged(int count);
    }

    //
    // private
    //
    private Context context;
    private ArrayList<PhrasebookEntry> entries;
    /**
     * Must be non-null, because reload calls it, starting in the constructor.
     */
    private PhrasebookListener listener;
    /**
     * False at construction, so the first load includes the placeholder.
     */
    private boolean editMode;

    //
    // Getters & Setters
    //
    public Object getItem(int position) {
        return getEntry(position);
    }

    //
    // Constructor
    //
	public PhrasebookAdapter(Context context, PhrasebookListener listener) {
		this.context = context;
        this.listener = listener;
        reload();
	}

    //
    // reload
    //
    private void reload() {
        try {
            entries = PhrasebookProvider.getInstance(context).getPhrasebookEntries();
        } catch (Exception e) {
            entries = new ArrayList<PhrasebookEntry>();
        }

        // report the number of stored entries to the listener
        this.listener.onCountChanged(entries.size());

        // Adds a placeholder with id -1 and empty text; its hint invites the user to add a phrase.
        if (!editMode) {
            Date currentDate = new Date();
            PhrasebookEntry emptyEntry = new PhrasebookEntry(-1,"","", currentDate, currentDate, 0);
            entries.add(emptyEntry);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    //
    // getItem
    //
    public PhrasebookEntry getEntry(int position) {
        // An out-of-range position throws IndexOutOfBoundsException.
        return entries.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    //
    // Create row view
    //
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhrasebookViewHolder holder;
        
        // create or retrieve view holder
   		if (convertView == null) {
   			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.phrasebook_list_item, parent, false);
			holder = new PhrasebookViewHolder();
            holder.backgroundView = (LinearLayout) convertView.findViewById(R.id.phrasebook_list_item_background_view);
			holder.textView = (TextView) convertView.findViewById(R.id.phrasebook_list_item_text_view);
			holder.flagView = (ImageView) convertView.findViewById(R.id.phrasebook_list_item_flag);
            holder.dragHandle = (ImageView) convertView.findViewById(R.id.phrasebook_list_item_drag_handle);
            // The drag handle is tinted a fixed light gray once, when the row is first inflated.
            holder.dragHandle.setColorFilter(Color.parseColor("#C7C7CC"));
			convertView.setTag(holder);
		} else {
			holder = (PhrasebookViewHolder)convertView.getTag();
		}

        // set values
		final PhrasebookEntry entry = getEntry(position);
        holder.textView.setText(entry.getPhrase());
        if (entry.isEmptyEntry()) holder.textView.setHint(context.getResources().getString(R.string.add_phrase));

        // A missing flag resource clears the image, so a recycled row shows no stale flag.
        int flagResource = AppUtils.getFlagResourceId(context, entry.getDialectKey());
        if (flagResource > 0) holder.flagView.setImageResource(flagResource);
        else holder.flagView.setImageDrawable(null);
        holder.flagView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onFlagClicked(entry);
            }
        });

        // Edit mode draws rows on white with the drag handle shown; otherwise rows are transparent
        // and the handle is hidden.
        if (editMode) {
            holder.backgroundView.setBackgroundColor(Color.WHITE);
            holder.dragHandle.setVisibility(View.VISIBLE);
        } else {
            holder.backgroundView.setBackgroundColor(Color.TRANSPARENT);
            holder.dragHandle.setVisibility(View.GONE);
        }
		return convertView;
	}
    
    //
    // addEntry
    //
    public void addEntry(PhrasebookEntry entry) {
        PhrasebookProvider.getInstance(context).addPhrasebookEntry(entry);
        reload();
    }

    //
    // updateEntry
    //
    public void updateEntry(PhrasebookEntry entry) {
        PhrasebookProvider.getInstance(context).updatePhrasebookEntry(entry);
        reload();
    }

    //
    // deleteEntry
    //
    public void deleteEntry(PhrasebookEntry entry) {
        PhrasebookProvider.getInstance(context).deletePhrasebookEntry(entry);
        reload();
    }

    //
    // move an entry by giving it an order between its new neighbours
    //
    public void moveEntry(int fromPosition,int toPosition) {
        // The new order is the midpoint of two values around the target slot, which places the
        // entry there when orders rise down the list. With orders 1, 2, 3, 4, moving index 3 to 1
        // averages 2 and 1 to give 1.5, and moving 0 to 2 averages 3 and 4 to give 3.5.
        if (fromPosition != toPosition) {

            PhrasebookEntry fromEntry = entries.get(fromPosition);
            PhrasebookEntry toEntry = entries.get(toPosition);

            float fromOrder = 0.0f;
            float toOrder;

            // Moving to the top averages 0 with the first order, so a first order of 4 gives 2.
            if (toPosition == 0) {
                toOrder = toEntry.getOrder();
            } else if (toPosition == (entries.size() - 1)) {
                toOrder = toEntry.getOrder() + 1;
                fromOrder = toOrder;
            } else {
                if (toPosition < fromPosition) {
                    fromOrder = toEntry.getOrder();
                    toOrder = entries.get(toPosition-1).getOrder();
                } else {
                    fromOrder = toEntry.getOrder();
                    toOrder = entries.get(toPosition+1).getOrder();
                }
            }

            // set new order in fromEntry
            fromEntry.setOrder((fromOrder + toOrder)/2.0f);

            // persist changes
            PhrasebookProvider.getInstance(context).updatePhrasebookEntry(fromEntry);
            reload();
        }

    }

    //
    // Edit mode
    //
    public void setEditMode(boolean editMode) {
        // Reloading adds or drops the placeholder row to match the new mode.
        this.editMode = editMode;
        reload();
    }

    //
    // private PhrasebookViewHolder
    //
    static class PhrasebookViewHolder {
        LinearLayout backgroundView;
        TextView textView;
        ImageView flagView;
        ImageView dragHandle;
    }

}
