/*
 * One receiver's subscription to one message type on the bus.
 */
package com.PrileNex.mosaicplayer;

class Registration {
    int type;
    MessageReceiver receiver;
    final MessageBus bus;

    Registration(MessageBus bus) {
        this.bus = bus;
    }
}
