package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.List;
import java.util.Vector;

/**
 * Interface für den Zugriff auf Werte aus einer Auswertung, die über
 * verschiedene Fragebögen aggregiert werden.
 */
public interface ResultProvider {
    /**
     * Bezeichnung der Achse der Auswahl die aggregiert wird
     *
     * @return Bezeichnung der Achse
     */
    String getName();

    /**
     * Berechnet aus einer Fragebogenliste Werte als flachen Vektor.
     *
     * @param course           Lehrveranstaltung, die hervorgehoben werden soll
     * @param q                Frage, die ausgewertet wird
     * @param keys             Schlüssel, für die die Werte berechnet werden
     * @param courses          Fragebögen aus dem Auswahlbereich
     * @param frequencyService Zugriff auf die Stimmenzahlen
     * @return Ein Wert pro Schlüssel
     */
    Vector<Integer> computeValues(Course course,
                                  Frage q, List<String> keys,
                                  List<Course> courses,
                                  BaseEvalData frequencyService);

    /**
     * Bezeichnung des Schlüssels zu einem Fragebogen
     *
     * @param course Fragebogen für den die Bezeichnung nötig ist
     * @return Bezeichnung für den Schlüssel
     */
    String getLabel(Course course);

    /**
     * Sucht die Fragebögen, die für die Auswertung benötigt werden.
     *
     * @param evaluation     Bewertungskontext
     * @param foreignFlag    Fremdbezeichnung
     * @return Liste der gefundenen Fragebögen
     */
    List<Course> findQuestionnaires(Evaluation evaluation, String foreignFlag);

    /**
     * Prüft, ob zwei Fragebögen gemeinsam aggregiert werden.
     *
     * @param first  Erster Fragebogen
     * @param second Zweiter Fragebogen
     * @return true falls beide in einer Gruppe sind.
     */
    boolean isSameGroup(Course first, Course second);
}
