/*
 * Sorts indicator groups by where their earliest indicator appears in a given list.
 */
package SourceFile;

import java.util.Comparator;
import java.util.List;

class GroupOrderComparator implements Comparator
{
    final List order;

    GroupOrderComparator(List order)
    {
        this.order = order;
    }

    public int compareByIndex(IndicatorGroup o1, IndicatorGroup o2)
    {
        // The difference of the two smallest indexes gives the sign; an indicator absent from the
        // list counts as index -1.
        return o1.minIndexIn(order) - o2.minIndexIn(order);
    }

    public int compare(Object o1, Object o2)
    {

        return compareByIndex((IndicatorGroup) o1, (IndicatorGroup) o2);
    }
}
