package SourceFile;

import java.util.HashMap;
import java.util.List;

/**
 * The panel for displaying and modifying the answers of a battery; the answer counterpart of
 * {@link QuestionPanel}.
 */
public class AnswerListEditor2 extends AnswerElementPanel {

    /** the table of the answers with its toolbar */
    private final ScrollablePanel panel;

    public AnswerListEditor2(DAnswerTableModel model) {
        super(model);
        // the toolbar is built before anything refreshes it
        panel = createToolbar();
    }

    /**
     * The table of the answers with its toolbar.
     */
    public ScrollablePanel getPanel() {
        return panel;
    }

    /**
     * Commits the current edit and returns the answers that have a text.
     */
    public List<String> getValues() {
        return getElementNames();
    }

    /**
     * Commits the current edit and returns the code of each answer, by its text.
     */
    public HashMap<String, Integer> getAnswerCodes() {
        commitEdit();
        return getElementMap();
    }

    /**
     * Removes all answers.
     */
    public void clear() {
        clearElements();
    }

    /**
     * Like the other editors, the flag is handed on as it is.
     */
    public void setEditable(boolean editable) {
        updateState(editable);
    }

    /**
     * Checks the toolbar again after the maximum number of answers changed.
     */
    public void updateLayout() {
        refresh();
    }
}
