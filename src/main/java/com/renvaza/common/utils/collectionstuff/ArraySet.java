package com.renvaza.common.utils.collectionstuff;

import java.util.ArrayList;

/**
 * A list in insertion order that keeps each element once.
 * 
 * @param <E>
 *            the element type
 */
public class ArraySet<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    /**
     * Appends the element unless the list already contains it.
     * 
     * @return true if the element was added.
     */
    @Override
    public boolean add(E element) {
	// contains scans the whole list, so each add takes time linear in the size. A duplicate leaves
	// the list unchanged and returns false.
	return !contains(element) && super.add(element);
    }
}
