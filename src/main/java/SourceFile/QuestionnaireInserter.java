/*
 * Builds the insert statement for a questionnaire row from QuestionnaireData and creates
 * questionnaire objects by id. The overrides route the base class's generic calls here by casting
 * to QuestionnaireData and Integer.
 */
package SourceFile;

import java.sql.Timestamp;
import java.sql.Types;

/**
 * Inserts a new questionnaire row.
 */
class QuestionnaireInserter extends RecordInserter {

    AbstractQuery insertQuestionnaire(QuestionnaireData data) {
        // The timestamp is stored in the data object before binding, so after the insert the
        // caller's data holds the same lastModified value as the row.
        data.lastModified = AnswerDao.database.currentTimestamp();
        AbstractQuery stmt = AnswerDao.database.prepare("INSERT INTO questionnare (id,veranstaltungid,participantid," +
                "xmlstring,type,genericid,lang,calibrationid,printdate,pagecount,lastmodified) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?)");
        int idx = 1;
        stmt.setIntParam(++idx, data.course.getIdChecked());
        if (data.participant == null) {
            // A questionnaire without a participant is stored with participant id 0 rather than
            // NULL.
            stmt.setIntParam(++idx, 0);
        } else {
            stmt.setIntParam(++idx, data.participant.getId());
        }
        stmt.setString(++idx, data.xml);
        stmt.setIntParam(++idx, data.getType().getCode());
        if (data.genericSurvey == null) {
            stmt.setNull(++idx, Types.INTEGER);
        } else {
            stmt.setIntParam(++idx, data.genericSurvey.getId());
        }
        stmt.setString(++idx, data.language.getTwoLetterCode());
        stmt.setNullableInt(++idx, data.calibrationId);
        // printDate is held as epoch milliseconds and turned into a Timestamp; a missing date is
        // bound as a typed NULL.
        if (data.printDate == null) {
            stmt.setNull(++idx, Types.TIMESTAMP);
        } else {
            stmt.setTimestamp(++idx, new Timestamp(data.printDate));
        }
        stmt.setIntParam(++idx, data.pageCount);
        stmt.setTimestamp(++idx, data.lastModified);
        return stmt;
    }

    @Override
    AbstractQuery createSelectStatement(Area2 data) {
        throw new UnsupportedOperationException();
    }

    @Override
    String getTableName() {
        return "questionnareseq";
    }

    /**
     * The id is set before load(), which reads the row for that id at once, so an id with no row
     * shows up at creation time.
     */
    public AnswerDao newQuestionnaire(Integer id) {
        AnswerDao i = new AnswerDao();
        i.data.id = id;
        i.load();
        return i;
    }

    @Override
    AbstractQuery createInsertStatement(Object data) {
        return insertQuestionnaire(((QuestionnaireData) data));
    }

    @Override
    public KeyedEntity get(Object id) {
        return newQuestionnaire(((Integer) id));
    }
}
