/*
 * Declares one callback per row type. QuestionnaireRow.accept calls exactly one of them with
 * itself, so an implementation handles each kind of layout row in its own method.
 */
package SourceFile;

public interface QuestionnaireRowVisitor {

    void visitQuestion(QuestionnaireRow row);

    void visitExplanation(QuestionnaireRow row);

    void visitScaleFooter(QuestionnaireRow row);

    void visitScaleHeading(QuestionnaireRow row);

    void visitSubHeading(QuestionnaireRow row);

    void visitTitle(QuestionnaireRow row);

    void visitTutorSelect(QuestionnaireRow row);

    void visitDozentSelect(QuestionnaireRow row);

    void visitImageFullWidth(QuestionnaireRow row);

    void visitManualPageBreak(QuestionnaireRow row);

    void visitManualPaperDistance(QuestionnaireRow row);
}
