// Stands in for support-v4 CircularArray (absent from the r7 jar): a double-ended queue.
package android.support.v4.util;

import java.util.LinkedList;

public final class CircularArray<E> {

	private final LinkedList<E> elements = new LinkedList<E>();

	public void addFirst(E e) {
		elements.addFirst(e);
	}

	/** Throws ArrayIndexOutOfBoundsException when empty. */
	public E popFirst() {
		if (elements.isEmpty()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return elements.removeFirst();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public int size() {
		return elements.size();
	}
}
