/*
 * Binder that holds the service it was created with.
 */
package com.PrileNex.mosaicplayer;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final MosaicPlayerService service;

    public ServiceBinder(MosaicPlayerService service) {
        this.service = service;
    }
}
