/*
 * Decides whether areas may be removed from the area selection table. matches returns true when a
 * removal must be refused and keeps the reason in lastError; describe and describeAll turn that
 * code into a localized message. Both describe methods report the outcome of the most recent
 * matches call, so they belong right after it.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.List;

class AreaRemovalValidator extends CollectionPredicate<Area2>
{
	// 1: parent area is still assigned, 2: the last area would be removed
	private int lastError;
    final UserViewPage owner;
    final AreaSelectionPane areaPane;

    AreaRemovalValidator(AreaSelectionPane areaPane, UserViewPage owner)
    {
        this.areaPane = areaPane;
        this.owner = owner;
    }

    @Override
    public boolean matches(Area2 item)
	{
		// An area whose parent is still selected in the table cannot be removed (code 1).
		if (areaPane.areaTable.containsSelected(item.getParent()))
		{
			lastError = 1;
			return true;
		}
		// The last-area rule applies only outside the default project and only when Initializer
		// reports QuestorPro.
		if (!Application.isDefaultProject() && Initializer.isQuestorPro())
		{
			// When the size of the selected-items list equals the table's selected count, the
			// removal is refused with code 2.
			if (areaPane.areaTable.getSelectedItems().size() == areaPane.areaTable.getSelectedCount())
			{
				lastError = 2;
				return true;
			}
		}
		// Resetting to 0 makes a following describe call return null instead of a stale message.
		lastError = 0;
		return false;
	}

	@Override
	public String describe(Area2 value)
	{
		if (lastError == 1)
        {
            return Messages.getString("userview.er.singlearea.noremovebecauseofparent", new Object[]{value.getName6(), value.getParent().getName6()});
        }
        else if (lastError == 2)
        {
            return Messages.getString("userview.er.atleastonearea");
        }
        else
        {
            return null;
        }
	}

	@Override
	public String describeAll(List<Area2> values)
	{
		// The names are listed as quoted items joined by commas, with the localized "and" before
		// the last one.
		if (lastError == 1)
        {
            return Messages.getString("userview.er.multiarea.noremovebecauseofparent",
                    Stuff.formatEnumeration(values, 0, "\"{0}\"", ", ",
                            Messages.getString("generic.enum.seperator.and"), true));
        }
        else if (lastError == 2)
        {
            return Messages.getString("userview.er.atleastonearea");
        }
        else
        {
            return null;
        }
	}

}
