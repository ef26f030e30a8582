/*
 * Lists server jobs, limited to the factory classes from getJobTypes plus any that registered
 * extensions add. getHeaderText takes the jobs from createSubViewPanel, filters them and puts them
 * into the lazily created JobsTableModel, which onLeave also returns. getExtraActions builds,
 * once, a create section and a change section covering settings, confirmed deletion, activation
 * and deactivation. Selection callbacks are forwarded to onSelected and onDeselected so subclasses
 * can react.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Base table of server jobs limited to the job factory classes given by subclasses.
 */
public abstract class RecurringJobsPanel extends BasePanel {

	/**
	 * So soll der Listeneintrag in Meldungsdialogen dargestellt werden. Reduktion
	 * auf die Beschreibung des Aufgabentyps
	 */
	private static final Formatter FORMATTER = object -> {

		// Anything other than a ServerJob shows as an empty string in the confirmation list.
		if (object instanceof ServerJob) {
			return ((ServerJob) object).getType().getDescription();
		}

		return "";

	};

	private final ChangeSettingsAction runAction;
	private final List<Class<? extends JobFactory>> jobTypes;
	private JobsTableModel model;
	private List<DataSection<List<ServerJob>>> actionGroups;

	public RecurringJobsPanel() {
		super(DetailLevel.FULL);
		// runAction is the action that onAttach queues.
		this.runAction = new ChangeSettingsAction(this);
		// A mutable copy, because the registered extensions may add to the list.
		this.jobTypes = new ArrayList<>(getJobTypes());

		// Runs inside the constructor, where getJobTypes is an overridable call and subclass
		// fields are not set yet.
		Initializer.getExtensions().register(this.getClass(), this.jobTypes);

	}

	@Override
	public void refresh() {
		// The cache is cleared first so the reload sees current jobs.
		ServerJob.clearCache();
		super.refresh();
	}

	/**
	 * Reloads the jobs after one was created or its settings were changed; the selection is kept.
	 */
	public void refreshSelection() {
		// refresh already clears the job cache, so a new or changed job shows up without further
		// steps.
		refresh();
	}

	@Override
	protected AbstractModelEditor<ServerJob> getTitle() {
		return null;
	}

	@NotNull
	protected abstract List<Class<? extends JobFactory>> getJobTypes();

	@Override
	protected List<DataSection<List<ServerJob>>> getExtraActions() {
		// Built once and reused; the factory list must be complete before the first call.
		if (actionGroups == null) {
			actionGroups = new ArrayList<>();

			// Klassen der Serverjobs zu GUI-Controller machen und zusammenfassen
			List<ConfiguredJobTab> creatorGroup = (List<ConfiguredJobTab>) (List<?>) StreamEx
					.of(jobTypes)
					.map(JobFactoryRegistry.getInstance()::getFactory)
					.map((factory) -> new ConfiguredJobTab(this, factory))
					.toListAndThen(ArrayList::new);

			// No create section is added when there are no job types.
			if (!creatorGroup.isEmpty()) {
				// The create section holds one ConfiguredJobTab per factory class, looked up in
				// JobFactoryRegistry in jobTypes order. The double cast through List<?> only
				// changes the static type and converts no element.
				actionGroups.add(new SectionGroup(ActionType.CREATE, creatorGroup));
			}

			//Abschnitt für Verändern Aktionen
			List changeActions = new ArrayList<>();

			final SingleSelectionItem changeSettingsAction = new SingleSelectionItem(
					this,
					new ActionWrapper<>(new ChangeSettingsAction(this)));

			changeActions.add(changeSettingsAction);

			final DeleteObjectAction deleteObjectAction = new DeleteObjectAction("Aufgaben", "");
			var deleteConfirm = new MultiItemAction<>(deleteObjectAction);
			// Log entries refer to jobs, so their cache is cleared after deletion.
			deleteConfirm.setFinishedListener(ServerJobLog::clearCache);
			// The dialog lists the jobs through FORMATTER, so each line shows the job type's
			// description.
			final ConfirmDialog deleteDialog = new ConfirmDialog(deleteConfirm, "Folgende Aufgaben unwiderruflich löschen?", "Wirklich löschen?",
					FORMATTER);

			changeActions.add(deleteDialog);

			// Activation and deactivation both use SetJobStatusAction and differ only in target
			// state and label.
			final SingleSelectionItem activateAction = new SingleSelectionItem(this,
					new ActionWrapper<>(new SetJobStatusAction(ServerJobState.ACTIVE, "Aktivieren")));
			changeActions.add(activateAction);

			final SingleSelectionItem deactivateAction = new SingleSelectionItem(this,
					new ActionWrapper<>(new SetJobStatusAction(ServerJobState.NOT_ACTIVE,
							"Deaktivieren")));
			changeActions.add(deactivateAction);
			actionGroups.add(new SectionGroup(ActionType.CHANGE, changeActions));

		}
		return actionGroups;
	}

	@Override
	protected void onAttach() {
		ActionRunner.enqueueWithValue(runAction, (ServerJob) this.isVisibleOnEnter());
	}

	@Override
	protected List<ObservableTab<ServerJob>> onEnter() {
		return null;
	}

	protected JobsTableModel updateCorner() {
		// The model is created on first use, so updateCorner and onLeave always hand out the same
		// instance.
		if (model == null)
			model = new JobsTableModel();
		return model;
	}

	protected void onSelected(@NotNull final ServerJob row) {
		// Kann überschrieben werden

	}

	protected void onDeselected(@NotNull ServerJob row) {
		// Kann überschrieben werden
	}

	@Override
	protected void getHeaderText() {
		// The list is filtered in place, so subclasses must return a mutable list.
		List<ServerJob> jobs = this.createSubViewPanel();
		// Filtering happens before setJobs, so the table never receives jobs of unlisted types.
		filterJobs(jobs);
		updateCorner().setJobs(jobs);
	}

	protected void filterJobs(List<ServerJob> jobs) {
		// Matches the exact class of the type; subclasses of a registered class are removed.
		jobs.removeIf(train -> !jobTypes.contains(train.getType().getClass()));
	}

	@NotNull
	protected abstract List<ServerJob> createSubViewPanel();

	@Override
	protected String isShowErrorDialog() {
		return "Wiederholende Aufgaben";
	}

	@Override
	public String getIconName() {
		return "system_wide";
	}

	@Override
	public String getAction() {
		return "Aufgaben";
	}

	@Override
	protected String getClassKey() {
		return "JobInstanceTableView";
	}

	@Override
	protected void setData(@NotNull Object selected) {
		// setData is forwarded to onDeselected, and showItem below to onSelected.
		onDeselected((ServerJob) selected);
	}

	@Override
	protected void showItem(@NotNull Object old) {
		onSelected((ServerJob) old);
	}

	@Override
	protected AbstractDataTableModel onLeave() {
		return this.updateCorner();
	}

}
