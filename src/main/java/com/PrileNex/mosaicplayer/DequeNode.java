/*
 * One element of BoundedBlockingDeque's doubly linked list with its neighbour links.
 */
package com.PrileNex.mosaicplayer;

final class DequeNode {
	Object item;
	DequeNode prev;
	DequeNode next;
	
	DequeNode(Object item, DequeNode prev, DequeNode next) {
		this.item = item;
		this.prev = prev;
		this.next = next;
	}
	
}
