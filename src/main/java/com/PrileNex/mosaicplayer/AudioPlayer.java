package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.PrileNex.mosaicplayer.playback.PlaybackQueue;

import java.io.IOException;

/**
 * Handles playback of tracks on a player thread, with fades between them.
 */
public class AudioPlayer {

	private final static String TAG = AudioPlayer.class.getSimpleName();
	private final int MSG_FADE = 1;
	private final int MSG_POSITION = 2;
	private final int POSITION_INTERVAL_MS = 200;
	/**
	 * With 0.1 per step every 50 ms, a full fade takes 10 steps, about 500 ms.
	 */
	private float fadeStep = 0.1f;
	private int fadeIntervalMs = 50;
	private Context context;
	MediaPlayer mediaPlayer;

	/**
	 * The track to switch to once the current track has faded out
	 */
	TrackItem nextTrack;

	/**
	 * The current track being played
	 */
	TrackItem currentTrack;

	/**
	 * Volume scale of the track
	 */
	float trackGain = 1f;

	
	/**
	 * Multiplies the result of the fade curve in applyVolume.
	 */
	float masterVolume = 1f;
	
	/**
	 * Time playback was started, used to report the elapsed play time
	 */
	private long startTime;

	/**
	 * The last requested data source
	 */
	TrackItem dataSourceRequest;

	/**
	 * Id of the current track, passed on to position, error and completion reports
	 */
	long currentTrackId = -1;

	/**
	 * Id of the audio file loaded into the media player
	 */
	private long loadedTrackId = -1;

	Handler playerHandler;
	Handler mainHandler;
	PlaybackQueue library;

	/**
	 * Kept between 0 and 1 by the step methods.
	 */
	private float fadeVolume;

	/**
	 * Guards lastPosition and lastPositionTrackId, which are written on the player thread.
	 */
	Object lock = new Object();
	int lastPosition = 0;
	long lastPositionTrackId = -1;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnSeekCompleteListener seekListener;
	private MediaPlayer.OnCompletionListener completionListener;

	public AudioPlayer(Context context, PlaybackQueue library, HandlerThread thread) {
		this.context = context;
		this.library = library;
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.playerHandler = new PlayerHandler(this, thread.getLooper());
		mediaPlayer = new MediaPlayer();
		errorListener = new PlayerErrorListener(this);
		seekListener = new PlayerSeekListener(this);
		completionListener = new PlayerCompletionListener(this);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnSeekCompleteListener(seekListener);
		mediaPlayer.setOnCompletionListener(completionListener);

		// start muted, the volume is faded in on play
		mediaPlayer.setVolume(0f, 0f);

	}

	/**
	 * -1 makes the first setMasterVolume call always post.
	 */
	private float lastVolume = -1f;

	/**
	 * With trackGain 1, fade 1 gives 1 and fade 0 gives 0. Fade 0.5 gives 1 − log10(5.5) ≈ 0.26,
	 * then multiplied by masterVolume.
	 */
	final void applyVolume() {
		// logarithmic volume curve
		float volume = 1f - (float) Math.log10(1f + 9f * (1f - trackGain * this.fadeVolume));
		volume *= this.masterVolume;
		mediaPlayer.setVolume(volume, volume);
	}

	/**
	 * Seeks on the player thread
	 * 
	 * @param newPosition
	 */
	public void seekTo(int newPosition) {
		playerHandler.post(new SeekRunnable(this, newPosition));
	}

	/**
	 * Seeks to a fraction of the track length on the player thread
	 */
	public void seekTo(float fraction) {
		playerHandler.post(new SeekTask(this, fraction));
	}

	public void setTrackGain(float gain) {
		playerHandler.post(new SetTrackGainTask(this, gain));
	}

	/**
	 * Moves gain up by one step
	 * 
	 * @return true if totally faded in
	 */
	private boolean stepFadeIn() {
		// Clamped to exactly 1, since adding 0.1 repeatedly does not land on 1.0 and the equality
		// check below would fail.
		fadeVolume += fadeStep;
		if (this.fadeVolume >= 1f)
			this.fadeVolume = 1f;
		applyVolume();
		return fadeVolume == 1f;
	}

