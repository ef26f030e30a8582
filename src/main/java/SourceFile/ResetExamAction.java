/*
 * Resets the currently open exam in the way chosen through setMode. The three online modes work
 * through ExamSettings and JsonFields calls and touch no database connection. ONLY_PERMUTATIONS
 * clears permutation data and turns off the three permutation options. The remaining modes delete
 * in one transaction with growing scope (results, then questionnaires, then participants), commit,
 * and only then clear the data held in memory. Every mode that does not throw ends in
 * refreshAfterReset. A null or unknown mode rolls back and throws IllegalArgumentException.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResetExamAction extends ActionTask {
	
	private ExamResetMode mode;
	private Database database = Initializer.getDbmsConfig();
	
	@Override
	public void execute() throws ImportException, DataException {
		Evaluation exam = Application.getDatabase();
		Connection connection = null;
		SQLException e = null;
		try {
			// Unlinking only clears the local link: the exam settings and each participant's
			// online token, extra minutes, block flag, last-update stamp and online dates are
			// cleared and saved.
			if (mode==ExamResetMode.UNLINK_ONLINE_EXAM) {
				fireProgress(20, getName(), getName());
				ExamSettings.resetDefaults(exam);
				fireProgress(50, getName(), getName());
				KlausApplication.getParticipants().parallelStream().forEach(course-> {
					course.setExtAtt(EvaluationOption.KLOPS_TOKEN, (String)null);
					course.setExtAtt(EvaluationOption.KLAUS_ADDITIONAL_MINUTES, (String)null);
					course.setExtAtt(EvaluationOption.KLAUS_PARTICIPANT_BLOCKED, (String)null);
					course.setExtAtt(EvaluationOption.KLAUS_LAST_KLOPS_UPDATE, (String)null);
					course.setOnlineStartDate((Date)null);
					course.setOnlineFinishDate((Date)null);
					course.save();
				});
				fireProgress(90, getName(), getName());
			} else if (mode==ExamResetMode.DELETE_ONLINE_EXAM) {
				fireProgress(50, getName(), getName());
				// Deleting sends the absolute evalId, while resetting sends it unchanged. For
				// example, an evalId of -17 is sent as 17 to DELETE_EXAM but as -17 to RESET_EXAM.
				Map<String, Object> map = Map.of("evalid", Math.abs(ExamSettings.evalId.getInt(exam)));
				JsonFields.call(ExamType.DELETE_EXAM, map);
				ExamSettings.resetDefaults(exam);
				fireProgress(90, getName(), getName());
				StatusPanel.resetCache();
			} else if (mode==ExamResetMode.RESET_ONLINE_EXAM) {
				// Unlike delete and unlink, reset keeps the local exam settings, so the exam stays
				// linked.
				Map<String, Object> map = Map.of("evalid", ExamSettings.evalId.getInt(exam));
				JsonFields.call(ExamType.RESET_EXAM, map);
			} else if (mode==ExamResetMode.ONLY_PERMUTATIONS) {
				// No connection is opened here, so connection stays null when released.
				resetPermutations();
				PermutationParamGroup.permuteAnswers.apply(exam, false);
				PermutationParamGroup.permuteExamParts.apply(exam, false);
				PermutationParamGroup.permuteVignettes.apply(exam, false);
			} else {
				// The course list is fetched before anything is deleted and is handed to
				// deleteParticipants.
				List<Course> courses = Application.getDatabase().getCourses();
				connection = database.connect(getClass());
				if (mode==ExamResetMode.ONLY_RESULTS) {
					deleteResults(connection);
				} else if (mode==ExamResetMode.RESULTS_AND_XML) {
					deleteResults(connection);
					deleteQuestionnaires(connection);
				} else if (mode==ExamResetMode.RESULTS_XML_AND_PARTICIPANTS) {
					deleteResults(connection);
					deleteQuestionnaires(connection);
					deleteParticipants(connection, courses);
				} else {
					// Rolled back before throwing, so nothing from this connection is committed.
					connection.rollback();
					throw new IllegalArgumentException("No such mode:"+mode);
				}
				// In-memory data is cleared only after the commit succeeds; an SQLException before
				// this point leaves the courses' caches untouched.
				connection.commit();
				if (mode==ExamResetMode.RESULTS_XML_AND_PARTICIPANTS) {
					exam.resetExtra();
				}
				for (Course course : exam.getCourses()) {
					course.clearRawData();
					course.invalidateCaches();
					course.invalidateResults();
				}
				// The AnswerDao cache is cleared only in the modes that deleted questionnaires.
				if (mode==ExamResetMode.RESULTS_AND_XML || mode==ExamResetMode.RESULTS_XML_AND_PARTICIPANTS) {
					AnswerDao.clearCache();
				}
			}
			refreshAfterReset();
		} catch (SQLException e1) {
			e = e1;
			// Only SQLException is translated; any other exception propagates, and release still
			// runs in finally.
			throw new ImportException(Messages.getString("klausreset.er.could.not.reset", e1.getLocalizedMessage()));
		} finally {
			database.release(connection, e);
		}
	}

	protected void refreshAfterReset() {
		ScoreCache.clearCache();
		KlausApplication.clearOnlineExam();
		Main.markDocumentModified();
	}

	/**
	 * Works on the open database's courses: it removes each course's permutation number and saves
	 * it, then clears custom numbering and every permutation in the exam model before refreshing
	 * it.
	 */
	public static void resetPermutations() {
		for (Course course : Application.getDatabase().getCourses()) {
			course.deleteExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
			course.save();
		}
		KlausApplication.getExamModel().clearSetting(CatalogSetting.HAS_CUSTOM_NUMBERING);
		KlausApplication.getExamModel().removeAllPermutations();
		KlausApplication.getExamModel().refresh();
	}

	private void deleteParticipants(Connection connection, List<Course> courses) throws SQLException {
		fireProgress(80, Messages.getString("klausreset.pr.delete.participants"), Messages.getString("klausreset.pr.delete"));
		// Each course's createPaperXml runs on the open transaction before Person.deleteAll.
		for (Course course : courses) {
			course.createPaperXml(connection);
		}
		Person.deleteAll(connection);
	}
	
	private void deleteQuestionnaires(Connection connection) throws SQLException {
		fireProgress(60, Messages.getString("klausreset.pr.delete.questionnaires"), Messages.getString("klausreset.pr.delete"));
		// A set, so a course found by both queries below is deleted only once.
		Set<Integer> ids = new HashSet<>();
		try (PreparedStatement select = connection.prepareStatement("SELECT veranstaltungid FROM questionnare WHERE type=?")) {
			select.setInt(1, QuestionnaireMode.TYPE_CALIBRATION.getCode());
			try (ResultSet rs = select.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}
		}
		try (PreparedStatement select = connection.prepareStatement("SELECT id FROM veranstaltung WHERE kvvid=?")) {
			select.setString(1, String.valueOf(-2));
			try (ResultSet rs = select.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}
		}
		// The id set is complete before this call; the loop below works only from the collected
		// ids.
		AnswerDao.deleteForEvaluation(connection, Application.getDatabase());
		try (PreparedStatement selectLecturer = connection.prepareStatement("SELECT dozentid FROM veranstaltung WHERE id=?")) {
			try (PreparedStatement deleteAtt = connection.prepareStatement("DELETE FROM personatt WHERE id=?")) {
				try (PreparedStatement deletePerson = connection.prepareStatement("DELETE FROM person WHERE id=?")) {
					try (PreparedStatement deleteVAAtt = connection.prepareStatement("DELETE FROM vaatt WHERE id=?")) {
						try (PreparedStatement deleteVAL = connection.prepareStatement("DELETE FROM veranstaltunglanguages WHERE veranstaltungid=?")) {
							try (PreparedStatement delete = connection.prepareStatement("DELETE FROM veranstaltung WHERE id=?")) {
								// For each id, the lecturer is read before the course row is
								// deleted. Then the course's vaatt and language rows are deleted
								// before the course itself. For example, course 12 with dozentid 5
								// removes vaatt 12, veranstaltunglanguages 12 and veranstaltung
								// 12, then personatt 5 and person 5.
								for (Integer id : ids) {
									selectLecturer.setInt(1, id);
									// Stays 0 when the course row is missing; any id of 0 or below
									// skips the person deletion.
									int lecturerId = 0;
									try (ResultSet rs = selectLecturer.executeQuery()) {
										if (rs.next()) {
											lecturerId = rs.getInt(1);
										}
									}
									deleteVAAtt.setInt(1, id);
									deleteVAAtt.executeUpdate();
									deleteVAL.setInt(1, id);
									deleteVAL.executeUpdate();
									delete.setInt(1, id);
									delete.executeUpdate();
									if (lecturerId>0) {
										deleteAtt.setInt(1, lecturerId);
										deleteAtt.executeUpdate();
										deletePerson.setInt(1, lecturerId);
										deletePerson.executeUpdate();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void deleteResults(Connection connection) throws SQLException {
		fireProgress(40, Messages.getString("klausreset.pr.delete.results"), Messages.getString("klausreset.pr.delete"));
		VoteRepository.deleteAllData(connection);
	}

	@Override
	public String getName() {
		return Messages.getString("klausreset.ti.reset.exam");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
	
	public void setMode(ExamResetMode mode) {
		this.mode = mode;
	}
	
}
