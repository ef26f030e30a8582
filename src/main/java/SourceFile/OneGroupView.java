/*
 * A 400-wide SignificancePanel that redraws only for the ONE_GROUP grouping type, ignores
 * onChange, and has no header.
 */
package SourceFile;

import javax.swing.JComponent;

public class OneGroupView extends SignificancePanel {

    public OneGroupView(Question2 questionnaire, ResultAggregator settings) {
        super(questionnaire, settings, 400);
    }

    @Override
    public void onQuestionUpdated(QuestionnaireFilter filter, Question2 q) {
        // Updates under any other grouping type are dropped, so the panel keeps its last one-group
        // state.
        if (filter.getGroupingType() == GroupingType.ONE_GROUP){
            super.onQuestionUpdated(filter, q);
            revalidate();
        }
    }

    @Override
    public void onChange(QuestionnaireFilter filter) {
    }

    @Override
    protected JComponent createHeader() {
        // Returning null makes QuestionPanel4.build leave out the whole right column, footer
        // included.
        return null;
    }

}
