package SourceFile;

import java.util.List;

import one.util.streamex.StreamEx;

/**
 * Import column for the participant ID number
 */
class IdNumberColumn2
		extends ImportColumn
{
	public String readIdNumber(Course participant)
	{
		return participant.getKvvId();
	}

	/**
	 * @param name
	 * 		The ID number to set
	 * @param participant
	 * 		The target record
	 * @param existingParticipants
	 * 		The records to check the ID number against
	 * @return an error message if the ID number is not unique, else null
	 */
	public String setIdNumber(String name, ParticipantNameRecord participant,
	                          List<ParticipantNameRecord> existingParticipants)
	{
		// Duplicates are compared with equalsLoosely, not exact equality, so values that differ
		// only loosely still count as the same ID.
		if (StreamEx.of(existingParticipants).anyMatch(p -> Messages.equalsLoosely(name, p.idNumber)))
		{
			// On a duplicate the record keeps its previous ID number and only the error message is
			// returned.
			return Messages.getString("importpartnames.er.idnumber.not.unique");
		}

		participant.idNumber = name;

		return null;
	}

	/**
	 * Read the ID number of the given record
	 *
	 * @param participant
	 * 		The record to read
	 * @return the ID number
	 */
	public String getIdNumber(ParticipantNameRecord participant)
	{
		return participant.idNumber;
	}

	@Override
	public String getTitle()
	{
		return Messages.getString("importpartnames.it.idnumber");
	}

	@Override
	protected List<String> getAliases()
	{
		// Extra header names that are matched to this column during automatic column assignment.
		return List.of(getTitle(), "Matrikel-Nr.", "Matrikel-Nr", "Matrikel Nr.", "Matrikel");
	}

	/**
	 * @return false since this value is not editable
	 */
	@Override
	public boolean isEditable()
	{
		// The ID number is the key used to find the participant, so it cannot be edited in the
		// preview.
		return false;
	}

	@Override
	public String formatValue(Object rowObject)
	{
		return getIdNumber((ParticipantNameRecord) rowObject);
	}

	@Override
	public String validate(String v, Object o, List list)
	{
		return setIdNumber(v, (ParticipantNameRecord) o, list);
	}

	@Override
	public String formatSource(Object fromDb)
	{
		return readIdNumber((Course) fromDb);
	}
}
