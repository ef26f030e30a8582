package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Logik zur Behandlung einzelner obsoleter DB-Parameter.
 */
public abstract class RemoveDbParamMigration extends RemoveDbParamsMigration
{
	@Override
	public String getName()
	{
		// This overrides the plural "remove_dbparams_" name, so the migration name uses the
		// singular prefix.
		return "remove_dbparam_" + getParamName();
	}

	/**
	 * Parametername ist Suffix des Namens der Migration.
	 */
	@Override
	public String getParamsSuffix()
	{
		return getParamName();
	}

	@Override
	protected List<String> getParamKeys()
	{
		// A list of exactly one key, so the IN clause in the parent class always has one
		// placeholder.
		return List.of(getParamName());
	}

	@NonNls
	protected abstract String getParamName();
}
