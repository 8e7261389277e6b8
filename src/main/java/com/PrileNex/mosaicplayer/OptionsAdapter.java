/*
 * Feeds an options menu list. Each entry of a raw list is cast to OptionsItem and shown as a
 * pv_optionsrow row with an optional icon and a label. getView inflates a row only when none is
 * recycled, keeps the row's icon and title views in a MenuItemViewHolder tag, and then sizes the
 * text and icon from rowHeight alone.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsAdapter extends BaseAdapter
{

	/**
	 * Applies to rows bound after the call.
	 */
	public void setRowSizes(int iconSize, int rowHeight)
	{
		this.iconSize = iconSize;
		this.rowHeight = rowHeight;
	}

	public int getCount()
	{
	        return items.size();
	}

	public Object getItem(int position)
	{
	        return items.get(position);
	}

	public long getItemId(int position)
	{
	        // Every row reports id 0.
	        return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
	        MenuItemViewHolder viewHolder;
	        // Rows are recycled, so each branch below must set typeface, visibility and size.
	        // Otherwise a reused row keeps the previous item's state.
	        if(convertView == null)
	        {
	            viewHolder = new MenuItemViewHolder();
	            // Only a fresh row is inflated and searched for its views; a recycled row takes
	            // its holder from the tag instead, which saves the findViewById calls.
	            convertView = inflater.inflate(com.PrileNex.mosaicplayer.R.layout.pv_optionsrow, null);
	            viewHolder.icon = (ImageView)convertView.findViewById(com.PrileNex.mosaicplayer.R.id.imgViewLogo);
	            viewHolder.title = (TextView)convertView.findViewById(com.PrileNex.mosaicplayer.R.id.txtViewTitle);
	            convertView.setTag(viewHolder);
	        } 
	        else
	        {
	            viewHolder = (MenuItemViewHolder)convertView.getTag();
	        }
	        // The list is raw, so any entry that is not an OptionsItem fails here with a
	        // ClassCastException.
	        OptionsItem item = (OptionsItem)items.get(position);
	        // The image is set first, so getDrawable further down returns this item's icon.
	        if(item.getIconRes() != 0)
	            viewHolder.icon.setImageResource(item.getIconRes());
	        String s = item.getLabel();
	        // A "<B>" prefix marks a bold row and is stripped: "<B>Exit" shows "Exit" in bold. A
	        // null label throws here.
	        if(s.startsWith("<B>"))
	        {
	        	viewHolder.title.setTypeface(null, Typeface.BOLD);
	            s = s.substring(3);
	        } else 
	        {
	            viewHolder.title.setTypeface(null, Typeface.NORMAL);
	        }
	        viewHolder.title.setText(s);
	        // The label's view is given the full row height.
	        ViewGroup.LayoutParams layoutParams1 = viewHolder.title.getLayoutParams();
	        layoutParams1.height = rowHeight;
	        viewHolder.title.setLayoutParams(layoutParams1);
	        // The text is 40% of the row height, e.g. a 30 px row gets 12 px text.
	        viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.4F);
	        if(item.getIconRes() != 0)
	        {
	            // Read after the setImageResource call above, so its minimum size is that of the
	            // current icon.
	            Drawable drawable = viewHolder.icon.getDrawable();
	            viewHolder.icon.setVisibility(View.VISIBLE);
	            ViewGroup.LayoutParams layoutParams = viewHolder.icon.getLayoutParams();
	            // The icon is 70% of the row height, with width kept to the drawable's aspect. Row
	            // 30 gives height 21, so a 48x24 drawable gets width 42. A drawable with minimum
	            // height 0 divides by zero.
	            layoutParams.height = (int)(rowHeight * 0.7F);
	            layoutParams.width = drawable.getMinimumWidth() * layoutParams.height / drawable.getMinimumHeight();
	            viewHolder.icon.setLayoutParams(layoutParams);
	        } else
	        {
	            // Hidden rather than left alone, so a recycled row doesn't show the previous icon.
	            viewHolder.icon.setVisibility(View.GONE);
	        }
	        return convertView;
	}

	private int iconSize;

	private int rowHeight;

	/**
	 * The same list object the caller passed in, not a copy, so changes the caller makes show once
	 * the list view re-reads the adapter.
	 */
	ArrayList items;
	public LayoutInflater inflater;
	public Context context;
	private static final String LOG_TAG = null;

	/**
	 * Rows default to 30 px until setRowSizes is called.
	 */
	public OptionsAdapter(Context context,ArrayList data)
	{
	        this.context=context;
	        items=data;
	        // Taken from the context's system service once; every inflation reuses it.
	        inflater = ( LayoutInflater )context.
	        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        iconSize = 30;
	        rowHeight = 30;
	}
	

}
