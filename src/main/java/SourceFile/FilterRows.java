/*
 * Collects filter query rows into parallel lists with one entry per filter condition, for a
 * question block's filter loader to read. Rows must arrive sorted by place. Each new place value
 * opens a group holding its question id, filter type and relation. Each row's answer joins that
 * group's answers or, for a question marked SECOND, its second answers.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;

public class FilterRows implements RowCollector {
    List<Integer> questionIds = new ArrayList<>();
    List<Integer> filterTypes = new ArrayList<>();
    List<Integer> relations = new ArrayList<>();
    List<List<String>> answers = new ArrayList<>();
    List<List<String>> secondAnswers = new ArrayList<>();
    int lastPlace = -1;

    protected FilterRows(){}

    @Override
    public void clear() {
        questionIds.clear();
        filterTypes.clear();
        relations.clear();
        answers.clear();
        secondAnswers.clear();
        lastPlace = -1;
    }

    @Override
    public void addRow(ResultSetWrapper rsw) {
        int place = rsw.getInt("place");
        int qid = rsw.getInt("questionid");
        // A row whose place differs from the previous row starts a new group; places 0, 0, 1 give
        // two groups, the first holding two answers.
        if (lastPlace == -1 || lastPlace != place) {
            lastPlace = place;
            questionIds.add(qid);
            filterTypes.add(rsw.getInt("filtertype"));
            relations.add(rsw.getInt("relation2next"));
            answers.add(new ArrayList<>());
            secondAnswers.add(new ArrayList<>());
        }

        if(Frage.loadFromDB2(qid).getDualMarker() == ItemOrder.SECOND){
            secondAnswers.get(secondAnswers.size() - 1).add(rsw.getString("answer"));
        } else {
            answers.get(answers.size() - 1).add(rsw.getString("answer"));
        }
    }
}
