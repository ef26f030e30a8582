/*
 * Dialog that shifts the logbook period of its LogbookPanel by a week or a month in either
 * direction. Each button gets a PeriodShiftListener that changes panel.periodStart and
 * panel.periodEnd directly and then calls updateLabels. updateLabels shows the range and turns off
 * the forward buttons once the end is no longer before today in UTC. When the dialog's action
 * runs, getAction updates the panel header and returns a ServerJobLogLoader that reloads entries
 * for the new range and refreshes the panel. doAction itself does nothing.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

class LogbookPeriodDialog extends ActionDialog {
	private JLabel periodLabel;
	private IconButton forwardWeekButton;
	private IconButton forwardMonthButton;
	final LogbookPanel panel;

	public LogbookPeriodDialog(LogbookPanel panel) {
		super("Logbuchzeitraum anpassen");
		this.panel = panel;
	}

	@Override
	public String getActionText() {
		return "Logbuchzeitraum anpassen";
	}

	@Override
	@Nullable
	public String getErrorMessage() {
		return null;
	}

	@Override
	public ActionTask getAction() {
		// The header is updated before loading, so it already shows the range being loaded.
		panel.createSubViewPanel();
		var logLoader = new ServerJobLogLoader(panel);
		logLoader.setFinishedListener(panel::refresh);
		return logLoader;
	}

	@Override
	public String getName() {
		return getActionText();
	}

	@Override
	public void doAction() {

	}

	@Override
	public JComponent createContent() {

		final ScrollablePanel content = new ScrollablePanel(new LC());

		periodLabel = ComponentFactory.createLabel();
		content.add(periodLabel, new CC().spanX());

		var backMonthButton = ComponentFactory.createButton("1 Monat zurück");
		backMonthButton.addActionListener(new PeriodShiftListener(this, -1, ChronoUnit.MONTHS));
		var backWeekButton = ComponentFactory.createButton("1 Woche zurück");
		backWeekButton.addActionListener(new PeriodShiftListener(this, -1, ChronoUnit.WEEKS));

		content.add(backMonthButton);
		content.add(backWeekButton, new CC().gapAfter("20"));

		forwardWeekButton = ComponentFactory.createButton("1 Woche vor");
		forwardWeekButton.addActionListener(new PeriodShiftListener(this, 1, ChronoUnit.WEEKS));
		forwardMonthButton = ComponentFactory.createButton("1 Monat vor");
		forwardMonthButton.addActionListener(new PeriodShiftListener(this, 1, ChronoUnit.MONTHS));

		content.add(forwardWeekButton);
		content.add(forwardMonthButton);

		// updateLabels uses periodLabel and both forward buttons, so it must run after they are
		// created.
		updateLabels();

		return content;
	}

	void updateLabels() {
		var start = Stuff.formatDate(Date.from(panel.periodStart.atStartOfDay().toInstant(ZoneOffset.UTC)));
		var end = Stuff.formatDate(Date.from(panel.periodEnd.atStartOfDay().toInstant(ZoneOffset.UTC)));

		periodLabel.setText("Zeitraum: " + start + " - " + end);

		// Man soll nicht in der Zukunft in das Logbuch schauen
		LocalDate today = LocalDate.ofInstant(Instant.now(), ZoneOffset.UTC);

		// isBefore means an end equal to today also turns them off. An end of yesterday keeps them
		// on, and PeriodShiftListener clamps any shift that would overshoot.
		forwardMonthButton.setEnabled(panel.periodEnd.isBefore(today));
		forwardWeekButton.setEnabled(panel.periodEnd.isBefore(today));

	}
}
