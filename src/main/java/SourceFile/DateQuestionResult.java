package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Stellt eine Katalogfrage, bei der das Ergebnis ein Monat oder Tag ist, auf einer zeitlichen Skala dar.
 */
public class DateQuestionResult extends DataSet {
    private static final Logger LOGGER = Logger.getLogger(DateQuestionResult.class.getName());
    private Frage question;
    private Vector<Integer> dayDiffs = new Vector<>();
    private Vector<Integer> weights;
    private double[] stats;
    private int offset;
    private boolean hasBaseline;
    private boolean isTT;
    private Language language;

    /**
     * @return immer <code>true</code>
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Datumsformat der Frage in der gewählten Sprache
     *
     * @return Datumsformat
     */
    @Override
    public String getPattern() {
        return question.getDateFormat(language);
    }

    /**
     * Liefert den Anfang des Datums
     *
     * @return Nullpunkt der Skala
     */
    @Override
    public LocalDate getStartDate() {
        return DateUtils2.toLocalDate(question.getMinDateOrToday());
    }

    /**
     * Wenn sich dieses Modell hinter einer Datumsfrage verbirgt
     *
     * @return true Es ist eine Datumsfrage
     */
    @Override
    public boolean isDateBased() {
        return true;
    }

    @Override
    public boolean isDaysBased() {
        return isTT;
    }

    /**
     * Setzt die Frage, die im Objekt gehalten wird.
     *
     * @param sharedQuestion Datumsfrage
     */
    private void setQuestion(@NotNull Frage sharedQuestion) {
        // Only date questions are accepted; any other type means a caller error.
        if (!sharedQuestion.isDate()) {
            throw new IllegalArgumentException("Programming error. Question must be date question, but is " + sharedQuestion.getTypeLabel());
        }
        question = sharedQuestion;
    }

    /**
     * Konstruktor für einen Fragebogen und einen Dozenten
     *
     * @param course     Lehrveranstaltung
     * @param teacher    Dozent für den die Daten geholt werden sollen
     * @param q          Frage
     * @param useMedian     Median und Quartile berechnen
     * @param provider   Zugriff auf die Stimmenzahlen
     * @param language   Sprache
     */
    private DateQuestionResult(Course course, Person teacher, Frage q,
                               boolean useMedian, BaseEvalData provider,
                               Language language) {
        this.language = language;
        setQuestion(q);
        ArrayList<String> dates = new ArrayList<>();
        // The dates list is filled by the provider in the same order as the returned weights;
        // parseDates relies on that pairing.
        weights = provider.votesFor(course, teacher, dates, q, true, null);
        parseDates(dates);
        computeStatistics(useMedian);

    }

    /**
     * Konstruktor für einen Fragebogen mit optionalen Filteroptionen
     */
    private DateQuestionResult(Course kurs, Frage q,
                               boolean useMedian, BaseEvalData provider, Language language,
                               EventScope settings) {
        this.language = language;
        setQuestion(q);
        ArrayList<String> dates = new ArrayList<>();
        if (settings != null) {
            weights = provider.votesByScopeFiltered(kurs, dates, q, true,
                    null, settings);
        } else {
            weights = provider.votesFor(kurs, dates, q, true,
                    null);
        }
        parseDates(dates);
        computeStatistics(useMedian);

    }


    private DateQuestionResult(List<Course> courses, Frage q, boolean useMedian, BaseEvalData frequencyService, Language language) {
        this.language = language;
        setQuestion(q);
        ArrayList<String> dates = new ArrayList<>();
        weights = frequencyService.votesFor(courses, dates, q, true, null);
        parseDates(dates);
        computeStatistics(useMedian);
    }

    /**
     * Wandelt die Textdaten in Abstände zum Startdatum der Frage um
     *
     * @param dates Textliste des Datums
     */
    private void parseDates(List<String> dates) {
        hasBaseline = question.hasRefuse();
        // Day resolution is chosen only when the canonical date format contains "TT"; otherwise
        // distances are in months.
        isTT = question.getDateFormat(Language.CANONICAL_LANGUAGE).contains("TT");
        if (dates.isEmpty()) {
            return;
        }
        // der Sonderwert -99 wird getrennt gezählt
        if (hasBaseline && "-99".equals(dates.get(0))) {
            dates.remove(0);
            offset = weights.remove(0);
        }
        Date startDate = question.getMinDateOrToday();
        for (String dateString : dates) {
            // Short dates are padded to eight digits with leading zeros before they are parsed.
            String paddedDateString = StringUtils.leftPad(dateString, 8, "0");
            Date endDate = Stuff.parseDate(paddedDateString);
            // An unparsable date throws here instead of adding a gap that would shift dates
            // against weights.
            endDate = Objects.requireNonNull(endDate);
            if (isTT) {
                // Distances are counted from the question's minimum date, or today if it has none.
                dayDiffs.add(DateUtils2.dateDiff(startDate, endDate));
            } else {
                dayDiffs.add(DateUtils2.monthsBetween(startDate, endDate));
            }
        }
    }

