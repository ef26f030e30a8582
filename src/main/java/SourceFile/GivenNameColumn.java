package SourceFile;

import java.util.List;

/**
 * Import column for the given name
 */
class GivenNameColumn
		extends ImportColumn
{
	public String readGivenName(Course participant)
	{
		return participant.getLecturer().getFirstName();
	}

	/**
	 * @param name
	 * 		The given name to set
	 * @param participant
	 * 		The target record
	 * @return always null
	 */
	public String setGivenName(String name, ParticipantNameRecord participant,
	                           List<ParticipantNameRecord> existingParticipants)
	{
		// always set the name
		participant.givenName = name;

		return null;
	}

	/**
	 * Read the given name of the given record
	 *
	 * @param participant
	 * 		The record to read
	 * @return the given name
	 */
	public String getGivenName(ParticipantNameRecord participant)
	{
		return participant.givenName;
	}

	@Override
	public String getTitle()
	{
		return Messages.getString("importpartnames.it.givenname");
	}


	@Override
	public String formatValue(Object rowObject)
	{
		return getGivenName((ParticipantNameRecord) rowObject);
	}

	@Override
	public String validate(String v, Object o, List list)
	{
		return setGivenName(v, (ParticipantNameRecord) o, list);
	}

	@Override
	public String formatSource(Object fromDb)
	{
		return readGivenName((Course) fromDb);
	}
}
