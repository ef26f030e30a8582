package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Task writing the imported names to the participants
 */
public class ParticipantNameWriter
		extends CsvImportTask2
{
	/* logging support */
	private static final Logger LOGGER = Logger.getLogger(ParticipantNameWriter.class.getName());
	private List<Course> participants;

	public ParticipantNameWriter(ParticipantNameImportConfig data)
	{
		super(data);
		// The participant list is taken once, at construction, so later changes to the filter are
		// not seen by this writer.
		participants = KlausApplication.getFilteredParticipants();
	}

	/**
	 * Lists the ID numbers of the filtered participants that occur more than once.
	 * Each repeated occurrence is added.
	 *
	 * @param ignoreEmpty
	 * 		Skip empty and zero values
	 * @return the repeated ID numbers
	 */
	public static List<String> listDistinctIds(boolean ignoreEmpty)
	{
		List<String> ids = new ArrayList<>();
		Set<String> existingIds = new HashSet<>();

		for (Course p : KlausApplication.getFilteredParticipants())
		{
			String idNumber = p.getKvvId();

			// With ignoreEmpty, blank IDs and "0" are skipped so they never count as repeats.
			if (ignoreEmpty && (Stuff.isEmpty(idNumber, true) || idNumber.equals("0")))
			{
				// do not add empty and zero values
			}
			else if (!existingIds.add(idNumber))
			{
				ids.add(p.getKvvId());
			}
		}

		return ids;
	}

	@Override
	protected String getProgressTitle()
	{
		return Messages.getString("importpartnames.it.writingdata");
	}

	@Override
	protected String formatImportProgress(int totalParticipants, int read)
	{
		return Messages.getString("importpartnames.it.writingdata");
	}

	@Override
	protected String formatReadProgress(long ec, long i)
	{
		return Messages.getString("importpartnames.it.readingdata");
	}

	/**
	 * Find the participant to the name
	 *
	 * @param name
	 * 		The name object to search id for.
	 * @return The participant or null.
	 */
	private Course findParticipant(ParticipantNameRecord name)
	{
		for (Course p : participants)
		{
			// Matching is exact here, unlike the loose duplicate check in IdNumberColumn2; the
			// first match wins.
			if (p.getKvvId().equals(name.idNumber))
			{
				return p;
			}
		}

		return null;
	}

	/**
	 * Update the participant record with the new data
	 *
	 * @param r
	 * 		The name record to use
	 */
	protected void writeRecord(ParticipantNameRecord r)
	{
		Course c = findParticipant(r);

		// Records with no matching participant are skipped without any notice.
		if (c != null)
		{
			Person lecturer = c.getLecturer();
			// Names are overwritten even when the record value is null, but a null alias is never
			// written.
			lecturer.setFirstName(r.givenName);
			lecturer.setLastName(r.lastName);

			if (KlausApplication.isTwoSheetPrint() && r.alias != null)
			{
				lecturer.setCode(r.alias);
			}

			// persist data
			lecturer.save();
		}
	}

	protected ParticipantNameRecord newRecord()
	{
		return new ParticipantNameRecord();
	}

	@Override
	public String getName()
	{
		return Messages.getString("importpartnames.ti");
	}

	@Override
	protected Object createRecord()
	{
		return newRecord();
	}

	@Override
	protected void importRecord(Object v)
	{
		writeRecord((ParticipantNameRecord) v);
	}
}
