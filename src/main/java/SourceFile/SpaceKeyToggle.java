package SourceFile;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelListener;

/**
 * A table-based answer panel that allows to toggle a checkbox with the space key.
 */
@SuppressWarnings({"squid:S1944"})
public class SpaceKeyToggle extends AnswerElementPanel {
    private static final Logger LOG = Logger.getLogger(SpaceKeyToggle.class.getName());
    private CellModel model2;

    /**
     * Creates the answer panel based on the given model.
     *
     * @param model2 the model.
     */
    public SpaceKeyToggle(CellModel model2) {
        // leftTable and rightTable are set up by the superclass constructor, so the key bindings
        // must be installed after super returns.
        super(model2);
        this.model2 = model2;
        // Each KeyBindingAction installs itself in the table's ActionMap, so the instance does not
        // need to be stored.
        new KeyBindingAction(leftTable, model2, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
        new KeyBindingAction(rightTable, model2, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
    }

    /**
     * Passes the checked state on to the model: the KO (K-prim) column is shown while checked.
     */
    public void setChecked(boolean checked) {
        model2.setKoColumnShown(checked);
    }

    /**
     * Passes the marked state on to the model: marking allows the neutral answer state.
     */
    public void setMarked(boolean marked) {
        model2.setMarkingEnabled(marked);
    }

    /**
     * returns whether this panel holds a valid answer.
     *
     * @return <code>true</code> if the answer is valid.
     */
    public boolean hasValidAnswer() {
        return model2.countCorrectAnswers() > 0;
    }

    /**
     * Loads the answers of the question, see {@link #updateElement(MultipleChoiceQuestion)}.
     */
    public void setQuestion(MultipleChoiceQuestion question) {
        updateElement(question);
    }

    /**
     * Removes all answers.
     */
    public void clearAnswers() {
        clearElements();
    }

    /**
     * The answer texts, after the current edit is committed.
     */
    public List<String> getAnswers() {
        return getElementNames();
    }

    /**
     * The answer state code of each answer, by its text.
     */
    public HashMap<String, Integer> getAnswerScores() {
        commitEdit();
        return getElementMap();
    }

    /**
     * The number of answers marked as correct.
     */
    public int getCheckedCount() {
        return model2.countCorrectAnswers();
    }

    public boolean hasNeutralAnswers() {
        return model2.hasNeutralAnswer();
    }

    /**
     * Informs the listener of every change of the answers.
     */
    public void addChangeListener(TableModelListener listener) {
        addModelListener(listener);
    }

    /**
     * The answer table with its toolbar.
     */
    public JComponent getComponent() {
        return createToolbar();
    }

}
