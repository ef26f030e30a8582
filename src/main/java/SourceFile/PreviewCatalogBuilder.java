/*
 * Builds one sample catalog per requested language, filled with example questions of several kinds
 * so their layouts can be previewed. Each catalog's root block receives one child block per kind
 * in a fixed order: scaled, multiple choice, numeric, free text, date, ranking. The static
 * groupIndex is reset to 1 per catalog and taken and incremented by each add method, which gives
 * the blocks consecutive positions. Because that counter is shared, catalogs must not be built on
 * several threads at once. Date and ranking blocks and some numeric and caption variants depend on
 * Initializer.isQuestorPro(), and the free-text block depends on Initializer.isUnizensusMode().
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PreviewCatalogBuilder {

    /**
     * Position for the next block inside the current root block. With isQuestorPro() true the six
     * blocks get 1 to 6. Otherwise the date and ranking blocks are skipped and the other four get
     * 1 to 4.
     */
    private static int groupIndex;

    /**
     * Result order follows the languages list, and an empty list gives an empty result. Every
     * language gets its own catalog built from the same evaluation.
     */
    public static List<FragenkatalogQuestionCatalog> createCatalogs(Evaluation evaluaton, List<Language> languages) {
        List<FragenkatalogQuestionCatalog> list = new ArrayList<>();
        for (Language lang : languages) {
            list.add(createCatalog(evaluaton, lang));
        }

        return list;
    }


    private static FragenkatalogQuestionCatalog createCatalog(Evaluation evaluation, Language lang) {
        FragenkatalogQuestionCatalog newCatalog =  FragenkatalogQuestionCatalog.create("Vorschaukatalog" , lang, evaluation, "", "", 0);

        QuestionBlock3 examPart = newCatalog.getRootBlock();
        // Must be reset before any block is added, so each catalog's groups start at 1 whatever
        // earlier catalogs used.
        groupIndex = 1;
        // The call order fixes the group order, because each method takes the next groupIndex, so
        // reordering these calls reorders the groups.
        addScaledQuestions(examPart);
        addMultipleChoiceQuestions(examPart);
        addNumericQuestions(examPart);
        addFreeTextQuestions(examPart);
        addDateQuestions(examPart);
        addRankingQuestions(examPart);
        return newCatalog;
    }

    /**
     * Adds a heading and two ranking questions over the options a to e. The first allows 5 ranked
     * answers, so every option is ranked. The second allows only 3, so two options can stay
     * unranked.
     */
    private static void addRankingQuestions(QuestionBlock3 examPart) {
        if (!Initializer.isQuestorPro())
            return;

        QuestionBlockDescriptor spec = new QuestionBlockDescriptor("Rangordnungsfragen", examPart, groupIndex++, false, false,
                RepeatScope.fromCode(0));
        QuestionBlock3 curPart = QuestionBlock3.createFromData(spec);

        // Question positions restart at 1 in every block, and the sub heading takes position 1.
        int questionIndex = 1;
        Frage.createSubHeading("Rangordnungsfragen", curPart, questionIndex++, false);

        Frage frage = Frage.createRankingSimple("[i]Rangordnungsfrage, bei der alle Optionen einsortiert werden müssen[/i]",
                curPart, questionIndex++, false, false,
        Arrays.asList(new String[]{"a", "b", "c", "d", "e"}), null);
        // save() follows each setAttr call so the changed attribute is written after the question
        // was created.
        frage.setAttr(QuestionMetaKey.MAX_RANKING_ANSWER_COUNT, String.valueOf(5));
        frage.save();

        // The last question in the block takes questionIndex without incrementing. That gives
        // position 3 after the heading (1) and the first question (2).
        frage = Frage.createRankingSimple("[i]Rangordnungsfrage, bei der nicht alle Optionen einsortiert werden müssen[/i]",
                curPart, questionIndex, false, false,
                Arrays.asList(new String[]{"a", "b", "c", "d", "e"}), null);
        frage.setAttr(QuestionMetaKey.MAX_RANKING_ANSWER_COUNT, String.valueOf(3));
        frage.save();
    }
    /**
     * Adds a heading and four date questions at positions 2 to 5: one with no limit, one with a
     * minimum, one with a maximum and one with both. Limits are given as day.month.year strings.
     */
    private static void addDateQuestions(QuestionBlock3 examPart) {
        // The whole block is skipped unless isQuestorPro(), so groupIndex is not consumed for it.
        if (!Initializer.isQuestorPro())
            return;

        QuestionBlockDescriptor questionNodeSpec = new QuestionBlockDescriptor("Datumsfragen", examPart, groupIndex++, false, false, RepeatScope.fromCode(0));
        QuestionBlock3 part = QuestionBlock3.createFromData(questionNodeSpec);
        int questionIndex = 1;
        Frage.createSubHeading("Datumsfragen", part, questionIndex++, false);

        Frage.createDate("[i]Datumsfrage ohne Mindest- oder Höchstdatum[/i]", 0, part, questionIndex++, false, false);
        Frage date2 = Frage.createDate("[i]Datumsfrage mit Mindestdatum[/i]", 0, part, questionIndex++, false, false);
        date2.setAttr(QuestionMetaKey.MIN_DATE, "01.10.2016");
        date2.save();
        Frage date3 = Frage.createDate("[i]Datumsfrage mit Höchstdatum[/i]", 0, part, questionIndex++, false, false);
        date3.setAttr(QuestionMetaKey.MAX_DATE, "31.12.2016");
        date3.save();
        Frage date4 = Frage.createDate("[i]Datumsfrage mit Mindest- und Höchstdatum[/i]", 0, part, questionIndex, false, false);
        date4.setAttr(QuestionMetaKey.MIN_DATE, "01.01.2016");
        date4.setAttr(QuestionMetaKey.MAX_DATE, "31.12.2016");
        date4.save();
    }

    /**
     * Adds a heading and either two free-text questions when isUnizensusMode() is true, or one
     * otherwise. The calls pass identical arguments apart from the text.
     */
    private static void addFreeTextQuestions(QuestionBlock3 examPart) {
        QuestionBlockDescriptor questionNodeSpec = new QuestionBlockDescriptor("Freitextfragen", examPart, groupIndex++, false, false, RepeatScope.fromCode(0));
        QuestionBlock3 part = QuestionBlock3.createFromData(questionNodeSpec);
        int questionIndex = 1;
        Frage.createSubHeading("Freitextfragen", part, questionIndex++, false);
        if (Initializer.isUnizensusMode()) {
            Frage.createFreetext("[i]Freitextfrage (Antworten nicht öffentlich)[/i]", null, part, questionIndex++, false, false,
                    false, 3L);
            Frage.createFreetext("[i]Freitextfrage (Antworten öffentlich)[/i]", null, part, questionIndex++, false, false,
                    false, 3L);
        }
        else
            Frage.createFreetext("[i]Freitextfrage[/i]", null, part, questionIndex++, false, false,
                    false, 3L);
    }

    /**
     * Adds a heading and two or four number questions. With isQuestorPro(), two RECO layouts come
     * first: one with arguments 1 and 20, and one with 1 and 100 plus a "##" format. Two MATRIX
     * layouts always follow.
     */
    private static void addNumericQuestions(QuestionBlock3 examPart) {
        QuestionBlockDescriptor questionNodeSpec = new QuestionBlockDescriptor("Zahlenwertfragen", examPart, groupIndex++, false, false, RepeatScope.fromCode(0));
        QuestionBlock3 part = QuestionBlock3.createFromData(questionNodeSpec);
        int questionIndex = 1;
        Frage.createSubHeading("Zahlenwertfragen", part, questionIndex++, false);
        if (Initializer.isQuestorPro()) {
            Frage numberQuestionReco = Frage.createNumber("[i]Zahlenwertfrage (Handschrifterkennung)[/i]", 1, part, questionIndex++,
                    false, false, 1L, 20L);
            numberQuestionReco.setNumberLayout(NumberQuestionLayout.RECO);
            numberQuestionReco.save();

            Frage numberQuestionHandwriting = Frage.createNumber("[i]Zahlenwertfrage (Handschrifterkennung, mit Format)[/i]", 1,
                    part, questionIndex++, false, false, 1L, 100L);
            numberQuestionHandwriting.setNumberLayout(NumberQuestionLayout.RECO);
            // The format is stored under Language.CANONICAL_LANGUAGE, not under the catalog's
            // language.
            numberQuestionHandwriting.setFormatString(Language.CANONICAL_LANGUAGE,"##");
            numberQuestionHandwriting.save();
        }
        // The two matrix questions differ in their upper argument, 20 versus 200, matching their
        // texts' fewer than and more than 21 answer options.
        Frage numberQuestionMatrix = Frage.createNumber("[i]Zahlenwertfrage (Matrix, weniger als 21 Antwortoptionen)[/i]", 1, part,
                questionIndex++, false, false, 1L, 20L);
        numberQuestionMatrix.setNumberLayout(NumberQuestionLayout.MATRIX);
        numberQuestionMatrix.save();
        Frage questionMatrix200Opts = Frage.createNumber("[i]Zahlenwertfrage (Matrix, mehr als 21 Antwortoptionen)[/i]", 1, part,
                questionIndex, false, false, 1L, 200L);
        questionMatrix200Opts.setNumberLayout(NumberQuestionLayout.MATRIX);
        questionMatrix200Opts.save();
    }

    /**
     * Adds a heading and two multiple-choice questions over the options a to e. They differ only
     * in the third boolean: false gives the single-choice question and true the multiple-choice
     * one, as their texts state.
     */
    private static void addMultipleChoiceQuestions(QuestionBlock3 examPart) {
        QuestionBlockDescriptor questionNodeSpec = new QuestionBlockDescriptor("Multiple-Choice-Fragen", examPart, groupIndex++, false, false, RepeatScope.fromCode(0));
        QuestionBlock3 part = QuestionBlock3.createFromData(questionNodeSpec);
        int questionIndex = 1;
        Frage.createSubHeading("Multiple-Choice-Fragen", part, questionIndex++, false);
        Frage.createMultipleChoice("[i]Multiple-Choice-Frage (Einfachauswahl)[/i]", 0, part, questionIndex++, false,
                false, false,
                Arrays.asList(new String[]{"a", "b", "c", "d", "e"}), null, null, null);
        Frage.createMultipleChoice("[i]Multiple-Choice-Frage (Mehrfachauswahl)[/i]", 0, part, questionIndex++, false,
                false, true, Arrays.asList(new String[]{"a", "b", "c", "d", "e"}),
                null, null, null);
    }

    /**
     * Builds two five-point SCALED answer ranges in the default language with LEFT as optimum. It
     * then adds a block with a heading and one question per range. One range labels only the two
     * ends, and the other labels SCALE_0, SCALE_2 and SCALE_4 between them. Both carry the REFUSE
     * label.
     */
    private static void addScaledQuestions(QuestionBlock3 examPart) {
        // EnumMap keeps its entries in the declaration order of ScaleAnswer, whatever order put is
        // called in.
        Map<ScaleAnswer,String> contentsLeftRightOnly = new EnumMap<>(ScaleAnswer.class);
        contentsLeftRightOnly.put(ScaleAnswer.REFUSE, "k.A.");

        Map<ScaleAnswer,String> contentsIndexed = new EnumMap<>(ScaleAnswer.class);
        contentsIndexed.put(ScaleAnswer.REFUSE, "k.A.");
        contentsIndexed.put(ScaleAnswer.SCALE_0, "zu gut");
        contentsIndexed.put(ScaleAnswer.SCALE_2, "genau richtig");
        contentsIndexed.put(ScaleAnswer.SCALE_4, "zu schlecht");

        // The ranges are created for the catalog's id before the block exists, so they belong to
        // the catalog rather than to this block.
        AnswerRange scaleContentsRange = AnswerRange.create(examPart.getCatalog().getId(), AnswerRangeType.SCALED, Language.getDefaultLanguage(),
                null, null, "", 5, 0, 0, AnswerRangeOptimum.LEFT, contentsIndexed);
        // Null unless isQuestorPro(). The other range always passes an empty caption.
        String caption = null;
        if (Initializer.isQuestorPro())
            caption = "Text über der Skala";
        AnswerRange scaleLeftRightRange = AnswerRange.create(examPart.getCatalog().getId(), AnswerRangeType.SCALED, Language.getDefaultLanguage(),
                "sehr gut", "sehr schlecht", caption, 5, 0, 0, AnswerRangeOptimum.LEFT, contentsLeftRightOnly);
        QuestionBlockDescriptor questionNodeSpec = new QuestionBlockDescriptor("Skalierte Fragen", examPart, groupIndex++, false, false, RepeatScope.fromCode(0));
        QuestionBlock3 part = QuestionBlock3.createFromData(questionNodeSpec);
        int questionIndex = 1;
        Frage.createSubHeading("Skalierte Fragen", part, questionIndex++, false);
        Frage.createScaled("[i]Skalierte Frage (nur links/rechts benannt)[/i]", scaleLeftRightRange, part, questionIndex++,
                false, false, true, 1);
        Frage.createScaled("[i]Skalierte Frage (jede Antwort benannt)[/i]", scaleContentsRange, part, questionIndex++, false,
                false, true, 1);
    }
}
