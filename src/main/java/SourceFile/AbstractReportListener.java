/*
 * Gives report builders a base that keeps the shared BaseEvalData and answers every
 * questionnaire-row callback with a no-op. A subclass overrides only the row kinds it turns into
 * report content. Subclasses must supply prepare, which receives the course and addressee, and
 * build; drawCell also does nothing here.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Erzeugt beim Durchlaufen der Fragebogenzeilen den Inhalt einer Auswertung
 *
 */
public abstract class AbstractReportListener implements QuestionnaireRowVisitor {

	
	/**
	 * Evaluation data handed in at construction, for subclasses to read while rows are visited.
	 */
	protected BaseEvalData layoutContext;

	protected AbstractReportListener(@NotNull BaseEvalData owner){

		this.layoutContext = owner;
	}

	public abstract void prepare(Course evaluation, final Person addressee);

	public abstract void build();

	@Override
	public void visitExplanation( QuestionnaireRow row){
		// ignore
	}

	@Override
	public void visitScaleFooter( QuestionnaireRow row){
		// ignore
	}

	@Override
	public void visitScaleHeading(QuestionnaireRow row){
		// ignore
	}

	@Override
	public void visitSubHeading(QuestionnaireRow row){
		// ignore
	}

	@Override
	public void visitTitle(QuestionnaireRow row){
		// ignore
	}

	@Override
	public void visitTutorSelect(QuestionnaireRow row){
		// ignore
	}

	@Override
	public void visitDozentSelect(QuestionnaireRow row){
		// ignore
	}

	@Override
	public void visitImageFullWidth(QuestionnaireRow row){
		// ignore
	}


	/**
	 * Question rows are skipped as well unless a subclass overrides this.
	 */
	@Override
	public void visitQuestion(QuestionnaireRow row){

	}

	@Override
	public void visitManualPageBreak(QuestionnaireRow row){
		// ignore
	}

	@Override
	public void visitManualPaperDistance( QuestionnaireRow row){
		// ignore
	}

	public void drawCell( ProgressReporter2 progressReporter2, double height, double fontSize, double backColor, double foreColor,
	                      String text, final String align){

		// ignore
	}

}
