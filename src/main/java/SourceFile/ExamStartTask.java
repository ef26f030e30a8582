/*
 * In normal output mode, adds the paper definition's additional catalogs to the application
 * database and dispatches a data-change event, then runs the inherited PDF generation.
 */
package SourceFile;

public class ExamStartTask extends BasePdfDocument {

	public ExamStartTask() {
		super(true);
	}

	@Override
	public void execute() {
		if (mode == OutputMode.NORMAL) {
			Evaluation exam = Application.getDatabase();
			for (FragenkatalogQuestionCatalog g : paperDefinition
			    .getAdditionalGroups()) {
				exam.addCatalog(g);
			}
			DataChangeDispatcher.dispatch(DataChangeEvent.create());
		}
		super.execute();
	}

}
