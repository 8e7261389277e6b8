package com.PrileNex.mosaicplayer;

/**
 * Playback command state kept on a TrackItem and set by tasks such as PlayTask and PauseTask.
 */
enum PlayCommand { NONE, PAUSE, PAUSED, PLAY_START, PLAY_VOLUP, PLAYING }
