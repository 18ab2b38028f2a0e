/*
 * Backs a list of completion suggestions, drawing each one as a title with an optional flag.
 * setCompletions swaps in a new list and refreshes the view. getView recycles rows through a
 * holder kept in the view tag, and it sets text, flag and alignment on every bind so a reused row
 * carries no stale state.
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

public class CompletionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Completion> completions = null;
	private int style;
	private Language language;
	
	protected boolean alignRight; 
	
	public CompletionAdapter(Context context, int style, Language language, boolean alignRight){
		super();
		this.style = style;
		this.context = context; 
		this.completions = new ArrayList<Completion>();
		this.language = language;
		this.alignRight = alignRight;
	}

	public int getCount() {
		return completions.size();
	}

	public Object getItem(int position) {
		return getCompletion(position);
	}
	
	public Completion getCompletion(int position) {
		return completions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setCompletions(ArrayList<Completion> completions){
		// Keeps the caller's list itself rather than a copy of it.
		this.completions = completions;
		notifyDataSetChanged();
	}
	
	public void setLanguage(Language language){
		// There is no notifyDataSetChanged here, so the flag rule in getView uses the new language
		// only when rows are next drawn.
		this.language = language;
	}
	
	private static class CompletionHolder {
		TextView title;
		ImageView flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompletionHolder holder;
		
		// inflate the layout
		if (convertView == null) {
			if(context == null){
				// With no context given, the parent's application context is kept for this bind
				// and all later ones.
				context = parent.getContext().getApplicationContext();
			}
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.completion_list_item, parent, false);
			
			holder = new CompletionHolder();
			holder.title = (TextView) convertView.findViewById(R.id.completion_list_item_title);
			holder.flag = (ImageView) convertView.findViewById(R.id.completion_list_item_flag_image_view);
			convertView.setTag(holder);
		}
		// re-use the holder
		else
			holder = (CompletionHolder) convertView.getTag();

		// bind the data
		Completion completion = getCompletion(position);
		
		holder.title.setText(completion.name);
		
		// get the flag
		int resId = completion.language.getDialect(context).getFlagResource(context);
		// The flag is hidden when no resource exists (id 0 or less) or when the completion's
		// language is the very object held as this adapter's language; this is a reference test,
		// not equals.
		if (resId > 0 && completion.language != this.language) {
			holder.flag.setImageResource(resId);
		} else {
			holder.flag.setImageDrawable(null);
		}
		
				
		if(this.alignRight){
			holder.title.setGravity(Gravity.RIGHT);
		}else{
			holder.title.setGravity(Gravity.LEFT);
		}

		return convertView;
	}

}
