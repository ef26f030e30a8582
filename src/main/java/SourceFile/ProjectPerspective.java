/*
 * Project perspective with two tabs, one holding a ProjectView and one an ArchiveView, for every
 * participant type.
 */
package SourceFile;

import java.util.Arrays;
import java.util.List;

public class ProjectPerspective extends CachedTabGroup
{
	@Override
	protected List<? extends AbstractView[]> buildTabs(ParticipantType participantType)
	{
		return Arrays.asList(new AbstractView[][]{{new ProjectView()}, {new ArchiveView()}});
	}

	@Override
	public String getShortTitle()
	{
		return "Projekte";
	}

	@Override
	public String getDescription()
	{
		return getTitle();
	}

	@Override
	public String getTitle()
	{
		return "Projekte verwalten";
	}

	@Override
	public String getKey()
	{
		return "np_projektverwaltung";
	}
}
