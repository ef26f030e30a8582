package SourceFile;

import java.util.List;

/**
 * Import column for the last name
 */
class LastNameColumn3
		extends ImportColumn
{
	public String readLastName(Course o)
	{
		return o.getLecturer().getLastName();
	}

	/**
	 * @param lastName
	 * 		The last name to set
	 * @param participant
	 * 		The target record
	 * @return always null
	 */
	public String setLastName(String lastName, ParticipantNameRecord participant,
	                          List<ParticipantNameRecord> existingParticipants)
	{
		// Any value is accepted, with no uniqueness check, so the result is always null.
		participant.lastName = lastName;

		return null;
	}

	/**
	 * Read the last name of the given record
	 *
	 * @param o
	 * 		The record to read
	 * @return the last name
	 */
	public String getLastName(ParticipantNameRecord o)
	{
		return o.lastName;
	}

	@Override
	public String getTitle()
	{
		return Messages.getString("participantnameimport.col.lastname");
	}

	@Override
	protected List<String> getAliases()
	{
		// Extra header names mapped to the last name column.
		return List.of(getTitle(), "Name", "Familienname");
	}

	@Override
	public String formatValue(Object rowObject)
	{
		return getLastName((ParticipantNameRecord) rowObject);
	}

	@Override
	public String validate(String v, Object o, List list)
	{
		return setLastName(v, (ParticipantNameRecord) o, list);
	}

	@Override
	public String formatSource(Object fromDb)
	{
		return readLastName((Course) fromDb);
	}
}
