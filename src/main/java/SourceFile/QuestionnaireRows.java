/*
 * Collects the rows of a batch questionnaire query into three parallel lists, one entry per row at
 * the same index, which LanguageQuestionnaireIndex.loadData reads back by index; clear empties all
 * three together.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireRows implements RowCollector {

    List<Integer> ids = new ArrayList<>();

    List<Integer> participantIds = new ArrayList<>();

    List<String> languages = new ArrayList<>();

    protected QuestionnaireRows() {
    }

    @Override
    public void clear() {
        this.ids.clear();
        this.languages.clear();
        this.participantIds.clear();
    }

    @Override
    public void addRow(ResultSetWrapper rs) {
        ids.add(rs.getInt("id"));
        languages.add(rs.getString("lang"));
        participantIds.add(rs.getInt("participantid"));
    }

}
