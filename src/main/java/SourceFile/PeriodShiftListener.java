/*
 * Moves both ends of the dialog panel's period by amount units, which keeps the range length, and
 * then refreshes the dialog labels. If the new end lies after today in UTC, the range becomes
 * today and the seven days before.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

class PeriodShiftListener implements ActionListener {

	private int amount;
	private ChronoUnit unit;
	final LogbookPeriodDialog dialog;

	public PeriodShiftListener(LogbookPeriodDialog dialog2, int amount, ChronoUnit unit) {
		this.dialog = dialog2;
		this.amount = amount;
		this.unit = unit;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.panel.periodStart = dialog.panel.periodStart.plus(amount, unit);
		dialog.panel.periodEnd = dialog.panel.periodEnd.plus(amount, unit);

		LocalDate today = LocalDate.ofInstant(Instant.now(), ZoneOffset.UTC);
		// Man soll nicht in der Zukunft in das Logbuch schauen
		if (dialog.panel.periodEnd.isAfter(today)) {
			dialog.panel.periodEnd = today;
			// For example, an end of yesterday moved one week forward lands six days ahead, so the
			// range resets to today minus 7 days through today.
			dialog.panel.periodStart = dialog.panel.periodEnd.minus(7, ChronoUnit.DAYS);
		}

		dialog.updateLabels();

	}
}