	private boolean stepFadeOut() {
		this.fadeVolume -= this.fadeStep;
		if (this.fadeVolume <= 0f)
			this.fadeVolume = 0f;
		applyVolume();
		return this.fadeVolume == 0f;
	}

	/**
	 * audioId is the MediaStore audio id used by loadTrack. trackId becomes currentTrackId.
	 */
	public void setDataSource(int trackId, int audioId, int position, int length, boolean b) {
		Log.d(TAG, "XXXXXXXXXXSetDataSource position " + position);

		this.dataSourceRequest = new TrackItem(this);
		this.dataSourceRequest.startTime = trackId;
		this.dataSourceRequest.generation = trackId;
		this.dataSourceRequest.endTime = audioId;
		this.dataSourceRequest.position = position;
		this.dataSourceRequest.length = length;
		TrackItem requestCopy = new TrackItem(this, dataSourceRequest);
	
		playerHandler.post(new PromoteTrackTask(this,requestCopy));

	}

	public void stopAndRelease() {
		// cancel any of our pending jobs

		mainHandler.removeCallbacksAndMessages(null);
		// Clears pending fade and position messages so none run against the released player.
		playerHandler.removeCallbacksAndMessages(null);
		currentTrack = nextTrack = null;

		if (mediaPlayer != null) {
			try {
				// stop() throws IllegalStateException if the player was never prepared; that is
				// ignored.
				mediaPlayer.stop();
			} catch (IllegalStateException exc) {
			}

			mediaPlayer.release();

			this.loadedTrackId = -1;
			mediaPlayer = null;
		}
	}

	public float getVolume() {
		return masterVolume;
	}

	/**
	 * Sets the master volume of the player on the player thread.
	 * Differs from {@link #setFadeVolume}
	 * @param volume
	 */
	public void setMasterVolume(float volume) {
		// An unchanged volume posts nothing.
		if(volume != lastVolume)
		{
			lastVolume = volume;
			playerHandler.post(new SetTrackGainTask(this, volume));
		}
	}

	/**
	 * Changes offset of volume
	 * @param volume
	 */
	public void setFadeVolume(float volume) {
		playerHandler.post(new SetMasterVolumeTask(this, volume));
	}

	Runnable pauseTask = new PauseTask(this);

	public void pause() {
		// Removing both runnables first leaves only the latest fade request queued.
		playerHandler.removeCallbacks(playTask);
		playerHandler.removeCallbacks(pauseTask);
		playerHandler.post(pauseTask);
	}

	Runnable playTask = new PlayTask(this);

	public void play() {

		playerHandler.removeCallbacks(pauseTask);
		playerHandler.removeCallbacks(playTask);
		playerHandler.post(playTask);
	}

