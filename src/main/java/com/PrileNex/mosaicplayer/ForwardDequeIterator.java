/*
 * Walks a BoundedBlockingDeque from head to tail: each advance() takes the deque's lock, steps one
 * node and caches its item, which next() later returns unlocked.
 */
package com.PrileNex.mosaicplayer;

import java.util.concurrent.locks.ReentrantLock;

class ForwardDequeIterator extends LinkedDequeIterator {
	final BoundedBlockingDeque queue;
	
	ForwardDequeIterator(BoundedBlockingDeque queue) {
		super(queue);
		this.queue = queue;
	}
	
	// called from the super constructor, before queue is assigned
	void advance() {
		ReentrantLock lock = owner.lock;
		lock.lock();
		try {
			next = next == null ? owner.head : next.next;
			nextItem = next == null ? null : next.item;
		} finally {
			lock.unlock();
		}
	}
	
}
