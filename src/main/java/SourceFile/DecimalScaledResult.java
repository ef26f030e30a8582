package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.List;

/**
 * Werte, die mit Dezimalstellen abgespeichert sind
 */
public class DecimalScaledResult extends QuestionDistribution {
    /**
     * Anzahl der Dezimalstellen
     */
    private int decimals;
    /**
     * Format der Frage
     */
    private String format;

    /**
     * Konstruktor für einen Fragebogen und einen Dozenten
     * @param course          Lehrveranstaltung
     * @param teacher         Dozent
     * @param q               Frage
     * @param useIndex        Index
     * @param answerCountMode Modus der Statistik
     * @param dao         Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     */
    DecimalScaledResult(Course course,
                        Person teacher, Frage q, Integer useIndex, boolean answerCountMode,
                        BaseEvalData dao, Language language) {
        // The format is read after the superclass is built, so superclass construction cannot use
        // the decimal places.
        super(course, teacher, q, useIndex,
            answerCountMode, dao, language);
        initFormat(q, language);
    }

    /**
     * Fabrik für die Skalierte Ergebnisstatistik.
     * @param course          Lehrveranstaltung
     * @param teacher         Dozent
     * @param q               Frage
     * @param useIndex        Index
     * @param answerCountMode Modus der Statistik
     * @param dao         Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     * @return neue Statistik oder <code>null</code>, wenn keine Frage angegeben ist
     */
    public static DataSet createScaled(Course course,
                                       Person teacher, Frage q, Integer useIndex, boolean answerCountMode,
                                       BaseEvalData dao, Language language) {
        // Without a question no statistic is made; callers must handle null.
        if (q == null) {
            return null;
        }
        return new DecimalScaledResult(course, teacher, q, useIndex , answerCountMode, dao, language);
    }

    /**
     * The statistic of a number question for one course and its scope, see
     * {@link QuestionDistribution#createWithOptions}, which makes a decimal scaled result for a
     * number question whose format is a lone placeholder.
     */
    public static DataSet forCourse(Course course, Frage q, EventScope scope, Boolean median, Boolean excludeOwn,
                                    BaseEvalData dao, Language language, List<Course> addition, Integer useIndex) {
        return createWithOptions(course, q, scope, median, excludeOwn, dao, language, addition, useIndex);
    }

    /**
     * The statistic of a number question over several courses, see
     * {@link QuestionDistribution#createForList}.
     */
    public static DataSet forCourses(List<Course> courses, Person teacher, Frage q, Boolean median, Integer useIndex,
                                     BaseEvalData dao, Language language, PopulationType population,
                                     List<ResultFilter> filters) {
        return createForList(courses, teacher, q, median, useIndex, dao, language, population, filters);
    }

    /**
     * Konstruktor für eine Menge von Fragebögen
     * @param course          Lehrveranstaltung
     * @param q               Frage
     * @param useIndex        Index
     * @param options         Filteroptionen
     * @param answerCountMode Modus der Statistik
     * @param courses         Liste der Fragebögen
     * @param dao         Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     */
    DecimalScaledResult(Course course,
                        Frage q, Integer useIndex, EventScope options, boolean answerCountMode,
                        List<Course> courses, BaseEvalData dao, Language language) {
        super(course, q, useIndex, options, answerCountMode, courses, dao,
            language);
        initFormat(q, language);
    }

    /**
     * Konstruktor für eine Menge von Schlüsseln
     * @param keys                Schlüssel
     * @param q                   Frage
     * @param answerCountMode     Modus der Statistik
     * @param useIndex              Index
     * @param dao             Zugriff auf die Stimmenzahlen
     * @param language          Sprache
     */
    DecimalScaledResult(List<TeacherCourseKey> keys,
                        Frage q, boolean answerCountMode, Integer useIndex,
                        BaseEvalData dao, Language language) {
        super(keys, q,  answerCountMode, useIndex, dao, language);
        initFormat(q, language);
    }

    private void initFormat(Frage q, Language language) {
        format = q.getFormatString(language);
        // The number of decimal places comes from the question's format string, for example a
        // format with two decimals gives 2.
        decimals = Strings.getDecimalPlaces(format);
    }

    /**
     * Füllt die Platzhalter im Text gemäß dem Format der Frage.
     *
     * @param text Text mit Platzhaltern
     * @return Mit dem Format gefüllter String
     */
    @Override
    public String formatText(String text) {
        return Strings.fillHashes(text, format);
    }

    @Override
    public String formatValue(double value) {
        // Stored values are integers scaled by ten to the number of decimals; with 2 decimals a
        // stored 1234 shows as 12.34.
        double scaledValue = value /  Math.pow(10, decimals);
        return super.formatValue(scaledValue);
    }

    @Override
    public String formatValueWithUnit(double value, SettingsMap settings) {
        // Same scaling as formatValue, so values with and without a unit agree.
        double scaledValue = value /  Math.pow(10, decimals);
        return super.formatValueWithUnit(scaledValue, settings);
    }
}
