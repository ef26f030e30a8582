/*
 * Sorts AuditCategory values by display label using the collation in Messages.compareCollated; the
 * raw compare casts both arguments, so passing any other type throws ClassCastException.
 */
package SourceFile;

import java.util.Comparator;

class AuditCategoryComparator implements Comparator
{
    public int compareByLabel(AuditCategory cat1, AuditCategory cat2)
    {
        return Messages.compareCollated(cat1.getLabel(), cat2.getLabel());
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        AuditCategory cat1 = (AuditCategory) o1;
        AuditCategory cat2 = (AuditCategory) o2;
        return compareByLabel(cat1, cat2);
    }
}
