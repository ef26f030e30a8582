/*
 * Allows exactly one selected question. Null, empty or multiple selections return fixed messages,
 * and a single element is handed to the weights dialog's setQuestion, whose result is returned as
 * the reason.
 */
package SourceFile;

import java.util.Collection;

class SingleQuestionEnabler implements EnablerRule
{
	final AnswerWeightsView owner;

	SingleQuestionEnabler(AnswerWeightsView owner)
	{
		this.owner = owner;
	}

	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> elements)
	{
		if (elements != null && !elements.isEmpty())
		{
			if (elements.size() > 1)
			{
				return "Mehr als eine Frage ausgewählt.";
			}
			else
			{
				return owner.weightsDialog.setQuestion(elements.iterator().next());
			}
		}
		else
		{
			return "Keine Frage ausgewählt.";
		}
	}
}
