package SourceFile;

import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.KeyStroke;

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
     * Passes the checked state on to the model.
     */
    public void setChecked(boolean checked) {
        model2.setChecked(checked);
    }

    /**
     * Passes the marked state on to the model.
     */
    public void setMarked(boolean marked) {
        model2.setMarked(marked);
    }

    /**
     * returns whether this panel holds a valid answer.
     *
     * @return <code>true</code> if the answer is valid.
     */
    public boolean hasValidAnswer() {
        return model2.hasValidAnswer();
    }

}
