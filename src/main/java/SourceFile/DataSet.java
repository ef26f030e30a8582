package SourceFile;

import de.talvano.common.Stuff;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * Basisklasse fuer alle Datensaetze, die in einem Chart verwendet werden
 * koennen.
 *
 */
public abstract class DataSet {

    /**
     * comparator zum pruefen ob Daten enthalten sind
     */
    private static final CollectionPredicate<Number> NUMBER_COMPARATOR = new NonZeroFilter();

    /**
     * Default-Wertebereich
     */
    protected static final double[] DEFAULT_RANGE = { 0.0, 0.0 };

    /**
     * Ermittle die Datensaetze, die in grafischer Form dargestellt werden sollen
     */
    public abstract List<?> getItems();

    /**
     * Ermittle die Anzahl der Datensaetze
     */
    public int size2() {
        // This throws if a subclass returns null from getItems.
        return getItems().size();
    }

    /**
     * Ermittle alle Daten dieses Datensatzes
     */
    public List<?> getList() {
        return getItems();
    }

    /**
     * Pruefe die Daten auf sinnvollen Inhalt
     */
    public boolean isValid() {
        // An empty or all-zero number list makes the data set invalid.
        return NUMBER_COMPARATOR.containsMatch(getNumbers());
    }

    /**
     * Ermittle die Zahlen, die dieser Datensatz darstellt
     *
     * @return eine Liste aller Zahlenwerte des Datensatzes. Wenn es keine
     *         fachlichen Zahlen gibt, sollte etwas zurueckgegeben werden, was in
     *         den Bereich der Zahlen passt und auch lesbar ist.
     */
    public abstract List<? extends Number> getNumbers();

    /**
     * Ermittle die Integerwerte dieses Datensatzes
     */
    public abstract List<Integer> getIntegers();

    /**
     * Ermittle die expliziten Labels dieses Datensatzes
     */
    public List<String> getLabels() {
        // Null means there are no explicit labels; subclasses override this to supply them.
        return null;
    }

    /**
     * Ermittle, ob dieser Datensatz individuelle Benutzeranpassungen hat
     */
    public boolean isCustom() {
        return false;
    }

    /**
     * Liefert sekundaere Daten, die dargestellt werden koennen
     *
     * @return Sekundaere Daten
     */
    public List<Integer> getSecondaryValues() {
        return null;
    }

    /**
     * ermittle den Wert, der einem fehlenden Integer entspricht
     */
    public int getMissingValue() {
        // Sentinel that marks a missing integer value; callers compare against -1.
        return -1;
    }

    /**
     * Bestimme minimalen Wert dieses Datensatzes
     */
    public abstract double getMin();

    /**
     * Bestimme maximalen Wert dieses Datensatzes
     */
    public abstract double getMax();

    /**
     * Liefert Anzahl der Stellen hinter dem Komma
     *
     * @return Stellenzahl
     */
    public abstract int getScale();

    /**
     * Bestimme Anzahl der Zahlen
     */
    public int getSampleCount() {
        return getNumbers().size();
    }

    /**
     * Bestimme Index des geringsten Wertes
     */
    public abstract int getMinIndex();

    /**
     * Bestimme Index des groessten Wertes
     */
    public abstract int getMaxIndex();

    /**
     * Bestimme die Statistiksätze des Datensatzes
     *
     * @return Statistiksätze
     */
    public abstract double[] getStats();

    /**
     * Frage ab, ob Datensatz variable Groesse und Offset besitzt
     */
    public abstract boolean isFixed();

    /**
     * Bestimme den Mittelwert des Datensatzes
     */
    public abstract double getMean();

    /**
     * Bestimme aus uebergebenen Werten den Erwartungswert und die
     * Standardabweichung
     */
    public static double[] computeStats(List<Integer> data, List<Integer> count) {
        // The counts act as weights, so data [1,2] with counts [1,3] gives a mean of 1.75.
        double mean = StatisticsKt.weightedMean(count, data);
        double std = StatisticsKt.weightedStdDev(count, data);
        return new double[] { mean, std };
    }

    /**
     * Bestimme aus uebergebenen Werten den Range des Datensatzes
     */
    public static double[] computeBounds(List<Integer> data) {
        // Despite the names min and max, the two values come from meanRank and rankStdDev.
        double min = StatisticsKt.meanRank(data);
        double max = StatisticsKt.rankStdDev(data);
        return new double[] { min, max };
    }

    /**
     * Pruefe Datensatz auf Format x*y
     */
    public boolean hasIntegers() {

        return StatisticsKt.isMonotonic(getIntegers());
    }

    /**
     * Same as {@link #hasIntegers()}.
     */
    public boolean containsIntegers() {
        return hasIntegers();
    }

