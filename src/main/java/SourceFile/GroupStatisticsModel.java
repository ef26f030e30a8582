/*
 * Exports vote counts grouped by the values of the participant attribute named by filterValue,
 * with a quoted group column and an unquoted count.
 */
package SourceFile;

import java.util.List;

class GroupStatisticsModel extends StatisticsTableModel {

    GroupStatisticsModel(final List<Course> courses, final String filterValue) {
        rows = VoteRepository.buildStatisticsByValue(courses, filterValue);
    }

    @Override
    protected String[] getHeader() {
        return new String[]{"Gruppe", "Anzahl"};
    }

    @Override
    protected boolean isQuotedColumn(final int colIndex) {
        return colIndex == 0;
    }

}
