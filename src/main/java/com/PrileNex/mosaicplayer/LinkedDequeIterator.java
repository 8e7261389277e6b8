package com.PrileNex.mosaicplayer;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Holds the item read under the lock in advance, so next() returns that item even if its node is
 * removed later.
 */
abstract class LinkedDequeIterator implements Iterator {
	final BoundedBlockingDeque owner;
    DequeNode next;        // Node to return next
    Object nextItem;       // item of next, held for the following next() call
    private DequeNode lastReturned;        // Node last returned by a next() call

    LinkedDequeIterator(BoundedBlockingDeque owner) {
    	this.owner = owner;
        // advance runs from this constructor before subclass fields are assigned, so subclasses
        // may use only owner there.
        advance();
    }

    public boolean hasNext() {
        return next != null;
    }

    public Object next() {
        DequeNode p = next;
        if (p == null) 
        	throw new NoSuchElementException();
        lastReturned = p;
        Object x = nextItem;
        advance();
        return x;
    }

    /**
     * Removes the last returned node by identity. A second call without next() in between throws.
     */
    public void remove() {
        DequeNode p = lastReturned;
        if (p == null) throw new IllegalStateException();
        lastReturned = null;
        owner.unlinkNode(p);
    }
    
    abstract void advance();
    
}
