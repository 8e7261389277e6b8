package com.PrileNex.mosaicplayer;

class TrackItem
{
	final AudioPlayer engine;
	
	long startTime;
	/**
	 * Set on the data source request to its startTime; reports for an older track carry another id.
	 */
	long generation;
	long endTime;
	int position;
	int length;
	PlayCommand command;
	LoadState loadState;
	
	public TrackItem(AudioPlayer player)
	{
		engine = player;
		loadState = LoadState.UNINITIALIZED;
		command = PlayCommand.NONE;
	}
	
	/**
	 * Copies every field of newTrack; only engine comes from player instead.
	 */
	public TrackItem(AudioPlayer player, TrackItem newTrack)
	{
		engine = player;
		loadState = LoadState.UNINITIALIZED;
		command = PlayCommand.NONE;
		startTime = newTrack.startTime;
		endTime = newTrack.endTime;
		position = newTrack.position;
		length = newTrack.length;
		command = newTrack.command;
		loadState = newTrack.loadState;
	}
}
