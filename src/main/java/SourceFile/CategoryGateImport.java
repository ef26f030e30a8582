/*
 * Gate import for projects in categories mode: the constructor rejects any other project, and each
 * wizard run gets a CategoryReturnSlipImport for the whole project.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public class CategoryGateImport extends AbstractGateImport {

	private Evaluation project;

	CategoryGateImport(@NotNull Evaluation project){
		super();
		if(!project.getMode().isCategoriesMode()){
			throw new IllegalStateException("use this class in categories mode only!");
		}
		this.project = project;
	}

	@Override
	protected ReturnSlipImportTask createImportTask(DefaultStep stepModel){
		return new CategoryReturnSlipImport(stepModel, project);
	}


}
