package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

// Inserts new elements at the head, so the most recently queued element is taken first.
@SuppressLint({"NewApi"})
class PrependingDeque extends LinkedBlockingDeque {
    PrependingDeque() {
    }

    // offer, add and put all insert at the head, so take and poll return the newest element first.
    // offerLast and putLast keep their normal tail behaviour.
    public boolean offer(Object e) {
        return super.offerFirst(e);
    }

    public boolean offer(Object e, long timeout, TimeUnit unit) throws InterruptedException {
        return super.offerFirst(e, timeout, unit);
    }

    public boolean add(Object e) {
        return super.offerFirst(e);
    }

    public void put(Object e) throws InterruptedException {
        super.putFirst(e);
    }
}
