/*
 * Flattens titled sections of icon rows into one list for a ListView, with each Section header
 * followed by its rows, and draws headers and rows with two layouts. The adapter copies the
 * section contents when it is constructed, so rows added to a Section afterwards do not appear.
 * Only row entries are enabled, so headers cannot be clicked.
 */
package com.privelio.itranslate.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;
import java.util.List;

public class SectionedListAdapter extends BaseAdapter {

    /**
     * A titled group; getItems returns the live list, so callers can add rows to it before
     * building the adapter.
     */
    public static class Section {
        private ArrayList<RowItem> items = new ArrayList<SectionedListAdapter.RowItem>();
        private String title;
        public Section(String title) { this.title = title; }
        public void addItem(RowItem item) { items.add(item); }
        public ArrayList<RowItem> getItems() { return items; }
        public String getTitle() { return title; }
    };

    /**
     * A row with a title and an optional icon; tag is a free payload for the caller and is not
     * drawn.
     */
    public static class RowItem {
        private String title;
        private Drawable icon;
        private Object tag;

        public RowItem(String title,Drawable icon) {
            this.icon = icon;
            this.title = title;
        }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public Drawable getIcon() { return icon; }
        public Object getTag() { return tag; }
        public void setTag(Object tag) { this.tag = tag; }
    };

    // Instance variables
    private LayoutInflater inflater = null;
    /**
     * Holds Section and RowItem objects mixed together, in display order.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    /**
     * For example, section A with rows a1 and a2 plus section B with b1 becomes A, a1, a2, B, b1.
     */
    public SectionedListAdapter(Context context, List<Section> sections) {
        items.clear();
        for (Section section : sections) {
            items.add(section);
            for (RowItem rowItem : section.getItems()) items.add(rowItem);
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Adds rows with no headers. List<Section> and List<RowItem> erase to the same type, so the
     * extra boolean is what lets this constructor coexist with the other one.
     */
    public SectionedListAdapter(Context context, List<RowItem> rows, boolean flat) {
        items.clear();
        for (RowItem rowItem : rows) items.add(rowItem);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isEnabled(int position) {
        Object item = items.get(position);
        return (item instanceof RowItem);
    }

    @Override
    public int getItemViewType(int position) {
        // Gives 0 for rows and 1 for sections, the two types from getViewTypeCount; anything else
        // falls back to the row type.
        int result = 0;
        Object item = items.get(position);
        if (item instanceof RowItem) result = 0;
        else if (item instanceof Section) result = 1;
        else {
            result = 0;
            Log.i("Fuck", "nit gut alter: " + item);
        }
        return result;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof RowItem) {

            RowHolder rowHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.default_list_item, parent, false);
                rowHolder = new RowHolder();
                rowHolder.title = (TextView) convertView.findViewById(R.id.title_text_view);
                rowHolder.icon = (ImageView) convertView.findViewById(R.id.iconImageView);
                convertView.setTag(rowHolder);
            } else {
                rowHolder = (RowHolder) convertView.getTag();
            }
            RowItem rowItem = (RowItem) item;
            rowHolder.title.setText(rowItem.getTitle());
            // A null icon hides the image view and a non-null one shows it again, since a recycled
            // row may come from either case.
            if (rowItem.getIcon() != null) {
                rowHolder.icon.setImageDrawable(rowItem.getIcon());
                rowHolder.icon.setVisibility(View.VISIBLE);
            } else rowHolder.icon.setVisibility(View.GONE);
        } else {
            // Any entry that is not a row is bound as a section header.
            HeaderHolder headerHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.default_list_header, parent, false);
                headerHolder = new HeaderHolder();
                headerHolder.title = (TextView) convertView.findViewById(R.id.title_text_view);
                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
            }
            Section section = (Section) item;
            headerHolder.title.setText(section.getTitle());
        }
        return convertView;
    }

    private static class RowHolder {
        public TextView title;
        public ImageView icon;
    }

    private static class HeaderHolder {
        public TextView title;
    }

}
