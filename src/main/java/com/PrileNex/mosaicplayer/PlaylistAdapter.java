/*
 * Supplies the rows of the playlist edit dialog's list. items holds every playlist entry and
 * filteredItems the ones currently shown; getCount, getItem and getView all read filteredItems,
 * and PlaylistFilter swaps it for a list of matches or back to items. Each row is inflated once,
 * its child views are cached in a RowViewHolder stored as the row's tag, and recycled rows are
 * then only refilled.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrileNex.artworkprovider.ArtworkView;
import com.PrileNex.artworkprovider.ImageUtils;

import java.util.ArrayList;
import java.util.List;

class PlaylistAdapter extends ArrayAdapter {
    final PlaylistEditDialog activity;
    private LayoutInflater inflater;
    /**
     * One listener is shared by every row's arrow; it reads the item id from the arrow's tag.
     */
    public View.OnClickListener rowArrowClickListener = new RowArrowClickListener(this);
    List items = new ArrayList<com.PrileNex.mosaicplayer.playback.PlaylistItemDao>();
    List filteredItems;
    private int smallPadding;
    private int largePadding;
    Bitmap defaultArtwork;
    private ArtworkRowDrawer artworkDrawListener;
    private ArtworkMaskDrawer artworkProcessListener;
    private RatingStarsDrawer ratingDrawer;
    private PlaylistFilter filter = null;

    @Override
    public Object getItem(int position) {
        return getPlaylistItem(position);
    }

    public PlaylistAdapter(PlaylistEditDialog activity, List songs) {
        // Resource id 0 is passed because getView inflates the row layout itself.
        super(activity.activity, 0);
        this.activity = activity;
        // The drawers read the dialog's resources, so they are made once activity is set.
        artworkDrawListener = new ArtworkRowDrawer(this);
        artworkProcessListener = new ArtworkMaskDrawer(this);
        items = songs;
        // Until a filter runs, both fields name the same list, so changes to items show in the
        // list view.
        filteredItems = items;
        inflater = activity.activity.getLayoutInflater();
        // 8 dp and 16 dp in pixels, used as the shadow height for inner rows and for the last row.
        smallPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,this.activity.resources.getDisplayMetrics());
        largePadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16,this.activity.resources.getDisplayMetrics());
        defaultArtwork = activity.activity.playerManager.getArtworkProvider().getDefaultBitmap();
        ratingDrawer = new RatingStarsDrawer(activity,activity.activity);
    }

    /**
     * Numbers every entry of items, not only the filtered ones. In a shuffled playlist the number
     * comes from the item's stored position, otherwise from its index: the entry at index 2 with
     * position 5 gets 6 when shuffled and 3 when not.
     */
    final void updateRowNumbers() {
        for (int i=0; i<items.size(); i++) {
            com.PrileNex.mosaicplayer.playback.PlaylistItemDao si = (com.PrileNex.mosaicplayer.playback.PlaylistItemDao) items.get(i);
            if (activity.playlist.isShuffled()) {
                si.trackNumber = si.position+1;
            } else si.trackNumber = i+1;
        }
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    /**
     * position is an index into the filtered list, so it can differ from the item's index in
     * items.
     */
    public com.PrileNex.mosaicplayer.playback.PlaylistItemDao getPlaylistItem(int position) {
        return (com.PrileNex.mosaicplayer.playback.PlaylistItemDao)filteredItems.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created on first use and kept, so every filter request goes through the same instance.
        if (filter==null) filter = new PlaylistFilter(this);
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.PrileNex.mosaicplayer.playback.PlaylistItemDao songItem = getPlaylistItem(position);
        RowViewHolder viewHolder;
        // A new row: inflate it, find its children once, and attach the listeners and drawers that
        // recycled rows keep.
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.playlistitem, parent, false);
            viewHolder = new RowViewHolder(this);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.fb_rowTitle);
            viewHolder.detailView = (TextView) convertView.findViewById(R.id.fb_rowDetail);
            viewHolder.lengthView = (TextView) convertView.findViewById(R.id.fb_rowLength);
            viewHolder.artwork = (ArtworkView) convertView.findViewById(R.id.fileicon);
            viewHolder.artwork.setOnDrawListener(artworkDrawListener);
            viewHolder.artwork.setOnProcessListener(artworkProcessListener);
            viewHolder.artwork.setHasProcessBitmap(true);
            viewHolder.rating = (DrawView)convertView.findViewById(R.id.fb_rating);
            viewHolder.rating.setOnDrawListener(ratingDrawer);
            viewHolder.divider = convertView.findViewById(R.id.fb_divider);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.fb_arrow);
            viewHolder.shadow = (ImageView) convertView.findViewById(R.id.fb_shadow);
            viewHolder.arrow.setOnClickListener(rowArrowClickListener);
            viewHolder.innerLayout = convertView.findViewById(R.id.innerlayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RowViewHolder) convertView.getTag();
        }
        // The arrow listener reads this tag back as the id of the item to play.
        viewHolder.arrow.setTag(Long.valueOf(songItem.id));
        // RatingStarsDrawer reads this tag back as an int star count.
        viewHolder.rating.setTag(activity.activity.playerManager.getDatabase().getRating(songItem.songId));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)viewHolder.shadow.getLayoutParams();
        // Only the last row gets the tall uncut shadow. Layout params change only when the height
        // differs, because a recycled row keeps whatever its previous position set.
        if (position==getCount()-1) {
            if (lp.height!=largePadding) {
                lp.height=largePadding;
                viewHolder.shadow.setLayoutParams(lp);
                viewHolder.shadow.setImageResource(R.drawable.shadowuncut);
            }
        } else {
            if (lp.height!=smallPadding) {
                lp.height=smallPadding;
                viewHolder.shadow.setLayoutParams(lp);
                viewHolder.shadow.setImageResource(R.drawable.shadowcut);
            }
        }
        // Shows, for example, "3. Title", using the number set by updateRowNumbers.
        viewHolder.titleView.setText(Integer.toString(songItem.trackNumber)+". "+songItem.title);
        String detailText="";
        if (songItem.artistName!=null) {
            detailText = songItem.artistName;
        }
        // With no artist but an album, the text starts with a line break before the album name.
        if (songItem.albumName!=null) {
            detailText = detailText + "\n"+songItem.albumName;
        }
        viewHolder.detailView.setText(detailText);
        // length is divided by 1000 before formatting, so it is taken as milliseconds.
        viewHolder.lengthView.setText(ImageUtils.formatDuration(songItem.length/1000));
        viewHolder.artwork.setArtwork(songItem.artistName,songItem.albumName,songItem.songId);
        setSelectedState(viewHolder,songItem.selected);
        return convertView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void setSelectedState(RowViewHolder viewHolder, boolean selected) {
        // state is -1 on a new holder, so the first call always applies a background; after that,
        // a call with an unchanged selection returns without touching drawables.
        if ((selected && viewHolder.state==1) || (!selected && viewHolder.state==0)) return;
        viewHolder.state = selected ? 1 : 0;
        // setBackground exists only from API 16; older versions use setBackgroundDrawable with the
        // same drawables.
        if (Build.VERSION.SDK_INT < 16) {
            if (selected) {
                viewHolder.innerLayout.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.gradient));
                if (viewHolder.divider.getVisibility()==View.VISIBLE) viewHolder.divider.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.separatorgradientsel));
            } else {
                viewHolder.innerLayout.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.libitem));
                if (viewHolder.divider.getVisibility()==View.VISIBLE) viewHolder.divider.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.separatorgradient));
            }
        } else {
            if (selected) {
                viewHolder.innerLayout.setBackground(activity.resources.getDrawable(R.drawable.gradient));
                if (viewHolder.divider.getVisibility()==View.VISIBLE) viewHolder.divider.setBackground(activity.resources.getDrawable(R.drawable.separatorgradientsel));
            } else {
                viewHolder.innerLayout.setBackground(activity.resources.getDrawable(R.drawable.libitem));
                if (viewHolder.divider.getVisibility()==View.VISIBLE) viewHolder.divider.setBackground(activity.resources.getDrawable(R.drawable.separatorgradient));
            }
        }
    }
}
