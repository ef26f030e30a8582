/*
 * Lists the sort orders for the course list, each with a numeric index, a display label, a Course
 * comparator and an optional list of distribution types. comparatorFor maps a stored index back to
 * its comparator, and availableValues filters the orders by the running distribution type;
 * toString returns the label, so the constants display as their label text.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Enumeration for the different event list sort orders
 */
public enum EventListSortOrder {

    /**
     * Each comparator call builds a new BaseEvalData, so a sort pays that cost on every
     * comparison.
     */
    RESULTS_ABSOLUTE_DESCENDING(0, "Absoluter Rücklauf absteigend", (a, b) -> {
        var evalData = BaseEvalData.create(PendingState.WITHOUT_PENDING);
        // Descending comes from swapping the operands: with counts a=3 and b=7 the result is 4, a
        // positive number, so b sorts first.
        return evalData.countOf(b) - evalData.countOf(a);
    }, null),
    RESULTS_ABSOLUTE_ASCENDING(1, "Absoluter Rücklauf aufsteigend", (a, b) -> {
        var evalData = BaseEvalData.create(PendingState.WITHOUT_PENDING);
        return evalData.countOf(a) - evalData.countOf(b);
    }, null),
    RESULTS_PERCENT_DESCENDING(2, "Prozentualer Rücklauf absteigend", (a, b) -> {
        var evalData = BaseEvalData.create(PendingState.WITHOUT_PENDING);
        return evalData.percentOf(b) - evalData.percentOf(a);
    }, null),
    RESULTS_PERCENT_ASCENDING(3, "Prozentualer Rücklauf aufsteigend", (a, b) -> {
        var evalData = BaseEvalData.create(PendingState.WITHOUT_PENDING);
        return evalData.percentOf(a) - evalData.percentOf(b);
    }, null),
    /**
     * The label includes Course.getTermName(), evaluated once when the enum is initialised.
     */
    VA_NAME(4, "Name der " + Course.getTermName(), (a, b) ->
            ComparatorUtil.INSTANCE.compare(a.getName15(), b.getName15()), null),
    /**
     * availableValues drops an order whose list contains the current distribution type, so this
     * entry hides name-number sorting under QUESTOR_PRO.
     */
    VA_NUMBER(5, "Veranstaltungsnummer", (a, b) -> ComparatorUtil.INSTANCE.compare(a.getKvvId(), b.getKvvId()),
            List.of(SurveyType2.QUESTOR_PRO));

    /**
     * Looked up by comparatorFor; here the values run 0 to 5 in declaration order.
     */
    private final int index;
    private final String label;
    private final Comparator<Course> comparator;
    @Nullable
    private final List<SurveyType2> requiredFeatures;

    EventListSortOrder(int index, String label, Comparator<Course> comparator, @Nullable List<SurveyType2> requiredFeatures) {
        this.index = index;
        this.label = label;
        this.comparator = comparator;
        this.requiredFeatures = requiredFeatures;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    @Nullable
    public List<SurveyType2> getRequiredFeatures() {
        return requiredFeatures;
    }

    public static Comparator<Course> comparatorFor(int index) {
        // Linear search over all constants; an index that matches no order throws
        // IllegalArgumentException.
        for (var order : EventListSortOrder.values()) {
            if (order.index == index) {
                return order.comparator;
            }
        }
        throw new IllegalArgumentException("OrderForVeranstaltungsliste: unknown index");
    }

    @Override
    public String toString() {
        return getLabel();
    }

    public static EventListSortOrder[] availableValues() {
        // A null list keeps the order for every distribution type; e.g. under QUESTOR_PRO the
        // result has every order except VA_NUMBER.
        return Arrays.stream(values())
                .filter(value -> value.getRequiredFeatures() == null
                        || !value.getRequiredFeatures().contains(Initializer.getDistributionType()))
                .toArray(EventListSortOrder[]::new);
    }
}
