/*
 * Orders columns by their position in the list given at construction.
 */
package SourceFile;

import java.util.Comparator;
import java.util.List;

/**
 * diese Klasse definiert die Standardreihenfolge der importfelder
 */
class ExportOrderComparator<T> implements Comparator<T>
{
	final List items;

	ExportOrderComparator(ExportSurveyStep owner, List items)
	{
		this.items = items;
	}

	public int compareItems(ImportColumn<Participant, ActionKind> a1, ImportColumn<Participant, ActionKind> a2)
	{
		int index1 = items.indexOf(a1);
		int index2 = items.indexOf(a2);
		// Subtracts the two indexOf results, so a column missing from the list gets -1 and sorts
		// before all listed ones. The same column compares as 0.
		return index1 - index2;
	}

	@Override
	public int compare(T o1, T o2)
	{
		return compareItems((ImportColumn<Participant, ActionKind>) o1, (ImportColumn<Participant, ActionKind>) o2);
	}
}
