package SourceFile;

import de.talvano.zensus.model.Frage;

import java.text.MessageFormat;

import ognl.OgnlException;

/** Die Funktion kann auf den Fragentyp nicht angewendet werden */
class FunctionNotApplicableException extends OgnlException
{
	/** Die Funktion kann auf den Fragentyp nicht angewendet werden
	 *
	 * @param function	Name der Funktion
	 * @param question      Frage
	 */
	FunctionNotApplicableException(String function, Frage question)
	{
		// The message names the function and the display name of the question type.
		super(MessageFormat.format("Die Funktion \"{0}\" kann nicht auf eine Frage vom Typ \"{1}\" angewendet werden", function, question.getType().getDisplayName()));
	}
}
