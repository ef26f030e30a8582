/*
 * Orders summary entries by where their question first appears in a questionnaire layout, breaking
 * ties between answers of a multi-select question by their numeric value. The constructor records
 * the record id of every QUESTION row, page by page, so each comparison afterwards is only a pair
 * of list lookups.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class
AnswerOrderComparator2 implements Comparator {
    private final List<Integer> questionIds = new ArrayList<>();

    AnswerOrderComparator2(QuestionnaireModel layout) {
        for (AnswerGroup page : layout.getPages())
        {
            for (QuestionItem2 row : page.getAnswers())
            {
                if (row.getType() == RowType.QUESTION)
                {
                    questionIds.add(row.getQuestion().getRecordId());
                }
            }
        }
    }

    // Orders by the question's position in the layout; questions missing
    // from the layout are placed last.
    public int compareAnswers(SummaryEntry o1, SummaryEntry o2) {
        // indexOf gives the first occurrence, so a question that appears on several pages always
        // ranks by its earliest row; -1 means the question is not in the layout.
        int pos1 = questionIds.indexOf(o1.getQuestionId());
        int pos2 = questionIds.indexOf(o2.getQuestionId());
        if (pos1 < 0)
        {
            if (pos2 < 0)
                return 0;
            else
                return 1;
        }
        if (pos2 < 0)
            return -1;
        int result = pos1 - pos2;
        // Equal positions can only come from the same question id; for multi-select answers "3"
        // and "7" compare as 3 - 7 = -4, while a non-numeric value on either side leaves the tie
        // at 0.
        if (result == 0)
        {
            Frage f = Frage.loadFromDB2(o1.getQuestionId());
            if (f.hasMultiSelect())
            {
                // sort multiple selection answers
                Integer x = Stuff.parseInteger(o1.getValue());
                Integer y = Stuff.parseInteger(o2.getValue());

                if (x != null && y != null)
                    result = x - y;
            }
        }
        return result;
    }

    public int compare(Object o1, Object o2)
    {
        return compareAnswers((SummaryEntry)o1, (SummaryEntry)o2);
    }
}
