/*
 * Lists why playback stopped, so a resume request can match it.
 */
package com.PrileNex.mosaicplayer.playback;

public enum PlayReason
{
  USER,
  TRACK_COMPLETE,
  AUDIOFOCUSLOST,
  PLAYLISTCHANGE
}
