package SourceFile;

/**
 * Implementors must return whether they are switched on.
 */
public interface Switchable
	{
	/**
	 * @return true if shall be treated as switched on
	 */
	boolean isSwitchedOn();
	}
