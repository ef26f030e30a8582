/*
 * Exports how often each question was answered over the given courses, sorted by frequency when
 * the dialog's checkbox is ticked.
 */
package SourceFile;

import java.util.List;

class QuestionStatisticsModel extends StatisticsTableModel {

    QuestionStatisticsModel(final List<Course> courses) {
        try {
            rows = VoteRepository.buildQuestionStatistics(courses, FieldStatisticsDialog.sortByFrequencyBox.isSelected());
        }
        catch (DetailedException de) {
            // On a repository error the user sees a dialog and the export proceeds with no rows.
            GuiFactory.showErrorDialog("Fehler", de.getMessage());
            rows = List.of();
        }
    }

    @Override
    protected String[] getHeader() {
        return new String[]{"Frage", "Anzahl"};
    }

    @Override
    protected boolean isQuotedColumn(final int colIndex) {
        return colIndex == 0;
    }

}
