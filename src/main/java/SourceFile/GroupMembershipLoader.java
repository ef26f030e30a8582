/*
 * Documents table model bound to an owning ClickHandlerPanel. fillDocuments rebuilds the list from
 * the root's completed documents plus the group's available and completed documents.
 */
package SourceFile;

class GroupMembershipLoader extends DocumentsTableModel {
    final ClickHandlerPanel owner;

    GroupMembershipLoader(final ClickHandlerPanel panel, final Area2 group, final boolean includeCoordination) {
        super(group, includeCoordination);
        this.owner = panel;
    }

    @Override
    protected void fillDocuments() {
        this.documents.clear();
        // Skipped when the group is the root itself, because the root's completed documents would
        // otherwise be added twice.
        if (!this.group.equals(Area2.getRoot())) {
            this.documents.addAll(DocumentEntry.findCompleted(Area2.getRoot()));
        }

        this.documents.addAll(DocumentEntry.findAvailable(this.group));
        this.documents.addAll(DocumentEntry.findCompleted(this.group));
    }
}
