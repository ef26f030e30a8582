/*
 * Exports vote counts per course and date, split into paper, online and external submissions; the
 * rows come from the vote repository at construction.
 */
package SourceFile;

import java.util.List;

class DateStatisticsModel extends StatisticsTableModel {

    DateStatisticsModel(final List<Course> courses) {
        rows = VoteRepository.getVoteSummaryByDate(courses);
    }

    @Override
    protected String[] getHeader() {
        return new String[]{Course.getTermName(),
                "Datum",
                "Papier",
                "Online",
                "Extern"
        };
    }

    @Override
    protected boolean isQuotedColumn(final int colIndex) {
        // Only the course name and date columns are quoted; the three counts stay bare.
        return colIndex < 2;
    }
}
