package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Provides access to the parking lot operations and queries.
 */
public class ParkedParticipants {

    private static final Database database = Initializer.getDbmsConfig();

    /**
     * Moves a participant to the "parking lot".
     *
     * @param connection   the connection
     * @param pid          the participant id
     * @param evalID       the evaluation id
     * @param pagesRecog   the number of recognized pages
     * @param lang         the current language
     * @throws java.sql.SQLException if something went wrong
     */
    public static void insertParked(@NotNull Connection connection, int pid, int evalID, int pagesRecog, Language lang)
            throws SQLException {
        // The park time is taken from the client clock at insert time, not from the database.
        try (PreparedStatement ps = connection.prepareStatement("INSERT INTO participantsurveyparked " +
                "(participantid,surveyid,lang,pagesrecognized,parktime) VALUES (?,?,?,?,?)")) {
            ps.setInt(1, pid);
            ps.setInt(2, evalID);
            ps.setString(3, lang.getTwoLetterCode());
            ps.setInt(4, pagesRecog);
            ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
        }
    }

    /**
     * Removes parked entries from the database.
     *
     * @param participants the participants
     * @param courses     the courses
     */
    public static void deleteParkedFor(List<Participant> participants, List<Course> courses) {
        // Null or empty lists return before any SQL is built, so an empty IN () clause is never
        // produced.
        if (courses == null || courses.isEmpty() || participants == null || participants.isEmpty()) {
            return;
        }
        // The ids are joined straight into the SQL text rather than bound as parameters.
        database.execute("DELETE FROM participantsurveyparked WHERE surveyid IN (" + DbEntity.joinIds(courses) +
                ") AND participantid IN (" + DbEntity.joinIds(participants) + ")");
    }

    /**
     * Deletes all parked entries of the given courses.
     *
     * @param courses the courses to process
     */
    public static void deleteParkedForSurveys(List<Course> courses) {
        if (courses == null || courses.isEmpty()) {
            return;
        }
        database.execute("DELETE FROM participantsurveyparked WHERE surveyid IN (" + DbEntity.joinIds(courses) + ")");
    }