    /**
     * Erzeugt eine Werteverteilung für einen Fragebogen und einen Dozenten
     *
     * @param course          Lehrveranstaltung
     * @param dozent          Dozent für den die Daten geholt werden sollen
     * @param q               Frage
     * @param answerCountMode Median und Quartile berechnen
     * @param provider        Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     * @return Neue Werteverteilung
     */
    public static DataSet create(Course course, Person dozent, Frage q,
                                 boolean answerCountMode, BaseEvalData provider, Language language) {
        if (q == null) {
            return null;
        }
        return new DateQuestionResult(course, dozent, q, answerCountMode, provider, language);
    }

    /**
     * Erzeugt eine Werteverteilung mit dem eingestellten Algorithmus der Bewertung
     *
     * @param course     Lehrveranstaltung
     * @param teacher    Dozent für den der Graph vorberechnet wird
     * @param q          Frage die ausgesucht wird
     * @param provider   Zugriff auf die Stimmenzahlen
     * @param language   Sprache
     * @return Neue Werteverteilung
     */
    public static DataSet createFromQuestionnaire(Course course, Person teacher, Frage q,
                                                  BaseEvalData provider, Language language) {
        Evaluation evaluation = course.getEvaluation();
        // The median mode is used only when the evaluation's display algorithm is set to median.
        boolean useMedian = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(evaluation) == SummaryStatType.MEDIAN;
        return DateQuestionResult.create(course, teacher, q, useMedian, provider, language);
    }

    /**
     * Erzeugt eine Werteverteilung; ohne Angabe wird der Algorithmus der Bewertung verwendet.
     *
     * @param course          Lehrveranstaltung
     * @param q               Frage die ausgesucht wird
     * @param answerCountMode (optional) Median und Quartile berechnen
     * @param provider        Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     * @param options         (optional) Filteroptionen
     * @return Neue Werteverteilung
     */
    public static DataSet createWithOptions(Course course, Frage q, Boolean answerCountMode,
                                            BaseEvalData provider,
                                            Language language, EventScope options) {
        if (q == null) {
            return null;
        }
        boolean useMedian;
        // An explicit mode beats the evaluation setting; only null falls back to it.
        if (answerCountMode != null) {
            useMedian = answerCountMode;
        } else {
            Evaluation eval = course.getEvaluation();
            useMedian = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(eval) == SummaryStatType.MEDIAN;
        }
        return new DateQuestionResult(course, q, useMedian, provider, language, options);
    }

    public static DataSet createWithDefaultOptions(Course course, Frage q,
                                                   BaseEvalData provider,
                                                   Language language, EventScope options) {
        return createWithOptions(course, q, null, provider, language, options);
    }

    /**
     * Erzeugt eine Werteverteilung über mehrere Lehrveranstaltungen.
     *
     * @param courses        Lehrveranstaltungen
     * @param q              Frage die ausgesucht wird
     * @param provider       Zugriff auf die Stimmenzahlen
     * @param language     Sprache
     * @param answerCount    (optional) Median und Quartile berechnen
     * @return Neue Werteverteilung
     */
    public static DataSet createFromList(List<Course> courses, Frage q, BaseEvalData provider, Language language, Boolean answerCount) {
        if (q == null) {
            return null;
        }
        if (courses.isEmpty()) {
            // An empty list gives null, because there is no course to read the evaluation from.
            return null; // Ignore
        }
        boolean useMedian;
        if (answerCount != null) {
            useMedian = answerCount;
        } else {
            // In a list, the first course's evaluation decides the mode for all.
            Course course0 = courses.get(0);
            Evaluation eval = course0.getEvaluation();
            useMedian = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(eval) == SummaryStatType.MEDIAN;
        }
        return new DateQuestionResult(courses, q, useMedian, provider, language);
    }

