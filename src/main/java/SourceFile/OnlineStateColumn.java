/*
 * String column describing each course's online state, with a default width of 60.
 */
package SourceFile;

public class OnlineStateColumn extends TableColumn2 {

    final SurveyTableModel model;

    protected OnlineStateColumn(SurveyTableModel model) {
        this.model = model;
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodelsurvey.colname.online.state");
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getValue(int row) {
        // Any state other than OFFLINE reads Online. The Zeitgesteuert wrap applies only when both
        // dates are set, for example Zeitgesteuert (Online); a start date without a finish date
        // leaves the plain state.
        String result = model.getRowItem(row).getEvaluationState() == EvaluationState.OFFLINE ? "Offline" : "Online";
        if (model.getRowItem(row).getOnlineStartDate() != null && model.getRowItem(row).getOnlineFinishDate() != null) {
            result = "Zeitgesteuert (" + result + ")";
        }
        return result;
    }

    @Override
    protected int getDefaultWidth() {
        return 60;
    }
}
