/*
 * Builds a questionnaire whose blocks depend on earlier answers. The root block holds a random
 * number of scale items and a yes/no question, and four child blocks hang under it; the first is
 * shown only for a 'ja' answer. The second child block ends with a choice question whose answer
 * controls a nested block beneath it. Every scale item shares one seven-step range, and each child
 * block numbers its questions from 0, while the root block continues the order number it was
 * given.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

class FilterQuestionnaire extends QuestionCatalog {

    @SuppressWarnings({"UnqualifiedMethodAccess"})
    @Override
    int addQuestions(QuestionBlock3 block, int order) {
        final Language language = Language.getLanguage("de");
        // One seven-step scaled range from 'trifft kaum zu' to 'trifft vollkommen zu', created
        // under the catalog that owns the root block and reused for every scale item below.
        final AnswerRange range
                = AnswerRange.create( block.getCatalog().getId(), AnswerRangeType.SCALED, language,
                "trifft kaum zu", "trifft vollkommen zu", null, 7, 0, 0, AnswerRangeOptimum.LEFT,
                new HashMap<ScaleAnswer, String>());


        // Kept as the parent for the child blocks created below, while block itself keeps
        // receiving root-level questions.
        QuestionBlock3 hauptBlock = block;
        Frage.createSubHeading("Allgemeine Fragen", block, order++, false);
        // RandomUtil.randomBetween(2,6) decides how many numbered placeholder items this block
        // gets, so two builds of this catalog can differ in length.
        int questionCount = RandomUtil.randomBetween(2,6);
        for (int i = 0; i < questionCount; i++) {
            addScaleItem("Im Allgemeinen, Frage " + (i + 1) + " ", range, block, order++);
        }

        /* Block für Referate */
        Frage referateQuestion = addYesNoQuestion("Wurden Referate gehalten?", block, order++);
        // Child block of the root at position 1; its questions are numbered with referateOrder,
        // not with order.
        QuestionBlock3 referateBlockDescriptor = QuestionBlock3.createFromData(
                new QuestionBlockDescriptor("Referate", hauptBlock, 1, false, false, RepeatScope.VERANSTALTUNG));
        // Shows the block only when the yes/no question was answered 'ja', the label
        // addYesNoQuestion gives its first choice, so both texts must stay equal.
        FilterCondition filterReferate = new FilterCondition(referateQuestion, FilterType.ANY, FilterConjunction.OR,
                Arrays.asList("ja"), null);
        referateBlockDescriptor.addFilter(filterReferate);
        questionCount = RandomUtil.randomBetween(2,6);
        int referateOrder = 0;
        for (int i = 0; i < questionCount; i++) {
            addScaleItem("Zu den Referaten, Frage " + (i + 1) + " ", range, referateBlockDescriptor, referateOrder++);
        }

        /* Block für "ich" */
        QuestionBlock3 ichBlockDescriptor = QuestionBlock3.createFromData(
                new QuestionBlockDescriptor("Fragen zum Ich", hauptBlock, 2, false, false, RepeatScope.VERANSTALTUNG));
        questionCount = RandomUtil.randomBetween(2,6);
        int ichOrder = 0;
        for (int i = 0; i < questionCount; i++) {
            addScaleItem("Zum ich, Frage " + (i + 1) + " ", range, ichBlockDescriptor, ichOrder++);
        }

        /* Abschließendes Kinder-Feld */
        final Vector<String> temp = new Vector<String>();
        temp.add(truncateText("Keine"));
        temp.add(truncateText("Eins"));
        temp.add(truncateText("Mehrere"));
        temp.add(truncateText("Viele"));
        // This choice question takes the next number after the 'ich' block's scale items and is
        // the source of the filter below.
        Frage childrenQuestion = Frage.createSimpleChoice("Wieviele Kinder haben Sie? (Dann kommt ein neuer Block)", getBaseOrder(),
                ichBlockDescriptor, ichOrder++, false, false, temp);

        // Nested one level deeper: its parent is the 'ich' block, not the root block.
        QuestionBlock3 kinderBlockDescriptor = QuestionBlock3.createFromData(
                new QuestionBlockDescriptor("Kinder", ichBlockDescriptor, 1, false, false, RepeatScope.VERANSTALTUNG));
        // Any of the three non-zero answers shows the block, so answering 'Keine' hides it. These
        // strings must match the choice labels above.
        FilterCondition filterChildren = new FilterCondition(childrenQuestion, FilterType.ANY, FilterConjunction.OR,
                Arrays.asList("Eins", "Mehrere", "Viele"), null);
        kinderBlockDescriptor.addFilter(filterChildren);
        questionCount = RandomUtil.randomBetween(2,6);
        int kinderOrder = 0;
        for (int i = 0; i < questionCount; i++) {
            addScaleItem("Zu den Kindern, Frage " + (i + 1) + " ", range, kinderBlockDescriptor, kinderOrder++);
        }

        /* Block vor dem Abschluss*/
        QuestionBlock3 blockBeforeClosing = QuestionBlock3.createFromData(
                new QuestionBlockDescriptor("Vor dem Abschluss", hauptBlock, 3, false, false, RepeatScope.VERANSTALTUNG));
        // No filter is attached to this block or to the last one, unlike the 'Referate' and
        // 'Kinder' blocks.
        questionCount = RandomUtil.randomBetween(2,6);
        int beforeClosingOrder = 0;
        for (int i = 0; i < questionCount; i++) {
            addScaleItem("Vor dem  Abschluss, Frage " + (i + 1) + " ", range, blockBeforeClosing, beforeClosingOrder++);
        }


        /* Noch ein Block mit immer gestellten Fragen */
        QuestionBlock3 blockClosing = QuestionBlock3.createFromData(
                new QuestionBlockDescriptor("Abschluss", hauptBlock, 4, false, false, RepeatScope.VERANSTALTUNG));
        questionCount = RandomUtil.randomBetween(2,6);
        int closingOrder = 0;
        for (int i = 0; i < questionCount; i++) {
            addScaleItem("Zum Abschluss, Frage " + (i + 1) + " ", range, blockClosing, closingOrder++);
        }

        // Only the root block's counter is returned; numbers used inside child blocks don't
        // advance it. Example: starting at 1 with three general items, the heading takes 1, the
        // items 2 to 4 and the yes/no question 5, and 6 is returned.
        return order;
    }

    @Override
    public String getDescription() {
        return "Enthält Filterfragen, um diese Funktion mal auszuprobieren";
    }

    /**
     * Liefert den Titel des Fragenkatalogs.
     */
    @Override
    public String getTitle() {
        return "Fragebogen mit Filtern";
    }

    /**
     * Liefert eine kurze Beschreibung des Fragenkatalogs
     */
    @Override
    public String getSummary() {
        return "Fragenbogen";
    }
}
