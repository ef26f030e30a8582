/*
 * Refreshes a user panel after a data change, keeping the previous selection. The selection must
 * be captured before the available model is replaced. assignItems then picks those users out of
 * the reloaded list; users no longer present are reported as not found, unless the selection
 * filter accepts them.
 */
package SourceFile;

import java.util.LinkedList;
import java.util.List;

class ReloadAction extends AbstractDataChangeListener {
    final AssignmentPanel2 owner;
    final  boolean includeAll;
    
    ReloadAction(AssignmentPanel2 assignmentPanels, boolean includeAll) {
        this.owner = assignmentPanels;
        this.includeAll = includeAll;
    }

    @Override
    public void flagsChanged(CacheKindFlags kinds) {
        List<User> selectedItems = owner.getSelectedItems();
        
        // Users still matching NOT_LOADED_FILTER are dropped and will not be reselected.
        AbstractReloadable.NOT_LOADED_FILTER.removeMatching(selectedItems);

        owner.setAvailableItems(User.findByFach(Application.getCurrentProject(), includeAll));

        owner.setSelectedItems(new LinkedList<User>());

        owner.assignItems(selectedItems);
    }
}
