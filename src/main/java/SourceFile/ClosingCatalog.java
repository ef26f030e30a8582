/*
 * Defines the closing questions of a questionnaire. The base class's createCatalog calls
 * addQuestions, which adds three questions to the given block: a grade question, a question on the
 * reason for attending, and a two-choice question. Each question takes the next order number, and
 * the next free number is returned so a caller can continue numbering.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.Vector;

public class ClosingCatalog extends QuestionCatalog {
    @Override
    public String getTitle() {
        return "Abschließende Fragen";
    }

    @Override
    public String getSummary() {
        return "Fragen zu jeder Veranstaltung";
    }

    @Override
    public String getDescription() {
        return "Diese Fragen sollten in jeder Veranstaltung gestellt werden, um die Vergleichbarkeit " +
                "der Ergebnisse zu gewährleisten.";
    }

    @Override
    int addQuestions(QuestionBlock3 block, int order) {
        // Nine grade steps from 1 to 5 in half steps. Each label passes through truncateText,
        // which leaves strings this short unchanged.
        Vector<String> choices = new Vector<String>();
        choices.add(truncateText("1"));
        choices.add(truncateText("1,5"));
        choices.add(truncateText("2"));
        choices.add(truncateText("2,5"));
        choices.add(truncateText("3"));
        choices.add(truncateText("3,5"));
        choices.add(truncateText("4"));
        choices.add(truncateText("4,5"));
        choices.add(truncateText("5"));
        Frage.createSimpleChoice("Wenn man alles in einer Note zusammenfassen könnte, würde " +
                "ich der Veranstaltung die folgende Note geben.", getBaseOrder(), block, order++,
                false, false, choices);

        // A fresh Vector rather than clearing the old one, so the list already handed to the grade
        // question is left as it was.
        choices = new Vector<String>();
        choices.add(truncateText("Pflichtveranstaltung, Schein, Prüfung"));
        choices.add(truncateText("Wegen der Dozentin/des Dozenten"));
        choices.add(truncateText("Aus Interesse"));
        choices.add(truncateText("andere Gründe"));
        Frage.createSimpleChoice("Grund für den Besuch der Veranstaltung.", getBaseOrder(), block, order++,
                false, false, choices);

        addChoiceQuestion("Ich bin", block, order++, "weiblich", "männlich");

        // Starting at order 1 this returns 4, the three questions having used 1, 2 and 3.
        return order;
    }
}
