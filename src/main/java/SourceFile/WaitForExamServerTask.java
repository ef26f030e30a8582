/*
 * Background task that refreshes the application state and then copies the stored exam settings
 * into the owning publish panel's widgets: title, short link, timing mode, dates, duration,
 * deletion days, notification address, page-break mode and task numbering. The owner is marked
 * uninitialized for the whole run and marked initialized again in the finally block, even when
 * loading fails. updateEnabledStates() is called last, once every widget holds its value.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.Date;

class WaitForExamServerTask extends ActionTask {
	final OnlinePublishPanel owner;

	
	WaitForExamServerTask(OnlinePublishPanel owner) {
		this.owner = owner;
	}

	@Override public void execute() {
		owner.setInitialized(false);

		try {
			Evaluation evaluation = Application.getDatabase();

			KlausApplication.refreshAll();

			{
				// The label changes only when the state check returns Boolean.TRUE; null or FALSE
				// leave it as it is. Zero selected shows "keine aktiv", and 2 shows "2 aktiv".
				if (ProctorioSettings.getProctorioState() == Boolean.TRUE) {
					int activeCount = ProctorioSettings.countSelected(evaluation);
					owner.proctorioStatusLabel.setText(activeCount == 0 ? "keine aktiv" : activeCount + " aktiv");
				}
			}

			{
				String s = KlausApplication.getExamModel().getDescription(Language.CANONICAL_LANGUAGE);
				owner.titleField.setText(s);
			}

			{
				owner.shortLinkField.setText(ExamSettings.shortLink.readValue(evaluation));
			}

			ExamTimeMode timing = ExamSettings.getTiming(evaluation);
			if (timing == ExamTimeMode.FIXED) {
				owner.fixedRadio.setSelected(true);
			} else if (timing == ExamTimeMode.INDIVIDUAL) {
				owner.individualRadio.setSelected(true);
			} else {
				// A missing or unknown timing stops loading; the finally block still marks the
				// owner initialized.
				throw new IllegalStateException("no timing selected !?!");
			}

			owner.staggeredCheckbox.setSelected(ExamSettings.isStaggered(evaluation));

			Date startDate = ExamSettings.getStartDate(evaluation);
			// The picker also receives a missing date through toCalendar, while the text field
			// keeps its old text when the date is null.
			owner.startPicker.setDate(owner.toCalendar(startDate));
			if (startDate != null)
				owner.startField.setText(Stuff.formatDateTime(startDate));

			Date endDate = ExamSettings.getEndDate(evaluation);
			owner.endPicker.setDate(owner.toCalendar(endDate));
			if (endDate != null)
				owner.endField.setText(Stuff.formatDateTime(endDate));

			{
				owner.durationMinutes = ExamSettings.getDuration(evaluation);

				// no stored duration yet: derive it from start and end
				if (owner.durationMinutes == 0 && startDate != null && endDate != null && timing.isFixed()) {
					owner.durationMinutes = owner.minutesBetween(startDate, endDate);
					ExamSettings.setDuration(owner.durationMinutes, evaluation);
				}

				owner.durationField.setDuration(owner.formatDuration());
			}

			owner.deleteDeadlineSpinner.setValue(ExamSettings.getDeleteDays(evaluation));

			owner.notificationField.setText(ExamSettings.getNotificationEmail(evaluation));

			// The stored display option is mapped through PageBreakMode, which falls back to one
			// page per exam part when no id matches.
			owner.pageBreakCombo.setSelectedItem(PageBreakMode.fromOption(PortalSettings.getQuestionnaireDisplay(evaluation)));

			owner.numberingCombo.setSelectedItem(ExamSettings.taskLabels.readTaskLabel((TextStore) evaluation));

			owner.updateEnabledStates();
		} finally {
			owner.setInitialized(true);
		}
	}

	@Override public String getName() {
		return "Warte auf Prüfungsserver";
	}

	@Override public DuplexMode progressDialogLevel() {
		// Indeterminate, because the wait has no measurable progress.
		return DuplexMode.INDETERM;
	}
}
