/*
 * Declares a single boolean check, isEnabled, that a flag object answers.
 */
package SourceFile;

public interface CustomFlag
{
	public boolean isEnabled();
}
