/*
 * Forwards every uncaught exception to the service's stored default handler and adds no handling
 * of its own.
 */
package com.PrileNex.mosaicplayer;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    final MosaicPlayerService service;

    CrashHandler(MosaicPlayerService service) {
        this.service = service;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        service.defaultExceptionHandler.uncaughtException(thread, ex);
    }
}
