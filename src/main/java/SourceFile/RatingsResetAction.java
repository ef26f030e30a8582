/*
 * Action task that reloads the ratings, resets every exam of the database with both delete options
 * set, updates the online status of that same exam list, then reloads all data and reopens the
 * default perspective. The exam list is read once, so the reset and the status update cover the
 * same exams.
 */
package SourceFile;

import java.util.List;

class RatingsResetAction extends ActionTask {
	RatingsResetAction(ClearRatingsListener listener) {
	}

	public void execute() throws DataException {
		(new ReloadRatingsTask()).execute();
		ResetExamsAction resetAction = new ResetExamsAction();
		resetAction.setDeleteOptions(true, true);
		List exams = Application.getDatabase().getExams();
		resetAction.validateExams(exams);
		resetAction.execute();
		OnlineStatusTask onlineStatusTask = new OnlineStatusTask();
		onlineStatusTask.buildError(exams);
		onlineStatusTask.execute();
		(new ReloadDataTask()).execute();
		Application.openDefaultPerspective(false);
	}

	public String getName() {
		return "Bewertungen löschen und Offline setzen";
	}

	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
