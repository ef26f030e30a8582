/*
 * Unchecked exception that carries only a message, for failures at application level.
 */
package SourceFile;

public class AppException2 extends RuntimeException
{
	/**
	 * Anwendungsspezifische Laufzeit-Exception.
	 * @param msg Fehlermeldung
	 */
	public AppException2(String msg)
	{
		super(msg);
	}


}
