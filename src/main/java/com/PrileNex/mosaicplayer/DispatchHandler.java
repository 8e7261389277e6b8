/*
 * Runs on the looper it is given. It turns message code 1 into a flush of the bus's pending
 * messages and passes any other code to the base Handler.
 */
package com.PrileNex.mosaicplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DispatchHandler extends Handler {
    final MessageBus bus;

    DispatchHandler(MessageBus bus, Looper looper) {
        super(looper);
        this.bus = bus;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                this.bus.dispatchPending();
                return;
            default:
                super.handleMessage(msg);
        }
    }
}
