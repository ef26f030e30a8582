/*
 * Revalidates a GroupAnswerPanel's groups each time one of its fields loses focus.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GroupFieldFocusListener2 extends FocusAdapter {
    final GroupAnswerPanel f;

    GroupFieldFocusListener2(GroupAnswerPanel outer) {
        f = outer;
    }

    @Override
    public void focusLost(FocusEvent e) {
        try {
            // clearError and repaint run only when checkGroups throws nothing; otherwise the
            // exception's message replaces the error text.
            f.checkGroups(f.getGroups(), f.owner.getAnswers(), true);
            f.clearError();
            f.repaint();
        } catch (SelectionException ex) {
            f.setError(ex.getLocalizedMessage());
        }
        super.focusLost(e);
    }
}
