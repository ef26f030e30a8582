package SourceFile;

import java.util.List;

/**
 * Import column for the participant alias, added only in two-sheet print mode.
 */
class ParticipantAliasColumn
		extends ImportColumn
{
	/**
	 * Read the alias of the given participant
	 *
	 * @param participant
	 * 		The participant to read
	 * @return the alias
	 */
	public String readAlias(Course participant)
	{
		// Reads the alias from the lecturer of the course object that stands for the participant.
		return participant.getLecturer().getCode();
	}

	/**
	 * @param name The alias to set
	 * @param rowObject The target record
	 * @return always null
	 **/
	public String setAlias(String name, ParticipantNameRecord rowObject, List<ParticipantNameRecord> ignore)
	{
		// Any value is accepted, including null and duplicates, so this column never reports an
		// error.
		rowObject.alias = name;
		return null;
	}

	/**
	 * Read the alias of the given record
	 *
	 * @param rowObject
	 * 		The record to read
	 * @return the alias
	 */
	public String getAlias(ParticipantNameRecord rowObject)
	{
		return rowObject.alias;
	}

	@Override
	public String getTitle()
	{
		return Messages.getString("participantnameimport.col.alias");
	}


	@Override
	public String formatValue(Object rowObject)
	{
		return getAlias((ParticipantNameRecord) rowObject);
	}

	@Override
	public String validate(String v, Object o, List list)
	{
		return setAlias(v, (ParticipantNameRecord) o, list);
	}

	@Override
	public String formatSource(Object fromDb)
	{
		return readAlias((Course) fromDb);
	}
}
