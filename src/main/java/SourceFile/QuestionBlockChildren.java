/*
 * Loads and caches the direct children of one question block: nested blocks and questions merged
 * into one list sorted by position, plus optional question orders per course. loadData fills all
 * of this from the database over one connection and resets the derived caches. The flattened
 * question list and block list are then built lazily on first use by walking child blocks
 * recursively. Per-course orders are written to the database at once by savePermutation, which is
 * why saveData does nothing; the public accessors call load() first.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

public class QuestionBlockChildren extends LoadableEntity<QuestionBlock3, Object> {

    private static final Logger LOG = Logger.getLogger(QuestionBlockChildren.class.getName());

    /** alle direkten Unter-Fragenblöcke, flach (nicht rekursiv) */
    private List<QuestionBlock3> childBlocks = new ArrayList<>();

    /** alle direkten Fragen dieses Fragenblocks, ohne Fragenblöcke */
    private FrageList questionIndex = new FrageList();

    /**
     * Blocks and questions sorted by position, unmodifiable; null until loadData succeeds.
     */
    private List<QuestionBlockChild> children;

    /**
     * Flattened depth-first list of the questions in this block and all descendant blocks; null
     * until first needed and reset by loadData.
     */
    private List<Frage> questions;

    /**
     * All descendant blocks in pre-order, each block before its own children; built lazily like
     * questions.
     */
    private List<QuestionBlock3> blocks;

    /**
     * Question order per course; null until permutation rows are loaded or one is saved.
     */
    private Map<Course, List<QuestionBlockChild>> permutations;

    public QuestionBlockChildren(QuestionBlock3 owner) {
        super(owner);
    }

    @Override
    @SuppressWarnings("UseBulkOperation")
    protected boolean loadData(Object tableRows) {
        Connection conn = null;
        SQLException sqle = null;
        try {
            Integer ourId = entity.getId();
            // One connection serves all three queries. It is handed back in finally together with
            // any SQLException that was caught.
            conn = Initializer.getDbmsConfig().getConnection(QuestionBlockChildren.class);
            List<Integer> qbIds = loadChildBlockIds(conn, ourId);
            List<Integer> fIds = loadQuestionIds(conn, ourId);

            // Fragen-Reihenfolge je Veranstaltung, nur falls aktiviert
            HashMap<Integer,List<Integer>> permu = null;
            if (Initializer.usesQuestionPermutations()) permu = loadPermutations(conn, ourId);

            // A failing query jumps to the catch before this commit, so none of the in-memory
            // state below is replaced and loadData returns false.
            conn.commit();

            // The derived lists are reset so that the lazy getters rebuild them from the new
            // children.
            children = null;
            questions = null;
            blocks = null;

            ArrayList<QuestionBlockChild> tmp = new ArrayList<>();

            childBlocks.clear();
            // Blocks are added before questions. Collections.sort is stable, so a block and a
            // question with equal position keep that order.
            for (Integer qbId : qbIds) {
                QuestionBlock3 qb = QuestionBlock3.load(qbId);
                childBlocks.add(qb);
                tmp.add(new QuestionBlockChild(qb));
            }

            questionIndex.clear();
            for (Integer fId : fIds) {
                Frage f = Frage.loadFromDB2(fId);
                questionIndex.add(f);
                tmp.add(new QuestionBlockChild(f));
            }

            // Sorts by question order versus block place: a block at place 2 and questions with
            // order 1 and 3 give question, block, question.
            Collections.sort(tmp);
            children = Collections.unmodifiableList(tmp);

            // Fragen-Reihenfolge je Veranstaltung
            if (permu != null && !permu.isEmpty()) {
                // A new map replaces the old one only when permutation rows exist; with none, the
                // previous map is kept.
                permutations = new HashMap<>();

                for (Integer courseId : permu.keySet()) {
                    // Each course's list follows the stored question ids in reihenfolge order.
                    Course c = Course.loadFromDB2(courseId);
                    List<QuestionBlockChild> qbccs = StreamEx.of(permu.get(courseId))
                            .map(i -> new QuestionBlockChild(Frage.loadFromDB2(i))).collect(Collectors.toList());
                    permutations.put(c, qbccs);
                }
            }

            return true;
        } catch (SQLException sqle2) {
            sqle = sqle2;
            LOG.log(Level.SEVERE, "While getting question block child elements", sqle2);
            return false;
        } finally {
            Initializer.getDbmsConfig().returnConnection(conn, sqle);
        }

    }

    /**
     * Groups question ids by course id. Rows are read sorted by reihenfolge, so each course's list
     * is already in that order.
     */
    private HashMap<Integer, List<Integer>> loadPermutations(Connection conn, Integer questionBlockId) throws SQLException {
        HashMap<Integer, List<Integer>> permu = new HashMap<>();

        try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM questionblockpermu WHERE questionblockid=? ORDER BY reihenfolge")) {
            ps.setInt(1, questionBlockId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Integer course = rs.getInt("veranstaltungid");
                    Integer question = rs.getInt("frageid");
                    List<Integer> qs = permu.computeIfAbsent(course, i -> new ArrayList<>());
                    qs.add(question);
                }
            }
        }
        return permu;
    }

    /**
     * Ids of the blocks whose parent is the given block, sorted by place, with id breaking ties.
     */
    protected static List<Integer> loadChildBlockIds(Connection conn, int id) throws SQLException {
        ArrayList<Integer> qs;
        try (PreparedStatement ps = conn.prepareStatement("SELECT id FROM questionblock WHERE parentid=? ORDER by place,id")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                List<Integer> questions = new ArrayList<>();
                while (rs.next()) {
                    questions.add(rs.getInt(1));
                }
                qs = (ArrayList<Integer>) questions;
            }
        }
        return qs;
    }

    /**
     * Ids of the questions placed directly in the given block, in reihenfolge order.
     */
    protected static List<Integer> loadQuestionIds(Connection conn, int id) throws SQLException {
        ArrayList<Integer> qs2;
        try (PreparedStatement ps = conn.prepareStatement("SELECT id FROM frage WHERE questionblockid=? ORDER BY reihenfolge")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                List<Integer> questions2 = new ArrayList<>();
                while (rs.next()) {
                    questions2.add(rs.getInt(1));
                }
                qs2 = (ArrayList<Integer>) questions2;
            }
        }
        return qs2;
    }

    /**
     * Returns the internal list of direct child blocks itself, not a copy.
     */
    public List<QuestionBlock3> getChildBlocks() {
        load();
        return childBlocks;
    }

    @Override
    protected boolean saveData() {
        // Fragen-Reihenfolge wird gleich beim Ändern gespeichert. s. savePermutation
        return true;
    }

    /**
     * Liefert die Fragen-Reihenfolge der Veranstaltung {@code displayLocation} und speichert sie zugleich
     * für {@code filterLocation}. Ohne Permutation die ungefilterte Reihenfolge.
     */
    public List<QuestionBlockChild> getChildrenOrdered(Course displayLocation, Course filterLocation) {
        // Without an order for displayLocation the default children are returned. Otherwise that
        // order is written to the database for filterLocation on every call before it is returned.
        load();

        if (permutations == null) return children;
        List<QuestionBlockChild> list = permutations.get(displayLocation);
        if (list == null) return children;
        savePermutation(filterLocation, StreamEx.of(list).map(QuestionBlockChild::getQuestion).toList());
        return list;
    }

    /**
     * Fragen dieses Fragenblocks in der Reihenfolge der Veranstaltung {@code dL}.
     *
     * Wenn keine Veranstaltung angegeben ist oder für sie keine Reihenfolge vorliegt, dann wird die
     * ungefilterte Reihenfolge ausgegeben.
     */
    public List<QuestionBlockChild> getChildren(Course dL) {
        load();

        // keine Permutationen => Default-Reihenfolge
        if (dL == null || permutations == null || permutations.get(dL) == null) return children;

        return permutations.get(dL);
    }

    /**
     * Änderungen an der Fragen-Reihenfolge sofort in der Datenbank speichern.
     */
    public void savePermutation(Course course, List<Frage> questions) {
        // Deletes this course's existing rows for this block, then inserts one row per question
        // with reihenfolge 1, 2, 3 … in list order, then commits.
        load();

        Connection conn = null;
        SQLException sqle = null;
        try {
            conn = Initializer.getDbmsConfig().getConnection(QuestionBlockChildren.class);

            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM questionblockpermu WHERE veranstaltungid=? AND questionblockid=?")) {
                ps.setInt(1, course.getIdChecked());
                ps.setInt(2, entity.getId());
                ps.executeUpdate();
            }

            try (PreparedStatement ps2 = conn.prepareStatement("INSERT INTO questionblockpermu (veranstaltungid, questionblockid, frageid, reihenfolge) VALUES (?,?,?,?)")) {
                ps2.setInt(1, course.getIdChecked());
                ps2.setInt(2, entity.getId());
                for (int i = 0; i < questions.size(); i++) {
                    ps2.setInt(3, questions.get(i).getRecordId());
                    ps2.setInt(4, i + 1);
                    ps2.executeUpdate();
                }
            }

            conn.commit();

            if (permutations == null) {
                permutations = new HashMap<>();
            }

            // The map is updated only after the commit succeeds; on SQLException the error is
            // logged and the in-memory order stays as it was.
            permutations.put(course, StreamEx.of(questions).map(QuestionBlockChild::new).toList());
        } catch (SQLException sqle2) {
            sqle = sqle2;
            LOG.log(Level.SEVERE, "Saving permutation", sqle2);
        } finally {
            Initializer.getDbmsConfig().returnConnection(conn, sqle);
        }
    }

    /**
     * Counts the questions in this block and in all nested blocks, not only the direct ones.
     */
    public synchronized int getQuestionCount() {
        load();
        if (questions == null) {
            buildQuestions();
        }
        return questions.size();
    }

    /**
     * Direct questions are added in children order, and each child block is expanded where it
     * sits, so nested questions appear at their block's position.
     */
    private synchronized void buildQuestions() {
        ArrayList<Frage> qs = new ArrayList<Frage>();
        for (QuestionBlockChild qbc : children) {
            if (qbc.getQuestion() != null) {
                qs.add(qbc.getQuestion());
            } else {
                collectQuestions(qs, qbc.getBlock());
            }
        }
        questions = Collections.unmodifiableList(qs);
    }

    /**
     * Recursion uses each nested block's own getChildren(), so the order inside a nested block
     * comes from that block.
     */
    private static void collectQuestions(ArrayList<Frage> qs, QuestionBlock3 qb) {
        for (QuestionBlockChild qbc : qb.getChildren()) {
            if (qbc.getQuestion() != null) {
                qs.add(qbc.getQuestion());
            } else {
                collectQuestions(qs, qbc.getBlock());
            }
        }
    }

    /**
     * Pre-order walk: a child block is added before its descendants, so block A containing block B
     * gives A, B.
     */
    private synchronized void buildBlocks() {
        ArrayList<QuestionBlock3> bs = new ArrayList<QuestionBlock3>();
        for (QuestionBlockChild qbc : children) {
            QuestionBlock3 child = qbc.getBlock();
            if (child != null) {
                bs.add(child);
                collectBlocks(bs, child);
            }
        }
        blocks = Collections.unmodifiableList(bs);
    }

    private static void collectBlocks(ArrayList<QuestionBlock3> bs, QuestionBlock3 qb) {
        for (QuestionBlockChild qbc : qb.getChildren()) {
            QuestionBlock3 child = qbc.getBlock();
            if (child != null) {
                bs.add(child);
                collectBlocks(bs, child);
            }
        }
    }

    /**
     * Retrieves a question from recursive child collection based on its index.
     * @param index index of the question to retrieve
     * @return requested question
     */
    public synchronized Frage getQuestion(int index) {
        load();
        if (questions == null) {
            buildQuestions();
        }
        // The index counts over the flattened recursive list; an index outside 0 to count-1 throws
        // IndexOutOfBoundsException.
        return questions.get(index);
    }

    /**
     * Returns -1 when q is in neither this block nor any nested block; matching uses Frage.equals.
     */
    public synchronized int indexOfQuestion(Frage q) {
        load();
        if (questions == null) {
            buildQuestions();
        }
        return questions.indexOf(q);
    }

    /**
     * Stops at the first matching question; an empty list gives false. anyBlockMatches does the
     * same over the block list.
     */
    public synchronized boolean anyQuestionMatches(Predicate<Frage> predicate) {
        load();
        if (questions == null) {
            buildQuestions();
        }
        return StreamEx.of(questions).anyMatch(predicate);
    }

    public synchronized boolean anyBlockMatches(Predicate<QuestionBlock3> predicate) {
        load();
        if (blocks == null) {
            buildBlocks();
        }
        return StreamEx.of(blocks).anyMatch(predicate);
    }
}
