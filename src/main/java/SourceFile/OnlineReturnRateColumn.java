/*
 * Return rate that counts only ONLINE responses and divides them by the responses-or-anonymous
 * total from ReturnRateTask2, instead of the base column's survey response total.
 */
package SourceFile;

public class OnlineReturnRateColumn extends ReturnRateColumn {

    protected OnlineReturnRateColumn(SurveyStatusTableModel survey) { super(survey); }
    
    @Override
    protected ResponseCountType[] getStatuses() {
        return new ResponseCountType[] { ResponseCountType.ONLINE };
    }

    @Override
    int getTotal(Course row) { return ReturnRateTask2.countResponsesOrAnonymous(row); }

    @Override
    public String getName3() { return "Rücklauf (Online)"; }
    
}
