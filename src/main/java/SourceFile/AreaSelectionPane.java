/*
 * Tab for choosing which areas the user selected in the owning UserViewPage may access. refresh
 * loads that user's areas into a sorted selection table and decides whether it can be edited.
 * Changes in the table are passed on as this tab's data-changed events, and setData writes the
 * table's selection back to the user, saves it and repaints the owner. Removals are vetted by
 * AreaRemovalValidator.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

class AreaSelectionPane extends ObservableTab<User>
{

	SelectableList<Area2> areaTable = AssignmentPanels.createSortedPanel();
	final UserViewPage owner;
	
	public AreaSelectionPane(UserViewPage owner)
	{
		super();
		this.owner = owner;
		areaTable.setPreferredSize(UiConstants.SMALL_DIALOG_SIZE);
		areaTable.setRelatedItems(Area2::getRelatedItems);
		areaTable.setRemovalChecker(new AreaRemovalValidator(this, owner));
		// Every change in the table is re-fired as a data change of this tab.
		areaTable.addChangeListener(this::fireDataChanged);
	}

	@Override
	public JComponent getComponent()
	{
		return areaTable;
	}

	@Override
	public String getTabName()
	{
		return Messages.getString("createuserview.areas");
	}

	@Override
	public void refresh()
	{
		List<Area2> areaItems = new ArrayList<>();
		User user = (User) owner.getSelected();
		if (user != null)
		{
			areaItems = user.getFachs(!Application.isDefaultProject());
			areaTable.assignItems(areaItems);
			// Managers start out read-only. In the default project without QuestorPro editing is
			// always allowed; outside the default project area coordinators are locked as well.
			// For example, a manager outside the default project gets false, while the same
			// manager in the default project without QuestorPro gets true.
			boolean editable = !user.isManager();
            if (Application.isDefaultProject())
            {
                if (!Initializer.isQuestorPro())
                {
                    editable = true;
                }
            }
            else
            {
                editable &= !user.isFachCoordination();
            }
			areaTable.setEnabled(editable);
		}
		else
		{
			// With no selected user the table is emptied and disabled.
			areaTable.assignItems(areaItems);
			areaTable.setEnabled(false);
		}
		
	}

    @Override
    public void setData(@Nullable User data) {
        // A null user is ignored and nothing is saved.
        if (data == null)
            return;
        data.updateFachs(areaTable.getSelectedItems());
        data.save();
        owner.repaint();
    }

    @Override
	public String getTooltip()
	{
		return Messages.getString("areaview.assignaccess");
	}
	
}