	/**
	 * Meant for use on the player thread
	 */
	private void loadTrack() {
		// A loaded track needs no further work.
		if (currentTrack.loadState == LoadState.LOADED)
			return;
		currentTrack.loadState = LoadState.UNINITIALIZED;

		currentTrackId = -1;
		startTime = 0;
		if (currentTrack.endTime != -1) {

			// The same audio id reuses the prepared player, skipping reset and prepare.
			if (currentTrack.endTime != loadedTrackId) {
				this.loadedTrackId = -1;
				mediaPlayer.reset();
				try {

					mediaPlayer.setDataSource(context, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							"/" + Long.toString(currentTrack.endTime)));
					// Prepares synchronously, which blocks the player thread.
					mediaPlayer.prepare();
					Log.d(TAG, "Loading audio" + Long.toString(currentTrack.endTime));
					loadedTrackId = currentTrack.endTime;
					currentTrack.loadState = LoadState.LOADED;
				} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException exc) {
					currentTrack.loadState = LoadState.ERROR;
					mainHandler.post(new ErrorTask(this, currentTrack.startTime));
				}
			} else
				currentTrack.loadState = LoadState.LOADED;
		}
		currentTrackId = currentTrack.startTime;
		if (currentTrack.loadState == LoadState.LOADED) {
			// A pending seek is applied once, then cleared to -1.
			if (currentTrack.position != -1) {
				mediaPlayer.seekTo(currentTrack.position);
				currentTrack.position = -1;
			}

			currentTrack.length = mediaPlayer.getDuration();
		}
	}

	public void setAuxSendLevel(float fraction) {
		this.mediaPlayer.setAuxEffectSendLevel(fraction);
	}

	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	/**
	 * Runs chain of steps for track transitions and fades.
	 */
	
	final void processPlayStep() {
		if (this.nextTrack != null) {
			if (!stepFadeOut()) {
				// Posts only if no fade step is pending, so steps don't double up and fade faster.
				if (!playerHandler.hasMessages(MSG_FADE))
					playerHandler.sendEmptyMessageDelayed(MSG_FADE, fadeIntervalMs);
				return; // stop here and pick up the next time around
			}
			// faded out by this point
			if (this.loadedTrackId != -1L) {
				playerHandler.removeMessages(MSG_POSITION);
				this.mediaPlayer.pause();

				// Report the elapsed play time
				reportPosition();
			}

			currentTrack = nextTrack;
			nextTrack = null;

			// endTime -1 means there is no audio: the player is reset and the track is marked
			// ERROR.
			if (currentTrack.endTime == -1) {
				this.loadedTrackId = -1L;
				this.currentTrackId = -1L;
				this.mediaPlayer.stop();
				mediaPlayer.reset();
				currentTrack.loadState = LoadState.ERROR;
				return;
			}

			currentTrack.loadState = LoadState.UNINITIALIZED;

			// a pending pause of the new track is dropped
			if (currentTrack.command == PlayCommand.PAUSE)
				currentTrack.command = PlayCommand.NONE;
		}

		if (currentTrack == null || currentTrack.loadState == LoadState.ERROR)
			return; // nothing to play!

		// Load, start and move to fade-in. Position polling starts every 200 ms.
		if (currentTrack.command == PlayCommand.PLAY_START) {
			this.loadTrack();
			if (currentTrack.loadState != LoadState.LOADED)
				return; // couldn't load, so just give up!

			mediaPlayer.start();
			startTime = System.currentTimeMillis();

			currentTrack.command = PlayCommand.PLAY_VOLUP;

			if (!playerHandler.hasMessages(MSG_POSITION))
				playerHandler.sendEmptyMessageDelayed(MSG_POSITION, POSITION_INTERVAL_MS);
		}

		if (currentTrack.command == PlayCommand.PLAY_VOLUP) {
			if (stepFadeIn()) {
				currentTrack.command = PlayCommand.PLAYING;
			} else {
				if (!playerHandler.hasMessages(MSG_FADE))
					playerHandler.sendEmptyMessageDelayed(MSG_FADE, fadeIntervalMs);
			}
		} else if (currentTrack.command == PlayCommand.PAUSE) {
			// The player pauses only once fully faded out; the play time is reported then.
			if (stepFadeOut()) {
				mediaPlayer.pause();
				currentTrack.command = PlayCommand.PAUSED;
				reportPosition();
			} else {
				if (!playerHandler.hasMessages(MSG_FADE))
					playerHandler.sendEmptyMessageDelayed(MSG_FADE, fadeIntervalMs);
			}

		}
	}

	public void reportPosition() {
		// startTime 0 means nothing to report. Resetting it reports each play run once.
		if (startTime != 0) {
			long ms = System.currentTimeMillis() - this.startTime;
			startTime = 0;
			mainHandler.post(new ProgressTask(this, loadedTrackId, (int) ms));
		}

	}

	/**
	 * Gets the position from the player and posts it to the UI thread
	 */
	final void updatePosition() {
		
		// Polling stops by itself once the track is not loaded or not playing, since no new
		// message is sent.
		if (currentTrack == null || currentTrack.loadState != LoadState.LOADED || (currentTrack.command != PlayCommand.PLAY_VOLUP && currentTrack.command != PlayCommand.PLAYING)) {
			return;
		}

		synchronized (lock) {
			lastPosition = mediaPlayer.getCurrentPosition();
			lastPositionTrackId = currentTrackId;
		}

		// Only the latest position update stays queued on the main thread.
		mainHandler.removeCallbacks(updatePositionRunnable);
		mainHandler.post(updatePositionRunnable);
		if (playerHandler.hasMessages(MSG_POSITION))
			return;

	    playerHandler.sendEmptyMessageDelayed(MSG_POSITION, POSITION_INTERVAL_MS);
	}

	Runnable updatePositionRunnable = new ProgressUpdateTask(this);
}
