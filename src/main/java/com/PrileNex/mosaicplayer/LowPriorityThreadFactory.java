package com.PrileNex.mosaicplayer;

import java.util.concurrent.ThreadFactory;

class LowPriorityThreadFactory implements ThreadFactory {
    LowPriorityThreadFactory() {
    }

    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        // Priority 1 equals Thread.MIN_PRIORITY, the lowest Java allows.
        t.setPriority(1);
        return t;
    }
}
