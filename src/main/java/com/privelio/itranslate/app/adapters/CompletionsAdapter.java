/*
 * Supplies rows for a list of Completion entries. Each row shows the completion's name and, when
 * the completion belongs to a language other than the current default, that language dialect's
 * flag. Callers replace the whole list through updateCompletions, which redraws the list. They
 * change the default language through updateDefaultLanguage, which affects only rows bound
 * afterwards. Rows are inflated from the layout resource given at construction and reused through
 * a view holder stored in the view's tag, and text alignment is fixed per adapter by the
 * rightAligned flag.
 */
package com.privelio.itranslate.app.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelio.itranslate.app.model.Completion;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslatevoiceandroid.R;

import java.util.ArrayList;

public class CompletionsAdapter extends BaseAdapter
{
    /**
     * May be null; getView then falls back to the parent view's application context the first time
     * it inflates a row.
     */
    private Context mContext;
    private int mLayoutResourceId;
    private ArrayList<Completion> mCompletions = null;
    private Language mDefaultLanguage;
    protected boolean mRightAligned;

    public CompletionsAdapter(Context context,
                              int layoutResourceId,
                              Language defaultLanguage,
                              boolean rightAligned)
    {
        super();
        mLayoutResourceId = layoutResourceId;
        mContext = context;
        // Starts empty, so getCount returns 0 until updateCompletions is called.
        mCompletions = new ArrayList<Completion>();
        mDefaultLanguage = defaultLanguage;
        mRightAligned = rightAligned;
    }

    public int getCount()
    {
        return mCompletions.size();
    }

    public Completion getItem(int position)
    {
        return mCompletions.get(position);
    }

    /**
     * Ids are just positions, so the same completion can get a different id after
     * updateCompletions.
     */
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Stores the given list itself rather than a copy; notifyDataSetChanged makes the list view
     * rebind its rows against it.
     */
    public void updateCompletions(ArrayList<Completion> completions)
    {
        mCompletions = completions;
        notifyDataSetChanged();
    }

    /**
     * There is no notifyDataSetChanged here, so rows already on screen keep their flags until they
     * are bound again.
     */
    public void updateDefaultLanguage(Language defaultLanguage)
    {
        mDefaultLanguage = defaultLanguage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CompletionViewHolder completionViewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null)
        {
            if (mContext == null)
            {
                mContext = parent.getContext().getApplicationContext();
            }

            LayoutInflater layoutInflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(
                    mLayoutResourceId,
                    parent,
                    false);
            completionViewHolder = new CompletionViewHolder();
            completionViewHolder.titleView = (TextView) convertView.findViewById(
                    R.id.completion_list_item_title);
            completionViewHolder.flagImageView = (ImageView) convertView.findViewById(
                    R.id.completion_list_item_flag_image_view);
            convertView.setTag(completionViewHolder);
        } else
        {
            completionViewHolder = (CompletionViewHolder) convertView.getTag();
        }

        Completion completion = getItem(position);

        completionViewHolder.titleView.setText(completion.name);

        // The flag is set or cleared on every bind because a recycled row still holds the previous
        // completion's image.
        int flagResource = completion.language.getDialect(mContext).getFlagResource(mContext);
        // The language check compares references. A flag appears only for a resource id above 0 on
        // a language object other than the default one; an id of 0, or a completion in the default
        // language, clears the image.
        if (flagResource > 0 && completion.language != mDefaultLanguage)
        {
            completionViewHolder.flagImageView.setImageResource(flagResource);
        } else
        {
            completionViewHolder.flagImageView.setImageDrawable(null);
        }

        // Right or left align
        if (mRightAligned)
        {
            completionViewHolder.titleView.setGravity(Gravity.RIGHT);
        } else
        {
            completionViewHolder.titleView.setGravity(Gravity.LEFT);
        }

        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class CompletionViewHolder
    {
        TextView titleView;
        ImageView flagImageView;
    }
}
