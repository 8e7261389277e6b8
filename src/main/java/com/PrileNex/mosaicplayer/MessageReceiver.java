/*
 * Callback the message bus calls on the main thread for each delivered message.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;

public interface MessageReceiver {
    void onMessage(Context context, PlayerMessage message);
}
