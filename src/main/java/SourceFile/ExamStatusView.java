/*
 * Page that shows the online exam status per participant in a table whose model is refilled from
 * the database participants and the last loaded status. Its header holds a time label, a refresh
 * button running the shared load task, and a button that opens the monitoring report dialog.
 * createHeader2 must run before the load task finishes, because the task writes timeLabel and
 * calls updateMonitorButton, which uses monitorButton.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamStatus;

import java.awt.Color;
import java.util.List;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

public class ExamStatusView
		extends AbstractFeaturePage<Course>
{
	/**
	 * One model instance, returned by onLeave and refilled by getHeaderText.
	 */
	final private OnlineExamStatusTableModel statusModel = new OnlineExamStatusTableModel();
	/**
	 * Written by LoadExamStatusTask. It is null until the first load finishes.
	 */
	OnlineExamStatus status;
	private ActionTask loadTask;
	JLabel timeLabel;
	private IconButton monitorButton;

	@Override
	protected AbstractModelEditor<Course> getTitle()
	{
		return null;
	}

	@Override
	protected List<ObservableTab<Course>> onEnter()
	{
		return null;
	}

	@Override
	protected AbstractDataTableModel<Course> onLeave()
	{
		return statusModel;
	}

	@Override
	protected void setData(@NotNull Course course)
	{

	}

	@Override
	protected void showItem(@NotNull Course course)
	{

	}

	@Override public String getIconName()
	{
		return "view_status";
	}

	@Override public void getHeaderText()
	{
		statusModel.setParticipants(Application.getDatabase()
		                                       .getParticipants(), status);
	}

	@Override protected String isShowErrorDialog()
	{
		return "Status";
	}

	@Override public String getFinishError()
	{
		return "Status";
	}

	@Override public String getAction()
	{
		return "Status der Onlineprüfung, pro Prüfling";
	}

	@Override public String getSubtitle()
	{
		// Before the exam goes online, this fixed notice wins over any login URL warning.
		if (KlausApplication.getExamState() == ExamPhase.NEW)
		{
			return "Prüfung ist noch nicht online gestellt";
		}

		// Returns null when there is no login URL warning. The result is read twice, so both calls must
		// give the same value.
		return OnlineServerSettingsPage.getLoginUrlWarning() != null ? OnlineServerSettingsPage.getLoginUrlWarning() : null;
	}

	@Override public ActionTask getPreTask()
	{
		// Created once, so the refresh button and any other caller share one task whose finish
		// triggers the page reload.
		if (loadTask == null)
		{
			loadTask = new LoadExamStatusTask(this);
			loadTask.setFinishedListener(super::onReload);
		}

		return loadTask;
	}

	@Override
	protected ScrollablePanel createHeader2(final Color klausColor)
	{

		ScrollablePanel pan = new ScrollablePanel();

		pan.setBackground(klausColor);
		final JLabel lab = new JLabel("Stand: ");
		lab.setForeground(Color.WHITE);
		pan.add(lab);

		timeLabel = new JLabel();
		timeLabel.setForeground(Color.WHITE);
		pan.add(timeLabel);
		pan.add(GuiFactory.createCommandButton2(getPreTask(), "Aktualisieren"));

		monitorButton = GuiFactory.createDialogButton(new MonitoringReportDialog());
		pan.add(monitorButton);

		return pan;
	}

	void updateMonitorButton(Evaluation database)
	{
		// The state is refreshed first so the check reads the current value. The button is enabled
		// only when monitoring is available and at least one option is selected, and the tooltip
		// names the case that blocked it.
		ProctorioSettings.refreshProctorioState();

		if (ProctorioSettings.getProctorioState())
		{
			if (ProctorioSettings.countSelected(database) > 0)
			{
				monitorButton.setEnabled(true);
				monitorButton.setToolTipText(null);

			}
			else
			{
				monitorButton.setEnabled(false);
				monitorButton.setToolTipText("Keine Überwachungsoptionen gewählt");
			}
		}
		else
		{
			monitorButton.setEnabled(false);
			monitorButton.setToolTipText("Überwachung nicht verfügbar");
		}
	}
}
