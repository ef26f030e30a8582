/*
 * Displayed push-ID column. Rows read the pseudonym's push ID, while import stores the value
 * through the action's setGroupName and getValue reads it back through getGroupName.
 */
package SourceFile;

import java.util.List;

public class PushIdColumn2 extends DataColumn<ActionKind, Participant>
{
    @Override
    public String getValueFromRow (Participant v)
    {
        return v.getPseudonym ().getPushId ();
    }

    @Override
    public String setValue (String value, ActionKind act, List<ActionKind> inputData)
    {
        act.setGroupName (value);
        // Always null; no push ID is rejected.
        return null;
    }

    @Override
    public String getValue (ActionKind act)
    {
        return act.getGroupName ();
    }

    public String getTitle ()
    {
        return Messages.getString ("tablemodelparticipant.colname.pushid");
    }

    @Override
    public boolean isDisplayed ()
    {
        return true;
    }
}
