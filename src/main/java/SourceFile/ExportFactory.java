/*
 * Specializes the split questionnaire generator for sample-solution output: it picks one of two
 * answer-sheet builders by isAlternativeBuilder, supplies its own matrix layout and PDF generator,
 * and turns off fixed permutation.
 */
package SourceFile;

import java.util.logging.Logger;

public class ExportFactory extends SplitQuestionnaireGenerator {
	private static final Logger logger2 = Logger.getLogger(ExportFactory.class.getName());

	@Override
	protected AnswerSheetPdfExport createBuilder() {
		if (isAlternativeBuilder()) {
			return new SampleSolutionExport();
		}
		return new SampleSolutionReport();
	}

	@Override
	protected MatrixLayout createMatrixLayout(ExamLayout mode, int separationMode) {
		return new ReportSectionBlock(mode, separationMode);
	}

	@Override
	protected GroupedPdfGenerator createPdfGenerator() {
		return new AnswerPdfExportAdapter();
	}

	@Override
	protected boolean isFixedPermutation() {
		return false;
	}

}
