/*
 * Token mail editor for reminders: it hides the CC and extra fields, always reports reminders as
 * enabled, and takes its recipients from a map that it also exposes as value lists.
 * setRecipientMap turns the map into the recipient array, and validateInput rejects an empty
 * recipient list. The recipient list is shown only once the count reaches the minimum taken from
 * TokenMailLog.getMinMailCount2.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReminderMailEditor extends TokenMailEditor implements ValueListProvider
{

    private Map<String, List<String>> recipientMap;

    public ReminderMailEditor (MailSettingConfig setting, AbstractEmailDialog<?> callback)
    {
        super (false, setting, callback);
    }

    @Override
    protected boolean isRecipientListVisible ()
    {
        return getRecipientCount () >= TokenMailLog.getMinMailCount2 (Application.getDatabase ());
    }

    @Override
    protected String getRecipientsHint ()
    {
        return Messages.getString ("tokenemail.editor.notshowing.recipients", TokenMailLog.getMinMailCount2 (Application.getDatabase ()));
    }

    @Override
    protected void addCcField ()
    {
        // no CC for reminder
    }

    @Override
    protected void addExtraFields ()
    {
        // do not show automatic reminder option
    }

    @Override
    public boolean isReminderEnabled ()
    {
        return true;
    }

    @Override
    public String validateInput ()
    {
        String result = super.validateInput ();
        if (result != null)
            return result;
        if (getRecipientCount () == 0)
            return Messages.getString ("sendmaileditor.er.recipientsnecessary");
        return null;
    }

    public void setRecipientMap (Map<String, List<String>> recipientMap)
    {
        List<String> templist = new ArrayList<> ();
        if (recipientMap != null && !recipientMap.isEmpty ())
        {
            for (Map.Entry<String, List<String>> entry : recipientMap.entrySet ())
            {
                // Each key is added once per element of its list, so the recipient count is the
                // total length of all lists; a key with three entries appears three times.
                for (int i = 0; i < entry.getValue ().size (); ++i)
                {
                    templist.add (entry.getKey ());
                }
            }
            // Sorting places duplicate keys next to each other. With a null or empty map the array
            // stays empty.
            Collections.sort (templist);
        }
        setRecipients (templist.toArray (new String[0]));
        // The map itself is kept rather than the flattened array, so getValueLists returns
        // whatever was passed in, including null.
        this.recipientMap = recipientMap;
    }

    @Override
    public Map<String, List<String>> getValueLists ()
    {
        return this.recipientMap;
    }

    public boolean hasReminderRecipients ()
    {
        // Besides returning false, this shows an error dialog when there are no recipients.
        if (recipientMap == null || recipientMap.isEmpty ())
        {
            GuiFactory.showErrorDialog (Messages.getString ("tokenemail.noreminder.recipients.found"));
            return false;
        }
        else
            return true;
    }

}
