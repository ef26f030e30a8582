/*
 * Represents one stored free-text answer, read from the kommentar table joined to rawdatavl rows
 * whose token is not null. Each static finder prepares a query on the shared database, binds
 * course, person or question ids, and passes the result set to readAll. readAll lets
 * Comment.readFiltered read and optionally filter the rows, then copies each Comment's ids and
 * text into a DbAnswer. An instance keeps only ids and text, so getSurvey, getQuestion and
 * getAppointment look up their objects again on every call. consumeRawDataId splits a numeric
 * "id:" prefix off an answer line.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbAnswer implements SurveyItem {

    @SuppressWarnings({"StaticVariableMayNotBeInitialized"})
    private static Database database = Initializer.getDbmsConfig();
    /**
     * The whole line must start with one or more digits and a colon; group 1 holds the digits,
     * e.g. "42:sehr gut" gives "42". Because '.' does not match line terminators here, a line with
     * a line break after the prefix does not match.
     */
    private static final Pattern ID_PREFIX_PATTERN = Pattern.compile("^(\\d+):.*$");

    private Integer rawDataId;
    private Integer courseId;

    private Integer questionId;
    private Integer answerId;
    private Integer personId;
    private String text;

    public DbAnswer(Integer rawDataId, Integer questionId, Integer answerId, Integer personId,
            Integer courseId, String text) {

        // Only rawDataId is checked: zero or a negative value is rejected, and a null rawDataId
        // fails with a NullPointerException from intValue before the check.
        if (rawDataId.intValue() <= 0) {
            throw new IllegalArgumentException("programming error: rawDataId must be a positive int number!");
        }

        this.rawDataId = rawDataId;
        this.questionId = questionId;
        this.answerId = answerId;
        this.personId = personId;
        this.courseId = courseId;
        this.text = text;
    }


    /**
     * Equality uses rawDataId, questionId, answerId and personId only, so two answers that differ
     * only in course or text are equal; hashCode combines the same four fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbAnswer dbAnswer = (DbAnswer) o;

        if (!rawDataId.equals(dbAnswer.rawDataId)) return false;
        if (!questionId.equals(dbAnswer.questionId)) return false;
        if (!answerId.equals(dbAnswer.answerId)) return false;
        if (!personId.equals(dbAnswer.personId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = rawDataId.hashCode();
        // Standard 31-multiplier combination: each field's hash is added after shifting the
        // previous result, so field order matters.
        result = 31 * result + questionId.hashCode();
        result = 31 * result + answerId.hashCode();
        result = 31 * result + personId.hashCode();
        return result;
    }

    @Override
    public Integer getNumber() {
        return rawDataId;
    }

    @Override
    public Course getSurvey() {
        // Reloads the course from its id on every call; nothing is cached in this object.
        return Course.loadFromDB2(courseId);
    }

    @Override
    public Frage getQuestion() {
        return Frage.loadFromDB2(questionId);
    }

    @Override
    public Integer getOrder() {
        // The SurveyItem order is the answer id, not a position in a list.
        return answerId;
    }

    public Integer getPersonId() {
        return personId;
    }

    @Override
    public Person getAppointment() {
        // Resolves the person through Person.getById, which goes through the person cache.
        return Person.getById(personId.intValue());
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * @return null wenn kein Line Prefix mit der id
     */
    public static Integer consumeRawDataId(StringBuilder line) {
        // Example: for "17:abc" the pattern matches, idText is "17", and delete(0, 3) removes
        // "17:" so the builder holds "abc". If there is no match, the builder is left unchanged
        // and null is returned. The prefix is removed whenever the pattern matched, even when
        // Stuff.toIntegerOrNull yields null.
        Matcher matcher = ID_PREFIX_PATTERN.matcher(line);
        if (!matcher.matches()) {
            return null;
        }
        String idText = matcher.group(1);

        Integer rawDataId = Stuff.toIntegerOrNull(idText);
        line.delete(0, idText.length() + 1);
        return rawDataId;
    }

    public static boolean hasComment(Course course, Person app, Frage frage) {
        // The three bound values are the course, person and question ids. All matching rows are
        // read, and the method only checks that at least one answer survives readAll.
        try (AbstractQuery query = database.prepareQuery("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, " +
                "k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k, rawdatavl rv " +
                "WHERE rv.token IS NOT NULL AND " +
                "k.rawdataid=rv.id AND k.veranstaltungid=? AND person=? AND frageid=?")) {
            query.setIntParam(1, course.getId());
            query.setIntParam(2, app.getId());
            query.setIntParam(3, frage.getId());
            List<DbAnswer> result = readAll(query.executeQuery());
            return !result.isEmpty();
        }
    }

    /**
     * Passes null as the person set, the same value that the public overloads without a set pass
     * on.
     */
    private static Vector<DbAnswer> readAll(ResultSetWrapper queryResult) {
        return readAll(queryResult, null);
    }

    private static Vector<DbAnswer> readAll(ResultSetWrapper queryResult, Set<Integer> personen) {

        // Comment.readFiltered reads the rows and applies the person set; the raw list is cast
        // element by element, so any other element type would throw a ClassCastException.
        @SuppressWarnings({"RawUseOfParameterizedType"})
        List comments = Comment.readFiltered(queryResult, personen);
        Vector<DbAnswer> answers = new Vector<>();

        for (Object o1 : comments) {
            Comment comment = (Comment) o1;
            // Field mapping: number becomes rawDataId, question id becomes questionId, order
            // becomes answerId, appointment id becomes personId, and survey id becomes courseId. A
            // non-positive number makes the constructor throw.
            DbAnswer answer = new DbAnswer(comment.getNumber(), comment.getQuestion().getId(), comment.getOrder(),
                    comment.getAppointment().getId(), comment.getSurvey().getId(), comment.getText());
            answers.add(answer);
        }

        return answers;
    }

    public static Vector<DbAnswer> findByQuestion(Frage frage, List<Course> courses) {
        return findByQuestion(frage, courses, null);
    }

    public static Vector<DbAnswer> findByQuestion(@NotNull Frage frage, @Nullable List<Course> courses,
            @Nullable Set<Integer> personen) {
        // A null or empty course list returns an empty vector without a query, which also avoids
        // building an empty IN () list.
        if (courses == null || courses.isEmpty()) {
            return new Vector<>(0);
        }
        // Only the question id is a bound parameter; the course ids are written into the SQL text
        // by DbEntity.joinIds.
        String sqlExpr =
                "SELECT k.rawdataid, k.frageid, k.antwortid, k.person, k.veranstaltungid, k.clearance, k.textrep, " +
                "k.layer FROM kommentar k, rawdatavl rv WHERE token IS NOT NULL AND rv.id=k.rawdataid AND frageid=?" 
                   + " AND k.veranstaltungid IN (" + DbEntity.joinIds((Collection) courses) + ")";

        try (AbstractQuery query = database.prepareQuery(sqlExpr)) {
            query.setIntParam(1, frage.getId());
            ResultSetWrapper queryResult = query.executeQuery();
            return readAll(queryResult, personen);
        }
    }

    public static List<DbAnswer> findByCourseAndLayer(Course course, DataSourceType maxLevel) {
        // Keeps rows whose layer is at most the weight of maxLevel; for example, weight 2 keeps
        // layers 1 and 2 but not 3. The ORDER BY groups the answers by raw data record, then
        // question, answer and person.
        try (AbstractQuery query = database.prepareQuery("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, " +
                "k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k, rawdatavl rv " +
                "WHERE token IS NOT NULL AND k.rawdataid=rv.id AND k.veranstaltungid=? AND k.layer<=? " +
                "ORDER BY rawdataid, frageid, antwortid, person")) {
            query.setIntParam(1, course.getId());
            query.setIntParam(2, maxLevel.getWeight());
            ResultSetWrapper src = query.executeQuery();
            return readAll(src);
        }
    }

    public static List<DbAnswer> findByPerson(Course course, Person o, Frage frage) {
        return findByPerson(course, o, frage, null);
    }

    /**
     * Runs the same query as hasComment but returns the answers, filtered by personen when it is
     * not null.
     */
    public static List<DbAnswer> findByPerson(@NotNull Course course, @NotNull Person person, @NotNull Frage frage,
            @Nullable Set<Integer> personen) {
        try (AbstractQuery query = database.prepareQuery("SELECT k.rawdataid, k.frageid, k.antwortid, k.person, "
                + "k.veranstaltungid, k.clearance, k.textrep, k.layer FROM kommentar k, rawdatavl rv "
                + "WHERE rv.token IS NOT NULL AND " + "k.rawdataid=rv.id AND k.veranstaltungid=? AND person=? AND "
                + "frageid=?")) {
            query.setIntParam(1, course.getId());
            query.setIntParam(2, person.getId());
            query.setIntParam(3, frage.getId());
            ResultSetWrapper queryResult = query.executeQuery();
            return readAll(queryResult, personen);
        }
    }
    /**
     * Same as {@link #getNumber()}: the id of the raw data record.
     */
    public Integer getRawDataId() {
        return rawDataId;
    }

    /**
     * Same as {@link #consumeRawDataId(StringBuilder)}: removes the "id:" prefix of an answer text
     * and returns the id, or null when the text has none.
     */
    public static Integer extractId(StringBuilder line) {
        return consumeRawDataId(line);
    }

    /**
     * Same as {@link #consumeRawDataId(StringBuilder)}, for the answer id in front of a pending
     * other answer text.
     */
    public static Integer extractAnswerId(StringBuilder line) {
        return consumeRawDataId(line);
    }

    /**
     * Same as {@link #consumeRawDataId(StringBuilder)}, for the option id in front of a choice
     * specific free text.
     */
    public static Integer stripOtherId(StringBuilder line) {
        return consumeRawDataId(line);
    }

    /**
     * Same as {@link #hasComment(Course, Person, Frage)}.
     */
    public static boolean existsFor(Course course, Person person, Frage frage) {
        return hasComment(course, person, frage);
    }

    /**
     * Same as {@link #hasComment(Course, Person, Frage)}: whether answers of the person to the
     * question are stored for the course.
     */
    public static boolean hasAggregate(Course course, Person person, Frage frage) {
        return hasComment(course, person, frage);
    }

    /**
     * Same as {@link #findByCourseAndLayer(Course, DataSourceType)}.
     */
    public static List<DbAnswer> findForCourse(Course course, DataSourceType maxLevel) {
        return findByCourseAndLayer(course, maxLevel);
    }

    /**
     * Same as {@link #findByPerson(Course, Person, Frage, Set)}.
     */
    public static List<DbAnswer> findForPersonQuestion(Course course, Person person, Frage frage, Set<Integer> personen) {
        return findByPerson(course, person, frage, personen);
    }

    /**
     * Same as {@link #findByQuestion(Frage, List, Set)}.
     */
    public static Vector<DbAnswer> findForQuestion(Frage frage, List<Course> courses, Set<Integer> personen) {
        return findByQuestion(frage, courses, personen);
    }
}
