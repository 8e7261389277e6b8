/*
 * Sequences play, pause and stop requests against the queue's callback and messenger. Each public
 * command sets playRequested, and applyPlayState then reconciles it with the actual playing flag,
 * refreshing widgets and enqueuing MSG_PLAYCONTROL on each transition. stopForReason records why
 * playback halted, and resumeForReason restarts only when passed that same reason while play is
 * still requested. Without a callback, a play request is forwarded to the service instead.
 */
package com.PrileNex.mosaicplayer.playback;

import android.content.Context;

import com.PrileNex.mosaicplayer.MosaicPlayerService;
import com.PrileNex.mosaicplayer.R;
import com.PrileNex.mosaicplayer.PlayerMessage;

/**
 * Owns the play/pause/track sequencing responsibilities for the playback
 * engine. It keeps track of the current "desired" playstate (requested vs
 * actual) plus the reason playback last stopped so transient interruptions
 * can resume correctly.
 */
public class PlaybackController
{
  private PlaybackQueue engine;
  private Context context;
  private boolean playRequested;
  private boolean playing = false;
  private PlayReason reason;

  public PlaybackController(Context context, PlaybackQueue engine)
  {
    this.context = context;
    this.engine = engine;
  }

  public boolean isActive()
  {
    return playRequested && engine.getCurrentItem()!=null;
  }

  protected void applyPlayState(boolean play)
  {
    if(engine.getCurrentItem()==null)
      play=false;

    // Returning early when the target equals the current flag means repeated calls post no
    // messages; having no current item forces the target to stop.
    if(playing == play)
      return;

    if(engine.callback!=null)
    {
      if(play)
      {
        // Trusts the callback's isPlaying rather than assuming the start succeeded; if playback
        // did not start, the request is cancelled and handled like a focus loss.
        playing = engine.callback.isPlaying();
        if(playing)
        {
          engine.reloadWidgets(true);
          engine.messenger.enqueue(new PlayerMessage(
              R.integer.MSG_PLAYCONTROL,(playing ? 1 : 0),0));
        }
        else
        {
          playRequested = false;
          onAudioFocusLost();
        }
      }
      else
      {
        engine.callback.onPause();
        playing = false;
        engine.reloadWidgets(false);
        finishStop();
      }
    }
    else if(play)
      MosaicPlayerService.sendPlay(context);
  }

  public void stopForReason(PlayReason reason)
  {
    if(!playing)
      return;

    this.reason = reason;

    applyPlayState(false);
  }

 /*
  * check playstate to see if it was stopped for given reason if so resume, do
  * nothing otherwise
  */
  public void resumeForReason(PlayReason r)
  {
    if(playing)
      return;

    // Example: stopped with AUDIOFOCUSLOST and still requested, resumeForReason(AUDIOFOCUSLOST)
    // resumes, but resumeForReason(TRACK_COMPLETE) does nothing.
    if(playRequested && (reason == r))
    {
      reason = PlayReason.USER;
      applyPlayState(true);
    }
  }

  private void reapplyPlayState()
  {
    if(engine.getCurrentItem()==null)
      playRequested = false;

    reason = PlayReason.USER;
    applyPlayState(playRequested);
  }

  /* === ENGINE COMMANDS === */

  protected void togglePlay()
  {
    playRequested = !playRequested;

    reapplyPlayState();
  }

  protected void play()
  {
    playRequested = true;

    reapplyPlayState();
  }

  protected void pause()
  {
    playRequested = false;

    reapplyPlayState();
  }

  protected void stop()
  {
    playRequested = false;
    playing = false;
    reason = PlayReason.USER;

    finishStop();
  }

 /*
  * flag override in case autoplay on track completion happens
  */
  protected void onTrackComplete()
  {
    // Clears playing without touching playRequested, so a following onTrackSelected can restart
    // the next track automatically.
    playing = false;
    reason = PlayReason.TRACK_COMPLETE;
  }

  protected void onTrackSelected()
  {
    // Reset so that applyPlayState(true) is not skipped by its equality check.
    playing = false;

    if(engine.callback!=null)
      engine.callback.onPlay();

    if(playRequested)
    {
      reason = PlayReason.USER;
      applyPlayState(true);
    }

    engine.messenger.enqueue(new PlayerMessage(R.integer.MSG_TRACKSELECTED,0,0));
    engine.messenger.enqueue(new PlayerMessage(R.integer.MSG_CUECHANGED,0,0));
    engine.messenger.enqueue(new PlayerMessage(R.integer.MSG_PLAYPOSITIONCHANGED,0,0));
    engine.messenger.enqueue(new PlayerMessage(R.integer.MSG_PLAYCONTROL,0,0));
  }

  protected void onAudioFocusLost()
  {
    playRequested = false;

    finishStop();
  }

  private void finishStop()
  {
    // stopForReason leaves playRequested true, so a stop for a reason skips onStop and keeps the
    // resume possible.
    if(!playRequested)
    {
      if(engine.callback!=null)
        engine.callback.onStop();
      engine.messenger.enqueue(new PlayerMessage(R.integer.MSG_PLAYCONTROL,0,0));
    }
  }
}
