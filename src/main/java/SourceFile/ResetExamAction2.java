/*
 * Resets a single course, the action's value cast to Course, according to the flags set through
 * ResetOptions. First it gathers the course's questionnaire ids, either for the canonical language
 * alone under the shared-language rule or for each language the LanguageProvider returns. It then
 * resets those questionnaires and deletes results or ratings in one transaction and commits. After
 * the commit it updates the in-memory course: it invalidates results, copies the main survey's
 * additional groups, and refreshes or notifies the course's catalogs.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Logger;

public class ResetExamAction2 extends ParameterizedAction<Object> implements ResetOptions {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(ResetExamAction2.class.getName());

	private Database database = Initializer.getDbmsConfig();

	private boolean resetQuestionnaires;
	private boolean deleteResults;
	private boolean deleteAnswers;
	private String title = Messages.getString("resetveranstaltung.ti.text");
	/**
	 * setPermutation maps null back to this default, so the field is never null after a setter
	 * call.
	 */
	private LanguageProvider permutation = ConfiguredLanguageProvider.INSTANCE;

	@Override
	public void execute() throws ImportException {
		Connection connection = null;
		SQLException e = null;
		try {
			// Read before any deletion; it stays null unless questionnaires are reset.
			Course template = null;
			List<Integer> questionnaires = new ArrayList<>();
			if (resetQuestionnaires) {

				template = ((Course)value).getMainSurvey();
				List<Language> languages;
				if (Course.sharedLanguageRule.applies((Course)value)) {
					languages=Collections.singletonList(Language.CANONICAL_LANGUAGE);
				} else {
					languages=permutation.getLanguages((Course)value);
				}
				for (Language language : languages) {
					for (AnswerDao quest : ((Course)value).getEvaluationsFor(language)) {
						questionnaires.add(quest.getId());
					}
				}
			}

			connection = database.connect(getClass());
			if (resetQuestionnaires) {
				resetQuestionnaireList(connection, questionnaires);
			}
			// Both flags together call deleteEvaluationData. deleteResults alone calls
			// deleteTutorVotes, and deleteAnswers alone calls deleteParticipantVotes.
			if (deleteResults && deleteAnswers) {
				deleteAllResults(connection);
			} else {
				if (deleteResults) {
					deleteResultsOnly(connection);
				} else if (deleteAnswers) {
					deleteRatings(connection);
				}
			}
			connection.commit();

			// Captured once, after the commit and before the course is changed, and used by both
			// blocks below.
			Vector<FragenkatalogQuestionCatalog> catalogs = ((Course)value).getAllGroups();
			if (resetQuestionnaires) {
				((Course)value).invalidateResults();
				((Course)value).getType().onQuestionnairesReset();
				
				// Skipped when getMainSurvey returned null; the course is then saved once without
				// copied groups.
				if (template!=null) {
					((Course)value).addGroups(new ArrayList<>(template.getAdditionalGroups()));
					((Course)value).save();
					template.invalidateResults();
					template.finish();
				}

				((Course)value).save();
				for (FragenkatalogQuestionCatalog cat : catalogs) {
					cat.refresh();
				}
			}
			if (deleteResults || deleteAnswers) {
				((Course)value).invalidateCaches();
				((Course)value).clearRawData();
				((Course)value).getEvaluation().clearCountCache();
				((Course)value).getType().onResultsDeleted();
				for (FragenkatalogQuestionCatalog cat : catalogs) {
					cat.notifyChanged();
				}
			}
		} catch (SQLException e1) {
			e = e1;
			throw new ImportException(Messages.getString("resetaction.er.reset.failed"), e1);
		} finally {
			database.release(connection, e);
		}
	}

	private void resetQuestionnaireList(Connection connection, List<Integer> questionnaires) throws SQLException {
		// Counted from 0. With three questionnaires the labels end in " - 0", " - 1" and " - 2"; a
		// single questionnaire gets no suffix.
		int i=0;
		for (Integer questionnaire : questionnaires) {
			String pg = Messages.getString("reset.pr.resetting");
			if (questionnaires.size()>1) {
				pg=pg+" - "+(i);
			}
			fireProgress(i++, questionnaires.size(), 10, 40, Messages.getString("reset.pr.resetting.questionnaire"), pg);
			AnswerDao qu = AnswerDao.loadFromDB2(questionnaire);
			// Questionnaires of type TYPE_CUSTOM are kept by changing them to TYPE_BACKUP; all
			// others are deleted together with their survey events for this course.
			if (qu.getType()==QuestionnaireMode.TYPE_CUSTOM) {
				qu.setType(QuestionnaireMode.TYPE_BACKUP);
				qu.isClosed();
			} else {
				AnswerDao.deleteWithSurveyEvents(connection, questionnaire, ((Course)value).getId());
			}
		}
	}

	private void deleteAllResults(Connection connection) throws SQLException {
		fireProgress(60, Messages.getString("reset.pr.deleting.results"), Messages.getString("klausreset.pr.delete"));
		VoteRepository.deleteEvaluationData(connection, (Course)value);
	}

	private void deleteResultsOnly(Connection connection) throws SQLException {
		fireProgress(60, Messages.getString("reset.pr.deleting.results"), Messages.getString("klausreset.pr.delete"));
		VoteRepository.deleteTutorVotes(connection, (Course)value);
	}
	
	private void deleteRatings(Connection connection) throws SQLException {
		fireProgress(60, Messages.getString("reset.pr.deleting.results"), Messages.getString("klausreset.pr.delete"));
		VoteRepository.deleteParticipantVotes(connection, (Course)value);
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}

	@Override
	public void setDeleteOptions(boolean deleteResults, boolean deleteAnswers) {
		this.deleteResults = deleteResults;
		this.deleteAnswers = deleteAnswers;
	}

	@Override
	public void setResetQuestionnaires(boolean resetQuestionnaires) {
		this.resetQuestionnaires = resetQuestionnaires;
	}

	@Override
	public String getDescription() {
		return title;
	}

	/**
	 * @return the reason why this exam cannot be reset or NULL.
	 */
	public String validateExam(Course exam) {
		// Every course passes here, so check never blocks a reset.
		return null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPermutation(LanguageProvider permutation) {
		// A null argument restores ConfiguredLanguageProvider.INSTANCE.
		this.permutation = Objects.requireNonNullElse(permutation, ConfiguredLanguageProvider.INSTANCE);
	}

	@Override
	public String check(Object o) {
		return validateExam((Course) o);
	}

	
}
