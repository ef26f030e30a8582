/*
 * Return rate that adds the PAPER and PARKED_PAPER responses and divides them by the base column's
 * survey response total, which it leaves unchanged.
 */
package SourceFile;

public class PaperReturnRateColumn extends ReturnRateColumn {

    protected PaperReturnRateColumn(SurveyStatusTableModel survey) { super(survey); }

    @Override
    protected ResponseCountType[] getStatuses() {
        return new ResponseCountType[] {ResponseCountType.PAPER,
                ResponseCountType.PARKED_PAPER
        };
    }

    @Override
    public String getName3() { return "Rücklauf (Papier)"; }
    
}
