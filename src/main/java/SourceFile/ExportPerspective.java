/*
 * Export perspective with a single tab containing one EvaluationPage, the same for every
 * participant type. Each refresh runs the shared ReloadRatingsTask after the base refresh.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class ExportPerspective extends CachedTabGroup
{
	private static final Logger logger = Logger.getLogger(ExportPerspective.class.getName());
	/**
	 * One task instance is reused for every refresh.
	 */
	private ReloadRatingsTask actionRunner = new ReloadRatingsTask();

	@Override
	public String getShortTitle()
	{
		return Messages.getString("questorpro.exportpersp.bt");
	}

	@Override
	public String getDescription()
	{
		return Messages.getString("questorpro.exportpersp.tt");
	}

	@Override
	public String getTitle()
	{
		return Messages.getString("questorpro.exportpersp.tt");
	}

	@Override
	public String getKey()
	{
		return "mp_export";
	}

	@Override
	protected List<? extends AbstractView[]> buildTabs(final ParticipantType participantType)
	{
		return Collections.singletonList(new AbstractView[]{new EvaluationPage()});
	}

	@Override
	public void refresh()
	{
		super.refresh();
		// Runs after super.refresh so the tabs are refreshed before ratings are reloaded.
		ActionRunner.run(actionRunner);
	}
}
