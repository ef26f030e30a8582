package SourceFile;

import java.util.Date;

import ognl.OgnlException;

/**
 * Legt für jede ausgewählte Veranstaltung einen Job zum berechneten
 * Versandzeitpunkt an.
 */
class RelativeDateJobRunner extends ActionTask
{
	final RelativeDateJobEditor owner;

	RelativeDateJobRunner(RelativeDateJobEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void execute()
	{
		// Creates and persists one job per selected course, using the rule text as it is when
		// execute runs.
		for (var course : owner.eventSelection.getSelectedItems())
		{
			Date sendDate;
			try
			{
				sendDate = owner.calculateSendDate(owner.dateRuleField.getText(), course);

				// Courses without the needed date are skipped silently here, although validate
				// rejects them.
				if (sendDate == null)
				{
					// Ohne Start- bzw. Endzeitpunkt lässt sich kein Versanddatum berechnen.
					continue;
				}
			}
			catch (OgnlException e)
			{
				// Formula errors abort the whole loop; jobs already persisted for earlier courses
				// remain.
				throw new RuntimeException(e);
			}

			var job = owner.createJob(sendDate.toInstant(), course);
			job.persist();
		}
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.DELAYED;
	}
}
