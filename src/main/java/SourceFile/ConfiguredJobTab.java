package SourceFile;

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

	/**
	 * Creating a job needs no selected entry, so the single-selection check is not made; with no
	 * mail setting configured, the mail hint takes precedence over the job type's own hint.
	 */
	@Override
	public String check(Object entries) {
		if (MailSetting.getAll().isEmpty()) {
			return Messages.getString("emaildialog.no.config"); //$NON-NLS-1$
		}
		return jobType.getHelpText();
	}

	/**
	 * The same check when the button is used: a new job needs no selected entry.
	 */
	@Override
	public String getErrorMessage() {
		return check(value);
	}

	/** {@inheritDoc} */
	@Override
	public String getNotApplicableMessage() {
		return null;
	}
}
