/*
 * Implements a BlockingQueue as a doubly linked list bounded by a fixed capacity. Every read and
 * write of head, tail and count happens under one ReentrantLock. Producers append at the tail
 * through linkLast and consumers remove from the head through unlinkFirst. Both return a failure
 * value instead of waiting, so the put, take and timed methods loop on the notFull and notEmpty
 * conditions and retry. ForwardDequeIterator reads head and takes lock directly, so those two
 * fields are package-visible.
 */
package com.PrileNex.mosaicplayer;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class BoundedBlockingDeque
	extends AbstractQueue
    implements Serializable, BlockingQueue {
	/**
	 * Guards head, tail and count, and is also taken by ForwardDequeIterator while it steps.
	 */
	final ReentrantLock lock = new ReentrantLock();
	private final Condition notEmpty = lock.newCondition();
	private final Condition notFull = lock.newCondition();
	private final int capacity;
	transient DequeNode head;
	private transient DequeNode tail;
	private transient int count;

	public BoundedBlockingDeque(int capacity) {
		// Capacity must be positive; the no-argument constructor passes Integer.MAX_VALUE, which
		// leaves the deque effectively unbounded.
		if (capacity <= 0)
	    	throw new IllegalArgumentException();
		this.capacity = capacity;
	}

	public BoundedBlockingDeque() {
		this(Integer.MAX_VALUE);
	}

	/**
	 * Caller must hold lock. Returns false when full instead of blocking, leaving the choice to
	 * wait to the caller; for example with capacity 2 and count 2 nothing is linked.
	 */
	private boolean linkLast(Object e) {
		if (count >= capacity) 
	       	return false; 
		++count;
		DequeNode l = tail;
		DequeNode x = new DequeNode(e, l, null);
		tail = x;
		if (head == null)
			head = x;
		else
			l.next = x;
		notEmpty.signal();
		return true;
	}

	/**
	 * Caller must hold lock. Null means empty, which is unambiguous because every insert path
	 * rejects null elements.
	 */
	private Object unlinkFirst() {
		DequeNode f = head;
		if (f == null)
			return null;
		DequeNode n = f.next;
		head = n;
		if (n == null)
			tail = null;
		else
			n.prev = null;
		--count;
		notFull.signal();
		return f.item;
	}

	/**
	 * Caller must hold lock and x must be in the list. x keeps its own prev and next, so an
	 * iterator sitting on x can still step to its former successor.
	 */
	private void unlink(DequeNode x) {
		DequeNode p = x.prev;
		DequeNode n = x.next;
		if (p == null) {
			if (n == null) {
				head = tail = null;
			} else {
				n.prev = null;
				head = n;
			}
		} else if (n == null) {
			p.next = null;
			tail = p;
		} else {
			p.next = n;
			n.prev = p;
		}
		--count;
		notFull.signalAll();
	}

	public void addLast(Object e) {
	    if (!offerLast(e))
	        throw new IllegalStateException("Deque full");
	}

	public boolean offerLast(Object e) {
	    if (e == null) 
	    	throw new NullPointerException();
	    lock.lock();
	    try {
	    	return linkLast(e);
	    } finally {
	    	lock.unlock();
	    }
 	}

	/**
	 * Loops because a wake-up on notFull does not guarantee room: another producer may have filled
	 * the slot first, so linkLast is retried.
	 */
	public void putLast(Object e) throws InterruptedException	{
	    if (e == null) 
	    	throw new NullPointerException();
	    lock.lock();
	    try {
	    	while (!linkLast(e))
	    		notFull.await();
	    } finally {
	    	lock.unlock();
	    }
	}

	/**
	 * awaitNanos returns the time still left, so repeated waits share one budget; false comes back
	 * once that budget reaches zero or below while still full.
	 */
	public boolean offerLastTimed(Object e, long timeout, TimeUnit unit)
	        throws InterruptedException {
		if (e == null) 
			throw new NullPointerException();
		long nanos = unit.toNanos(timeout);
		lock.lockInterruptibly();
		try {
			while (!linkLast(e)) {
				if (nanos <= 0)
					return false;
				nanos = notFull.awaitNanos(nanos);
			}
			return true;
		} finally {
			lock.unlock();
		}
	}

	public Object removeFirst() {
		Object x = pollFirst();
		if (x == null)
			throw new NoSuchElementException();
		return x;
	}

	public Object pollFirst() {
		lock.lock();
	    try {
	    	return unlinkFirst();
	    } finally {
	    	lock.unlock();
	    }
	}

    public Object takeFirst() throws InterruptedException {
        lock.lock();
        try {
            Object x;
            while ((x = unlinkFirst()) == null)
            	notEmpty.await();
            return x;
        } finally {
            lock.unlock();
        }
    }
	
	/**
	 * A zero or negative timeout makes one attempt and returns null when empty, like pollFirst.
	 */
	public Object pollFirstTimed(long timeout, TimeUnit unit)
			throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		lock.lockInterruptibly();
		try {
			for (;;) {
				Object x = unlinkFirst();
				if (x != null)
					return x;
				if (nanos <= 0)
					return null;
				nanos = notEmpty.awaitNanos(nanos);
			}
		} finally {
			lock.unlock();
		}
	}

	public Object getFirst() {
		Object x = peekFirst();
		if (x == null)
			throw new NoSuchElementException();
		return x;
	}

	public Object peekFirst() {
		lock.lock();
		try {
      		return (head == null) ? null : head.item;
		} finally {
      		lock.unlock();
		}
	}

	/**
	 * Compares with equals from head to tail and removes only the first match; a null argument
	 * never matches.
	 */
	public boolean removeFirstOccurrence(Object o) {
		if (o == null)
			return false;
	    lock.lock();
	    try {
	    	for (DequeNode p = head; p != null; p = p.next) {
	    		if (o.equals(p.item)) {
	    			unlink(p);
	    			return true;
	    		}
	    	}
	    	return false;
	    } finally {
	        lock.unlock();
	    }
	}

	public boolean add(Object e) {
		addLast(e);
		return true;
	}

	public boolean offer(Object e) {
		return offerLast(e);
	}

	public void put(Object e) throws InterruptedException {
		putLast(e);
	}

	public boolean offer(Object e, long timeout, TimeUnit unit)
			throws InterruptedException {
		return offerLastTimed(e, timeout, unit);
	}

	public Object remove() {
		return removeFirst();
	}

	public Object poll() {
		return pollFirst();
	}

	public Object take() throws InterruptedException {
		return takeFirst();
	}

	public Object poll(long timeout, TimeUnit unit) throws InterruptedException {
		return pollFirstTimed(timeout, unit);
	}

	public Object element() {
		return getFirst();
	}

	public Object peek() {
		return peekFirst();
	}

	public int remainingCapacity() {
		lock.lock();
		try {
	  		return capacity - count;
		} finally {
	  		lock.unlock();
		}
	}

	/**
	 * @throws UnsupportedOperationException {@inheritDoc}
	 * @throws ClassCastException            {@inheritDoc}
	 * @throws NullPointerException          {@inheritDoc}
	 * @throws IllegalArgumentException      {@inheritDoc}
	 */
	public int drainTo(Collection c) {
		if (c == null)
			throw new NullPointerException();
		if (c == this)
			throw new IllegalArgumentException();
		lock.lock();
		try {
	  		// Copies every element before unlinking anything; the list is then dropped whole and
	  		// the count taken beforehand is returned.
	  		for (DequeNode p = head; p != null; p = p.next)
	  			c.add(p.item);
	  		int n = count;
	  		count = 0;
	  		head = tail = null;
	  		notFull.signalAll();
	 		return n;
		} finally {
	  		lock.unlock();
		}
	}

	/**
	 * @throws UnsupportedOperationException {@inheritDoc}
	 * @throws ClassCastException            {@inheritDoc}
	 * @throws NullPointerException          {@inheritDoc}
	 * @throws IllegalArgumentException      {@inheritDoc}
	 */
	public int drainTo(Collection c, int maxElements) {
		if (c == null)
			throw new NullPointerException();
		if (c == this)
			throw new IllegalArgumentException();
		lock.lock();
		try {
	    	// With 5 queued and maxElements 2, two are added to c, count falls to 3 and head is
	    	// the third node; a maxElements of zero or less moves nothing.
	    	int n = 0;
	  		while (n < maxElements && head != null) {
	    		c.add(head.item);  // In this order, in case add() throws.
	    		head = head.next;
	    		if (head != null)
	    			head.prev = null;
	    		--count;
	    		++n;
	  		}
	  		// tail stays valid while any node remains, so it is cleared only when the drain
	  		// emptied the list.
	  		if (head == null)
	    		tail = null;
	  		notFull.signalAll();
	  		return n;
		} finally {
	  		lock.unlock();
		}
	}

	// Collection methods

	public boolean remove(Object o) {
		return removeFirstOccurrence(o);
	}

	public int size() {
		lock.lock();
	    try {
	    	return count;
	    } finally {
	    	lock.unlock();
	    }
	}

	public boolean contains(Object o) {
		if (o == null)
			return false;
		lock.lock();
	    try {
	    	for (DequeNode p = head; p != null; p = p.next)
	    		if (o.equals(p.item))
	    			return true;
	    	return false;
	    } finally {
	    	lock.unlock();
	    }
	}

	/**
	 * Matches by identity and scans the list, so a node already unlinked is left alone and false
	 * is returned.
	 */
	boolean unlinkNode(DequeNode node) {
		lock.lock();
	    try {
	    	for (DequeNode p = head; p != null; p = p.next)
	    		if (p == node) {
	    			unlink(p);
	    			return true;
	    		}
	    	return false;
	    } finally {
	    	lock.unlock();
	    }
	}

	public Object[] toArray() {
		lock.lock();
	    try {
	    	Object[] a = new Object[count];
	    	int k = 0;
	    	for (DequeNode p = head; p != null; p = p.next)
	    		a[k++] = p.item;
	    	return a;
	    } finally {
	    	lock.unlock();
	    }
	}

	public Object[] toArray(Object[] a) {
	    lock.lock();
	    try {
	        // A short array is replaced by a new one of the same component type; a longer one gets
	        // null after the last element, so 3 items in length 5 set a[3] to null.
	        if (a.length < count)
	        	a = (Object[])
	        		Array.newInstance(a.getClass().getComponentType(), count);
	        int k = 0;
	        for (DequeNode p = head; p != null; p = p.next)
	        	a[k++] = p.item;
	        if (a.length > k)
	        	a[k] = null;
	        return a;
	    } finally {
	        lock.unlock();
	    }
	}

	public String toString() {
		lock.lock();
		try {
	  		// AbstractCollection.toString walks iterator(), whose advance takes this lock again;
	  		// ReentrantLock allows that, and no other thread can change the list meanwhile.
	  		return super.toString();
		} finally {
	  		lock.unlock();
		}
	}

	/**
	 * Atomically removes all of the elements from this deque.
	 * The deque will be empty after this call returns.
	 */
	public void clear() {
		lock.lock();
		try {
			head = tail = null;
			count = 0;
			notFull.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public Iterator iterator() {
		return new ForwardDequeIterator(this);
	}
	
}
