/*
 * Access type for result access, keyed "results"; it keeps the default bcrypt hashing.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

class ResultsAccessType implements AccessType
{
	@Override
	@NonNls
	public String getKey()
	{
		return "results";
	}

	@Override
	public String getLabel()
	{
		return "Ergebniszugriff";
	}
}
