/*
 * Creates and saves a new project from the fields of a NewProjectDialog when run as a task.
 * execute reads the name, settings and participant type and creates the Evaluation. It sets the
 * survey type and a single default language, then saves. Next it applies imported settings and
 * mail defaults, then picks a key column or creates an offline course depending on the survey
 * type, and saves again. getTarget returns null until execute has assigned the project.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.LinkedList;
import java.util.List;

class CreateProjectTask extends Task {
	/**
	 * Assigned right after Evaluation.create, so getTarget can return the project even if a later
	 * step in execute throws.
	 */
	private Evaluation project;
	final NewProjectDialog dialog;

	CreateProjectTask(NewProjectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Evaluation getTarget() {
		return project;
	}

	@Override
	public void execute() throws DetailedException {
		String projectName = dialog.nameField.getText();
		project = Evaluation.create(projectName, dialog.settings, GlobalEvaluation.NONE);
		ParticipantType pt = dialog.getSelectedParticipantType();
		project.setParticipantType(pt, false, true);

		SurveyType st = dialog.modeSelector.getSelectedCategory();
		// A missing mode aborts with a DetailedException before the first save.
		if (st == null) {
			throw new DetailedException("Kein Projektmodus gewählt");
		}
		project.setSurveyType(st);
		List<Language> languages = new LinkedList<Language>();
		languages.add(Language.getDefaultLanguage());
		project.setLanguages(languages);
		// First save; the project is saved once more after the key-column step below.
		project.save();

		dialog.settingsImporter.applyTo(project, this);

		MailTemplate.updateDefaults(project);

		if (project.getSurveyType() == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE) {
			Course.createOffline(project, projectName);
		} else if (project.getSurveyType().needsKeyColumn()) {
			List<String> freeColumns = KeyColumnDialog.getFreeColumnNames(project);
			// With no free column the task does not fail: after the error dialog the mode is
			// switched to MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES.
			if (freeColumns.isEmpty()) {
				GuiFactory
						.showErrorDialog("Dieser Modus kann nicht gewählt werden, da keine geeignete freie Spalte für Wellen UND Befragte zur Verfügung stehen.");
				project.setSurveyType(SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES);
			} else {
				// Exactly one non-null free column is taken without asking; two or more let the
				// user choose in a KeyColumnDialog.
				if (freeColumns.size() == 1 && freeColumns.get(0) != null) {
					project.setKeyColumn(freeColumns.get(0));
				} else {
					KeyColumnDialog keyColDialog = new KeyColumnDialog(project, true);
					keyColDialog.setNotifyChanges(false);
					keyColDialog.setVisible(true);
				}
			}
		}
		project.save();

		// minVotes is stored only for unmapped participant types, the same condition under which
		// the dialog shows its spinner.
		if (project.getParticipantType().isUnmappedType()) {
			ProjectSettings.minVotes.setValue(project, dialog.minRatingsPanel.getInt());
		}
	}

	@Override
	public String getName() {
		return "Projekt anlegen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public boolean cancelable() {
		return false;
	}
}
