/*
 * Offers a check box and a project list in the new-project dialog for copying column settings from
 * an existing project of the dialog's area into the project being created. getComponent builds the
 * panel lazily. setActive reloads the list from the area held by the dialog's settings field;
 * validateTransfer checks the mode and the base participant type before the project is created;
 * applyTo then copies the values and reports progress. getSourceProject gates both: it returns
 * null unless the panel exists and the box is enabled and ticked.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * The part of NewProjectDialog that takes over the settings of an existing project of the
 * dialog's area: the free participant and wave columns with their descriptions and export flags,
 * the active participant columns and the required free column. These settings belong to one
 * survey mode and participant base type, so a transfer is only allowed between projects of the
 * same mode and base type.
 */
class SettingsImporter {
	final NewProjectDialog dialog;
	private Area2 area;
	private JCheckBox importBox;
	private AutoSizeComboBox projectBox;
	private ScrollablePanel panel;

	SettingsImporter(NewProjectDialog dialog, Area2 area) {
		this.dialog = dialog;
		this.area = area;
	}

	/**
	 * Builds the panel on the first call: a check box that switches the transfer on, and the
	 * projects of the area to take the settings from.
	 */
	JComponent getComponent() {
		// The box, the list and the panel are created only here, so every other method must run
		// this first before touching them.
		if (panel == null) {
			importBox = GuiFactory.createCheckBox("Einstellungen aus bestehendem Projekt übernehmen", false);
			projectBox = GuiFactory.createActionBox(null);
			projectBox.setEnabled(false);
			// The project list is only usable while the transfer is switched on.
			importBox.addActionListener(e -> projectBox.setEnabled(importBox.isEnabled() && importBox.isSelected()));

			// Two columns: the check box spans both, and the indented label and the project list
			// share the next row.
			panel = new ScrollablePanel(new LC().wrapAfter(2));
			panel.add(importBox, new CC().spanX(2).wrap());
			panel.add(GuiFactory.createLabel2("Projekt"), new CC().gapLeft("25px"));
			panel.add(projectBox);
		}
		return panel;
	}

	/**
	 * Enables or disables the transfer; enabling reloads the projects of the dialog's area, since
	 * the dialog may have switched areas and a project may have been created or deleted since it
	 * was last shown.
	 */
	void setActive(boolean active) {
		// Builds the panel if needed, because importBox and projectBox stay null until
		// getComponent first runs.
		getComponent();
		importBox.setEnabled(active);
		if (active) {
			// The area is taken from the dialog each time and replaces the one given to the
			// constructor.
			area = dialog.settings;
			area.reloadEvaluations();
			projectBox.setItems(Evaluation.listForArea(false, area));
		}
		// Runs after the reload: the list is usable only while the transfer is active and the box
		// is already ticked, and deactivating always disables it.
		projectBox.setEnabled(active && importBox.isSelected());
	}

	/**
	 * The project whose settings are taken over, or null when the transfer is off or no project is
	 * chosen.
	 */
	private Evaluation getSourceProject() {
		// Testing panel first keeps importBox from being dereferenced before getComponent has run.
		if (panel == null || !importBox.isEnabled() || !importBox.isSelected()) {
			return null;
		}
		// May still be null when the list has no selection, which callers treat the same as the
		// transfer being off.
		return (Evaluation) projectBox.getSelectedItem();
	}

	/**
	 * Returns null when the settings can be taken over into a project of the given mode and
	 * participant type, else the reason why not.
	 */
	String validateTransfer(SurveyType surveyType, ParticipantType participantType) {
		Evaluation source = getSourceProject();
		if (source == null) {
			return null;
		}
		// A null mode or a null type skips its own check, so only the parts already known are
		// compared.
		if (surveyType != null && source.getSurveyType() != surveyType) {
			return "Das Projekt \"" + source.getDisplayName() + "\" hat den Modus \"" + source.getSurveyType()
					+ "\"; seine Einstellungen passen nicht zum Modus \"" + surveyType + "\".";
		}
		// The comparison uses base types, so two projects whose participant types share a base
		// type pass the check.
		ParticipantType sourceBase = source.getParticipantType().getBaseType();
		if (participantType != null && sourceBase != participantType.getBaseType()) {
			return "Das Projekt \"" + source.getDisplayName() + "\" hat die Befragtenart \"" + sourceBase.getDisplayText()
					+ "\"; seine Einstellungen passen nicht zur Befragtenart \"" + participantType.getBaseType().getDisplayText() + "\".";
		}
		return null;
	}

	/**
	 * Copies the settings of the chosen project to the new project; the caller saves the project.
	 * Does nothing when the transfer is off.
	 */
	void applyTo(Evaluation project, Task task) {
		// Uses the same gate as validateTransfer, so nothing is copied unless a project is chosen
		// and the box is enabled and ticked.
		Evaluation source = getSourceProject();
		if (source == null) {
			return;
		}
		String title = "Einstellungen übernehmen";
		task.fireProgress(0, title, "Übernehme Befragtenspalten aus \"" + source.getDisplayName() + "\"");
		ParticipantType sourceType = source.getParticipantType();
		// The five participant free columns, numbered from 1, are always copied by name and
		// description, whatever the type.
		for (int n = 1; n <= 5; n++) {
			project.setParticipantFreeName(n, source.getParticipantFreeName(n));
			project.setParticipantFreeDescription(n, source.getParticipantFreeDescription(n));
			// Only this type stores export flags; the others export every column.
			if (sourceType == ParticipantType.KNOWN_INVISIBLE_MAPPING) {
				project.setFreeNameExport(n, source.isFreeNameExportable(n, true));
			}
		}
		// Only known participants have switchable columns.
		if (sourceType.isKnownSubtype()) {
			// GROUPNAME and columns that are not database columns keep the new project's state.
			for (ParticipantField field : ParticipantField.values()) {
				if (field.isDbColumn() && field != ParticipantField.GROUPNAME) {
					project.setColumnActive(field, source.isColumnActive(field), false);
				}
			}
		}

		// The wave columns run from 1 to the count that Initializer reports at this moment, not to
		// a fixed number.
		task.fireProgress(50, title, "Übernehme Wellenspalten aus \"" + source.getDisplayName() + "\"");
		for (int n = 1; n <= Initializer.getSurveyFreeFieldCount(); n++) {
			project.setSurveyFreeName(n, source.getSurveyFreeName(n));
			project.setSurveyFreeDescription(n, source.getSurveyFreeDescription(n));
		}
		// Only the categories and board election modes link waves and participants by a column.
		if (project.getSurveyType().isCategoriesOrBoardElection()) {
			// This tests the target's mode; when validateTransfer was given a mode, it already
			// required the source's mode to equal it.
			project.setRequiredFreeName(source.getRequiredFreeName());
		}
		task.fireProgress(100, title, "Einstellungen übernommen");
	}
}
