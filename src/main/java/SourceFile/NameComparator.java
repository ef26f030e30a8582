/*
 * Orders ItemResults by label through Messages.compareLoosely; the raw compare casts both
 * arguments to ItemResult.
 */
package SourceFile;

import java.util.Comparator;

class NameComparator
		implements Comparator
{
	public int compareItems(ItemResult o1, ItemResult o2)
	{
		return Messages.compareLoosely(o1.getLabel(), o2.getLabel());
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		return compareItems((ItemResult) o1, (ItemResult) o2);
	}
}
