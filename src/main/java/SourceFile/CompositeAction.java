/*
 * Runs every held Action when this one fires. The order is HashSet iteration order, not the order
 * the actions were added, and addAction can add more after construction.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

class CompositeAction extends AbstractAction {
    /**
     * Because this is a set, an Action added twice is held once and runs once per event.
     */
    private final Set<Action> actions = new HashSet<>();

    public CompositeAction(Action... actionArr) {
        this.actions.addAll(Arrays.asList(actionArr));
    }

    public void addAction(Action action) {
        this.actions.add(action);
    }

    @Override // javax.swing.AbstractAction, javax.swing.Action
    public void actionPerformed(ActionEvent actionEvent) {
        for (Action action : this.actions) {
            // The set can hold null, for example from a null in the constructor array, so null
            // entries are skipped here.
            if (action != null) {
                action.actionPerformed(actionEvent);
            }
        }
    }
}
