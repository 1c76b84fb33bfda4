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
		final CloneableList<T> data = new CloneableList<T>(this.size());
		for (final T lo : this) {
			if (lo instanceof DeepCloneable) {
				data.add((T)((DeepCloneable)lo).clone());
			}
			else {
				data.add(lo);
			}
		}
		return data;
	}
}
