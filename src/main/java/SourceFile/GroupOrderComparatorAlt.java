/*
 * Orders indicator groups by the earliest list position of any of their indicators.
 */
package SourceFile;

import java.util.Comparator;
import java.util.List;

class GroupOrderComparatorAlt implements Comparator
{
    final List order;

    GroupOrderComparatorAlt(List order)
    {
        this.order = order;
    }

    public int compareByIndex(IndicatorGroup ig1, IndicatorGroup ig2)
    {
        // A group holding an indicator absent from the list gets index -1 and so sorts earlier.
        return ig1.minIndexIn(order) - ig2.minIndexIn(order);
    }

    public int compare(Object o1, Object o2)
    {
        return compareByIndex((IndicatorGroup) o1, (IndicatorGroup) o2);
    }
}
