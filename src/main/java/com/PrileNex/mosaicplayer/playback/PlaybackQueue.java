/*
 * Keeps the playlists, which one is current, and an optional temporary item that stands in for the
 * current playlist's song until it is cleared. Play, pause and stop go to a PlaybackController,
 * while seeks go to the bound PlaybackCallback or, with none bound, to the player service.
 * Position reports come back through onPositionUpdate and onTrackComplete, where the seeking and
 * positionPending flags keep a stale report from overwriting a fresh seek. refreshCurrent reloads
 * cue points and requests artwork for the current item, and widget state is pushed through
 * updateWidgets. start must run first, since several methods use the current playlist without a
 * null check.
 */
package com.PrileNex.mosaicplayer.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.PrileNex.artworkprovider.BitmapCallback;
import com.PrileNex.mosaicplayer.AppController;
import com.PrileNex.mosaicplayer.MessageBus;
import com.PrileNex.mosaicplayer.MosaicPlayerService;
import com.PrileNex.mosaicplayer.PlayerMessage;
import com.PrileNex.mosaicplayer.PlayerSettings;
import com.PrileNex.mosaicplayer.R;
import com.PrileNex.mosaicplayer.widget.PlaybackState;
import com.PrileNex.mosaicplayer.widget.WidgetPrefs;
import com.PrileNex.mosaicplayer.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlaybackQueue {

	/**
	 * getOrCreateNewPlaylist reuses an entry with id -1 rather than adding a second one.
	 */
	private ArrayList playlists;
	private Playlist currentPlaylist;
	
	/**
	 * True while the seek bar is dragged: seekToFraction only moves the shown position, and track
	 * completions are ignored.
	 */
	private boolean seeking;
	/**
	 * Set by each real seek and cleared only by a regular, non-immediate position report.
	 */
	private boolean positionPending;
	protected PlaybackCallback callback;
	protected PlaybackController playbackEvents;
	
	protected ArrayList selection;
	/**
	 * Cue positions of the current song, kept ascending by cueComparator.
	 */
	private ArrayList cuePoints;
	Bitmap artwork;
	
	// We occasionally enqueue a temporary playlist item to playback
	// to play an individual item
	private PlaylistItemDao tempItem;
	/**
	 * Playlist position from before the first temporary item, restored by clearTempItem.
	 */
	private int savedPosition;
	/**
	 * Temporary items get ids -1, -2 and so on, so reports about a replaced one stop matching.
	 */
	private int nextTempId;
	private static final String TAG = PlaybackQueue.class.getSimpleName();
	
	Object lock;
	private boolean started;
	
	AppController player;
	protected MessageBus messenger;
	
	public PlaybackQueue(AppController player) {
		
		lock = new Object();
		tempItem = null;
		started = false;
		positionPending = false;
		nextTempId = -1;
		artwork = null;
		savedPosition = 0;
		playlists = new ArrayList();
		selection = new ArrayList();
		cuePoints = new ArrayList();
		this.player = player;
		messenger = MessageBus.getInstance(player.getContext());
		playbackEvents = new PlaybackController(player.getContext(), this);
	}
	
	/**
	 * Runs once. The unsaved playlist exists before selection, so a stored id that no longer
	 * exists falls back to it.
	 */
	public void start() {
		
		if (!started) {
			started = true;
			Playlist.createTable(player.getDatabase().getDatabase());
			PlaylistItemDao.createTable(player.getDatabase().getDatabase());
			Playlist.loadPlaylists(player, playlists);
			getOrCreateNewPlaylist();
			selectPlaylist(PlayerSettings.getPlaylistId(player.getContext()));
			WidgetProvider.refreshHasWidgets(player.getContext(), player.getWidgetManager());
		}
	} 
	
	public void setListener(PlaybackCallback listener) {
		callback = listener;
	}
	
	public PlaybackController getPlaybackEvents() {
		return playbackEvents;
	}
	
	/**
	 * Artwork and cue points are cleared first so nothing of the previous song lingers.
	 * artworkListener redraws the widgets when art arrives; with no item no art is requested, so
	 * they are redrawn here.
	 */
	protected void refreshCurrent() {
		playbackEvents.onTrackSelected();
		artwork = null;
		PlaylistItemDao pli = getCurrentItem();
		cuePoints.clear();
		if (pli != null) {
			
			player.getArtworkProvider()
				.newRequest(pli.artistName, pli.albumName)
				.setSize(400, 400)
				.setAllowUpscale(true)
				.setCallback(artworkListener);
			
			// If we aren't playing a temp item, list cue points
			if (tempItem == null) {
				player.getDatabase().getCuePositions(pli.songId, cuePoints);
				Collections.sort(cuePoints, cueComparator);
			}
		} else {
			if (tempItem == null)
				updateWidgets();
		}
	}
	
	
	public Bitmap getArtwork() {
		return artwork;
	}
	
	public PlaylistItemDao getCurrentItem() {
		if (tempItem != null)
			return tempItem;
		return currentPlaylist == null ? null : currentPlaylist.getActiveSong();
	}
	
	public int getCurrentIndex() {
		return currentPlaylist == null ? -1 : currentPlaylist.getActiveIndex();
	}
	
	public int getItemCount() {
		return currentPlaylist == null ? 0 : currentPlaylist.songs.size();
	}
	
	public Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public ArrayList getPlaylists() { 
		return playlists;
	}
	
	public Playlist findPlaylist(long id) {
		for (int i = 0; i < playlists.size(); ++i) {
			if (((Playlist)playlists.get(i)).id == id)
				return (Playlist)playlists.get(i);
		}
		return null;
	}
	
	public boolean renamePlaylist(long id, String name) {
		Playlist playlist = findPlaylist(id);
		return playlist == null ? false : playlist.rename(player.getContext(), name);
	}
	
	public long[] getPlaylistIds() {
		long[] ids = new long[playlists.size()];
		for (int i = 0; i < playlists.size(); ++i)
			ids[i] = ((Playlist)playlists.get(i)).id;
		return ids;
	}
	
	public void pauseCurrent() {
		if (currentPlaylist != null)
			currentPlaylist.save(false);
	}
	
	public void setCurrentIndex(int index) {
		currentPlaylist.setActiveSongAt(index);
	}
	
	public void setCurrentItem(long id) {
		currentPlaylist.setActiveSongById(id);
	}
	
	/**
	 * An unknown id falls back to the unsaved -1 playlist. Reselecting the current one does
	 * nothing; otherwise the old one is saved first and the new one is recorded as last. Example:
	 * with playlist 3 current, selectPlaylist(7) for a missing 7 saves 3 and opens the -1
	 * playlist.
	 */
	public void selectPlaylist(long id)
	{
		Playlist opened = null;
		for (int i = 0; i < playlists.size(); ++i)
		{
			if (((Playlist)playlists.get(i)).id == id)
			{
				opened = (Playlist)playlists.get(i);
				break;
			}
		}
		
		if (currentPlaylist == null || opened != currentPlaylist)
		{
			pauseCurrent();
			if (opened == null)
				opened = getOrCreateNewPlaylist();
			currentPlaylist = opened;
			currentPlaylist.saveLastPlaylist();
		}
		
	} 
	
	public int getPlaylistSize(int id) {
		for (int i = 0; i < playlists.size(); ++i)
			if (((Playlist)playlists.get(i)).id == id)
				return ((Playlist)playlists.get(i)).songs.size();
		
		return 0;
	}
	
	/**
	 * The id -1 playlist has just been stored under a real id, so a fresh unsaved one takes its place.
	 */
	public void onPlaylistCreated() {
		getOrCreateNewPlaylist();
	}
	
	protected Playlist getOrCreateNewPlaylist()
	{
		Playlist opened;
		for (int i = 0; i < playlists.size(); ++i)
		{
			opened = (Playlist)playlists.get(i);
			if (opened.id == -1)
				return opened;
		}
		
		opened = new Playlist(player);
		opened.id = -1;
		opened.name = "New playlist";
		playlists.add(opened);
		return opened;
	}

	/**
	 * Needs a current playlist. Playback starts only when the playlist goes from empty to
	 * non-empty: 0 to 3 songs calls refreshPlayback, 2 to 5 does not.
	 */
	public boolean addItems(Context context, ArrayList songs) {
		
		int oldSize = currentPlaylist.songs.size();
		boolean added = currentPlaylist.addQueuedSongs(context, songs); 
		if (oldSize == 0 && currentPlaylist.songs.size() > 0) {
			refreshPlayback();
		}
		return added;
	}
	
	/**
	 * The -1 playlist cannot be removed. Removing the current one first switches to the -1
	 * playlist and records it as last; an unknown id returns false.
	 */
	public boolean removePlaylist(long id) {
		if (id != -1) {
			for (int i = 0; i < playlists.size(); ++i) {
				Playlist p = (Playlist)playlists.get(i);
				if (p.id == id) {
					if (p == currentPlaylist) {
						currentPlaylist = getOrCreateNewPlaylist();
						currentPlaylist.saveLastPlaylist();
					}
					p.deleteRecord(player.getDatabase().getDatabase());
					playlists.remove(i);
					return true;
				}
			}
		}
		return false;	
	}
	
	public void clearSelection() {
		selection.clear();
	}
	
	
	/**
	 * Only for saved playlists (id 0 or more). It removes the cue at exactly the current position,
	 * then reloads and re-sorts the whole list.
	 */
	public void removeFromCue() {
		if (currentPlaylist != null && currentPlaylist.id >= 0) {
			PlaylistItemDao pli = getCurrentItem();
			if (pli != null) {
				if (player.getDatabase().removeCuePoint(pli.songId, currentPlaylist.playPosition)) {
					player.getDatabase().getCuePositions(pli.songId, cuePoints);
					Collections.sort(cuePoints, cueComparator);
					messenger.enqueue(new PlayerMessage(R.integer.MSG_CUECHANGED, 0, 0));
				}
			}
		}
	}
	
	public void addToCue() {
		if (currentPlaylist != null && currentPlaylist.id >= 0) {
			PlaylistItemDao pli = getCurrentItem();
			if (pli != null) {
				if (player.getDatabase().addCuePoint(pli.songId, currentPlaylist.playPosition, pli.length)) {
					cuePoints.add(currentPlaylist.playPosition);
					Collections.sort(cuePoints, cueComparator);
					messenger.enqueue(new PlayerMessage(R.integer.MSG_CUECHANGED, 0, 0));
				}
			}
		}
	}
	
	/**
	 * Toggles the global setting when preferences control it, otherwise flips the playlist's flag
	 * between 0 and 1; the message argument is 1 only in the global case.
	 */
	public void toggleTimeDisplay() {
		Playlist p = getCurrentPlaylist();
		if (player.getPreferences().controlsTimeDisplay) {
			player.getPreferences().toggleTimeDisplay();
		} else {
			if (p.timeDisplay != 0)
				p.timeDisplay = 0;
			else
				p.timeDisplay = 1;
		}
		
		messenger.enqueue(new PlayerMessage(R.integer.MSG_TIMEDISPLAYCHANGED, (!player.getPreferences().controlsTimeDisplay ? 0 : 1), 0));
		
	}
	
	/**
	 * The per-playlist mode cycles 0, 1, 2, 0; onTrackComplete decides what each mode does at the
	 * end of a song.
	 */
	public void cycleRepeat() {
		Playlist p = getCurrentPlaylist();
		if (player.getPreferences().controlsRepeat) {
			player.getPreferences().cycleRepeat();
		} else {
			++p.repeatMode;
			if (p.repeatMode > 2)
				p.repeatMode = 0;
		}
		messenger.enqueue(new PlayerMessage(R.integer.MSG_REPEATCHANGED, (!player.getPreferences().controlsRepeat ? 0 : 1), 0));
	}
	
	/**
	 * Only switching on reshuffles and restarts at the first song of the new order. Per playlist,
	 * a non-zero shuffle means on, and the current time in milliseconds is stored as both flag and
	 * seed.
	 */
	public void toggleShuffle() {
		
		Playlist p = getCurrentPlaylist();
		if (player.getPreferences().controlsShuffle) {
			player.getPreferences().toggleShuffle();
			if (player.getPreferences().shuffle)
			{
				p.reshuffle(true);
				p.playSongAt(0);
			}
		} else {
			if (p.shuffle == 0) {
				p.shuffle = System.currentTimeMillis();
				p.shuffleSeed = p.shuffle;
				p.reshuffle(false);
				p.playSongAt(0);
			}
			else {
				p.shuffle = 0;
			}
		}
		
		messenger.enqueue(new PlayerMessage(R.integer.MSG_SHUFFLECHANGED, (!player.getPreferences().controlsShuffle ? 0 : 1), 0));
	}
	
	/**
	 * positionPending drops immediate reports still carrying the old time until a regular report
	 * confirms the seek. The seek goes to the callback or, when none is bound, to the service.
	 */
	public void seekToPosition(int position) {
		positionPending = true;
		getCurrentPlaylist().setPlayPosition(position);
		if (callback != null) {
			callback.onSeekPosition(position);
		} else {
			MosaicPlayerService.sendSeek(player.getContext(), position);
		}
	}
	
	public void setSeeking(boolean seeking) {
		this.seeking = seeking;
		if (!this.seeking) {
			playbackEvents.resumeForReason(PlayReason.TRACK_COMPLETE);
		}
	}
	
	/**
	 * While dragging, only the stored position moves and no real seek happens: fraction 0.25 of a
	 * 200000 song shows 50000.
	 */
	public void seekToFraction(float fraction) {
		if (seeking) {
			PlaylistItemDao song = getCurrentItem();
			if (song != null) {
				currentPlaylist.playPosition = (int)(song.length * fraction);
				messenger.enqueue(new PlayerMessage(R.integer.MSG_PLAYPOSITIONCHANGED, 0, 0));
			}
		} else {
			positionPending = true;
			getCurrentPlaylist().seekTo(fraction);
			if (callback != null) {
				callback.onSeekFraction(fraction);
			} else {
				MosaicPlayerService.sendSeekFraction(player.getContext(), fraction);
			}
		}
	}
	
	/**
	 * Going past the end moves to the next song: at 190000 in a 200000 song, seekForward(15000)
	 * gives 205000, so playNext runs.
	 */
	public void seekForward(int ms) {
		PlaylistItemDao p = getCurrentItem();
		if (p != null) {
			int newTime = currentPlaylist.playPosition + ms;
			if (newTime > p.length) {
				playNext();
			} else {
				seekToPosition(newTime); 
			}
		}
	}
	
	public void seekBackward(int ms) {
		PlaylistItemDao p = getCurrentItem();
		if (p != null)
		{
			int newTime = currentPlaylist.playPosition - ms; 
			seekToPosition(newTime < 0 ? 0 : newTime); 
		}
	}
	
	public void setItemPosition(long id, int time) {
		player.getDatabase().addPlayTime(id, time);
	}
	
	public boolean reloadWidgets(boolean update) {
		updateWidgets();
		return true;
	}
	
	public void notifyPlaylistChange(boolean playing) {
		
		if (PlayerSettings.getPauseSlide(player.getContext())) {
			
			if (playing) {
				playbackEvents.resumeForReason(PlayReason.PLAYLISTCHANGE);
			} else {
				playbackEvents.stopForReason(PlayReason.PLAYLISTCHANGE);
			}
		}
	}
	
	public ArrayList getCueList() {
		return (getCurrentItem() == null || cuePoints.size() == 0) ? null : cuePoints;
	}
	
	/**
	 * savedPosition is taken only for the first temporary item, so replacing one with another
	 * still returns to the original position. Each item starts at 0 and plays at once.
	 */
	public void setTempItem(
			int songId,
			int length,
			int artistId,
			String artistName,
			int albumId,
			String albumName,
			String title) {
		
		if (tempItem == null) {
			savedPosition = getCurrentPlaylist().playPosition; 
		}
		tempItem = new PlaylistItemDao();
		tempItem.id = nextTempId--;
		tempItem.songId = songId;
		tempItem.length = length;
		tempItem.artistId = artistId;
		tempItem.artistName = artistName;
		tempItem.albumId = albumId;
		tempItem.albumName = albumName;
		tempItem.title = title;
		getCurrentPlaylist().playPosition = 0;
		refreshCurrent();
		
		playbackEvents.applyPlayState(true);
	}
	
	public void clearTempItem() {
		if (tempItem != null) {
			tempItem = null;
			getCurrentPlaylist().playPosition = savedPosition;
			refreshCurrent();
		}
	}
	
	public boolean hasTempItem() {
		return tempItem != null;
	}
	
	/**
	 * index is 1-based for display, so with no playlist it is 0.
	 */
	public PlaybackState buildWidgetState() {
		PlaybackState pbs = new PlaybackState();
		pbs.track = getCurrentItem();
		pbs.playing = playbackEvents.isActive();
		pbs.cover = artwork;
		pbs.index = getCurrentIndex() + 1;
		pbs.count = getItemCount();
		return pbs;
	}
	
	/**
	 * Under lock, any running update is interrupted so it skips the widget kinds it has not drawn
	 * yet. The shared state is then set at once, and a new thread does the drawing.
	 */
	final void updateWidgets() {
		
		synchronized (lock) {
			if (updateThread != null) {
				updateThread.interrupt();
				updateThread = null;
			}
		
			WidgetPrefs.setState(buildWidgetState());
		
			updateThread = new WidgetUpdateThread(this, buildWidgetState());
			updateThread.start();
		}
	}
	
	WidgetUpdateThread updateThread;
	
	
	/**
	 * Toggles play and pause (the bar's play button, the headset's single press, a shake). A song
	 * played on its own from the library is ended and playback paused.
	 */
	public void togglePlayPause() {
		if (tempItem != null) {
			clearTempItem();
			playbackEvents.pause();
		} else {
			playbackEvents.togglePlay();
		}
	}

	public void refreshPlayback() {
		playbackEvents.play();
	}

	/**
	 * Fades out and stops for good: unlike a pause, the stop notice is sent even when already paused.
	 */
	public void stop() {
		if (callback != null)
			callback.onPause();
		playbackEvents.stop();
	}

	/**
	 * Told by the playing side when playback really starts or stops; the widgets are redrawn.
	 */
	public void setPlaying(boolean playing) {
		updateWidgets();
	}

	public void pause() {
		if (tempItem != null) {
			clearTempItem();
			playbackEvents.pause();
		} else {
			playbackEvents.pause();
		}
	}

	/**
	 * Returns -1 with no item, 0 for a zero length, and otherwise position over length: 50000 into
	 * a 200000 song gives 0.25.
	 */
	public float getProgress() {
		PlaylistItemDao current = getCurrentItem();
		return 
			current == null ? -1 :
				current.length == 0 ? 0 : 
					(float)getCurrentPlaylist().playPosition / (float)current.length;
	}

	public int getPosition() {
		PlaylistItemDao item = getCurrentItem();
		return item == null ? 0 : getCurrentPlaylist().playPosition;
	}
	
	/**
	 * With a temporary item the playlist does not advance; the item ends and the saved song and
	 * position return.
	 */
	public void playNext() {
		if (tempItem != null) {
			clearTempItem();
		} else {
			currentPlaylist.playNext();
		}
	}
	
	public void playPrevious() {
		if (tempItem != null) {
			clearTempItem();
		} else {
			currentPlaylist.playPrevious();
		}
	}

	public void onPlaybackError(long mediaType) {
		Toast.makeText(player.getContext(), "Error playing song", Toast.LENGTH_SHORT).show();
		playbackEvents.stop();
	}

	/**
	 * The controller hears every completion, but nothing else happens while seeking. An ended
	 * temporary item hands back to the playlist, and onAudioFocusLost is called if the playlist
	 * has no song.
	 */
	public void onTrackComplete(long id) {
		
		playbackEvents.onTrackComplete();
		
		if (!seeking) {
			if (tempItem != null) {
				playNext();
				if (getCurrentItem() == null) {
					playbackEvents.onAudioFocusLost();
				}
			} else {
				Playlist playlist = getCurrentPlaylist();
				if (playlist.getActiveSong() == null) {
					playbackEvents.onAudioFocusLost();
				} else {
					// Mode 2, or mode 1 with one song, replays from 0 and restarts only if the
					// controller is still active. Mode 1 with more songs always advances, and mode
					// 0 advances until the last song.
					if (playlist.getRepeatMode() == 2 || 
						(playlist.getRepeatMode() == 1 && playlist.songs.size() == 1)) {
						seekToPosition(0);
						if (playbackEvents.isActive())
						{
							playbackEvents.play();
						}
					} else if (playlist.getRepeatMode() == 1 && playlist.songs.size() > 0) {
						playNext();
					} else if (!playlist.isLastSong()) {
						playNext();
					} else {
						// end of playlist
						playbackEvents.onAudioFocusLost();
						// onAudioFocusLost is called first, then the playlist rewinds to its first
						// song at 0 without playing.
						playlist.playSongAt(0);
						seekToPosition(0);
					}
				}
			}
		}
	}

	/**
	 * Only reports for the current item count; immediate ones go to the message bus and regular
	 * ones to the callback. Example: after seekToPosition(30000), an immediate report of 10000 is
	 * dropped.
	 */
	public void onPositionUpdate(long itemId, int position, boolean immediate) {
		// Ignore immediate updates while seeking or while a seek
		// has not yet been confirmed by a real position update.
		if ((this.seeking || this.positionPending) && immediate) {
			return;
		}
		if (!immediate) {
			positionPending = false;
		}
		PlaylistItemDao current = getCurrentItem();
		
		if (current != null && current.id == itemId) {
			if (currentPlaylist.playPosition != position) {
				currentPlaylist.playPosition = position;
				if (immediate) {
					messenger.enqueue(new PlayerMessage(R.integer.MSG_PLAYPOSITIONCHANGED, 0, 0));
				} else if (callback != null) {
					callback.onPositionChanged();
				}
			}
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so both exist before start or
	 * refreshCurrent uses them.
	 */
	BitmapCallback artworkListener = new ArtworkCallback(this);
	Comparator cueComparator = new IntegerComparator(this);
	
}
