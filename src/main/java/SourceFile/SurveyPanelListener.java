/*
 * Keeps one question's panel in step with a filter. When this question is updated, the filter's
 * group selections are pushed to the view. The button and checkboxes given through the setters
 * follow the filter's editable state.
 */
package SourceFile;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class SurveyPanelListener implements QuestionnaireFilterListener {
    private Question2 question;
    private AbstractQuestionPanel view;
    private JButton button;
    private List<JCheckBox[]> checkBoxes;

    public SurveyPanelListener(Question2 question, AbstractQuestionPanel view) {
        this.question = question;
        this.view = view;
    }

    @Override
    public void onQuestionUpdated(QuestionnaireFilter filter, Question2 newQuestion) {
        // Compared by reference, so only the exact question object passed to the constructor
        // triggers an update.
        if (question != newQuestion)
            return;
        if (filter.getGroupingType() != GroupingType.GROUPS_FLEXIBLE) {
            List<boolean[]> groups;
            groups = filter.getGroupSelections(newQuestion);
            view.setGroups(groups);
        }
    }

    @Override
    public void onQuestionAdded(QuestionnaireFilter filter, Question2 question) {

    }

    @Override
    public void onQuestionRemoved(QuestionnaireFilter filter, Question2 question) {

    }

    @Override
    public void onEditableChanged(QuestionnaireFilter filter, boolean editable) {
        // Button and checkboxes are optional; each stays untouched until its setter has been
        // called.
        if (button != null)
            button.setEnabled(editable);
        if (checkBoxes != null) {
            for (JCheckBox[] array : checkBoxes) {
                for (JCheckBox box : array)
                    box.setEnabled(editable);
            }
        }
    }

    public void setButton(JButton button) {
        this.button = button;
    }

    public void setCheckBoxes(List<JCheckBox[]> checkBoxes) {
        this.checkBoxes = checkBoxes;
    }
}
