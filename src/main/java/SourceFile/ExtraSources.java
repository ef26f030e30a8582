/*
 * Manages per-course pending entries in rawdatavl, each keyed by a domain-prefixed access token,
 * together with the answer rows in rawdata, kommentar and rawdataperson that share its id.
 * ensurePending finds or inserts the entry inside a transactional connection and gives up after
 * six failed attempts. updatePending sends a QuestionnaireModel through updatePendingWithRetry to
 * applyPendingUpdate, which deletes earlier answers, sets timerep one millisecond past the current
 * time, inserts the new answers and reassigns persons. A fresh entry has timerep equal to
 * starttime, so the counting and listing queries select only updated entries with
 * timerep>starttime, unless partial is true. Deletion first removes a non-universal token and its
 * shortlink, then every row stored under the entry id.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExtraSources {
    /**
     * Shared by every static method; logs at FINE record routine steps, WARNING records retries
     * and SEVERE records giving up.
     */
    private static final Logger logger = Logger.getLogger(ExtraSources.class.getName());
    /**
     * Taken once when the class loads; every method opens or borrows connections from this one
     * object.
     */
    private static final Database database = Initializer.getDbmsConfig();
    private ExtraSources() {}
    /**
     * Returns the id of the pending entry for this course and token, creating it if none exists,
     * or -1 when the token or its text is null, when klops mode has no participant, or when all
     * six attempts fail. In klops mode a newly created entry also updates the participant's two
     * stored dates in the same transaction.
     */
    public static int ensurePending(@NotNull Course course,@Nullable Participant participant, AccessToken tokenString, Language language) {
        if (tokenString == null)
            return -1;
        if (tokenString.getTextrep() == null)
            return -1;
        boolean klops = Initializer.isKlops();
        if (klops && participant == null)
            return -1;
        // Each failed attempt uses up one try, so at most six transactions are opened before the
        // method logs SEVERE and returns -1.
        int tries = 6;
        while (tries > 0) {
            // Reset to null on every pass, so releaseConnection sees only the exception from the
            // current attempt.
            SQLException ex = null;
            Connection con = null;
            try {
                Integer veranstaltungId = course.getIdChecked();
                // The stored token carries the evaluation's domain prefix; findPendingId and the
                // insert both use this prefixed form, so a lookup with the bare text would not
                // match.
                String token = AccessToken.withDomainPrefix(course.getEvaluation(), tokenString.getTextrep());
                con = database.openTransactionalConnection(ExtraSources.class);
                Integer pendingId = findPendingId(con, veranstaltungId, token);
                // Only a missing entry causes an insert and the date update; an existing entry is
                // returned unchanged, so repeated calls are idempotent.
                if (pendingId == null) {
                    pendingId = insertPending(con, veranstaltungId, token, language);
                    logger.log(Level.FINE, "pendingId " + pendingId + " erfolgreich angelegt");
                    if (klops) {
                        Date date1 = new Date();
                        participant.saveDate1(con, date1);
                        Date readDate2 = participant.loadDate2(con);
                        // date2 is now plus the stored long value taken as seconds, capped at the
                        // previously stored date2. Example: with 300 stored, date2 is now+300000
                        // ms, unless the saved date2 is earlier, in which case the saved value is
                        // kept.
                        Date date2 = new Date(date1.getTime() + 1000L * participant.loadLongValue(con));
                        if (date2.after(readDate2))
                            date2 = readDate2;
                        participant.saveDate2(con, date2);
                        // Runs inside the same transaction as the insert, so the commit below
                        // stores the entry and the participant changes together.
                        participant.resetLongValue(con);
                    }
                }
                else
                    logger.log(Level.FINE, "pendingId " + pendingId + " existierte bereits");
                // The return inside try still runs the finally block, which releases the
                // connection with ex null.
                con.commit();
                return pendingId;
            } catch (SQLException e) {
                ex = e;
            } finally {
                database.releaseConnection(con, ex);
            }
            // Reached only after an SQLException. The connection has already been released in
            // finally, so the next pass opens a fresh one.
            --tries;
            try {
                // A random pause between 50 and 200 ms spreads out retries from concurrent callers
                // that hit the same conflict.
                int delay = RandomUtil.randomBetween(50, 200);
                logger.log(Level.WARNING, "Ensure Pending (" + tokenString + ") failed. Sleeping " + delay + "ms; tries left: " + tries);
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // An interrupt is only logged. The loop keeps retrying and the thread's interrupt
                // status is not restored.
                logger.log(Level.WARNING, "interrupted", e);
            }
        }
        logger.log(Level.SEVERE, "*** Could not ensure Pending " + tokenString);
        return -1;
    }

    /**
     * Needs an open transactional connection and leaves the commit to the caller. The returned id
     * comes from VoteRepository.nextPendingId, not from the database's own key generation.
     */
    private static Integer insertPending(Connection con, @NotNull Integer veranstaltungId, @NotNull String token, Language language) throws SQLException {
        // The canonical language is replaced by the course's first configured language, so the
        // lang column holds a concrete language code.
        if (language.equals(Language.CANONICAL_LANGUAGE))
            language = loadLanguage(con, veranstaltungId);
        int id = VoteRepository.nextPendingId(con, Initializer.getDbmsSettings());
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO rawdatavl (id,veranstaltungid,token,participantid,cryptedparticipantid,durationseconds,starttime,timerep,lang) VALUES (?,?,?,NULL,NULL,0,?,?,?)")) {
            ps.setInt(1, id);
            ps.setInt(2, veranstaltungId);
            ps.setString(3, token);
            // VoteRepository.fixedTime, when non-null, replaces the clock, so timestamps are
            // reproducible.
            long time = Objects.requireNonNullElseGet(VoteRepository.fixedTime, System::currentTimeMillis);
            Timestamp ts = new Timestamp(time);
            logger.log(Level.FINE, "creation pending time (ID=" + id + "): " + ts);
            // starttime and timerep get the same value, so the new entry fails the
            // timerep>starttime test until applyPendingUpdate moves timerep forward.
            ps.setTimestamp(4, ts);
            ps.setTimestamp(5, ts);
            ps.setString(6, language.getTwoLetterCode());
            ps.executeUpdate();
        }
        return id;
    }

    /**
     * Returns the id of the first row matching course and token, or null when there is no match. A
     * null token returns null without any query.
     */
    public static Integer findPendingId(Connection con, Integer veranstaltungId, String token) throws SQLException {
        if (token == null)
            return null;
        try (PreparedStatement ps = con.prepareStatement("SELECT id FROM rawdatavl WHERE veranstaltungid=? AND token=?")) {
            ps.setInt(1, veranstaltungId);
            ps.setString(2, token);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next())
                    return rs.getInt(1);
                return null;
            }
        }
    }

    /**
     * Same as {@link #hasMatchingTokens(List, List)}.
     */
    public static boolean hasComments(List<Participant> anyParticipants, List<Course> courseCandidates) {
        return hasMatchingTokens(anyParticipants, courseCandidates);
    }

    /**
     * Same as {@link #countMatchingTokens(List, List)}.
     */
    public static int countVotes(List<Participant> anyParticipants, List<Course> courseCandidates) {
        return countMatchingTokens(anyParticipants, courseCandidates);
    }

    /**
     * True when at least one stored token of an updated entry (timerep>starttime) belongs to one
     * of the participants.
     */
    public static boolean hasMatchingTokens(List<Participant> anyParticipants, List<Course> courseCandidates) {
        return countTokenMatches(anyParticipants, courseCandidates, false) > 0;
    }
    /**
     * Like hasMatchingTokens, but also counts entries that were only created and never updated.
     */
    public static boolean hasAnyMatchingTokens(List<Participant> anyParticipants, List<Course> courseCandidates) {
        return countTokenMatches(anyParticipants, courseCandidates, true) > 0;
    }
    public static int countMatchingTokens(List<Participant> anyParticipants, List<Course> courseCandidates) {
        return countTokenMatches(anyParticipants, courseCandidates, false);
    }
    /**
     * Counts result rows, not distinct participants. Example: participants with pseudonyms A and
     * B, and rows with tokens A, A and C, give 2. An empty participant list or course list returns
     * 0 without a query.
     */
    private static int countTokenMatches(List<Participant> anyParticipants, List<Course> courseCandidates, boolean partial) {
        if (courseCandidates.isEmpty() || anyParticipants.isEmpty())
            return 0;

        // The participant type comes from the first course only, so all candidate courses are
        // assumed to share the mapping rule.
        ParticipantType participantType = courseCandidates.get(0).getEvaluation().getParticipantType();
        // With the known-invisible mapping, stored tokens are mapped forms of pseudonyms, so the
        // pseudonyms are mapped before comparison.
        boolean klops = participantType == ParticipantType.KNOWN_INVISIBLE_MAPPING;

        Set<String> tokensFromParticipants = new HashSet<>();
        // Null entries in the participant list are skipped; the set removes duplicate pseudonyms.
        for (Participant p : anyParticipants)
            if (p != null) {
                if (klops)
                    tokensFromParticipants.add(Stuff.getTokenMapper().mapToken(p.getPseudonym().getValue()));
                else
                    tokensFromParticipants.add(p.getPseudonym().getValue());
            }

        // The IN list is built by DbEntity.joinIds from the course ids, not bound as parameters.
        String sql = "SELECT token FROM rawdatavl WHERE token IS NOT NULL AND veranstaltungid IN (" + DbEntity.joinIds(courseCandidates) + ")";
        if (!partial)
            sql += " AND timerep>starttime"; // Pending
        try (AbstractQuery q = database.createQuery(sql)) {
            ResultSetWrapper rs = q.executeQuery();

            int count = 0;
            // Matching happens in memory against the participant set, so every token row of the
            // selected courses is read.
            while(rs.next()) {
                String s = rs.getString(1);
                if (tokensFromParticipants.contains(s))
                    ++count;
            }
            return count;
        }
    }

    /**
     * Same as {@link #findRawIdsForCourse(Course, boolean)}.
     */
    public static List<Integer> findPendingRawIds(Course course, boolean partial) {
        return findRawIdsForCourse(course, partial);
    }

    /**
     * Same as {@link #findRawIdsForCourse(Course, boolean)}.
     */
    public static List<Integer> findRawIds(Course course, boolean partial) {
        return findRawIdsForCourse(course, partial);
    }

    /**
     * Same as {@link #findRawIdsForCourse(Course, boolean)}.
     */
    public static List<Integer> getRawIds(Course course, boolean partial) {
        return findRawIdsForCourse(course, partial);
    }

    /**
     * Same as {@link #findRawIdsForCourse(Course, boolean)}.
     */
    public static List<Integer> collectExtraIds(Course course, boolean partial) {
        return findRawIdsForCourse(course, partial);
    }

    /**
     * Same as {@link #countRawTokens(List, boolean)}.
     */
    public static int countPending(List<Course> courses, boolean partial) {
        return countRawTokens(courses, partial);
    }

    /**
     * Wraps the single course in a list and uses the multi-course query, so both follow the same
     * partial rule.
     */
    public static List<Integer> findRawIdsForCourse(Course course, boolean partial) {
        return findRawIdsForCourses(Collections.singletonList(course), partial);
    }
    /**
     * Returns the ids of entries that have a token in the given courses: all of them when partial
     * is true, otherwise only those with timerep>starttime. An empty course list returns an empty
     * list without a query.
     */
    public static List<Integer> findRawIdsForCourses(List<Course> courses, boolean partial) {
        List<Integer> result = new ArrayList<>();
        if (courses.isEmpty())
            return result;
        String sql = "SELECT id FROM rawdatavl WHERE token IS NOT NULL AND veranstaltungid IN (" + DbEntity.joinIds(courses) + ")";
        if (!partial)
            sql += " AND timerep>starttime"; // Pending
        try (AbstractQuery query = database.createQuery(sql)) {
            ResultSetWrapper rs = query.executeQuery();
            // A failed query returns the empty list instead of throwing, so callers cannot tell an
            // error from no entries.
            if (query.hasError())
                return result;
            while(rs.next())
                result.add(rs.getInt(1));
        }
        return result;
    }
    /**
     * Same filter as findRawIdsForCourses, but the database counts the rows; an empty course list
     * returns 0.
     */
    public static int countRawTokens(List<Course> courses, boolean partial) {
        if (courses.isEmpty())
            return 0;
        String sql = "SELECT COUNT(*) FROM rawdatavl WHERE token IS NOT NULL AND veranstaltungid IN (" + DbEntity.joinIds(courses) + ")";
        if (!partial)
            sql += " AND timerep>starttime"; // Pending
        try (AbstractQuery query = database.createQuery(sql)) {
            ResultSetWrapper rs = query.executeQuery();
            // COUNT(*) always yields one row, so the result of next() is not checked.
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Delegates to VoteRepository.loadFilteredAnswersWithToken with true as the last argument; the
     * map it returns is passed through unchanged.
     */
    static Map<Integer, List<String>> loadTokenAnswers(@NotNull Frage frage, @Nullable List<Course> courseFilter, @Nullable Set<Integer> personFilter, DataSourceType dataSource) {
        return VoteRepository.loadFilteredAnswersWithToken(frage, courseFilter, personFilter, dataSource, true);
    }

    /**
     * Same as {@link #loadTokenAnswers(Frage, List, Set, DataSourceType)}.
     */
    static Map<Integer, List<String>> countComments(@NotNull Frage frage, @Nullable List<Course> courseFilter, @Nullable Set<Integer> personFilter, DataSourceType dataSource) {
        return loadTokenAnswers(frage, courseFilter, personFilter, dataSource);
    }

    /**
     * Does nothing but log when the model has no selected pending id. Otherwise the null question
     * filter passed on makes applyPendingUpdate delete all earlier answers of the entry before
     * inserting. The model's first id is passed as the page lecturer and its person id as the page
     * tutor.
     */
    public static void updatePending(QuestionnaireModel model) {
        if (!model.hasSelectedId()) { // pending
            logger.log(Level.FINE, "updatePending called without pending-ID in QuestionnaireModel");
            return;
        }
        // The int returned by the retry wrapper (0, -2, -3 or -1) is discarded here.
        updatePendingWithRetry(model.getSelectedId(), model.getAnswers(), model.getLanguage(), null, model.getQuestionInfos(), model.getFirstId(),model.getPersonId());
    }
    /**
     * Returns the part before '+', or the whole string when there is no '+'. Example: "12+34"
     * gives 12 and "12" gives 12. "1+2+3", or text that does not parse, throws
     * IllegalStateException.
     */
    private static int parseQuestionId(@NotNull @NonNls String id){
        Integer integer;
        if (id.contains("+")) {
            String[] s = id.split("\\+");
            if (s.length != 2)
                throw new IllegalStateException("bad frageid: " + id);
            integer = Stuff.parseInteger(s[0]);
        }
        else {
            integer = Stuff.parseInteger(id);
        }
        if (integer == null)
            throw new IllegalStateException("bad frageid: " + id);
        return integer;
    }
    /**
     * Returns the part after '+' as the person id, or null when there is no '+'. Example: "12+34"
     * gives 34 and "12" gives null. More than one '+' throws.
     */
    private static Integer parsePersonId(@NotNull @NonNls String id){
        Integer result = null;
        if (id.contains("+")) {
            String[] s = id.split("\\+");
            if (s.length != 2)
                throw new IllegalStateException("bad frageid: " + id);
            result = Stuff.parseInteger(s[1]);
        }
        return result;
    }
    /**
     * Applies the answers to the pending entry, retrying on SQL errors.
     **/
    private static int updatePendingWithRetry(int id, Map<String, List<String>> answers, Language language, @Nullable List<String> relevantQuestions, @NotNull Map<Integer, QuestionFlags> questionInfos, @Nullable Integer personIdLecturer, @Nullable Integer personTutor) {
        int tries = 6;
        while (tries > 0) {
            SQLException ex = null;
            Connection con = null;
            try {
                // applyPendingUpdate commits on success, so a returned value means its changes are
                // already stored.
                con = database.openTransactionalConnection(ExtraSources.class);
                return applyPendingUpdate(con, id, answers, language, relevantQuestions, questionInfos, personIdLecturer, personTutor);
            } catch (SQLException e) {
                ex = e;
            } finally {
                database.releaseConnection(con, ex);
            }
            --tries;
            try {
                int delay = RandomUtil.randomBetween(50, 200);
                // ex is always set on this path, because leaving the try normally would have
                // returned.
                logger.log(Level.WARNING, "Update Pending (ID: " + id + ") failed. Sleeping " + delay + "ms; tries left: " + tries + ": " + ex.getMessage());
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                logger.log(Level.WARNING, "interrupted", e);
            }
        }
        logger.log(Level.SEVERE, "*** Could not update Pending ID: " + id);
        return -1;
    }
    /**
     *
     * @param id  ID pending
     * @param answers  mapping questionid -> answers
     * @param currentQuestions  only apply these questions if != null
     * @param dozentFromPage  personid select by user (if any)
     * @param pageTutor   personid select by user (if any)
     *
     * Possibilities:
     *   answers may have +person suffix
     *   answers may be -3, -5, or -2 (uniz dozent / tutor selection)
     *   wildcard, freetext and other-option answers are stored into the kommentar table
     * @return  0 if update succeeded - -2 if evaluationid lookup failed - -3 if results already evaluated
     */
    private static int applyPendingUpdate(Connection con, int id, Map<String, List<String>> answers, Language language,
                                          @Nullable List<String> currentQuestions, @NotNull Map<Integer, QuestionFlags> questionInfos,
                                          @Nullable Integer dozentFromPage, @Nullable Integer pageTutor) throws SQLException {
        // A rawdatastate row for this id blocks every change, so answers already processed there
        // are never rewritten.
        try (PreparedStatement statement = con.prepareStatement("SELECT rawid FROM rawdatastate WHERE rawid=?")) {
            statement.setInt(1, id);
            try(ResultSet result = statement.executeQuery()) {
                if (result.next()) {
                    logger.log(Level.FINE, "found rawdatastate for pendingid=" + id + ", so not applying any changes");
                    return -3;
                }
            }
        }
        // The course id is resolved from the pending id and stored with every comment inserted
        // below.
        Integer veranstaltungsId = VoteRepository.findEvaluationId(con, id);
        if (veranstaltungsId == null) {
            logger.log(Level.SEVERE, "no Veranstaltung found for pendingid=" + id);
            return -2;
        }

        boolean uniz = Initializer.isUnizensusMode();
        // As in insertPending, the canonical language is replaced by the course's first configured
        // language before it is written to rawdatavl.
        if (language.equals(Language.CANONICAL_LANGUAGE))
            language = loadLanguage(con, veranstaltungsId);
        if (currentQuestions == null) {
            // no question filter: delete all entries from rawdata, kommentar, rawdataperson for the given pendingid
            try (PreparedStatement statement = con.prepareStatement("DELETE FROM rawdata WHERE id=?")) { // all questions and all persons including positive uniz
                statement.setInt(1, id);
                statement.executeUpdate();
            }
            try (PreparedStatement statement = con.prepareStatement("DELETE FROM kommentar WHERE rawdataid=?")) { // including otherOptions
                statement.setInt(1, id);
                statement.executeUpdate();
            }
            // rawdataperson rows are written only in uniz mode, so only that mode deletes them.
            if (uniz) {
                try (PreparedStatement statement = con.prepareStatement("DELETE FROM rawdataperson WHERE id=?")) {
                    statement.setInt(1, id);
                    statement.executeUpdate();
                }
            }
        } else { // currentQuestions != null
            if (uniz) {
                // Each filter entry is deleted according to its form: "question+person" clears
                // that question for that person only, -3 and -5 clear the lecturer person rows, -2
                // clears the tutor person rows, and a plain question id clears it for all persons.
                for(String frageId : currentQuestions) {
                    int fintId = parseQuestionId(frageId);
                    Integer personId = parsePersonId(frageId);
                    if (personId!=null) {
                        try (PreparedStatement statement = con.prepareStatement("DELETE FROM rawdata WHERE id=? AND frageid=? AND personid=?")) { // positive and conditional questions in uniz
                            statement.setInt(1, id);
                            statement.setInt(2, fintId);
                            statement.setInt(3, personId);
                            statement.executeUpdate();
                        }
                        try (PreparedStatement statement = con.prepareStatement("DELETE FROM kommentar WHERE rawdataid=? AND frageid=? AND person=?")) { // positive and conditional questions in uniz
                            statement.setInt(1, id);
                            statement.setInt(2, fintId);
                            statement.setInt(3, personId);
                            statement.executeUpdate();
                        }
                    }
                    else {
                        // negative uniz question handled separately
                        if (fintId < 0) {
                            // delete existing data
                            int istutor;
                            // -3 and -5 both map to istutor 0, so a filter with either one deletes
                            // every lecturer person row of the entry, including additional
                            // lecturers.
                            if (frageId.equals("-3") || frageId.equals("-5"))
                                istutor = 0;
                            else if (frageId.equals("-2"))
                                istutor = 1;
                            else
                                throw new IllegalStateException("bad frageid: " + frageId);
                            try (PreparedStatement statement = con.prepareStatement("DELETE FROM rawdataperson WHERE id=? AND istutor=?")) {
                                statement.setInt(1, id);
                                statement.setInt(2, istutor);
                                statement.executeUpdate();
                            }
                        }
                        // positive uniz question handled standalone and updated
                        else {
                            try (PreparedStatement statement = con.prepareStatement("DELETE FROM rawdata WHERE id=? AND frageid=?")) {
                                statement.setInt(1, id);
                                statement.setInt(2, fintId);
                                statement.executeUpdate();
                            }
                            try (PreparedStatement statement = con.prepareStatement("DELETE FROM kommentar WHERE rawdataid=? AND frageid=?")) {
                                statement.setInt(1, id);
                                statement.setInt(2, fintId);
                                statement.executeUpdate();
                            }
                        }
                    }
                }
            }
            else {
                // Outside uniz mode the filter ids are joined directly into the IN list, so each
                // must already be a plain question id.
                String t = StringUtils.join(currentQuestions, ',');
                try (PreparedStatement statement = con.prepareStatement("DELETE FROM rawdata WHERE id=? AND frageid IN ("+t+")")) {
                    statement.setInt(1, id);
                    statement.executeUpdate();
                }
                try (PreparedStatement statement = con.prepareStatement("DELETE FROM kommentar WHERE rawdataid=? AND frageid IN ("+t+")")) {
                    statement.setInt(1, id);
                    statement.executeUpdate();
                }
            }
        }
        // set pending in metadata as cared for and enter language
        try (PreparedStatement statement = con.prepareStatement("UPDATE rawdatavl SET timerep=?, lang=? WHERE id=?")) {
            // Plus one millisecond makes timerep strictly greater than starttime even when
            // fixedTime equals the creation time, and this is what moves the entry into the
            // counted set.
            long time = Objects.requireNonNullElseGet(VoteRepository.fixedTime, System::currentTimeMillis);

            time += 1; // keep timerep after starttime
            Timestamp ts = new Timestamp(time);
            logger.log(Level.FINE, "update pending time (ID=" + id + "): " + ts);
            statement.setTimestamp(1, ts);
            statement.setString(2, language.getTwoLetterCode());
            statement.setInt(3, id);
            int rc = statement.executeUpdate();
            // A count other than 1 means the rawdatavl row is missing. The IllegalStateException
            // bypasses the SQLException retry and aborts without commit.
            if (rc != 1) throw new IllegalStateException("could not update rawdatavl");
        }
        try (PreparedStatement rawInsert = con.prepareStatement("INSERT INTO rawdata (id, frageid, personid, antwort, layer, anzahl) VALUES (?,?,?,?,?,1)")
             ;PreparedStatement commentInsert = con.prepareStatement("INSERT INTO kommentar (rawdataid, veranstaltungid, frageid, antwortid, person, textrep, layer) VALUES (?,?,?,?,?,?,?)")
             ;PreparedStatement personInsert = con.prepareStatement("INSERT INTO rawdataperson (id, personid, istutor) VALUES (?,?,?)")) {
            // Parameters that stay the same for the whole entry are bound once here; the loop
            // below sets only the question, person and answer parameters before each
            // executeUpdate.
            rawInsert.setInt(1, id);
            rawInsert.setInt(5, DataSourceType.INPUT.getWeight()); // layer for pending entries
            commentInsert.setInt(1, id);
            commentInsert.setInt(2, veranstaltungsId);
            commentInsert.setInt(7, DataSourceType.INPUT.getWeight()); // layer comment
            personInsert.setInt(1, id);

            Integer personIdTutor = null;
            // no user selection yet for dozent / tutor
            //  => pre-set the values with whatever is currently assigned to that vl
            Integer personIdLecturer = null;
            // A -3 or -2 answer must hold exactly one parseable id. An empty list leaves the
            // person null so the fallbacks below apply, while several values or text that does not
            // parse throws.
            if (uniz) {
                if (answers.get("-3")!=null) {
                    List<String> strings = answers.get("-3");
                    if (!strings.isEmpty()) {
                        personIdLecturer = Stuff.parseInteger(strings.get(0));
                        if (personIdLecturer == null || strings.size() != 1)
                            throw new IllegalStateException("bad dozent selection answer: " + answers);
                    }
                }
                if (answers.get("-2")!=null) {
                    List<String> strings = answers.get("-2");
                    if (!strings.isEmpty()) {
                        personIdTutor = Stuff.parseInteger(strings.get(0));
                        if (personIdTutor == null || strings.size() != 1)
                            throw new IllegalStateException("bad tutor selection answer: " + answers);
                    }
                }
                //handle tutor
                if (personIdTutor == null) {
                    // Tutor order: the selection in the answers, then the page tutor, then the
                    // first isttutor row of the course. Without any of these the tutor stays null.
                    if (pageTutor != null)
                        personIdTutor = pageTutor;
                    else {
                        try (PreparedStatement ps = con.prepareStatement(Initializer.getDbmsSettings().withPrefix("SELECT tutorid FROM isttutor WHERE veranstaltungid=?"))) {
                            ps.setInt(1, veranstaltungsId);
                            try (ResultSet rsp = ps.executeQuery()) {
                                if (rsp.next())
                                    personIdTutor = rsp.getInt(1);
                            }
                        }
                    }
                }
            }
            // The lecturer is resolved in every mode: the uniz selection, then the page lecturer,
            // then veranstaltung.dozentid. A missing course row throws, so non-uniz inserts always
            // have a person.
            if (personIdLecturer == null) {
                if (dozentFromPage != null)
                    personIdLecturer = dozentFromPage;
                else {
                    try (PreparedStatement ps = con.prepareStatement("SELECT dozentid FROM veranstaltung WHERE id=?")) {
                        ps.setInt(1, veranstaltungsId);
                        try (ResultSet rsp = ps.executeQuery()) {
                            if (rsp.next())
                                personIdLecturer = rsp.getInt(1);
                            else
                                throw new IllegalStateException("VA (ID=" + veranstaltungsId + ") without main doz");
                        }
                    }
                }
            }
            Initializer.getDbmsSettings();
            Integer selectedDozent = null;
            Integer selectedTutor = null;
            // Collects the person ids named by a '+' suffix, so the later reassignment leaves
            // their answers alone.
            Set<Integer> suffixPersons = new HashSet<>();
            for (Map.Entry<String, List<String>> questionId : answers.entrySet()) {
                String questionIdStr = questionId.getKey();
                // With a filter, answers for unlisted questions are skipped, matching the delete
                // phase that only cleared the listed ones.
                if (currentQuestions != null && !currentQuestions.contains(questionIdStr))
                    continue;
                
                List<String> currentQuestionAnswerList = questionId.getValue();
                logger.log(Level.FINE, "ID=" + id + "; questionId=" + questionIdStr + "; answers=" + currentQuestionAnswerList);
                if (currentQuestionAnswerList == null)
                    continue;


                // handle negative constants / uniz only. if dozent / tutor is  user selection - SKIP IMMEDIATELY (would just overwrite all values)
                if (uniz && questionIdStr.equals("-3")) {
                    if (!currentQuestionAnswerList.isEmpty())
                        selectedDozent = Stuff.parseInteger(currentQuestionAnswerList.get(0));
                    continue;
                }
                if (uniz && questionIdStr.equals("-2")) {
                    if (!currentQuestionAnswerList.isEmpty())
                        selectedTutor = Stuff.parseInteger(currentQuestionAnswerList.get(0));
                    continue;
                }
                if (uniz && questionIdStr.equals("-5")) {
                    // additional dozents are only stored as persons of the pending entry
                    for (String personIdStr : currentQuestionAnswerList) {
                        Integer validId = Stuff.parseInteger(personIdStr);
                        if (validId != null) {
                            personInsert.setInt(2, validId);
                            personInsert.setInt(3, 0);
                            personInsert.executeUpdate();
                        }
                    }
                    continue;
                }

                // get questionid and optional additional uniz person id
                int frageInt = parseQuestionId(questionIdStr);
                Integer personIdInt = null;
                if (uniz) {
                    personIdInt = parsePersonId(questionIdStr);
                    if (personIdInt != null)
                        suffixPersons.add(personIdInt);
                    // Without a suffix the person comes from the question flags: a tutor question
                    // goes to the resolved tutor, any other question to the resolved lecturer.
                    if (personIdInt == null) {
                        // no person suffix: tutor questions go to the tutor, all others to the dozent
                        if (QuestionFlags.isTutor(con, frageInt, questionInfos))
                            personIdInt = personIdTutor;
                        else
                            personIdInt = personIdLecturer;
                    }
                } else {
                    personIdInt = personIdLecturer;
                }

                // In uniz mode a tutor question with no resolvable tutor ends here with an
                // exception and no commit.
                if (personIdInt == null)
                    throw new IllegalStateException("no person found for inserting pending data: questionId=" + questionIdStr +
                            "; answers=" + currentQuestionAnswerList);

                for (String antwortStr : currentQuestionAnswerList) {
                    // wildcard, freetext and mchoice other-option answers go into the kommentar table
                    if (!"-99".equals(antwortStr) && (QuestionFlags.isWildcard(con, frageInt, questionInfos) || QuestionFlags.isFreetext(con, frageInt, questionInfos)
                            || (QuestionFlags.isMchoice(con, frageInt, questionInfos) && antwortStr.indexOf(':') > -1))) {
                        int otherId = 0;
                        // handle wildcard marker
                        if (QuestionFlags.isWildcard(con, frageInt,questionInfos))
                            antwortStr = antwortStr.substring(1);
                            // handle freetext other for mchoice
                        else if (QuestionFlags.isMchoice(con, frageInt, questionInfos)) {
                            // handle choice specific freetext (non-wildcard)
                            StringBuilder builder = new StringBuilder(antwortStr);
                            // stripOtherId returns the option id, which becomes antwortid, and
                            // leaves the remaining text in the builder. A null result means the
                            // text had no valid option prefix and aborts the update.
                            Integer otherOption = DbAnswer.stripOtherId(builder);
                            if (otherOption == null)
                                throw new IllegalStateException("bad pending other answer text: " + antwortStr);
                            otherId = otherOption;
                            antwortStr = builder.toString();
                        }
                        commentInsert.setInt(3,frageInt);
                        commentInsert.setInt(4,otherId);
                        commentInsert.setInt(5,personIdInt);
                        commentInsert.setString(6, antwortStr);
                        commentInsert.executeUpdate();
                        continue;
                    }

                    // Every other answer becomes one rawdata row with anzahl 1 and the INPUT layer
                    // weight bound above.
                    rawInsert.setInt(2, frageInt);
                    rawInsert.setInt(3, personIdInt);
                    rawInsert.setString(4, antwortStr);
                    rawInsert.executeUpdate();
                }
            }

            // reassign explicitly selected uniz persons
            if (uniz && (selectedDozent != null || selectedTutor != null)) {
                // Builds one placeholder per suffix person. Example: with suffix persons 7 and 9
                // the clause is "NOT IN (?,?)", bound to parameters 4 and 5. Parameter 1 is the
                // new person, 2 the entry id and 3 the question id.
                String suffixParams = StringUtils.repeat("?", ",", suffixPersons.size());
                try (PreparedStatement reassignRawdata = con.prepareStatement("UPDATE rawdata SET personid=? WHERE id=? AND frageid=?"
                        + (suffixPersons.isEmpty() ? "" : " AND personid NOT IN (" + suffixParams + ")"))
                     ;PreparedStatement reassignComment = con.prepareStatement("UPDATE kommentar SET person=? WHERE rawdataid=? AND frageid=?"
                        + (suffixPersons.isEmpty() ? "" : " AND person NOT IN (" + suffixParams + ")"))) {
                    reassignRawdata.setInt(2, id);
                    reassignComment.setInt(2, id);
                    // the answers of persons named by a suffix keep their person
                    int param = 4;
                    for (Integer suffixPerson : suffixPersons) {
                        reassignRawdata.setInt(param, suffixPerson);
                        reassignComment.setInt(param++, suffixPerson);
                    }
                    // A selected lecturer gets a person row and takes over the rawdata and
                    // kommentar rows of every non-tutor question in questionInfos, except rows
                    // owned by suffix persons.
                    if (selectedDozent != null) {
                        // person wurde explizit ausgewählt; person liste updaten damit sie hält
                        personInsert.setInt(2, selectedDozent);
                        personInsert.setInt(3, 0);
                        personInsert.executeUpdate();
                        // frage rawdata & kommentar nachträglich auf person umbiegen (kommentar personids updaten für nicht-tutor questions - frageid dafür iterieren!)
                        reassignRawdata.setInt(1, selectedDozent);
                        reassignComment.setInt(1, selectedDozent);
                        for (Map.Entry<Integer, QuestionFlags> ei : questionInfos.entrySet()) {
                            int dbFrageId = ei.getKey();
                            if (QuestionFlags.isTutor(con, dbFrageId, questionInfos))
                                continue;

                            reassignRawdata.setInt(3, dbFrageId);
                            reassignRawdata.executeUpdate();
                            reassignComment.setInt(3, dbFrageId);
                            reassignComment.executeUpdate();
                        }
                    }
                    // Same for the tutor, but only tutor-flagged questions are moved and the
                    // person row has istutor 1.
                    if (selectedTutor != null) {
                        // person wurde explizit ausgewählt; person liste updaten damit sie hält
                        personInsert.setInt(2, selectedTutor);
                        personInsert.setInt(3, 1);
                        personInsert.executeUpdate();
                        // frage rawdata & kommentar nachträglich auf person umbiegen (kommentar personids updaten für tutor questions - frageid dafür iterieren!)
                        reassignRawdata.setInt(1, selectedTutor);
                        reassignComment.setInt(1, selectedTutor);
                        // Only question ids present in questionInfos are reassigned, so answers
                        // for questions missing from that map keep the person given during
                        // insertion.
                        for (Map.Entry<Integer, QuestionFlags> ei : questionInfos.entrySet()) {
                            int dbFrageId = ei.getKey();
                            if (!QuestionFlags.isTutor(con, dbFrageId, questionInfos))
                                continue;

                            reassignRawdata.setInt(3, dbFrageId);
                            reassignRawdata.executeUpdate();
                            reassignComment.setInt(3, dbFrageId);
                            reassignComment.executeUpdate();
                        }
                    }
                }
            }
        }
        // The only commit, so deletes, the timerep update and all inserts become visible together.
        con.commit();
        return 0;
    }

    /**
     * Returns the course language with the lowest place, or the default language when the course
     * has none configured.
     */
    private static Language loadLanguage(Connection con, int veranstaltungsId) throws SQLException {
        final Language language;
        try (PreparedStatement ps = con.prepareStatement(Initializer.getDbmsSettings().withPrefix("SELECT lang FROM veranstaltunglanguages WHERE veranstaltungid=? ORDER BY place"))) {
            ps.setInt(1, veranstaltungsId);
            try (ResultSet rsp = ps.executeQuery()) {
                if (rsp.next())
                    language = Language.getLanguage(rsp.getString("lang"));
                else
                    language = Language.getDefaultLanguage();
            }
        }
        return language;
    }

    /**
     * Same as {@link #deletePendingByToken(Connection, Integer, String)}.
     */
    public static void removeUsage(Connection con, Integer veranstaltungId, String token) throws SQLException {
        deletePendingByToken(con, veranstaltungId, token);
    }

    /**
     * Does nothing when no entry matches the course and token. Otherwise it deletes on the
     * caller's connection and leaves the commit to the caller.
     */
    public static void deletePendingByToken(Connection con, Integer veranstaltungId, String token) throws SQLException {
        Integer id = findPendingId(con, veranstaltungId, token);
        if (id != null)
            deletePendingRows(con, id);
    }

    /**
     * Same as {@link #deletePending(Integer)}.
     */
    public static void reset(int id) {
        deletePending(id);
    }

    /**
     * Uses a plain connection from getConnection instead of a transactional one and does not
     * retry. An SQLException is logged and handed to closeConnection without being rethrown.
     */
    public static void deletePending(Integer id) {
        Connection con = null;
        SQLException ex = null;
        try {
            con = database.getConnection(ExtraSources.class);
            deletePendingRows(con, id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            ex = e;
        } finally {
            database.closeConnection(con, ex);
        }
    }

    /**
     * Reads the token before deleting, because the lookup joins through the rawdatavl row that is
     * removed last.
     */
    private static void deletePendingRows(Connection con, int id) throws SQLException {
        // delete token only for non-universal tokens
        try (PreparedStatement token = con.prepareStatement("SELECT textrep, universal FROM rawdatavl, token WHERE token=textrep AND id=?")) {
            token.setInt(1, id);
            try (ResultSet rs = token.executeQuery()) {
                if (rs.next()) {
                    // The token and its shortlink are removed only when Stuff.parseBoolean, called
                    // with true as its second argument, returns false for the universal column, so
                    // a universal token stays usable for other entries.
                    if (!Stuff.parseBoolean(rs.getString(2),true)) {
                        try (PreparedStatement ps = con.prepareStatement("DELETE FROM shortlink WHERE token=?")) {
                            ps.setString(1, rs.getString(1));
                            ps.executeUpdate();
                        }
                        try (PreparedStatement ps = con.prepareStatement("DELETE FROM token WHERE textrep=?")) {
                            ps.setString(1, rs.getString(1));
                            ps.executeUpdate();
                        }
                    }
                }
            }
        }
        // delete pending
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM rawdata WHERE id=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM rawdataperson WHERE id=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }

        try (PreparedStatement ps = con.prepareStatement("DELETE FROM kommentar WHERE rawdataid=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }

        // Removed last, after the token lookup and the dependent rows that share this id.
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM rawdatavl WHERE id=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
    }
}
