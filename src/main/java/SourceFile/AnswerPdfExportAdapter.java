/*
 * Grouped PDF generator without an extra page whose helper, a NonDiagnosticFilter created on first
 * use and then reused, also serves as the row renderer.
 */
package SourceFile;

import java.util.logging.Logger;

public class AnswerPdfExportAdapter extends GroupedPdfGenerator {

	private static final Logger LOGGER = Logger.getLogger(AnswerPdfExportAdapter.class.getName());

	@Override
	protected ReorderingFilter getHelper() {
		if (helper == null) {
			helper = new NonDiagnosticFilter(this);
		}
		return helper;
	}

	@Override
	protected boolean isExtraPageEnabled() {
		return false;
	}

	@Override
	protected QuestionRule getHelperRenderer() {
		return getHelper();
	}
}
