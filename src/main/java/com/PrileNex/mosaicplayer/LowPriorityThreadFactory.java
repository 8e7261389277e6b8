/*
 * Creates plain threads at the lowest priority, so the tasks they run compete less with other
 * threads.
 */
package com.PrileNex.mosaicplayer;

import java.util.concurrent.ThreadFactory;

class LowPriorityThreadFactory implements ThreadFactory {
    LowPriorityThreadFactory() {
    }

    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }
}
