/*
 * Supplies a column for the questionnaire IDs a participant has for a course, which comes from a
 * supplier asked on each call. getQuestionnaireId lets the participant fill parallel label and
 * name lists, then joins them into one string. The header depends on the index, and visibility
 * follows the table's sortable flag.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

/**
 * table column showing the questionnaire ids of a participant for a course
 */
public class QuestionnaireIdColumn2 extends TableColumn2
{
    private final Supplier<Course> participantSupplier;
    private final int index;
    final ParticipantTableModel2 table;

    public QuestionnaireIdColumn2(ParticipantTableModel2 table, Supplier course, int index) {

        this.table = table;
        this.participantSupplier = course;
        this.index = index;
    }

    public String getQuestionnaireId(int row)
    {
        // The two lists are filled together by addSurveyLabels, labels in one and names in the
        // other.
        List surveyLabels = new LinkedList();
        LinkedList surveyNames = new LinkedList();

        table.participantAt(row).addSurveyLabels(participantSupplier.get(), surveyLabels, surveyNames);
        // No labels for this course gives an empty cell rather than a joined string.
        if (surveyLabels.isEmpty()) {
            return "";
        }

        // The feature flag is passed on to the join, so the QUESTIONNAIRE_I18N setting shapes the
        // result.
        return Stuff.joinLabels(surveyLabels, surveyNames, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N));
    }

    @Override
    public String getName3()
    {
        // Index 0 gives a fixed header without asking the supplier; otherwise the course name is
        // formatted in, and indexes above 1 add a suffix, so index 3 with course "A" gives "A
        // Bogen-ID (3)".
        if (index == 0) {
            return "Bogen-ID";
        } else {
            String s = String.format("%s Bogen-ID", participantSupplier.get().getName15());
            if (index == 1) {
                return s;
            } else {
                return s + " (" + index + ")";
            }
        }
    }

    @Override
    protected Class<String> getType()
    {
        return String.class;
    }

    @Override
    protected int getDefaultWidth()
    {
        return 100;
    }

    @Override
    public boolean isVisible() {
        // Shown only while sorting is enabled on the table.
        return table.isSortable();
    }

    @Override
    public Object getValue(int row)
    {
        return getQuestionnaireId(row);
    }
}
