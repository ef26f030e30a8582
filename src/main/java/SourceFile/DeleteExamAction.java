/*
 * Deletes the selected online exam on the server, unlinks it locally through a reset action if its
 * id is the one stored in the local database settings, and then reloads the exam list. The
 * selection arrives in the inherited value field as exam metadata, and check and validateDeletion
 * decide beforehand whether deletion is allowed.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamMetadata;

import java.util.Map;

class DeleteExamAction extends ParameterizedAction {

	final OnlineExamSettingsPage settingsPage;

	DeleteExamAction(final OnlineExamSettingsPage settingsPage) {
		super();
		this.settingsPage = settingsPage;
	}

	@Override
	public String getDescription() {
		return "Prüfung vom Server löschen";
	}

	@Override
	public void execute() throws DataException {
		Map<String, Object> params = Map.of( "evalid", ((OnlineExamMetadata) value).getEvalId() );
		fireProgress( 35, "Prüfung löschen: " + ((OnlineExamMetadata) value).getName(), "Sende Löschanfrage an den Server" );
		JsonFields.call(ExamType.DELETE_EXAM, params );
		// The local link is reset only when the stored evalId equals the deleted exam's id.
		if (ExamSettings.evalId.getInt((TextStore)  Application.getDatabase()) == ((OnlineExamMetadata) value).getEvalId() ) {
			fireProgress( 85, "Prüfung löschen: " + ((OnlineExamMetadata) value).getName(), "Löse Verknüpfung zur Onlineprüfung" );
			ResetExamAction rea = new ResetExamAction();
			rea.setMode( ExamResetMode.UNLINK_ONLINE_EXAM );
			rea.execute();
		}
		fireProgress( 85, "Prüfung löschen: " + ((OnlineExamMetadata) value).getName(), "Aktualisiere Liste der Prüfungen" );
		StatusPanel.resetCache();
		// Runs the settings page's refresh task, whose finished listener refills the exam table
		// from the server.
		settingsPage.getPreTask().execute();
	}

	@Override
	public String getName() {
		return "Prüfung auf dem Server löschen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public String check(Object value) {
		return validateDeletion( (OnlineExamMetadata) value );
	}

	public String validateDeletion(OnlineExamMetadata selection) {
		if( selection == null ) {
			// A null selection yields the inherited not-applicable reason, and a null return
			// allows deletion.
			return getNotApplicableReason();
		}
		if (KlausApplication.getExamState() == ExamPhase.EDITING && selection.getEvalId()==-ExamSettings.evalId.getInt((TextStore)  Application.getDatabase()) ) {
			return "Die Prüfung befindet sich im Änderungsmodus und darf deshalb nicht gelöscht werden.";
		}
		return null;
	}

}
