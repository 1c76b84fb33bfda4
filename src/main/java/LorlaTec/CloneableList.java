/*
 * ArrayList whose clone returns a new list presized to this one, deep-cloning DeepCloneable
 * elements and sharing every other element by reference.
 */
package LorlaTec;

import java.util.ArrayList;

public class CloneableList<T> extends ArrayList<T> implements DeepCloneable
{
	public CloneableList() {
	}
	
	public CloneableList(final int initialCapacity) {
		super(initialCapacity);
	}
	
	// Copies the list, cloning every element that supports it.
	@Override
	public Object clone() {
		final CloneableList<T> copy = new CloneableList<T>(this.size());
		for (final T item : this) {
			if (item instanceof DeepCloneable) {
				copy.add((T)((DeepCloneable)item).clone());
			}
			else {
				copy.add(item);
			}
		}
		return copy;
	}
}
