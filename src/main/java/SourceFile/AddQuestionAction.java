/*
 * A Swing action that, when triggered, asks the popup panel's main window to open question
 * selection for the filter's column types and label, passing on the callback that receives the
 * chosen question.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AddQuestionAction extends AbstractAction {
    final QuestionPopupPanel questionPopupPanel;
    final QuestionnaireFilter filter;
    final QuestionSelectListener callback;

    AddQuestionAction(QuestionPopupPanel _questionPopupPanel, String name, QuestionnaireFilter _filter,
                      QuestionSelectListener _callback) {
      super(name);
      questionPopupPanel = _questionPopupPanel;
      filter = _filter;
      callback = _callback;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      questionPopupPanel.mainWindow.selectQuestions(filter.getColumnTypes(), filter.getLabel(), callback);
    }
  }
