package SourceFile;

import ognl.OgnlException;

/**
 * Wird geworfen, wenn die Formel ein unzulässiges Zeichen enthält.
 */
class InvalidFormulaException extends OgnlException
{

	/**
	 * Konstruktor
	 *
	 * @param msg Fehlermeldung
	 */
	public InvalidFormulaException(String msg)
	{
		super(msg);
	}
}
