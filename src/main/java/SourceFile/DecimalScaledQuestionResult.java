package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.List;

/**
 * Erweiterung für Zahlenfragen mit Dezimalstellen
 */
public class DecimalScaledQuestionResult extends NumberQuestionStatistics {
    /**
     * Anzahl der Dezimalstellen
     */
    private int decimals;

    /**
     * Konstruktor für einen Fragebogen und einen Dozenten
     *
     * @param course          Lehrveranstaltung
     * @param teacher         Dozent
     * @param q               Frage
     * @param answerCountMode Median und Quartile berechnen
     * @param provider         Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     */
    private DecimalScaledQuestionResult(Course course, Person teacher, Frage q, boolean answerCountMode,
                                        BaseEvalData provider, Language language) {
        super(course, teacher, q, answerCountMode, provider, language);
        initDecimals(q, language);
    }

    /**
     * Konstruktor für einen Fragebogen mit Filteroptionen
     *
     * @param course          Lehrveranstaltung
     * @param q               Frage
     * @param answerCountMode Median und Quartile berechnen
     * @param provider         Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     * @param options         (optional) Filteroptionen
     */
    private DecimalScaledQuestionResult(Course course,
                                      Frage q, boolean answerCountMode,
                                      BaseEvalData provider, Language language,
                                      EventScope options) {
        super(course, q, answerCountMode, provider, language, options);
        initDecimals(q, language);
    }

    /**
     * Erzeugt eine Statistik; ohne Angabe wird der Algorithmus der Bewertung verwendet.
     *
     * @param course          Lehrveranstaltung
     * @param q               Frage
     * @param answerCountMode (optional) Median und Quartile berechnen
     * @param provider         Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     * @param options         (optional) Filteroptionen
     * @return Eine neue Statistik
     */
    public static DecimalScaledQuestionResult create(Course course,
                                           Frage q, Boolean answerCountMode,
                                           BaseEvalData provider, Language language,
                                           EventScope options) {
        if (q == null) {
            return null;
        }
        // Boolean null means the mode comes from the course's evaluation; the course must then be
        // non-null.
        if (answerCountMode == null) {
            Evaluation eval = course.getEvaluation();
            answerCountMode = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(eval) == SummaryStatType.MEDIAN;
        }
        return new DecimalScaledQuestionResult(course, q, answerCountMode, provider, language, options);
    }

    /**
     * Erzeugt eine Statistik mit dem eingestellten Algorithmus der Bewertung.
     *
     * @param course          Lehrveranstaltung
     * @param q               Frage
     * @param provider         Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     * @param options         (optional) Filteroptionen
     * @return Eine neue Statistik
     */
    public static DecimalScaledQuestionResult createWithOptions(Course course,
                                        Frage q,
                                        BaseEvalData provider, Language language,
                                        EventScope options) {
        return create(course, q, null, provider, language, options);
    }

    /**
     * Erzeugt eine Statistik für einen Fragebogen und einen Dozenten. Ist eine
     * Lehrveranstaltung angegeben, bestimmt deren Bewertung den Algorithmus.
     *
     * @param course          Lehrveranstaltung
     * @param teacher         Dozent
     * @param q               Frage
     * @param answerCountMode Median und Quartile berechnen
     * @param provider         Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     * @return Eine neue Statistik
     */
    public static DecimalScaledQuestionResult createFromQuestionnaire(Course course,Person teacher, Frage q, boolean answerCountMode,
                                                            BaseEvalData provider, Language language) {
        // With a course, the evaluation setting always overrides the mode that was passed in; the
        // argument counts only when the course is null.
        if (course != null) {
            Evaluation eval = course.getEvaluation();
            answerCountMode = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(eval) == SummaryStatType.MEDIAN;
        }
        if (q == null) {
            return null;
        }
        return new DecimalScaledQuestionResult(course, teacher, q, answerCountMode, provider, language);
    }

    /**
     * Erzeugt eine Statistik mit dem eingestellten Algorithmus der Bewertung.
     *
     * @param course          Lehrveranstaltung
     * @param teacher         (optional) Dozent
     * @param q               Frage
     * @param provider         Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     * @return Eine neue Statistik
     */
    public static DecimalScaledQuestionResult createDefault(Course course,Person teacher, Frage q,
                                                   BaseEvalData provider, Language language) {
        Evaluation eval = course.getEvaluation();
        boolean answerCountMode = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(eval) == SummaryStatType.MEDIAN;
        // Only the teacher path uses createFromQuestionnaire; without a teacher the course-level
        // constructor is used with no filter options.
        if (teacher != null) {
            return createFromQuestionnaire(course, teacher, q, answerCountMode, provider, language);
        } else {
            return create(course, q, Boolean.valueOf(answerCountMode), provider, language, null);
        }
    }

    /**
     * Erzeugt eine Statistik über mehrere Lehrveranstaltungen.
     *
     * @param courses        Lehrveranstaltungen
     * @param q              Frage die ausgesucht wird
     * @param provider       Zugriff auf die Stimmenzahlen
     * @param language     Sprache
     * @param answerCount    (optional) Median und Quartile berechnen
     */
    public static DecimalScaledQuestionResult createFromList2(List<Course> courses, Frage q, BaseEvalData provider, Language language, Boolean answerCount) {
        if (q == null) {
            return null;
        }
        // An empty list gives null because no first course is there to decide the mode.
        if (courses.isEmpty()) {
            return null; // Ignore
        }
        if (answerCount == null) {
            Course course0 = courses.get(0);
            Evaluation eval = course0.getEvaluation();
            answerCount = EvalMode.ANSWERS_DISPLAY_ALGORITHM.getValue(eval) == SummaryStatType.MEDIAN;
        }
        return new DecimalScaledQuestionResult(courses, q, answerCount, provider, language);
    }

    /**
     * Konstruktor für mehrere Lehrveranstaltungen
     *
     * @param courses         Lehrveranstaltungen
     * @param q               Frage
     * @param answerCountMode Median und Quartile berechnen
     * @param provider         Zugriff auf die Stimmenzahlen
     * @param language      Sprache
     */
    private DecimalScaledQuestionResult(List<Course> courses,
                                        Frage q, boolean answerCountMode, BaseEvalData provider,
                                        Language language) {
        super(courses, q, answerCountMode, provider, language);
        initDecimals(q, language);
    }

    private void initDecimals(Frage q, Language language) {
        // Decimal places come from the question's own format in the chosen language.
        decimals = Strings.getDecimalPlaces(q.getFormatString(language));
    }

    /**
     * Füllt die Platzhalter im Text gemäß dem Format.
     *
     * @param text Text mit Platzhaltern
     */
    @Override
    public String formatText(String text) {
        // The placeholders are filled with the question's format for the language.
        return Strings.fillHashes(text, question.getFormatString(language));
    }

    @Override
    public String formatValue(double value) {
        // Stored values are integers scaled by ten to the number of decimals; with 1 decimal a
        // stored 57 shows as 5.7.
        double scaledValue = value / Math.pow(10, decimals);
        return super.formatValue(scaledValue);
    }

    @Override
    public String formatValueWithUnit(double value, SettingsMap pane) {
        double scaledValue = value /  Math.pow(10, decimals);
        return super.formatValueWithUnit(scaledValue, pane);
    }
}
