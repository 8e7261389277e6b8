/*
 * Immutable value: the three final fields are set once in the constructor and only read
 * afterwards.
 */
package com.PrileNex.mosaicplayer;

/**
 * A message for the MessageBus: its type is an R.integer.MSG_* id, the two arguments are free.
 */
public class PlayerMessage {
	public final int type;
	public final int arg;
	public final int arg2;

	public PlayerMessage(int type, int arg, int arg2) {
		this.type = type;
		this.arg = arg;
		this.arg2 = arg2;
	}
}
