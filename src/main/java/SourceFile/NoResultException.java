package SourceFile;

import ognl.OgnlException;

/** Formel liefert kein Ergebnis.
 */
public class NoResultException extends OgnlException
{	
	public NoResultException()
	{
		// Raised when a formula evaluates to null.
		super("Kein Ergebnis");
	}
}
