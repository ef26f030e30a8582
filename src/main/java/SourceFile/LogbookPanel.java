/*
 * Logbook page listing ServerJobLog entries for the date range in periodStart and periodEnd. Its
 * header shows that range and has a button that opens LogbookPeriodDialog to shift it. The first
 * load runs through LogbookLoadTask, wrapping the base init task. getPreTask resets the range to
 * the last seven days and returns a ServerJobLogLoader that fills entries and refreshes the page
 * when done. The table model, the lazily built LogbookEntryPanel and the shared noteArea live
 * here. showItem passes an entry to the detail editor, and setData copies noteArea's text into the
 * entry and saves it.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Color;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class LogbookPanel extends BasePanel {
	List<ServerJobLog> entries;
	private JLabel periodLabel;

	LocalDate periodStart;
	LocalDate periodEnd;

	/**
	 * Text for the delete confirmation. It loads each entry's job from the database and joins the
	 * job type description and the entry state, adding the note only when it is non-empty. Any
	 * other input gives an empty string.
	 */
	private static final Formatter entryFormatter = o -> {
		if (o instanceof ServerJobLog entry) {
			var logBookBuilder = new StringBuilder();
			var job = ServerJob.loadFromDB2(entry.getJobId());
			logBookBuilder.append("Aufgabentyp: ").append(job.getType().getDescription());
			logBookBuilder.append(" / Status: ").append(entry.getState().getLabel());
			if (entry.getNote() != null && !entry.getNote().isEmpty()) {
				logBookBuilder.append(" / Notiz: ").append(entry.getNote());
			}
			return logBookBuilder.toString();
		}
		return "";
	};

	protected JobLogTableModel actionPanel;
	private LogbookEntryPanel detailPanel;
	TextArea noteArea;

	// Kopfzeile mit dem angezeigten Zeitraum und einem Button zum Ändern
	@Override
	protected ScrollablePanel createHeader2(final Color backgroundcolor) {
		ScrollablePanel headerPanel = new ScrollablePanel(new LC());
		headerPanel.setBackground(backgroundcolor);
		headerPanel.setOpaque(true);

		// createSubViewPanel writes into this label, so the header must be built before it runs.
		periodLabel = ComponentFactory.createLabel2("");
		periodLabel.setForeground(Color.WHITE);

		headerPanel.add(periodLabel, new CC().gapAfter("unrel"));

		var changePeriodButton = ComponentFactory.createButton("Ändern");

		changePeriodButton.addActionListener(event -> ActionRunner.execute(new LogbookPeriodDialog(this)));

		headerPanel.add(changePeriodButton);

		return headerPanel;
	}

	@Override
	public ActionTask getPreTask() {
		// Each call resets the range to today and the seven days before, dropping any shift made
		// in LogbookPeriodDialog.
		periodEnd = LocalDate.now();
		periodStart = periodEnd.minus(7, ChronoUnit.DAYS);
		createSubViewPanel();
		var logLoader = new ServerJobLogLoader(this);
		logLoader.setFinishedListener(super::refresh);
		return logLoader;
	}

	void createSubViewPanel() {
		// Both dates are formatted from their UTC midnight.
		var dateStringStart = Stuff.formatDate(Date.from(periodStart.atStartOfDay().toInstant(ZoneOffset.UTC)));
		var dateStringEnd = Stuff.formatDate(Date.from(periodEnd.atStartOfDay().toInstant(ZoneOffset.UTC)));
		periodLabel.setText("Angezeigte Logbucheinträge vom " + dateStringStart + " bis " + dateStringEnd);
	}

	@Override
	public ActionTask createInitTask() {
		var loadTask = super.createInitTask();
		// Without a base init task there is nothing to wrap, so no logbook load is scheduled.
		if (loadTask == null) {
			return null;
		}
		return new LogbookLoadTask(this, loadTask);
	}

	@NotNull
	@Override
	protected LC createPanelConstraints() {
		return new LC().insetsAll("0").fill().wrapAfter(1);
	}

	@Override
	protected AbstractModelEditor<ServerJobLog> getTitle() {
		// Created once on first use; its constructor also creates noteArea, so noteArea stays null
		// until this runs.
		if (Objects.isNull(detailPanel)) {
			detailPanel = new LogbookEntryPanel(this);
		}
		return detailPanel;
	}

	@Override
	protected List<ObservableTab<ServerJobLog>> onEnter() {
		return null;
	}

	protected JobLogTableModel createTable() {
		// The table model is created once, through the overridable updateCorner.
		if (actionPanel == null) {
			actionPanel = updateCorner();
		}
		return actionPanel;
	}

	@NotNull
	protected JobLogTableModel updateCorner() {
		return new JobLogTableModel();
	}

	@Override
	protected List<DataSection<List<ServerJobLog>>> getExtraActions() {
		List<DataSection<List<ServerJobLog>>> sections = new ArrayList<>();

		//Abschnitt für Prüf-Aktionen
		List checkActions = new ArrayList<>();
		ActionWrapper reportInternalErrorsWrapper = new ActionWrapper(new ReportInternalErrorsAction());
		// The supplier reads the table's items each time it is called, not when the action is
		// built.
		ActionWrapper reportAllInternalErrorsWrapper = new ActionWrapper(
				new ReportAllInternalErrorsAction(() -> this.createTable().getItems()));

		checkActions.add(reportInternalErrorsWrapper);
		checkActions.add(reportAllInternalErrorsWrapper);
		sections.add(new SectionGroup(ActionType.CHECK, checkActions));

		//Abschnitt für Aufräum actions
		List cleanupActions = new ArrayList<>();

		ConfirmDialog cleanLogDialog = new ConfirmDialog(new DeleteSelectedLogEntriesAction(),
				"Sollen die ausgewählten Logbucheinträge wirklich gelöscht werden?", "Logeinträge löschen", entryFormatter);
		cleanupActions.add(cleanLogDialog);

		sections.add(new SectionGroup(ActionType.CLEANUP, cleanupActions));

		return sections;
	}

	protected void saveEntry(final ServerJobLog entry) {
		// noteArea holds the text the detail editor loaded for the selected entry, possibly edited
		// by the user.
		entry.setNote(noteArea.getText());
		entry.save();
	}

	protected void deleteEntry(@NotNull final ServerJobLog row) {
		// Needs detailPanel to exist, which only getTitle creates.
		detailPanel.applyValue(row);
	}

	@Override
	protected void getHeaderText() {
		// entries is filled by ServerJobLogLoader, and stays null until a load has run.
		createTable().setRows(entries);
	}

	@NotNull
	protected List<ServerJobLog> loadEntries(Instant start, Instant end, ProgressReporter2 reporter) {
		// Searches the logs of the current database and project between start and end, reporting
		// progress to reporter.
		return ServerJobLog.findLogs(Application.getDatabase(), Application.getProject(), start, end, reporter);
	}

	@Override
	protected String isShowErrorDialog() {
		return "Logbuch";
	}

	@Override
	public String getIconName() {
		return "logbook";
	}

	@Override
	public String getFinishError() {
		return "Logbuch";
	}

	@Override
	public String getAction() {
		return "Ergebnisse ausgeführter Aufgaben";
	}

	@Override
	protected void showItem(@NotNull final Object selected) {
		deleteEntry((ServerJobLog) selected);
	}

	@Override
	protected void setData(@NotNull Object item) {
		saveEntry((ServerJobLog) item);
	}

	@Override
	protected AbstractDataTableModel onLeave() {
		return this.createTable();
	}
}
