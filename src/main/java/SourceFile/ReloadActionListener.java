package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

/**
 * Toolbar action that runs the view's action handler on the current answer range selection.
 */
class ReloadActionListener implements ActionListener {
    final ProjectView view;

    ReloadActionListener(ProjectView projectView) {
        view = projectView;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The handler's context is set from the range model before execute, so the selection and
        // context are read from the same model at click time.
        Collection collection = view.answerRangeModel.getSelection();
        view.actionHandler.setContext(view.answerRangeModel.getContext());
        view.actionHandler.execute(collection);
    }
}
