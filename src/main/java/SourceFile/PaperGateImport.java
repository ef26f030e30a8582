package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Gate import for one survey; not allowed in categories mode.
 */
public class PaperGateImport extends AbstractGateImport {

	private Course survey;

	PaperGateImport(@NotNull Course survey){
		super();
		// Categories mode projects must use CategoryGateImport instead.
		if(survey.getEvaluation().getMode().isCategoriesMode()){
			throw new IllegalStateException("do not use this class in categories mode!");
		}
		this.survey = survey;
	}

	@Override
	protected ReturnSlipImportTask createImportTask(DefaultStep stepModel){
		return new SingleReturnSlipImport(stepModel, survey);
	}


}