    /**
     * Removes a parked participant using a token.
     *
     * @param connection    the connection
     * @param pid           the participant token
     * @param evaluationID  the evaluation id
     * @throws java.sql.SQLException if something went wrong
     */
    public static void deleteByToken(@NotNull Connection connection, String pid, int evaluationID) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM participantsurveyparked " +
                "WHERE surveyid=? AND participantid=(SELECT id FROM participant WHERE token=?)")) {
            ps.setInt(1, evaluationID);
            ps.setString(2, pid);
            ps.executeUpdate();
        }
    }

    /**
     * Removes all parked entries of a participant.
     *
     * @param connection a database connection
     * @param participant the participant
     * @throws SQLException if the database access failed
     */
    public static void deleteByParticipant(@NotNull Connection connection, @NotNull Participant participant)
            throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM participantsurveyparked WHERE participantid=?")) {
            ps.setInt(1, participant.getId());
            ps.executeUpdate();
        }
    }

    /**
     * Quick check for parked entries in any of the given courses.
     *
     * @param courses the courses
     * @return true if any entry exists
     */
    public static boolean hasSurveys(List<Course> courses) {
        if (courses == null || courses.isEmpty()) {
            return false;
        }
        // Only the first row is needed, since existence alone decides the result.
        try (AbstractQuery ps = database.prepare(
                Initializer.getDbmsSettings().adaptQuery(
                        "SELECT surveyid FROM participantsurveyparked WHERE surveyid IN (" +
                                DbEntity.joinIds(courses) + ")"))) {
            ResultSetWrapper rs = ps.executeQuery();
            return rs.next();
        }
    }

    /**
     * Checks whether the given participant has a record for the given course.
     *
     * @param participant the participant
     * @param course      the course
     * @return true if the record exists
     */
    public static boolean hasParked(@NotNull Participant participant, @NotNull Course course) {
        // A convenience form that wraps both arguments in single-element lists.
        return hasParkedEntries(Collections.singletonList(participant), Collections.singletonList(course));
    }

    /**
     * Quick check for parked entries for the given participants and courses.
     *
     * @param participants the participants
     * @param courses      the courses
     * @return true if they exist
     */
    public static boolean hasParkedEntries(List<Participant> participants, List<Course> courses) {
        if (courses == null || courses.isEmpty() || participants == null || participants.isEmpty()) {
            return false;
        }
        try (AbstractQuery ps = database.prepare(
                Initializer.getDbmsSettings().adaptQuery(
                        "SELECT surveyid FROM participantsurveyparked WHERE " +
                                "surveyid IN (" + DbEntity.joinIds(courses) + ") AND " +
                                "participantid IN (" + DbEntity.joinIds(participants) + ")"))) {
            ResultSetWrapper rs = ps.executeQuery();
            return rs.next();
        }
    }

    /**
     * Retrieves the courses a participant is parked for.
     *
     * @param participant the participant
     * @return a list of course records
     */
    public static List<Course> findSurveyIds(@NotNull Participant participant) {
        List<Course> results = new ArrayList<>();
        try (AbstractQuery ps = database.prepare("SELECT surveyid FROM participantsurveyparked WHERE participantid=?")) {
            ps.setIntParam(1, participant.getId());
            ResultSetWrapper rs = ps.executeQuery();
            while (rs.next()) {
                // Each row loads its course separately, so this makes one query per parked survey.
                results.add(Course.loadById(rs.getInt(1)));
            }
            return results;
        }
    }

    /**
     * Finds participants having a parked record for the given course.
     *
     * @param eval the course
     * @return the participant ids
     */
    public static Set<Integer> findParticipantIds(@NotNull Course eval) {
        return findParticipantIdsIn(Collections.singletonList(eval));
    }


    /**
     * Finds participants having a parked record for the given courses.
     *
     * @param courses the courses
     * @return the participant ids
     */
    public static Set<Integer> findParticipantIdsIn(@NotNull List<Course> courses) {
        // A set, so a participant parked several times across the courses appears once.
        Set<Integer> results = new HashSet<>();
        // There is no empty-list guard here, so the courses must not be empty.
        try (AbstractQuery ps = database.prepare(
                "SELECT participantid FROM participantsurveyparked WHERE surveyid IN (" + DbEntity.joinIds(courses) + ")")) {
            ResultSetWrapper rs = ps.executeQuery();
            while (rs.next()) {
                results.add(rs.getInt(1));
            }
            return results;
        }
    }

    /**
     * Retrieves the time a participant has been parked.
     *
     * @param evaluation  the course
     * @param participant the participant
     * @return the parking time
     */
    public static Timestamp findParkTime(@NotNull Course evaluation, @NotNull Participant participant) {
        try (AbstractQuery ps = database.prepare("SELECT parktime FROM participantsurveyparked WHERE surveyid=? AND participantid=?")) {
            ps.setIntParam(1, evaluation.getId());
            ps.setIntParam(2, participant.getId());
            ResultSetWrapper rs = ps.executeQuery();
            // Returns the first matching time, or null if the participant is not parked for the
            // course.
            if (rs.next()) {
                return rs.getTimestamp(1);
            } else {
                return null;
            }
        }
    }

    /**
     * Retrieves the number of records for the given language.
     *
     * @param evaluation the course
     * @param lang         the language
     * @return the number of records
     */
    public static int countForLanguage(@NotNull Course evaluation, @NotNull Language lang) {
        try (AbstractQuery ps = database.prepare("SELECT COUNT(*) FROM participantsurveyparked WHERE surveyid=? AND lang=?")) {
            ps.setIntParam(1, evaluation.getId());
            ps.setString(2, lang.getTwoLetterCode());
            ResultSetWrapper rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        }
    }

    /**
     * Retrieves the number of records for the given course.
     *
     * @param evaluation the course
     * @return the number of records
     */
    public static int countFor(@NotNull Course evaluation) {
        return countForSurveys(Collections.singletonList(evaluation));
    }


    /**
     * Retrieves the number of records for the given courses.
     *
     * @param courses the courses
     * @return the number of records
     */
    public static int countForSurveys(List<Course> courses) {
        if (courses == null || courses.isEmpty()) {
            return 0;
        }
        try (AbstractQuery ps = database.prepare("SELECT COUNT(*) FROM participantsurveyparked WHERE surveyid IN (" +
                DbEntity.joinIds(courses) + ")")) {
            ResultSetWrapper rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        }
    }

    /**
     * Retrieves all parked participants' records for the given course.
     *
     * @param evaluation the evaluation to query
     * @param reporter the progress reporter
     * @param phaseProgress the starting progress, also the first counter shown in the message
     * @param minimum the total shown in the message
     * @param maximum the progress at the end of this phase
     * @param overallMin the overall minimum
     * @param overallMax the overall maximum
     * @param templ the message template
     * @return a set of parked pages, each being identified by course/participant
     */
    public static List<SurveyParticipation> loadParkedEntries(
            Course evaluation, ProgressReporter2 reporter, int phaseProgress,
            int minimum, int maximum, int overallMin, int overallMax, String templ) {
        double curProgress = phaseProgress;
        // Progress advances by half a step per row across the range. For example, with
        // phaseProgress 10, maximum 50 and 4 rows, the step is 40 / 8 = 5, so progress ends at 30.
        // With no rows the division yields infinity, but the step is never used.
        double progressIncr = (maximum - phaseProgress) / (countFor(evaluation) * 2.0);
        int phaseProgress2 = phaseProgress;
        List<SurveyParticipation> rows = new ArrayList<>();
        try (AbstractQuery ps = database.prepare("SELECT * FROM participantsurveyparked WHERE surveyid=?")) {
            ps.setIntParam(1, evaluation.getId());
            ResultSetWrapper rs = ps.executeQuery();
            while (rs.next()) {
                // Both the progress value and the message counter advance only while a reporter is
                // present.
                if (reporter != null) {
                    reporter.fireProgress(curProgress, maximum, overallMin, overallMax, null,
                            MessageFormat.format(templ, phaseProgress2++, minimum));
                    curProgress += progressIncr;
                }
                SurveyParticipation data = SurveyParticipation.fromParkRow(rs);
                rows.add(data);
            }
        }
        return rows;
    }

}
