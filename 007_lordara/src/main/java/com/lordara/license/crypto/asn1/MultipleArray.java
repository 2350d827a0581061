/*
 * Enumerates the first size entries of a given array in order, one per nextElement call, and
 * throws NoSuchElementException once they run out.
 */
package com.lordara.license.crypto.asn1;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class MultipleArray implements Enumeration {
	private Object[] arr;
	private int size;
	private int index;
	
	public MultipleArray(Object[] arr) {
		// Keeps the caller's array itself, so later changes to its entries show up in the
		// enumeration.
		this.arr = arr;
		size = arr.length;
		index = 0;
	}
	
	/**
	 * Only entries 0 to size-1 are returned; the rest are ignored.
	 */
	public MultipleArray(Object[] arr, int size) {
		this.arr = arr;
		this.size = size;
		index = 0;
	}

	public boolean hasMoreElements() {
		if ( index < size ) 
			return true;
		else 
			return false;
	}

	public Object nextElement() {
		if ( index < size ) 
			return arr[index++];
		else
			throw new NoSuchElementException("MultipleArray");
	}
}
