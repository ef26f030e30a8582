package SourceFile;

import java.text.DecimalFormat;

/**
 * Ergebnis einer Auswertung für einen Kurs und eine Person
 *
 */
public interface ScoreValue<T extends ScoreValue<T>> extends Comparable<T> {

    /**
     * Implementations compare to their own type, so scores can be sorted.
     */
    Course getEvaluation();

    Person getAddressee();

    /**
     * Formatiert das Gesamtergebnis der Auswertung.
     */
    String formatTotal(DecimalFormat df);

    /**
     * Formatiert das Ergebnis der Auswertung für eine bestimmte Frage.
     */
    String formatForQuestion(IndicatorGroup question, DecimalFormat df) throws ComputationException;

    /**
     * Liefert das Ergebnis der Auswertung für eine bestimmte Frage.
     */
    ModelStatistics getAnswer(IndicatorGroup question) throws ComputationException;

    /**
     * @return gespeichertes Vergleichsergebnis für eine bestimmte Frage
     */
    ModelStatistics getCachedAnswer(IndicatorGroup question);

    /**
     * @return Anzahl der Antworten der Auswertung
     */
    int countAnswers(IndicatorGroup question);

}
