package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

/**
 * Toolbar action that runs the editor's edit action on the tree's answer ranges.
 */
class ReloadActionListener implements ActionListener {
    final AnswerRangeEditor owner;

    ReloadActionListener(AnswerRangeEditor view) {
        owner = view;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The action's owner is set from the tree's catalog before editing, so the items and
        // owner are read from the same tree at click time.
        Collection selection = owner.treePanel.getItems();
        owner.editAction.setOwner(owner.treePanel.getCatalog());
        owner.editAction.editElements(selection);
    }
}
