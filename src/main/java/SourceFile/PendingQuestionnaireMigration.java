/*
 * Carries every pending questionnaire over into the result tables and then removes the pending
 * storage. For each pendingquestionnaire row, migrate groups its pendingdata answers by frageid
 * and inserts a rawdatavl row. It turns the special keys -3, -5 and -2 into rawdataperson entries
 * and writes the remaining answers to rawdata or kommentar or drops them, deleting each
 * pendingdata row as it goes. Person lists per course and question types per frage id are loaded
 * lazily into instance maps and reused across questionnaires. Only after both pending tables are
 * found empty are their indexes, sequence and tables dropped.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

public class PendingQuestionnaireMigration extends Migration {
    public static final Logger LOGGER = Logger
            .getLogger(PendingQuestionnaireMigration.class.getName());

    /**
     * Course id to the dozentid read from veranstaltung, filled by loadPersonIds alongside the
     * lecturer list.
     */
    private Map<Integer, Integer> mainLecturerByCourse = new HashMap<>();
    /**
     * Course id to its lecturers, main lecturer first, then the istdozent rows; an absent key
     * means not yet loaded.
     */
    private Map<Integer, List<Integer>> lecturerIdsByCourse = new HashMap<>();
    /**
     * Course id to its tutors from isttutor; an empty list is cached too, so a course without
     * tutors is queried only once.
     */
    private Map<Integer, List<Integer>> tutorIdsByCourse = new HashMap<>();
    /**
     * Frage id to its tutor flag and type, shared by the four question-type helpers through
     * loadQuestionInfo.
     */
    private Map<Integer, QuestionInfo> questionInfoCache = new HashMap<>();

    @Override
    public @NonNls String getName() {
        return "convert_pendings";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.APRIL, 5, 16, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) {
        // One try covers the whole migration, so a failure at any step, including the final
        // emptiness checks, stops it before anything is dropped.
        try {
            // add columns to rawdatavl where we will add the pending questionnaires
            executeUpdate3(connection, dialect,
                    "ALTER TABLE rawdatavl ADD COLUMN token VARCHAR(200)");
            executeUpdate3(connection, dialect,
                    "ALTER TABLE rawdatavl ADD COLUMN starttime TIMESTAMP");

            // SELECT * because id, veranstaltungid, token, starttime, lastupdate and lang are all
            // read from this row.
            try (ResultSet rsPendings = executeQuery3(connection, dialect, "SELECT * FROM pendingquestionnaire")) {
                while (rsPendings.next()) {
                    int pendingQuestionnaireId = rsPendings.getInt("id");
                    int courseId = rsPendings.getInt("veranstaltungid");

                    // Answers grouped by frageid in row order; one key can hold several answers,
                    // such as one per -5 person.
                    Map<String, List<String>> answers = new HashMap<>();

                    // fetch the data that belongs to the pending questionnaire
                    try (PreparedStatement psDatas = prepare(connection, dialect,
                        "SELECT frageid,antwort FROM pendingdata WHERE pendingid=?")) {
                        psDatas.setInt(1, pendingQuestionnaireId);
                        try(ResultSet rsDatas = psDatas.executeQuery()) {
                            while (rsDatas.next()) {
                                String questionId = rsDatas.getString(1);
                                String answer = rsDatas.getString(2);

                                answers.computeIfAbsent(questionId, k -> new LinkedList<>()).add(answer);
                            }
                        }
                    }

                    // The rawdatavl row is written before the empty check, so a questionnaire with
                    // no answers still leaves one row carrying its token and times; both
                    // participant ids stay null, duration is 0 and timerep takes lastupdate.
                    int rawDataVlId = nextRawDataId(connection, dialect);
                    try (PreparedStatement psInsertVl = prepare(connection, dialect,
                        "INSERT INTO rawdatavl (id,veranstaltungid,token,participantid,cryptedparticipantid,durationseconds,starttime,timerep,lang) VALUES (?,?,?,?,?,?,?,?,?)")) {
                        psInsertVl.setInt(1, rawDataVlId);
                        psInsertVl.setInt(2, courseId);
                        psInsertVl.setString(3, rsPendings.getString("token"));
                        psInsertVl.setNull(4, Types.INTEGER);
                        psInsertVl.setNull(5, Types.VARCHAR);
                        psInsertVl.setInt(6, 0);
                        psInsertVl.setTimestamp(7, rsPendings.getTimestamp("starttime"));
                        psInsertVl.setTimestamp(8, rsPendings.getTimestamp("lastupdate"));
                        psInsertVl.setString(9, rsPendings.getString("lang"));
                        int affectedRows = psInsertVl.executeUpdate();
                        // Exactly one inserted row is required here, and the same check guards
                        // every insert and delete helper below except deletePendingData.
                        if (affectedRows != 1) {
                            LOGGER.log(Level.SEVERE, "couldn't insert rawdatavl: affected rows=" + affectedRows);
                            throw new SQLException("couldn't insert rawdatavl");
                        }
                    }

                    // With no answers the pending row can go at once, since the person and answer
                    // steps below would have nothing to write.
                    if (answers.isEmpty()) {
                        deletePendingQuestionnaire(connection, dialect, pendingQuestionnaireId);
                        continue;
                    }

                    // treatment of  "-2", "-3", "-5"
                    Integer mainDozentId = null;
                    // tutorId may later take a fallback tutor for unbound tutor answers, while
                    // correctTutorId keeps only an explicitly given, valid -2 tutor, which is the
                    // one written to rawdataperson.
                    Integer tutorId = null;
                    List<Integer> otherPersonIds = new LinkedList<>();
                    Integer correctTutorId = null;
                    if (answers.containsKey("-3")) {
                        // Only the first -3 answer is taken as the main lecturer.
                        String mainDozentStr = answers.get("-3").get(0);
                        // An id that isn't among the course's lecturers is ignored and
                        // mainDozentId stays null, so the fallback below applies; a non-numeric id
                        // still aborts through IllegalStateException.
                        try {
                            mainDozentId = resolvePersonId(connection, dialect, mainDozentStr, courseId, true);
                            otherPersonIds.add(mainDozentId);
                        } catch (InvalidPersonException ignored) {
                        }
                        // don't leave unpaired record in pendingdata
                        deletePendingAnswer(connection, dialect, pendingQuestionnaireId, "-3", mainDozentStr);
                        answers.remove("-3");
                    }
                    if (answers.containsKey("-5")) {
                        // Every -5 answer is checked against the lecturer list, valid ones joining
                        // otherPersonIds after the -3 person, and each row is deleted whether it
                        // was valid or not.
                        for (String otherPersonIdStr : answers.get("-5")) {
                            try {
                                otherPersonIds
                                    .add(resolvePersonId(connection, dialect, otherPersonIdStr, courseId, true));
                            } catch (InvalidPersonException ignored) {
                            }
                            // don't leave unpared record in pendingdata
                            deletePendingAnswer(connection, dialect, pendingQuestionnaireId, "-5", otherPersonIdStr);
                        }
                        answers.remove("-5");
                    }
                    if (answers.containsKey("-2")) {
                        String tutorStr = answers.get("-2").get(0);
                        try {
                            // Tutors are checked against isttutor because loadLecturers is false,
                            // so a lecturer id given here is ignored.
                            correctTutorId = tutorId = resolvePersonId(connection, dialect, tutorStr, courseId, false);
                        } catch (InvalidPersonException ignored) {
                        }
                        deletePendingAnswer(connection, dialect, pendingQuestionnaireId, "-2", tutorStr);
                        answers.remove("-2");
                    }

                    // stopgap: get representative main Dozent if not yet set (and update cache as well for all)
                    if (mainDozentId == null) {
                        // load all DozentIds including set main Dozent
                        List<Integer> lecturerIds = loadPersonIds(connection, dialect, courseId, true);
                        // The lecturer list always starts with veranstaltung.dozentid, so this
                        // picks the course's main lecturer; it serves only unbound answers and
                        // isn't added to rawdataperson.
                        mainDozentId = lecturerIds.get(0);
                    }
                    // stopgap: get representative Tutor if not yet set
                    if (tutorId == null) {
                        // load all tutor ids which might also be empty to avoid unneeded queries
                        List<Integer> tutorIds = loadPersonIds(connection, dialect, courseId, false);
                        // A course without tutors leaves tutorId null, which later drops unbound
                        // tutor answers.
                        if (!tutorIds.isEmpty()) {
                            tutorId = tutorIds.get(0);
                        }
                    }
                    // add personId to personIds for "-2"...
                    if (correctTutorId != null) {
                        // Passing false stores istutor=1; see insertRawDataPerson.
                        insertRawDataPerson(connection, dialect, rawDataVlId, correctTutorId, false);
                    }
                    // ...and "-3" and "-5"
                    for (Integer personId : otherPersonIds) {
                        // Lecturers from -3 and -5 are stored with istutor=0, in the order they
                        // were resolved.
                        insertRawDataPerson(connection, dialect, rawDataVlId, personId, true);
                    }

                    // actual Answers
                    for (Map.Entry<String, List<String>> question : answers.entrySet()) {

                        // format is "questionID+personID"
                        Integer questionId, personId = null;
                        // Example: key "12" gives question 12 with no person, "12+34" gives
                        // question 12 for person 34, and "12+34+5" or "12+x" aborts the migration.
                        String questionIdStr = question.getKey();
                        if (questionIdStr.contains("+")) {
                            String parts[] = questionIdStr.split("\\+");
                            if (parts.length != 2) {
                                throw new IllegalStateException("bad frageid in pendingdata: " + questionIdStr);
                            }
                            questionId = Stuff.parseInteger(parts[0]);
                            personId = Stuff.parseInteger(parts[1]);
                            if (questionId == null || personId == null) {
                                throw new IllegalStateException("bad frageid in pendingdata: " + questionIdStr);
                            }
                            // the person might not belong to the course; if so, drop the pending data
                            try {
                                // The bound person is checked only against the lecturer list, so a
                                // key naming a tutor who isn't also a lecturer is dropped here
                                // with all its answers.
                                resolvePersonId(connection, dialect, "" + personId, courseId, true);
                            } catch (InvalidPersonException e) {
                                deletePendingData(connection, dialect, pendingQuestionnaireId, questionIdStr);
                                // do nothing with the answers
                                continue;
                            }
                        } else {
                            questionId = Stuff.parseInteger(questionIdStr);
                            if (questionId == null) {
                                throw new IllegalStateException("bad frageid in pendingdata: " + questionIdStr);
                            }
                        }

                        if(personId == null) {
                            // Unbound answers go to the tutor for tutor questions, otherwise to
                            // the main lecturer; without any tutor the answers are dropped.
                            if (isTutorQuestion(connection, questionId, questionInfoCache)) {
                                personId = tutorId;
                                if (personId == null) {
                                    deletePendingData(connection, dialect, pendingQuestionnaireId, questionIdStr);
                                    continue;
                                }
                            } else {
                                personId = mainDozentId;
                            }
                        }

                        for (String answer : question.getValue()) {
                            // The stored text is kept because answer may be rewritten below, while
                            // deletePendingAnswer must match the row exactly as stored.
                            String answerOrig = answer;

                            // text field?
                            if (isFreeTextQuestion(connection, questionId, questionInfoCache)
                                    || (isMultipleChoiceQuestion(connection, questionId, questionInfoCache)
                                            && answer.contains(":"))) {
                                // Reached for free text and for multiple-choice answers containing
                                // ':'; plain choices take the else branch and end up in rawdata.
                                // answerId stays 0 for free text, which refers to no choice.
                                int answerId = 0;
                                if (isMultipleChoiceQuestion(connection, questionId, questionInfoCache)) {
                                    // remove token
                                    StringBuilder sb = new StringBuilder(answer);
                                    // The text left in sb after extraction is what goes into
                                    // kommentar; a missing answer id aborts the migration.
                                    Integer foundAnswerId = DbAnswer.extractAnswerId(sb);

                                    if (foundAnswerId == null) {
                                        throw new IllegalStateException(
                                                "no answer ID for pending other answer text");
                                    }
                                    answerId = foundAnswerId;
                                    answer = sb.toString();
                                }

                                insertComment(connection, dialect, rawDataVlId, personId, questionId, answerId, courseId,
                                        answer);
                            } else { // wildcard freetext?
                                if(isWildcardQuestion(connection, questionId, questionInfoCache)) {
                                    // The answer "-99" is stored as plain raw data; any other
                                    // wildcard answer loses its first character, e.g. "*late"
                                    // becomes the comment "late" with answer id 0.
                                    if("-99".equals(answer)) { // write only into rawdata
                                        insertRawData(connection, dialect, rawDataVlId, personId, questionId, answer);
                                    } else {
                                        insertComment(connection, dialect, rawDataVlId, personId, questionId, 0, courseId, answer.substring(1)); // remove *
                                    }
                                } else {
                                    // Every other answer, including plain multiple-choice ones and
                                    // types with none of the three flags, becomes one rawdata row.
                                    insertRawData(connection, dialect, rawDataVlId, personId, questionId, answer);
                                }
                            }
                            // Each carried-over answer row is removed on its own; any row left
                            // behind would make the later emptiness check fail.
                            deletePendingAnswer(connection, dialect, pendingQuestionnaireId, questionIdStr, answerOrig);
                        }
                    }
                    // The pending row goes only after all its answers were carried over or
                    // dropped.
                    deletePendingQuestionnaire(connection, dialect, pendingQuestionnaireId);
                }
            }

            // Make some checks if the completed questionnaires were deleted
            // table pendingquestionnaire should be empty
            try(ResultSet rs = executeQuery3(connection, dialect, "SELECT id FROM pendingquestionnaire")) {
                List<Integer> existingIds = new LinkedList<>();
                while (rs.next()) {
                    existingIds.add(rs.getInt(1));
                }
                // Any leftover id aborts here, before any index, sequence or table is dropped.
                if (!existingIds.isEmpty()) {
                    throw new IllegalStateException("Still existing Pending-IDs in table pendingquestionnaire: "
                            + StringUtils.join(existingIds, ", "));
                }
            }

            // table pendingdata should be empty
            try(ResultSet rs = executeQuery3(connection, dialect, "SELECT pendingid FROM pendingdata")) {
                List<Integer> existingIds = new LinkedList<>();
                while (rs.next()) {
                    existingIds.add(rs.getInt(1));
                }
                if (!existingIds.isEmpty()) {
                    throw new IllegalStateException("Still existing Pending-IDs in table pendingdata: "
                            + StringUtils.join(existingIds, ", "));
                }
            }

            // Finally delete the tables
            dialect.dropIndex(connection, "pendingquestionnaire_vaid_idx", "pendingquestionnaire", null, null);
            dialect.dropIndex(connection, "pendingq_vaid_token_idx", "pendingquestionnaire", null, null);
            dialect.dropIndex(connection, "pendingdata_pendingid_idx", "pendingdata", null, null);
            dialect.dropSequence(connection, "pendingseq");
            dialect.dropTable(connection, "pendingdata");
            dialect.dropTable(connection, "pendingquestionnaire");
        } catch (Throwable t) {
            // sneakyThrow always throws, so this throw is never reached; it only satisfies the
            // compiler while migrate declares no checked exception.
            throw sneakyThrow(t);
        }
    }

    /**
     * Removes every answer for one pendingid and frageid at once and, unlike deletePendingAnswer,
     * accepts any row count; used when a whole key is dropped.
     */
    private void deletePendingData(Connection connection, SqlDialect dialect, int pendingId, String questionId) throws SQLException {
        try(PreparedStatement ps = prepare(connection, dialect, "DELETE FROM pendingdata WHERE pendingid=? AND frageid=? ")) {
            ps.setInt(1, pendingId);
            ps.setString(2, questionId);
            ps.executeUpdate();
        }
    }

    /**
     * Draws the rawdatavl id from rawdataseq; a value of zero or below is treated as a failed
     * draw.
     */
    private static int nextRawDataId(Connection connection, SqlDialect dialect) throws SQLException {
        int nextId = dialect.nextSequenceValueOn(connection, "rawdataseq");
        if (nextId <= 0) {
            throw new SQLException("unknown reason");
        }
        return nextId;
    }

    /**
     * Writes one kommentar row on layer 200 with a null clearance, linked to the rawdatavl id; its
     * own id comes from kommentarseq via dialect.nextSequenceValue, which, unlike the rawdataseq
     * call, gets no connection.
     */
    private void insertComment(Connection connection, SqlDialect dialect, int rawDataVlId, int personId,
            int questionId, int answerId, int courseId, String comment) throws SQLException {
        int commentId = dialect.nextSequenceValue("kommentarseq");
        try (PreparedStatement psInsertComment = prepare(connection, dialect,
            "INSERT INTO kommentar (id,veranstaltungid,person,frageid,textrep,rawdataid,clearance,antwortid,layer) VALUES (?,?,?,?,?,?,?,?,200)")) {
            psInsertComment.setInt(1, commentId);
            psInsertComment.setInt(2, courseId);
            psInsertComment.setInt(3, personId);
            psInsertComment.setInt(4, questionId);
            psInsertComment.setString(5, comment);
            psInsertComment.setInt(6, rawDataVlId);
            psInsertComment.setNull(7, Types.INTEGER);
            psInsertComment.setInt(8, answerId);
            int affectedRows = psInsertComment.executeUpdate();
            if (affectedRows != 1) {
                LOGGER.log(Level.SEVERE, "couldn't insert kommentar: affected rows=" + affectedRows);
                throw new SQLException("couldn't insert kommentar");
            }
        }
    }

    /**
     * Writes one answer as a rawdata row on layer 200 with count 1, using the rawdatavl id as its
     * id, so all answers of one questionnaire share that id.
     */
    private void insertRawData(Connection connection, SqlDialect dialect, int rawDataId, int personId,
            int questionId, String answer) throws SQLException {
        int affectedRows;
        try (PreparedStatement psInsertData = prepare(connection, dialect,
            "INSERT INTO rawdata (id, frageid, antwort, personid, layer, anzahl) VALUES (?,?,?,?,200,1)")){
            psInsertData.setInt(1, rawDataId);
            psInsertData.setInt(2, questionId);
            psInsertData.setString(3, answer);
            psInsertData.setInt(4, personId);
            affectedRows = psInsertData.executeUpdate();
            if (affectedRows != 1) {
                LOGGER.log(Level.SEVERE, "couldn't insert rawdata: affected rows=" + affectedRows);
                throw new SQLException("couldn't insert rawdata");
            }
        }
    }

    /**
     * istutor is the inverse of isStudentTutor: false writes 1 and true writes 0, so the -2 tutor
     * gets 1 and lecturers get 0.
     */
    private void insertRawDataPerson(Connection connection, SqlDialect dialect, int rawDataId, int personId,
            boolean isStudentTutor) throws SQLException {
        try (PreparedStatement psInsertTutor = prepare(connection, dialect,
            "INSERT INTO rawdataperson (id, personid, istutor) VALUES (?,?,?)")) {
            psInsertTutor.setInt(1, rawDataId);
            psInsertTutor.setInt(2, personId);
            psInsertTutor.setInt(3, isStudentTutor ? 0 : 1);
            int affectedRows = psInsertTutor.executeUpdate();
            if (affectedRows != 1) {
                LOGGER.log(Level.SEVERE, "couldn't insert rawdataperson: affected rows=" + affectedRows);
                throw new SQLException("couldn't insert rawdataperson");
            }
        }
    }

    /**
     * Deletes one pendingdata row by pending id, frageid and exact answer text; unless exactly one
     * row is removed the migration aborts.
     */
    private void deletePendingAnswer(Connection connection, SqlDialect dialect, int pendingQuestionnaireId, String questionId,
            String answer) throws SQLException {
        int affectedRows;
        try (PreparedStatement psDelete = prepare(connection, dialect,
            "DELETE FROM pendingdata WHERE pendingid=? AND frageid=? AND antwort=?")) {
            psDelete.setInt(1, pendingQuestionnaireId);
            psDelete.setString(2, questionId);
            psDelete.setString(3, answer);
            affectedRows = psDelete.executeUpdate();
            if (affectedRows != 1) {
                LOGGER.log(Level.SEVERE, "couldn't delete from pendingdata: affected rows=" + affectedRows);
                throw new SQLException("couldn't delete from pendingdata");
            }
        }
    }

    /**
     * Fails unless exactly one pendingquestionnaire row is deleted.
     */
    private void deletePendingQuestionnaire(Connection connection, SqlDialect dialect, int pendingQuestionnaireId)
            throws SQLException {
        int affectedRows;
        try (PreparedStatement psDeletePq = prepare(connection, dialect,
            "DELETE FROM pendingquestionnaire WHERE id=?")) {
            psDeletePq.setInt(1, pendingQuestionnaireId);
            affectedRows = psDeletePq.executeUpdate();
            if (affectedRows != 1) {
                LOGGER.log(Level.SEVERE,
                        "couldn't delete from pendingquestionnaire: affected rows=" + affectedRows);
                throw new SQLException("couldn't delete from pendingquestionnaire");
            }
        }
    }

    /**
     * Returns the cached list for the course and role, loading it on first use; callers get the
     * cached list instance itself.
     */
    private List<Integer> loadPersonIds(Connection connection, SqlDialect dialect, int courseId, boolean loadLecturers) throws SQLException {
        if (loadLecturers) {
            if (lecturerIdsByCourse.get(courseId) == null) {
                List<Integer> lecturerIds = new LinkedList<>();
                // add main Dozent first
                try (PreparedStatement psMainDozId = prepare(connection, dialect,
                        "SELECT dozentid FROM veranstaltung WHERE id=?");
                     PreparedStatement psDozs = prepare(connection, dialect, "SELECT personid FROM istdozent WHERE veranstaltungid=?")) {
                    psMainDozId.setInt(1, courseId);
                    try(ResultSet rsMainDoz = psMainDozId.executeQuery()) {
                        if (!rsMainDoz.next()) {
                            // A course id with no veranstaltung row aborts the migration.
                            throw new IllegalStateException("VA (ID=" + courseId + ") without main doz");
                        }
                        int mainDozentId = rsMainDoz.getInt(1);
                        lecturerIds.add(mainDozentId);
                        // The main lecturer may also appear among the istdozent rows; the list
                        // then holds it twice, which the contains checks don't mind.
                        mainLecturerByCourse.put(courseId, mainDozentId);
                    }

                    // now the other Dozents
                    psDozs.setInt(1, courseId);
                    try(ResultSet rsDozs = psDozs.executeQuery()) {
                        while (rsDozs.next()) {
                            int dozentId = rsDozs.getInt(1);
                            lecturerIds.add(dozentId);
                        }
                    }
                }
                lecturerIdsByCourse.put(courseId, lecturerIds);
            }
            return lecturerIdsByCourse.get(courseId);
        } else {
            // only students' tutors
            if (tutorIdsByCourse.get(courseId) == null) {
                List<Integer> tutorIds = new LinkedList<>();
                try (PreparedStatement psTutors = prepare(connection, dialect,
                        "SELECT tutorid FROM isttutor WHERE veranstaltungid=?")) {
                    psTutors.setInt(1, courseId);
                    try(ResultSet rsTutors = psTutors.executeQuery()) {
                        while (rsTutors.next()) {
                            tutorIds.add(rsTutors.getInt(1));
                        }
                    }
                }
                tutorIdsByCourse.put(courseId, tutorIds);
            }
            return tutorIdsByCourse.get(courseId);
        }
    }

    /**
     * Parses the id and checks it against the course's lecturers or tutors; e.g. "17" for a course
     * with lecturers 3 and 8 throws InvalidPersonException, which callers catch, while "abc"
     * throws IllegalStateException and aborts.
     */
    private int resolvePersonId(Connection connection, SqlDialect dialect, String idString, int courseId, boolean loadLecturers)
            throws InvalidPersonException, SQLException {
        Integer personId = Stuff.parseInteger(idString);
        if (personId == null) {
            throw new IllegalStateException("bad person ID: " + idString);
        }
        List<Integer> personIds = loadPersonIds(connection, dialect, courseId, loadLecturers);
        if (!personIds.contains(personId)) {
            throw new InvalidPersonException("bad person (ID=" + personId + ") for VA (ID=" + courseId + ") - not a "
                    + (loadLecturers ? "Dozent" : "Tutor"));
        }
        return personId;
    }

    /**
     * This and the next three helpers each read one QuestionInfo field, loading and caching it on
     * the first request for a frage id.
     */
    private static boolean isTutorQuestion(Connection connection, int questionId, Map<Integer, QuestionInfo> cache)
            throws SQLException {
        QuestionInfo info = cache.get(questionId);
        if (info == null) {
            info = loadQuestionInfo(connection, questionId, cache);
        }
        return info.tutor;
    }

    private static boolean isMultipleChoiceQuestion(Connection connection, int questionId, Map<Integer, QuestionInfo> cache)
            throws SQLException {
        QuestionInfo info = cache.get(questionId);
        if (info == null) {
            info = loadQuestionInfo(connection, questionId, cache);
        }
        return info.multipleChoice;
    }

    private static boolean isFreeTextQuestion(Connection connection, int questionId, Map<Integer, QuestionInfo> cache)
            throws SQLException {
        QuestionInfo info = cache.get(questionId);
        if (info == null) {
            info = loadQuestionInfo(connection, questionId, cache);
        }
        return info.freeText;
    }

    private static boolean isWildcardQuestion(Connection connection, int questionId, Map<Integer, QuestionInfo> cache)
            throws SQLException {
        QuestionInfo info = cache.get(questionId);
        if (info == null) {
            info = loadQuestionInfo(connection, questionId, cache);
        }
        return info.wildcard;
    }

    /**
     * Reads the tutor flag and type of one frage straight through the connection; the three type
     * flags exclude each other, and any other type leaves all three false.
     */
    private static QuestionInfo loadQuestionInfo(Connection connection,
            int questionId, Map<Integer, QuestionInfo> cache) throws SQLException {
        QuestionInfo info = new QuestionInfo();
        try (PreparedStatement ps = connection.prepareStatement("SELECT tutor,typ,questionblockid FROM frage WHERE id=?")) {
            ps.setInt(1, questionId);
            try(ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    info.questionId = questionId;
                    info.tutor = rs.getInt("tutor") == 1;
                    QuestionType2 type = QuestionType2.fromCode(rs.getInt("typ"));
                    info.multipleChoice = type == QuestionType2.MCHOICE;
                    info.freeText = type == QuestionType2.FREETEXT;
                    info.wildcard = type == QuestionType2.WILDCARD;
                } else {
                    // A frage id missing from frage aborts the migration instead of caching empty
                    // info.
                    throw new IllegalStateException("no frage found for ID=" + questionId);
                }
            }
        }
        cache.put(questionId, info);
        return info;
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception passes out without the
        // method having to declare it.
        throw (T) thrown;
    }
}
