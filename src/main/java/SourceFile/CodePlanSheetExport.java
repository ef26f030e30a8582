/*
 * Sheet export of the code plan whose only hook supplies an ExamStartTask as the document writer.
 */
package SourceFile;

import java.util.logging.Logger;

/** Sheet generator of the code plan */
public class CodePlanSheetExport extends AbstractPdfExport {

	private static final Logger logger = Logger.getLogger(CodePlanSheetExport.class.getName());

	@Override
	protected BasePdfDocument createPdfWriter() {
		return new ExamStartTask();
	}
}
