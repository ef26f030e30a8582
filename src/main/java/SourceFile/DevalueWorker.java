/*
 * Invalidates the stored answers of the chosen questionnaires for the chosen participants, as a
 * background task. setTargets must be called before execute. execute first gathers the answer
 * records. It then deletes them over one database connection, re-saves each questionnaire for the
 * participants and resets the participants' mappings. An SQLException stops the remaining steps
 * and is passed on when the connection is released.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class DevalueWorker extends ActionTask {
    private List<Course> questionnaires;
    private List<Participant> participants;

    @Override
    public void execute() {
        Connection connection = null;
        SQLException th = null;
        try {
            // A set, so a record reached through several courses or participants is deleted only
            // once.
            Set<AnswerDao> ids = new HashSet<>();
            for (Course q : questionnaires) {
                ids.addAll(collectIds(q, participants));
            }
            // Ids are gathered before the connection is opened, so it stays open only for the
            // write steps.
            connection = Initializer.getDbmsConfig().openConnection(VoteRepository.class);
            int index = 0;
            for (AnswerDao id : ids) {
                // Progress counts from 0 to size minus 1, with the answer id as detail text.
                fireProgress(index++, ids.size(), "Entwerte Bögen", "Bogen-ID:" + id.getId());
                AnswerDao.deleteById(connection, id.getId());
            }
            // Questionnaires are saved after all deletions, on the same connection.
            for (Course q : questionnaires) {
                q.saveQuestionnaires(connection, participants);
            }
            for (Participant participant : participants) {
                participant.resetMappings();
            }
        } catch (SQLException e) {
            th = e;
        } finally {
            // Always releases the connection, with the caught exception or null on success; if
            // opening failed, the connection passed is still null.
            Initializer.getDbmsConfig().releaseConnection(connection, th);
        }
    }

    /**
     * Unions the evaluations of every participant for one course.
     */
    private Set<AnswerDao> collectIds(Course q, List<Participant> participants) {
        Set<AnswerDao> result = new HashSet<>();
        for (Participant participant : participants) {
            Collection<AnswerDao> all = q.getEvaluationsFor(participant);
            result.addAll(all);
        }
        return result;
    }

    @Override
    public String getName() {
        return "Bögen entwerten";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public void setTargets(List<Course> questionnaires, List<Participant> participants) {
        this.questionnaires = questionnaires;
        this.participants = participants;
    }
}
