/*
 * Supplies project, pseudonym field and survey token keys for an evaluation. These are the same
 * names as VariableListFull, without the print date keys.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Variable list for "Simple" templates.
 */
class VariableListSimple extends VariableDescriptionProvider
{
	VariableListSimple(Supplier<Evaluation> evalSupplier)
	{
		super(evalSupplier);
	}


	@Override
	protected List<String> variableNames(Evaluation eval)
	{
		List<String> extra = new ArrayList<String>(SettingSupport.projectKeys(true));
		List<String> pseudonyms = SettingSupport.pseudonymFieldKeys(eval, true);
		extra.addAll(pseudonyms);
		List<String> details = SettingSupport.surveyTokenKeys(eval, true);
		extra.addAll(details);
		return extra;
	}
}
