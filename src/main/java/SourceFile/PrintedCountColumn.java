/*
 * Shows a string of printed questionnaires against participants for each course row.
 */
package SourceFile;

/**
 * Shows the printed questionnaires against the number of participants
 */
public class PrintedCountColumn extends TableColumn2 {

    final SurveyTableModel model;

    public PrintedCountColumn(SurveyTableModel model) {
        this.model = model;
    }


    @Override
    public String getName3() {
        return "Gedruckte " + Participant.getPluralName();
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getValue(int row) {
        Course c = model.getRowItem(row);
        int numParti;
        Evaluation dbv = Application.getDatabase();
        // With anonymous groups, every row uses the database-wide anonymous count as the
        // denominator; otherwise the row uses its course's own participant count. For example, 12
        // questionnaires and 30 participants read 12 / 30.
        if (dbv.getParticipantType() == ParticipantType.ANONYMOUS_GROUPS) {
            numParti = dbv.getAnonymousCount();
        } else {
            numParti = c.getParticipantCount();
        }
        return c.countQuestionnaires() + " / " + numParti;
    }
}
