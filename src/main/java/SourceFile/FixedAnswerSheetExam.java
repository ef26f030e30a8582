/*
 * Print panel for the fixed answer sheet layout. The panel builds one FixedAnswerSheetFactory,
 * which prints solutions only when the preview mode is SAMPLE_SOLUTION. It copies the panel's
 * current settings into that factory each time a generator is requested. Before every refresh it
 * applies the fixed file pattern. Printing in this layout is disabled when the exam has no
 * permutations, contains free-text or K-prim questions, or has multiple-choice questions with
 * different answer counts.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

public class FixedAnswerSheetExam extends AbstractPrintPanel {

    /**
     * Built once per panel and returned by every createGenerator call, so the same factory carries
     * the settings from one print to the next.
     */
    private final FixedAnswerSheetFactory answerSheetFactory;


    FixedAnswerSheetExam(boolean allowFrreetext, PrintCondition appendQuestionnaire,
                         PrintCondition questionnaire, PreviewMode showComplete) {
        super(allowFrreetext, appendQuestionnaire, questionnaire, showComplete);
        initView();
        // Built after initView. Only PreviewMode.SAMPLE_SOLUTION turns on solution printing; every
        // other mode passes false.
        answerSheetFactory = new FixedAnswerSheetFactory(showComplete == PreviewMode.SAMPLE_SOLUTION);
    }

    @Override
    SheetExporter createGenerator() {
        // Settings are copied in on each call so that the shared factory reflects what the panel
        // shows at this moment.
        applySettings(answerSheetFactory);
        return answerSheetFactory;
    }

    @Override
    public void refresh() {
        // The fixed layout pattern is applied before the base refresh loads the settings.
        applyLayout(RecoParams.answersheetFilepatternFixed);
        super.refresh();
    }

    @Override
    ExamLayout getPrintType() {
        return ExamLayout.FIXED;
    }


    /**
     * Returns null when the exam fits the fixed sheet; otherwise returns the first problem found,
     * in question order, with the no-fixed-answersheet note appended. For example, multiple-choice
     * answer counts of 4, 4 and 5 give the mixed-answers message at the third question. Questions
     * that are not free-text, K-prim or multiple-choice are not checked.
     */
    public String checkFixedExamError() {
        if (!KlausApplication.getExamModel().hasPermutations()) {
            return Messages.getString("printexam.er.fixed.but.no.permutations");
        } else {
            String append = " " + Messages.getString("klausurview.er.no.fixed.answersheet");
            FragenkatalogQuestionCatalog kd = KlausApplication.getExamModel();
            int fixedAnswerCount = 0;
            for (int i = 0; i < kd.getQuestionCount(); i++) {
                Frage frage = kd.getQuestion(i);
                if (frage.isFreetext()) {
                    return Messages.getString( "klausurview.er.exam.contains.freetextquestions") + append;
                } else if (frage.isKPrim()) {
                    return Messages.getString( "klausurview.er.exam.contains.kprim") + append;
                } else if (frage.isMcChoice()) {
                    // A count of 0 means no reference has been set yet. If a question with zero
                    // answers comes first, the reference stays unset and the next multiple-choice
                    // question defines it.
                    if (fixedAnswerCount == 0) {
                        fixedAnswerCount = frage.getAnswerCount();
                    } else if (frage.getAnswerCount() != fixedAnswerCount) {
                        return Messages.getString( "klausurview.er.exam.contains.mixed.ansersnum") +
                                append;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected PdfSplitPanel createSettings() {
        return Setting.createAltPatternSetting();
    }

    /**
     * An exam that does not fit the fixed answer sheet cannot be printed in this layout.
     */
    @Override
    String getDisabledReason() {
        return checkFixedExamError();
    }

    /**
     * Like the split layout, this layout has nothing to warn about; its problems block printing.
     */
    @Override
    String getWarning() {
        return null;
    }
}
