package SourceFile;

import de.talvano.common.Language;

import java.util.LinkedList;
import java.util.List;

class CreateSpecialProjectTask extends Task {
    private Evaluation project;
    final ProjectTypeDialog dialog;

    CreateSpecialProjectTask(ProjectTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Evaluation getTarget() {
        return project;
    }

    @Override
    public void execute() {
        String projectName = dialog.nameField.getText();
        // Both apply methods below write to project, so it must be assigned first.
        project = Evaluation.create(projectName, dialog.settings, GlobalEvaluation.NONE);
        applyParticipantType();
        applyMode();
        List<Language> languages = new LinkedList<Language>();
        languages.add(Language.getDefaultLanguage());
        project.setLanguages(languages);
        project.save();

        // applyMode only chooses BOARD_ELECTION or ONE_WAVE_ONE_QUESTIONNAIRE, so this dialog
        // opens only if one of those needs a key column.
        if (project.getSurveyType().needsKeyColumn()) {
            KeyColumnDialog keyColDialog = new KeyColumnDialog(project, true);
            keyColDialog.setNotifyChanges(false);
            keyColDialog.setVisible(true);
        }

        MailTemplate.updateDefaults(project);
        if (project.getSurveyType().equals(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE)) {
            Course.createOffline(project, projectName);
        }
        
        Config.set("uz.eval.last",String.valueOf(project.getId()));
    }

	/**
	 * ELECTION maps to BOARD_ELECTION; every other kind, COMPLEX included, maps to
	 * ONE_WAVE_ONE_QUESTIONNAIRE, though ProjectTypeDialog routes COMPLEX through NewProjectDialog
	 * instead.
	 */
	private void applyMode() {		
		if (dialog.surveyKind == SurveyKind.ELECTION) {
			project.setSurveyType(SurveyType.BOARD_ELECTION);
		} else {
			project.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
		}
	}

	/**
	 * KNOWN and COMPLEX fall through to KNOWN_W_MAPPING; ELECTION uses known participants without
	 * mapping.
	 */
	private void applyParticipantType() {
		if (dialog.surveyKind == SurveyKind.ANONYM) {
			project.setParticipantType(ParticipantType.ANONYMOUS_NOGROUPS, false, true);
		} else if (dialog.surveyKind == SurveyKind.PSEUDONYM) {
			project.setParticipantType(ParticipantType.PSEUDONYMOUS, false, true);
		} else if (dialog.surveyKind == SurveyKind.ELECTION) {
			project.setParticipantType(ParticipantType.KNOWN_NO_MAPPING, false, true);
		} else {
			project.setParticipantType(ParticipantType.KNOWN_W_MAPPING, false, true);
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
}
