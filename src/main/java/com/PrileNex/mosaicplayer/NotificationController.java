/*
 * Builds and refreshes the ongoing playback notification from the current playlist item, play
 * state and artwork. requestUpdate debounces through the handler by reposting NotificationUpdater
 * 500 ms out; that task calls updateNotification and then posts or cancels. updateNotification
 * caches the last song, play state, ticker text and scaled artwork, and rebuilds only when the
 * song id or play state changes. reset clears the artwork and song caches to force a rebuild, and
 * cancel clears everything. One RemoteViews is made in the constructor and updated in place on
 * each rebuild.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.PrileNex.artworkprovider.DiskCache;
import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

public class NotificationController
{

    /**
     * Takes effect only on the next rebuild, where it gates the ticker text.
     */
    public void setShowTitle(boolean flag)
    {
        showTitle = flag;
    }

    public void requestUpdate()
    {
        // Does nothing until a notification exists, so getNotification must build the first one.
        // Removing the pending task first folds calls made within 500 ms into a single update.
        if(notification != null)
        {
            handler.removeCallbacks(updateTask);
            handler.postDelayed(updateTask, 500L);
        }
    }

    public Notification getNotification()
    {
        // Returns null when no playlist item is current.
        updateNotification();
        return notification;
    }

    public void cancel()
    {
        // Drops any pending update and clears the caches, so requestUpdate is ignored until
        // getNotification builds a new notification.
        handler.removeCallbacks(updateTask);
        notificationManager.cancelAll();
        lastSong = null;
        notification = null;
    }

    public void reset()
    {
        // Clearing both caches makes the next update refetch artwork and rebuild, even for the
        // same song and play state.
        largeIcon = null;
        lastSong = null;
        if(notification != null)
            requestUpdate();
    }

    public NotificationController(Context context, AppController playbackController, Handler handler)
    {
        lastTitle = null;
        lastSong = null;
        lastPlaying = false;
        notification = null;
        iconSizePx = 200;
        updateTask = new NotificationUpdater(this);
        this.context = context;
        this.handler = handler;
        this.playbackController = playbackController;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is 70 dp in pixels, e.g. 140 px at density 2.0. It replaces the 200 set above.
        iconSizePx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70F, context.getResources().getDisplayMetrics());
        contentIntent = MosaicPlayerActivity.createRestartIntent(context);
        // Before Honeycomb the simple layout is used and no button intents are made; isLegacy
        // later skips the play/pause button for that case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            isLegacy = true;
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.simplenotification);
        }
        else {
            isLegacy = false;
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
            // Codes 2 and 3 back the play/pause button and are swapped per state in
            // updateNotification. Codes 1 and 4 are bound to nbtprev and nbtnext.
            playIntent = MosaicPlayerService.createCommandIntent(context, 2);
            pauseIntent = MosaicPlayerService.createCommandIntent(context, 3);
            remoteViews.setOnClickPendingIntent(R.id.nbtprev, MosaicPlayerService.createCommandIntent(context, 1));
            remoteViews.setOnClickPendingIntent(R.id.nbtnext, MosaicPlayerService.createCommandIntent(context, 4));
            // btlayout2 gets its own click intent, a broadcast of the donothing action.
            remoteViews.setOnClickPendingIntent(R.id.btlayout2, PendingIntent.getBroadcast(context, 0, new Intent("com.PrileNex.mosaicplayer.donothing"), 0));
        }
    }

    @SuppressLint("NewApi")
	final boolean updateNotification()
    {
        PlaylistItemDao newSong;
        boolean changed;
        CharSequence tickertext;
        boolean playing;
        // Returns true when the caller must post the notification, or cancel when it is null, and
        // false when nothing changed.
        newSong = playbackController.getMosaicLibrary().getCurrentItem();
        changed = false;
        if(newSong == null)
        {
            lastSong = null;
            notification = null;
            changed = true;
            return changed;
        }
        playing = playbackController.getMosaicLibrary().getPlaybackEvents().isActive();
        // Rebuilds only on a new song id or play state. Any other change to the same song waits
        // for reset.
        if(lastSong != null && lastSong.songId == newSong.songId && lastPlaying == playing)
        {
            return changed;
        }
        lastSong = newSong;
        lastPlaying = playing;
        // Artwork is fetched once per reset and kept. An image larger than iconSizePx on either
        // side, such as 500x300 at 140 px, goes to cropBitmap with that size.
        if(largeIcon == null)
        {
            largeIcon = playbackController.getMosaicLibrary().getArtwork();
            if(largeIcon != null && (largeIcon.getHeight() > iconSizePx || largeIcon.getWidth() > iconSizePx))
                largeIcon = DiskCache.cropBitmap(iconSizePx, iconSizePx, largeIcon, false);
        }
        if(largeIcon == null)
        {
            // With no artwork, the placeholder drawable depends on isPremium.
            if(playbackController.isPremium())
                remoteViews.setImageViewResource(R.id.image, R.drawable.premium);
            else
                remoteViews.setImageViewResource(R.id.image, R.drawable.freemium);
           
        }
        else
        {
            remoteViews.setImageViewBitmap(R.id.image, largeIcon);
       
        }
        // Ticker text is built only while playing in the background with showTitle set. Artist
        // "Ann" and title "Song" give "Ann - Song"; a null or "<unknown>" artist gives just the
        // title.
        if(showTitle && playing && !playbackController.isForeground())
        {
            tickertext = String.valueOf((newSong.artistName == null || newSong.artistName.equals("<unknown>")) ? "" : (new StringBuilder(String.valueOf(newSong.artistName))).append(" - ").toString()) + newSong.title;
            // Text equal to the last one becomes null so the ticker is not repeated. Leaving these
            // conditions clears lastTitle, so the same text shows again next time.
            if(tickertext.equals(lastTitle))
            {
                tickertext = null;
            }
            else
            {
                tickertext = tickertext.toString();
                lastTitle = ((String) (tickertext));
            }
        }
        else
        {
            lastTitle = null;
            tickertext = null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        notification = new Notification();
	        if(playing && tickertext != null)
	            notification.tickerText = tickertext;
	        notification.icon = R.drawable.statusbarplay;
	        notification.flags |= Notification.FLAG_ONGOING_EVENT;
	        notification.when = System.currentTimeMillis();
	        notification.contentIntent = contentIntent;
	        notification.contentView = remoteViews;
        }
        else {
            // setContentTitle can receive null when no ticker text applies.
            Notification.Builder n = new Notification.Builder(context).setContentIntent(contentIntent)
                    .setContent(remoteViews).setSmallIcon(R.drawable.statusbarplay)
                    .setContentTitle(tickertext).setWhen(System.currentTimeMillis());
            if(playing && tickertext != null)
                n.setTicker(tickertext);
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				notification = n.getNotification();
            else
	            notification = n.build(); // Only available on API16++
        }
        // The assignment replaces every flag set earlier on both paths.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // While playing, the button shows the pause drawable and sends command 3; otherwise it
        // shows play and sends command 2.
        if(!isLegacy)
        {
	        if(playing)
	        {
	            remoteViews.setImageViewResource(R.id.nbtplay, R.drawable.btn_not_pause);
	            remoteViews.setOnClickPendingIntent(R.id.nbtplay, pauseIntent);
	        }
	        else
	        {
	            remoteViews.setImageViewResource(R.id.nbtplay, R.drawable.btn_not_play);
	            remoteViews.setOnClickPendingIntent(R.id.nbtplay, playIntent);
	        }
        }
        // Artist and album fall back on null or empty text, but the title only on null, so an
        // empty title stays blank.
        String text = newSong.artistName;
        if(text == null || text.length() == 0)
            text = "N/A artist";
        remoteViews.setTextViewText(R.id.lbsongartist, text);
        text = newSong.albumName;
        if(text == null || text.length() == 0)
            text = "N/A album";
        remoteViews.setTextViewText(R.id.lbsongalbum, text);
        text = newSong.title;
        if(text == null)
            text = "N/A title";
        remoteViews.setTextViewText(R.id.lbsongtitle, text);
        changed = true;
        return changed;
    }

    private int iconSizePx;
    private Runnable updateTask;
    private Handler handler;
    NotificationManager notificationManager;
    /**
     * Package-private so NotificationUpdater can post it; null means there is nothing to show.
     */
    Notification notification;
    private Context context;
    private AppController playbackController;
    /**
     * The last rebuild's ticker text, song and play state, compared to skip repeated work.
     */
    private String lastTitle;
    private PlaylistItemDao lastSong;
    private boolean lastPlaying;
    private boolean showTitle;
    private PendingIntent contentIntent;
    private RemoteViews remoteViews;
    private PendingIntent pauseIntent;
    private PendingIntent playIntent;
    private boolean isLegacy;
    private Bitmap largeIcon;

}
