/*
 * Lists mail log entries drawn from the current database's email tokens, using an
 * AnonymousParticipantEmailLogModel as entry provider. refresh reloads the entries from the
 * database and then runs the base refresh.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MailLogPage extends BasePanel
{
    private AnonymousParticipantEmailLogModel entryProvider;

    @Override
    public AbstractModelEditor<MailLogEntry> getTitle()
    {
       return null;
    }

    @Override
    public List<ObservableTab<MailLogEntry>> onEnter()
    {
       return null;
    }

    /**
     * The model is created here on the first call and reused afterwards. reloadEntries uses the
     * same field, so onLeave must have run before it.
     */
    @Override
    public AbstractDataTableModel<MailLogEntry> onLeave()
    {
       if (entryProvider == null)
       {
          entryProvider = new AnonymousParticipantEmailLogModel();
       }
       return entryProvider;
    }

    protected void onEntrySelected(MailLogEntry selectedEntry)
    {
    }

    protected void onEntryDeselected(MailLogEntry selectedEntry)
    {
    }

    @Override
    protected void getHeaderText()
    {
    }

    @Override
    public void refresh()
    {
       reloadEntries();
    }

    @Override
    protected String isShowErrorDialog()
    {
       return Messages.getString("questorpro.anonymousmaillogpersp.ti");
    }

    @Override
    public String getFinishError()
    {
       return Messages.getString("questorpro.anonymousmaillogpersp.bt");
    }

    @Override
    public String getAction()
    {
       return Messages.getString("questorpro.anonymousmaillogpersp.tt");
    }

    @Override
    public ActionTask getPreTask()
    {
       return null;
    }

    public void reloadEntries()
    {
       Evaluation eval = Application.getDatabase();

       // Tokens for true and false are merged into one map, and the map's values become the rows.
       // On a shared key, the false entry replaces the true one.
       Map entries = eval.getEmailTokens(true);

       entries.putAll(eval.getEmailTokens(false));

       entryProvider.setEntries(new ArrayList(entries.values()));

       removeUnusedColumns();

       super.refresh();
    }

    @Override
    public String getIconName()
    {
       return "email_log";
    }

    /**
     * setData and showItem forward to the deselect and select hooks, which do nothing here but can
     * be overridden.
     */
    @Override
    protected void setData(Object item)
    {
       onEntryDeselected((MailLogEntry) item);
    }

    @Override
    protected void showItem(Object item)
    {
       onEntrySelected((MailLogEntry) item);
    }
}
