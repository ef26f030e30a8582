/*
 * Survey status column showing a course's return rate: the sum of its counts for the statuses from
 * getStatuses, as a percentage of getTotal. Subclasses override the statuses and the total; this
 * base uses ALL against the survey response count.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Comparator;

public class ReturnRateColumn extends TableColumn2 {
    final SurveyStatusTableModel survey;

    protected ReturnRateColumn(SurveyStatusTableModel survey) { this.survey = survey; }
    
    int getTotal(Course row) { return ReturnRateTask2.countSurveyResponses(row); }

    public String getValue76(int i) {
        Course row = this.survey.getCourse(i);
        int responses = 0;
        ResponseCountType[] statuses = getStatuses();
        for (ResponseCountType status: statuses) 
            responses += row.countByStatus(status);

        int total = this.getTotal(row);
        // With 30 responses and a total of 120, 100.0 * 30 / 120 gives 25.0, which is formatted to
        // one decimal and followed by "%". A total of zero or less shows the plain response count
        // instead.
        if (total>0) return Stuff.formatDecimal(100.0 * responses / total, 1) + "%";
        else return String.valueOf(responses);
    }

    @Override
    public Comparator<String> getComparator() { return CoursesTable.PERCENT_COMPARATOR; }

    protected ResponseCountType[] getStatuses() { return new ResponseCountType[] {ResponseCountType.ALL}; };
    
    @Override
    public String getName3() { return "Rücklauf"; }

    @Override
    protected Class<String> getType() { return String.class; }
    
    @Override
    protected int getDefaultWidth() { return 60; }

    @Override
    public Object getValue(int i) { return getValue76(i); }
    
}
