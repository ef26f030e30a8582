package SourceFile;

/**
 * Interface for an option or such with a short title
 */
public interface ShortTitled
{
	/** Short title for view */
	String shortTitle();
}
