package SourceFile;

import java.util.Collection;

/**
 * Enabler rule for the same edit action, so the reason checked matches what the click would run.
 */
class ReloadReasonProvider implements EnablerRule {
    final AnswerRangeEditor owner;

    ReloadReasonProvider(AnswerRangeEditor view) {
        owner = view;
    }

    /**
     * Ignores the passed collection; the reason comes from the tree's items,
     * with the action's owner set first.
     */
    @Override
    public String reasonNotApplicableFor(Collection<? extends Item<?>> collection) {
        Collection selection = owner.treePanel.getItems();
        owner.editAction.setOwner(owner.treePanel.getCatalog());
        return owner.editAction.checkEditable(selection);
    }
}
