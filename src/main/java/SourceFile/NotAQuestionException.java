package SourceFile;

import java.text.MessageFormat;

import ognl.OgnlException;

/** Element mit dem verwendeten Codeplan ist keine Frage */
class NotAQuestionException extends OgnlException
{

	/** Element mit dem verwendeten Codeplan ist keine Frage
	 *
	 * @param codeplan  Codeplan, der innerhalb der Bedingung verwendet wurde
	 */
	NotAQuestionException(String codeplan)
	{
		// Raised when a code plan points to an element that is not a question.
		super(MessageFormat.format("Element mit Codeplan {0} ist keine Frage", codeplan));
	}
}
