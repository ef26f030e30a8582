package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.Comparator;

/**
 * Compares {@link AggregatedScore}s by the sort value built from {@link IndicatorOverview#firstColumnPattern}.
 */
class AnswerComparator implements Comparator {

    private String sortKey;

    AnswerComparator(Evaluation r, Language l) {
        sortKey = IndicatorOverview.firstColumnPattern.getText(r, l);
        // A null pattern is kept as null and passed on to buildSortValue as it is.
        if (sortKey != null) {
            // drop the sequence number placeholder and line breaks
            sortKey = Stuff.replace(sortKey, "seqnumber", "").replaceAll("\\n", "");
        }
    }

    /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     *
     * @param o1 the first object to be compared.
     * @param o2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the
     *         first argument is less than, equal to, or greater than the
     *         second.
     */
    public int compareItems(AggregatedScore o1, AggregatedScore o2) {
        // The loose comparison ranks items by the built sort values rather than by the items
        // themselves.
        return Messages.compareLoosely(SettingSupport.buildSortValue(o1.getEvaluation(), o1.getAddressee(), sortKey), SettingSupport.buildSortValue(o2.getEvaluation(), o2.getAddressee(), sortKey));
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        // Raw comparator: any element that is not an AggregatedScore throws a ClassCastException.
        return compareItems((AggregatedScore) o1, (AggregatedScore) o2);
    }
}
