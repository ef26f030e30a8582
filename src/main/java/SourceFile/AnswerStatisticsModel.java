/*
 * Builds the answer-frequency CSV export for one chosen question over the given courses, with a
 * quoted answer column and an unquoted count column.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.List;

class AnswerStatisticsModel extends StatisticsTableModel {

    AnswerStatisticsModel(final List<Course> courses, final Frage question) {
        rows = VoteRepository.buildAnswerStatistics(courses, question);
    }

    @Override
    protected String[] getHeader() {
        return new String[]{"Antwort", "Anzahl"};
    }

    @Override
    protected boolean isQuotedColumn(final int colIndex) {
        return colIndex == 0;
    }
}
