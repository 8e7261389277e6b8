package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    ArrayList items;

    /**
     * Passes width 0. The resource id lands in height, which getView uses as the icon resource.
     */
    public static PendingImage createItem(int resid, String text, ArrayList list) {
        return createItem(0, resid, text, list);
    }

    /**
     * Appends the new entry to list and returns it so the caller can set further fields.
     */
    public static PendingImage createItem(int width, int height, String text, ArrayList list) {
        PendingImage pne = new PendingImage();
        pne.width = width;
        pne.height = height;
        pne.title = text;
        list.add(pne);
        return pne;
    }

    public MenuAdapter(Context ctx, ArrayList i) {
        this.context = ctx;
        this.items = i;
        this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * The holder is kept in the row's tag and reused whenever convertView is passed in.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if (convertView == null) {
            holder = new MenuViewHolder();
            convertView = this.inflater.inflate(R.layout.libmenurow, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.list_image);
            holder.label = (TextView)convertView.findViewById(R.id.list_text);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder)convertView.getTag();
        }

        PendingImage pne = (PendingImage)this.items.get(position);
        // A loaded bitmap takes priority over the resource id. Height 0 means no icon and hides
        // the view; a recycled row may have hidden it, so an icon shows it again.
        if (pne.bitmap != null) {
            holder.icon.setImageBitmap(pne.bitmap);
            holder.icon.setVisibility(View.VISIBLE);
        } else if (pne.height != 0) {
            holder.icon.setImageResource(pne.height);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // A leading "<B>" marks a bold entry and is not shown.
        String text = pne.title;
        // Both branches set the style because a recycled row keeps its previous style.
        if (text.startsWith("<B>")) {
            holder.label.setTypeface(null, Typeface.BOLD);
        } else {
            holder.label.setTypeface(null, Typeface.NORMAL);
        }

        if (text.startsWith("<B>")) {
            // Drops the 3-character marker, so "<B>Albums" is shown as "Albums".
            text = text.substring(3);
        }

        holder.label.setText(text);
        if (pne.selected) {
            // Unselected rows are set to transparent so recycled views lose an earlier
            // highlight.
            convertView.setBackgroundColor(Color.rgb(64,64,64));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
