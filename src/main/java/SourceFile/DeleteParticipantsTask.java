/*
 * Deletes each selected participant's evaluation data, answers and paper XML, and prepares its
 * lecturer for deletion. All of this runs over one database connection, with a commit after each
 * participant. The lecturer and language id of every participant are read before the connection
 * opens, keyed by participant id. The finally block always closes the connection, passing any
 * SQLException, and then reloads the exam model, refreshes the database state and marks the
 * document modified, whether or not the deletion succeeded.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

class DeleteParticipantsTask extends ParameterizedAction {

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    @SuppressWarnings("unchecked")
    public void execute() throws DataException {
        Connection connection = null;
        SQLException thrown = null;
        try {
            // Keyed by participant id, so if two participants share an id only the later one's
            // lecturer and language are kept.
            Map<Integer, Person> lecturers = new HashMap<Integer, Person>();
            Map<Integer, Integer> languageIds = new HashMap<Integer, Integer>();
            for (Course participant: (List<Course>) value) {
                Integer id = participant.getId();
                lecturers.put(id, participant.getLecturer());
                languageIds.put(id, participant.getLanguageId(Language.getDefaultLanguage()));
            }

            connection = Initializer.getDbmsConfig().openConnection(getClass());
            for (Course participant: (List<Course>) value) {
                VoteRepository.deleteEvaluationData(connection, participant);
                Integer id = participant.getId();
                // The language id captured earlier is passed along with the participant id when
                // deleting the answers.
                AnswerDao.deleteWithSurveyEvents(connection, languageIds.get(id), id);
                Person lecturer = lecturers.get(id);
                AfterDelete xmlDelete = participant.createPaperXml(connection);
                AfterDelete lecturerDelete = lecturer.prepareDeletion(connection);
                // Committing per participant means a failure part-way leaves the earlier
                // participants already deleted.
                connection.commit();
                // In-memory cleanup and both AfterDelete callbacks run only after that
                // participant's commit has succeeded.
                participant.invalidateResults();
                participant.clearCountCache();
                xmlDelete.run();
                lecturerDelete.run();
            }
        } catch (SQLException e) {
            DeleteParticipantsDialog.LOG.log(Level.SEVERE, "resetting & deleting participants", e);
            // Kept so the finally block can pass the failure to closeConnection.
            thrown = e;
            throw new DataException(e);
        } finally {
            Initializer.getDbmsConfig().closeConnection(connection, thrown);
            KlausApplication.getExamModel().reload();
            Application.getDatabase().refreshState();
            Main.markDocumentModified();
        }
    }

    @Override
    public String getName() {
        return Messages.getString("deleteparticipantsdialog.title");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        // NONE is returned here, where the other participant tasks return SINGLE.
        return DuplexMode.NONE;
    }

    @Override
    public String check(Object data) {
        return checkSelection((List<Course>) data);
    }

    public String checkSelection(List<Course> data) {
        // Always null, so any selection is accepted at this level; the dialog's check handles the
        // running-exam rule.
        return null;
    }

}
