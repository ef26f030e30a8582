/*
 * Resets stored data of one evaluation in a single transaction. Depending on its flags, it deletes
 * questionnaires through AnswerDao and ratings through VoteRepository, commits, and then runs a
 * ReloadDataTask. A failing SQL statement is wrapped in an ImportException. The failure is also
 * handed to database.release, which always runs.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;

public class ResetEvaluationAction extends ActionTask {

	private Database database = Initializer.getDbmsConfig();
	
	private boolean invalidate;

	private boolean deleteRatings = false;
	
	private Evaluation exam;
	
	private ReloadDataTask followUp = new ReloadDataTask();
	
	@Override
	public void execute() throws ImportException {
		Connection connection = null;
		SQLException e = null;
		try {
			connection = database.connect(getClass());
			if (invalidate) {
				invalidateQuestionnaires(connection);
			}
			if (deleteRatings) {
				deleteRatings(connection);
			} 
			connection.commit();
			// Reloading runs only after the commit, so it sees the deleted state.
			followUp.execute();
		} catch (SQLException e1) {
			// Kept so that release in the finally block learns that the work failed.
			e = e1;
			throw new ImportException("Konnte die "+getTypeLabel()+" nicht zurücksetzen. Datenfehler:"+e1.getMessage());
		} finally {
			database.release(connection, e);
		}
	}
	
	private void invalidateQuestionnaires(Connection connection) throws SQLException {
		fireProgress(40, "Fragebögen entwerten", "Entwerte");
		AnswerDao.deleteForEvaluation(connection, exam);
	}
	
	private void deleteRatings(Connection connection) throws SQLException {
		fireProgress(60, "Bewertungen löschen", "Lösche");
		VoteRepository.deleteSurveyData(connection, exam);
	}
	
	@Override
	public String getName() {
		return getTypeLabel()+" zurücksetzen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	public void setDeleteRatings(boolean deleteRatings) {
		this.deleteRatings = deleteRatings;
	}

	public void setExam(Evaluation exam) {
		this.exam = exam;
	}

	/**
	 * Used both for the action name and for the error message.
	 */
	String getTypeLabel() {
		return "Evaluation";
	}
	
}
