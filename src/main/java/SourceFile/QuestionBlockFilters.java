/*
 * Keeps a question block's filter conditions in a list. It loads them either from rows prefetched
 * by FilterRows or by its own query, and saves by replacing every stored row. Each condition
 * matches one place value in the filterquestion table, with its answers in filteranswer; answers
 * to a battery's column question are kept apart as secondary answers. loadFiltersForBlocks fetches
 * the rows of many blocks in batches, and the accessors call load() before touching the list.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class QuestionBlockFilters extends LoadableEntity<QuestionBlock3, FilterRows> {

    private List<FilterCondition> filters = new ArrayList<>();

    public QuestionBlockFilters(QuestionBlock3 owner) {
        super(owner);
    }

    @Override
    protected boolean saveData() {
        Connection conn = null;
        SQLException sqle = null;
        try {
            Integer qbId = entity.getId();
            // A block with no id has nothing to write against, so saving reports failure.
            if (qbId == null) return false;
            conn = Initializer.getDbmsConfig().getConnection(QuestionBlockFilters.class);
            // All old rows of the block are deleted first and the whole list is inserted again;
            // the Integer id is concatenated into these two statements.
            conn.createStatement().executeUpdate("DELETE FROM filteranswer WHERE questionblockid=" + qbId);
            conn.createStatement().executeUpdate("DELETE FROM filterquestion WHERE questionblockid=" + qbId);

            try (PreparedStatement ps1 =
                         conn.prepareStatement("INSERT INTO filterquestion (questionblockid,questionid,place,filtertype,relation2next) VALUES (?,?,?,?,?)");
                 PreparedStatement ps2 =
                         conn.prepareStatement("INSERT INTO filteranswer (questionblockid,questionid,answer) VALUES (?,?,?)")) {

                ps1.setInt(1, qbId);
                ps2.setInt(1, qbId);

                // place is the list index starting at 0, so loading in place order restores the
                // list order.
                for (int i = 0; i < filters.size(); i++) {
                    FilterCondition fc = filters.get(i);
                    Frage f = fc.getQuestion();
                    ps1.setInt(2, f.getId());
                    ps1.setInt(3, i);
                    ps1.setInt(4, fc.getType().getValue());
                    ps1.setInt(5, fc.getConnector().getValue());
                    ps1.executeUpdate();

                    ps2.setInt(2, f.getId());
                    for (String answer : fc.getAnswers()) {
                        // Primary answers are stored in the question's canonical display form,
                        // while secondary answers below are stored as given.
                        ps2.setString(3, f.toCanonicalDisplayValue(answer));
                        ps2.executeUpdate();
                    }

                    // bei Batterien auch eine Bedingung an die Spaltenfrage
                    if (f.isScaled()) {
                        // For a scaled question with secondary answers, a second filterquestion
                        // row is written for the secondary question. Parameters 3 to 5 still hold
                        // this condition's place, type and connector, so both rows share one place
                        // and load back as one condition.
                        List<String> secondary = fc.getSecondaryAnswers();
                        // continue skips only the secondary part, because nothing follows it in
                        // the loop body.
                        if (secondary == null || secondary.isEmpty()) continue;
                        Frage secondQ = fc.getSecondaryQuestion();
                        ps1.setInt(2, secondQ.getId());
                        ps1.executeUpdate();

                        ps2.setInt(2, secondQ.getId());
                        for (String answer : secondary) {
                            ps2.setString(3, answer);
                            ps2.executeUpdate();
                        }
                    }
                }
            }
            // On SQLException false is returned and the exception goes to returnConnection;
            // nothing is logged here.
            conn.commit();

            return true;
        } catch (SQLException sqle1) {
            sqle = sqle1;
            return false;
        } finally {
            Initializer.getDbmsConfig().returnConnection(conn, sqle);
        }
    }

    @Override
    protected boolean loadData(FilterRows prefetch) {
        filters.clear();
        // Each prefetched group becomes one condition; all five parallel lists hold one entry per
        // place.
        if (prefetch != null) {
            for (int i = 0; i < prefetch.questionIds.size(); i++) {
                addFilterFromRow(prefetch.questionIds.get(i),
                        prefetch.filterTypes.get(i),
                        prefetch.relations.get(i),
                        prefetch.answers.get(i),
                        prefetch.secondAnswers.get(i)
                );
            }
            return true;
        } else {
            // nicht effizient => bei verwendung eines Prefetch vermeiden
            try (AbstractQuery q = Database.statement("SELECT fq.questionid,fq.filtertype,fq.relation2next,fq.place,fa.answer" +
                        " FROM filterquestion fq, filteranswer fa "
                        + "WHERE fq.questionblockid=fa.questionblockid AND fq.questionid=fa.questionid AND fq.questionblockid=? ORDER BY fq.place")) {

                // This inner join returns no rows for filter questions without answer rows, so
                // such questions produce no condition.
                q.setIntParam(1, entity.getId());
                ResultSetWrapper rsw = q.executeQuery();

                if (q.hasError())
                    return false;

                // prev holds the place of the group being read and is -1 before the first row;
                // type and relation come from each group's first row.
                int qid, type = -1, place, prev = -1, relation = -1;
                Frage f = null;
                String answer;
                List<String> sollList = new ArrayList<>();
                List<String> scalaSollList = new ArrayList<>();

                while (rsw.next()) {
                    qid = rsw.getInt(1);
                    place = rsw.getInt(4);
                    answer = rsw.getString(5);
                    // A larger place closes the previous group, using the question of that group's
                    // last row. With places 0, 0, 1, group 0 is flushed when the third row
                    // arrives.
                    if (place > prev) {
                        if (prev != -1)
                            addFilterFromRow(f.getRecordId(), type, relation, sollList, scalaSollList);
                        sollList.clear();
                        scalaSollList.clear();
                        prev = place;
                        type = rsw.getInt(2);
                        relation = rsw.getInt(3);
                    }
                    f = Frage.loadFromDB2(qid);
                    // Answers to a question marked SECOND go to the secondary list; all other
                    // answers go to the primary list.
                    if(f.getDualMarker() == ItemOrder.SECOND){
                        scalaSollList.add(answer);
                    } else {
                        sollList.add(answer);
                    }
                }
                // No later row triggers a flush for the last group, so it is flushed here; with no
                // rows prev stays -1 and the list stays empty.
                if (prev != -1) {
                    addFilterFromRow(f.getRecordId(), type, relation, sollList, scalaSollList);
                }
                return true;
            }
        }
    }

    /**
     * A SECOND-marked question is replaced by its primary question, so the condition refers to the
     * primary one; the numeric type and relation are decoded with fromValue.
     */
    private void addFilterFromRow(int qid,
                                  int type,
                                  int relation,
                                  List<String> answers,
                                  List<String> secondaryAnswers) {
        Frage f = Frage.loadFromDB2(qid);
        if(f.getDualMarker() == ItemOrder.SECOND){
            f = f.getPrimaryQuestion2();
        }

        filters.add(
                FilterCondition.of(f,
                        FilterType.fromValue(type),
                        FilterConjunction.fromValue(relation),
                        answers,
                        secondaryAnswers)
        );
    }

    /**
     * Mutators call load() first so the stored conditions are in the list before the change, then
     * call markModified.
     */
    public void clearFilters() {
        load();
        filters.clear();
        markModified();
    }

    public int getFilterCount() {
        load();
        return filters.size();
    }

    public FilterCondition getFilter(int i) {
        load();
        return filters.get(i);
    }

    /**
     * Returns the internal list itself; changes made through it are not followed by markModified.
     */
    public List<FilterCondition> getFilters() {
        load();
        return filters;
    }

    public void addFilter(FilterCondition fc) {
        load();
        filters.add(fc);
        markModified();
    }

    /**
     * Batch variant: the query is split into a prefix ending at "IN (" and a suffix, so the ids go
     * between them. Rows are sorted by block and place, the order FilterRows needs to group them.
     */
    public static <V extends EntityProvider<QuestionBlock3, LoadableEntity<QuestionBlock3, FilterRows>>> void loadFiltersForBlocks(
            Collection<Integer> qbIds,
            V lookup,
            ProgressReporter2 reporter,
            int reportAccum,
            int perc, int base,
            int ticks, String format) {

        loadIdsInBatches("questionblockid", qbIds, lookup, new FilterRows(), reporter, reportAccum, perc, base,
                ticks, format,
                "SELECT fq.questionblockid,fq.place,fq.questionid,fq.filtertype,fq.relation2next," +
                        "fa.answer " +
                        "  FROM filterquestion fq, filteranswer fa " +
                        "  WHERE fq.questionblockid IN (",
                ")   " +
                        " AND fq.questionblockid=fa.questionblockid" +
                        "     AND fq.questionid=fa.questionid" +
                        "   ORDER BY fq.questionblockid,fq.place");
    }
}
