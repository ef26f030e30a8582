/*
 * Settings tab for the matrix layout, whose only checks concern the exam's questions.
 * getErrorMessage also serves as the warning and the disabled reason, so any message disables the
 * tab's toggle button. createGenerator applies the panel's settings to one MatrixPrintJob and
 * returns it.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import one.util.streamex.StreamEx;

public class MatrixSettingsPage extends AbstractPrintPanel {

	private final MatrixPrintJob printJob;

	MatrixSettingsPage(final boolean enableButtons, final PrintCondition enableCondition,
			final PrintCondition clearCondition, final PreviewMode variant) {
		super(enableButtons, enableCondition, clearCondition, variant);
		initView();
		printJob = new MatrixPrintJob(variant == PreviewMode.SAMPLE_SOLUTION);
	}

	@Override
	public void refresh() {
		applyLayout(RecoParams.answersheetFilepatternMatrix);
		super.refresh();
	}

	@Override
	public String getErrorMessage() {
		final String noMatrixPossible = " " + Messages.getString("klausurview.er.no.matrix.possible");
		final FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();

		// Any free-text question rules out the matrix before answer counts are looked at.
		if (StreamEx.of(exam.getQuestions()).findFirst(Frage::isFreetext).isPresent()) {
			return Messages.getString("klausurview.er.exam.contains.freetextquestions") + noMatrixPossible;
		}
		boolean hasKprim = StreamEx.of(exam.getQuestions()).findFirst(Frage::isKPrim).isPresent();
		for (Frage frage : exam.getQuestions()) {
			if (!frage.isMcChoice()) {
				continue;
			}
			// K-prim answers count half, so a K-prim question with 8 answers counts as 4. With any
			// K-prim question in the exam the limit is 5, otherwise 10. A 7-answer question
			// therefore fails only when the exam also has a K-prim question.
			int answerCount = frage.isKPrim() ? frage.getAnswerCount() / 2 : frage.getAnswerCount();
			if (answerCount > 5) {
				if (hasKprim) {
					return Messages.getString("klausurview.er.exam.contains.kprim.and.too.many.answers", 5)
							+ noMatrixPossible;
				}
				if (answerCount > 10) {
					return Messages.getString("klausurview.er.exam.contains.too.many.answers", 10) + noMatrixPossible;
				}
			}
		}
		return null;
	}

	@Override
	SheetExporter createGenerator() {
		applySettings(printJob);
		return printJob;
	}

	@Override
	String getDisabledReason() {
		// As in the split layout, the tab is blocked exactly when it has an error message.
		return getErrorMessage();
	}

	@Override
	String getWarning() {
		return getErrorMessage();
	}

	@Override
	ExamLayout getPrintType() {
		return ExamLayout.MATRIX;
	}
}
