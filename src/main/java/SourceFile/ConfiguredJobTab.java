package SourceFile;

import java.util.List;

/**
 * A tab supposed to display {@link ServerJob}s matching a certain {@link JobFactory}.
 */
class ConfiguredJobTab extends SingleSelectionItem {
	final RecurringJobsPanel panel;
	private final JobFactory jobType;

	/**
	 * The tab's only action creates a new job of this tab's type.
	 */
	ConfiguredJobTab(RecurringJobsPanel panel, JobFactory jobType) {
		super(panel, new ActionWrapper<>(new CreateJobAction(panel, jobType)));
		this.panel = panel;
		this.jobType = jobType;
	}

	/** {@inheritDoc} */
	@Override
	public String getEmptyMessage(List<ServerJob> entries) {
		// With no mail setting configured, the mail hint takes precedence over the job type's own
		// hint.
		if (MailSetting.getAll().isEmpty()) {
			return Messages.getString("emaildialog.no.config"); //$NON-NLS-1$
		}
		return jobType.getHelpText();
	}

	/** {@inheritDoc} */
	@Override
	public String getNotApplicableMessage() {
		return null;
	}
}
