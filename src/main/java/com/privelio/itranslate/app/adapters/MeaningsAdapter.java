/*
 * Shows a mixed list of Meaning objects and Meaning.MeaningEntry objects in one ListView, each
 * with its own layout and holder. getItemViewType returns 0 for meanings and 1 for entries,
 * matching getViewTypeCount, so a recycled row passed to getView carries the holder class its
 * branch expects. getView and getItemViewType read positions from mObjects, the same list handed
 * to the ArrayAdapter superclass.
 */
package com.privelio.itranslate.app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privelio.itranslate.app.model.Meaning;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;

public class MeaningsAdapter extends ArrayAdapter<Object> {
    /**
     * Holder for entry rows, caching the title and attribute views.
     */
    static class MeaningEntryListHolder {
        TextView titleTextView;
        TextView attributesTextView;
    }

    /**
     * Holder for meaning header rows, caching the class and context views.
     */
    static class MeaningListHolder {
        TextView classTextView;
        TextView contextTextView;
    }

    /**
     * Passed to the superclass. getView inflates its own two fixed layouts instead.
     */
    private int mLayoutResourceId;
    private Context mContext;
    private ArrayList<Object> mObjects = null;

    public MeaningsAdapter(Context context, int layoutResourceId, ArrayList<Object> objects) {
        super(context, layoutResourceId, objects);
        mLayoutResourceId = layoutResourceId;
        mContext = context;
        mObjects = objects;
    }

    @Override
    public int getItemViewType(int position) {
        // Any other object type falls back to 0, so it is recycled as if it were a Meaning row.
        int viewType = 0;
        Object listItem = mObjects.get(position);
        if (listItem instanceof Meaning) {
            viewType = 0;
        } else if (listItem instanceof Meaning.MeaningEntry) {
            viewType = 1;
        } else {
            Log.i("Fuck", "nit gut alter: " + listItem);
        }

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View row = convertView;
        Object listItem = mObjects.get(position);
        if (listItem instanceof Meaning) {

            final Meaning meaning = (Meaning) mObjects.get(position);
            MeaningListHolder holder = null;

            // Inflate and look up the views only for a new row. After that the holder comes from
            // the tag.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.meaning_list_item, parent, false);
                holder = new MeaningListHolder();
                holder.contextTextView = (TextView) row.findViewById(R.id.translation_list_item_context_text_view);
                holder.classTextView = (TextView) row.findViewById(R.id.translation_list_item_class_text_view);
                row.setTag(holder);
            }
            else {
                holder = (MeaningListHolder)row.getTag();
            }

            // Both texts are set on every bind, so a recycled row never keeps another meaning's
            // text.
            holder.contextTextView.setText(meaning.getContext());
            holder.classTextView.setText(meaning.getMeaningClass());

        } else if (listItem instanceof Meaning.MeaningEntry) {

            final Meaning.MeaningEntry meaningEntry = (Meaning.MeaningEntry) mObjects.get(position);
            MeaningEntryListHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.meaning_entry_list_item, parent, false);
                holder = new MeaningEntryListHolder();
                holder.titleTextView = (TextView) row.findViewById(R.id.meaning_entry_list_item_title_text_view);
                holder.attributesTextView = (TextView) row.findViewById(R.id.meaning_entry_list_item_attributes_text_view);
                row.setTag(holder);
            }
            else {
                holder = (MeaningEntryListHolder)row.getTag();
            }

            holder.titleTextView.setText(meaningEntry.getText());
            // Set on every bind so a recycled row never shows an older entry's attributes.
            holder.attributesTextView.setText(meaningEntry.getAbbr());

        } else {
            // An unknown type binds nothing, and convertView is returned as given, possibly null.
            Log.i("Fuck", "We should never be here!!!");
        }

        return row;
    }
}
