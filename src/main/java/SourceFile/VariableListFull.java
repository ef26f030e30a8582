/*
 * Supplies the allowed variable names for an evaluation: project keys, then pseudonym field keys,
 * survey token keys and print date keys, in that order.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Variable list including the print date variables.
 */
class VariableListFull extends VariableDescriptionProvider
{
	VariableListFull(Supplier<Evaluation> evalSupplier)
	{
		super(evalSupplier);
	}


	@Override
	protected List<String> variableNames(Evaluation eval)
	{
		// A new list is built so that adding to it leaves the list returned by projectKeys
		// unchanged.
		List<String> extra = new ArrayList<String>(SettingSupport.projectKeys(true));
		List<String> pseudonyms = SettingSupport.pseudonymFieldKeys(eval, true);
		extra.addAll(pseudonyms);
		List<String> details = SettingSupport.surveyTokenKeys(eval, true);
		extra.addAll(details);
		List<String> dates = SettingSupport.printDateKeys();
		extra.addAll(dates);
		return extra;
	}
}