    /**
     * Same as {@link #size2()}: the number of answers in the data set.
     */
    public int getAnswerCount() {
        return size2();
    }

    /**
     * Bestimme Anzahl der Integer-Werte in Datensatz
     */
    public int getIntegerCount() {
        // A null integer list is treated as empty, so the count is zero.
        if (getIntegers() == null) {
            return 0;
        }
        return getIntegers().size();
    }

    /**
     * Bestimme den Integer-Wert des uebergebenen Indexes
     */
    public int getInteger(int index) {
        // With no integer list, every index reads as zero; otherwise an index out of range throws.
        if (getIntegers() == null) {
            return 0;
        }
        return getIntegers().get(index);
    }

    /**
     * Bestimme die bevorzugte Breite dieses Datensatzes
     */
    public int getPreferredWidth() {
        return computeWidth();
    }

    /**
     * Liefere minimale Breite dieses Datensatzes
     */
    public int getMinWidth() {
        return computeWidth();
    }

    /**
     * Bestimme breite dieses Datensatzes
     */
    public int computeWidth() {
        // Width is the count N: the sum of the numbers plus any extra width a subclass adds.
        int digits = Stuff.countDigits(getNumbers());

        return digits + getExtraWidth();
    }

    /**
     * fuegt zusaetzliche Breite hinzu
     *
     * @return zusaetzliche breite
     */
    public int getExtraWidth() {
        return 0;
    }

    /**
     * Liefert, ob Datensatz hervorgehoben werden soll
     *
     * @return Angabe, ob Datensatz hervorgehoben werden soll
     */
    public boolean isHighlighted() {
        return false;
    }

    /**
     * ermittle, ob Datenreihe beliebige Dinge ploten kann
     */
    public boolean isSortable() {
        return false;
    }

    /**
     * Muster fuer Datensätze die Datumswerte besitzen
     *
     * @return Muster als Zeichenkette
     */
    public String getPattern() {
        return null;
    }

    /**
     * Startdatum für Datensätze die Datumswerte besitzen
     *
     * @return Startdatum
     */
    public LocalDate getStartDate() {
        return null;
    }

    /**
     * Frage ab, ob dieser Datensatz Datumsangaben repraesentiert
     */
    public boolean isDateBased() {
        return false;
    }

    /**
     * Frage ab, ob dieser Datensatz Tageangeben repraesentiert
     */
    public boolean isDaysBased() {
        return false;
    }

    /**
     * Frage ab, ob dieser Datensatz lineare Werte besitzt
     */
    public boolean isLinear() {
        int value = getIntegerCount();
        // With fewer than two values the series always counts as linear.
        if (value >= 2) {
            int linearDiff = Math.abs(getInteger(0) - getInteger(1));
            for (int index = 2; index < value; index++) {
                // Only absolute steps are compared, so 1,3,1 counts as linear with step 2.
                if (Math.abs(getInteger(index) - getInteger(index - 1)) != linearDiff) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Frage ab, ob Datensatz selectierbar ist
     *
     * @return Angabe, ob Datensatz selectierbar ist
     */
    public boolean isSelectable() {
        return false;
    }

    /**
     * Formatiere uebergebenen Text
     */
    public String formatText(String text) {
        return MarkupFormatter.stripAllMarkup(text);
    }

    /**
     * Formatiere uebergebenen Wert
     */
    public String formatValue(double value) {
        if (isDateBased()) {
            // Date-based sets need a start date; if getStartDate returns null, plus throws.
            LocalDate base = getStartDate();
            LocalDate target = null;
            if (isDaysBased()) {
                // Rounds to whole days: a start plus 2.6 becomes start plus 3 days.
                target = base.plus((int) Math.round(value), ChronoUnit.DAYS);
            } else {
                target = base.plus((int) Math.round(value), ChronoUnit.MONTHS);
            }
            return DateUtils2.formatDate(getPattern(), target);
        } else {
            // Keeps one to two decimals: 3 formats as "3.0" and 3.456 as "3.46", using the default
            // locale's separator.
            DecimalFormat format = new DecimalFormat("#0.0#");
            return format.format(value);
        }
    }

    /**
     * Formatiere uebergebenen Wert, zusammen mit Einheit
     */
    public String formatValueWithUnit(double value, SettingsMap context) {
        // Date-based values are printed as a plain number plus a unit word, not as a date.
        DecimalFormat format = new DecimalFormat("#0.0#");
        String formatted = format.format(value);
        if (isDateBased()) {
            if (isDaysBased()) {
                formatted = formatted + " " + context.getValue(ColorKey.DATE_TEXT_DAYS);
            } else {
                formatted = formatted + " " + context.getValue(ColorKey.DATE_TEXT_MONTHS);
            }
        }
        return formatted;
    }

}
