/*
 * Base for question catalogs. createCatalog makes a catalog named by prefix plus title, using the
 * subclass's summary and description, then has addQuestions fill its root block starting at order
 * 1. The helper methods build scale, yes/no and two-choice questions, all passing the shared base
 * order.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.Vector;

public abstract class QuestionCatalog {
    /**
     * Erzeugen Sie einen Katalog mit den entsprechenden Fragen.
     */
    public FragenkatalogQuestionCatalog createCatalog(String titlePrefix, Evaluation questionnaire) {
        final FragenkatalogQuestionCatalog catalog
                = FragenkatalogQuestionCatalog.create(titlePrefix + getTitle(), questionnaire,
                getSummary(), getDescription(), 0);
        // The next free order number that addQuestions returns is not used here.
        addQuestions(catalog.getRootBlock(), 1);
        return catalog;
    }

    abstract int addQuestions(QuestionBlock3 block, int order);

    private static Integer baseOrder = 1;

    public abstract String getTitle();

    public abstract String getSummary();

    public abstract String getDescription();

    Integer getBaseOrder() {
        return baseOrder;
    }


    String truncateText(String text) {
        // Texts of 100 characters or more are cut to their first 98; shorter ones are returned
        // unchanged.
        return text.length() >= 100 ? text.substring(0, 98) : text;
    }


    Frage addScaleItem(String questionText, AnswerRange range, QuestionBlock3 parent, Integer order) {
        return Frage.createScaled(questionText, range, parent, order, false, false, false, getBaseOrder());
    }


    Frage addYesNoQuestion(String questionText, QuestionBlock3 parent, Integer order) {
        // Choices are 'ja' then 'nein'; filter conditions that match 'ja' depend on this label.
        return addChoiceQuestion(questionText, parent, order, "ja", "nein");
    }


    Frage addChoiceQuestion(String questionText, QuestionBlock3 parent, Integer order, String choice1, String choice2) {
        final Vector<String> choices = new Vector<String>();
        choices.add(truncateText(choice1));
        choices.add(truncateText(choice2));
        return Frage.createSimpleChoice(questionText, getBaseOrder(), parent, order, false, false, choices);
    }
}