    /**
     * Berechnet die Statistiken für die Antworten.
     *
     * @param useMedian Wenn <code>true</code> werden Median und Quartile, sonst die Standardstatistik berechnet
     */
    private void computeStatistics(boolean useMedian) {
        if (useMedian) {
            // In median mode stats holds median, lower and upper quartile, so getMin and getMax
            // return median and lower quartile.
            double median = StatisticsKt.weightedMedianRank(dayDiffs, weights);
            double lower = StatisticsKt.weightedLowerQuartileRank(dayDiffs, weights);
            double upper = StatisticsKt.weightedUpperQuartileRank(dayDiffs, weights);
            stats = new double[]{median, lower, upper};
        } else {
            // Note the argument order: weights first and distances second, the opposite of the
            // weighted rank calls above.
            stats = computeStats(weights, dayDiffs);
        }
    }

    /**
     * Es gibt keine Items in der statischen Beschriftung
     *
     * @return leere Liste
     */
    @Override
    public List<?> getItems() {
        return Collections.emptyList();
    }

    @Override
    public int size2() {
        return question.getAnswerCount();
    }

    /**
     * Formatierte Grenzen des Datumsbereichs der Frage
     *
     * @return Anfangs- und Enddatum als Text
     */
    @Override
    public List<?> getList() {
        Date min = question.getMinDateOrToday();
        Date max = question.getMaxDateOrToday();
        List<String> strings = new ArrayList<>(2);
        strings.add(DateUtils2.formatDate(getPattern(), min));
        strings.add(DateUtils2.formatDate(getPattern(), max));
        return strings;
    }

    /**
     * Anzahl der Stimmen je Datum
     *
     * @return Gleiche Laenge wie die Abstände
     */
    @Override
    public List<? extends Number> getNumbers() {
        return weights;
    }

    /**
     * Abstände der Antworten zum Startdatum
     *
     * @return Abstände in Tagen oder Monaten
     */
    @Override
    public List<Integer> getIntegers() {
        return dayDiffs;
    }

    @Override
    public int getIntegerCount() {
        return size2();
    }

    @Override
    public int getInteger(int index) {
        // The index itself is the integer value, from 0 to the answer count minus one.
        return index;
    }

    /**
     * Erster Kennwert der Statistik
     *
     * @return Erster Kennwert
     */
    @Override
    public double getMin() {
        return stats[0];
    }

    /**
     * Zweiter Kennwert der Statistik
     *
     * @return Zweiter Kennwert
     */
    @Override
    public double getMax() {
        return stats[1];
    }

    @Override
    public int getScale() {
        return 100;
    }

    @Override
    public int getSampleCount() {
        return getScale();
    }

    /**
     * Erster interessanter Wert in der Verteilung
     *
     * @return Nullpunkt
     */
    @Override
    public int getMinIndex() {
        return 0;
    }

    /**
     * Letzter interessanter Wert in der Verteilung
     *
     * @return Anzahl der Antworten minus eins
     */
    @Override
    public int getMaxIndex() {
        return question.getAnswerCount() - 1;
    }

    /**
     * Statistik ueber die Kennwerte
     *
     * @return Im Median-Modus [0] Median, [1] Unteres Quartil, [2] Oberes Quartil
     */
    @Override
    public double[] getStats() {
        return stats;
    }

    /**
     * @return immer wahr
     */
    @Override
    public boolean isFixed() {
        return true;
    }

    /**
     * @return immer 1
     */
    @Override
    public double getMean() {
        return 1;
    }

    /**
     * Ob die Frage eine Verweigerung zulässt
     *
     * @return <code>true</code> Die Frage lässt eine Verweigerung zu
     */
    @Override
    public boolean isHighlighted() {
        return hasBaseline;
    }

    @Override
    public int getExtraWidth() {
        // The number of refusals is returned as the extra width, and is 0 when there is no refusal
        // entry.
        return offset;
    }

    /**
     * Es gibt nummerische Werte
     *
     * @return immer wahr
     */
    @Override
    public boolean hasIntegers() {
        return true;
    }

    /**
     * @return <code>true</code>
     */
    @Override
    public boolean isSortable() {
        return true;
    }

    /**
     * @return <code>true</code>
     */
    @Override
    public boolean isLinear() {
        return true;
    }
}
