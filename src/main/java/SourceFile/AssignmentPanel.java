/*
 * Base for bulk operations that assign a set of comparable values to targets in one of three
 * modes. createComponent builds the panel once. It holds three grouped radio buttons for add,
 * remove and replace, a help button, the selector from createSelector and an optional extra row,
 * and every change is reported to the given listener. reset empties the selection, refills the
 * choices from getAllItems and starts a new skipped list. It uses selectionList, so
 * createComponent must have run first. Subclasses supply the values, the selector and the help
 * button.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import net.miginfocom.layout.CC;

public abstract class AssignmentPanel<V extends Comparable<? super V>, T>  implements MassChangeOperation<T> {

    protected JRadioButton addRadio;
    protected JRadioButton removeRadio;
    protected JRadioButton replaceRadio;
    protected ScrollablePanel buttonPanel;
    protected AssignmentPanel2<V> selectionList;
    protected List<T> targets;
    protected List<T> skipped;

    @Override
    public JComponent createComponent(ValueChangeListener changeListener) {
        // The panel is built on the first call only; later calls return it unchanged, and the
        // listener they pass is not wired in.
        if (buttonPanel == null) {
            addRadio = ComponentFactory.createRadioButton("Hinzufügen", (String) null, true);
            removeRadio = ComponentFactory.createRadioButton("Abwählen", (String) null, false);
            replaceRadio = ComponentFactory.createRadioButton("Ersetzen", (String) null, false);
            ComponentFactory.createButtonGroup(new AbstractButton[]{addRadio, removeRadio, replaceRadio});
            AssignmentActionListener rl = new AssignmentActionListener(this, changeListener);
            addRadio.addActionListener(rl);
            removeRadio.addActionListener(rl);
            replaceRadio.addActionListener(rl);
            selectionList = createSelector(changeListener);
            selectionList.setOpaque(false);
            buttonPanel = new ScrollablePanel();
            // split(4) keeps the three radios and the help button on one row, and the help
            // button's wrap ends that row.
            buttonPanel.add(addRadio, new CC().split(4));
            buttonPanel.add(removeRadio);
            buttonPanel.add(replaceRadio);
            buttonPanel.add(createHelpButton(), new CC().wrap());
            buttonPanel.add(selectionList, new CC().grow().push().wrap());
            JComponent extraComponent = createExtraComponent(changeListener);
            if (extraComponent != null) {
                buttonPanel.add(extraComponent, new CC().wrap());
            }
        }
        return buttonPanel;
    }

    @Override
    public String getProgressTitle() {
        return "Weise " + getLabelText() + " zu";
    }

    @Override
    public String getProgressMessage() {
        return getProgressTitle();
    }

    @Override
    public void reset() {
        selectionList.setSelectedItems(new LinkedList<V>());
        selectionList.setAvailableItems(getAllItems());
        // A new list rather than a cleared one, so skipped targets from an earlier run do not
        // carry over into the next note.
        skipped = new ArrayList<T>();
    }

    protected abstract List<V> getAllItems();

    @Override
    public CC getLayoutConstraints() {
        return new CC().grow();
    }

    public abstract AssignmentPanel2<V> createSelector(ValueChangeListener changeListener);

    protected abstract JButton createHelpButton();

    /**
     * Returning null adds no extra row under the selector.
     */
    public JComponent createExtraComponent(ValueChangeListener changeListener) {
        return null;
    }
}
