/*
 * Finds sections and user accounts named "schulung" followed by digits, splits them into deletable
 * ones and ones in use, shows both lists, asks for confirmation and hands the deletable ones to
 * DeleteTrainingsTask. doAction fills the lists that getErrorMessage and getAction read, so it
 * must run before them, and createContent must run before doAction. After the task finishes,
 * sections that could not be deleted are listed in a separate dialog.
 */
package SourceFile;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Dialog that deletes the training sections and accounts.
 */
public class DeleteTrainingsDialog extends DataDialog
{
        /** logger */
        static final Logger logger32 = Logger.getLogger(DeleteTrainingsDialog.class.getName());
        
        /**
         * Only the deletable entries; the in-use ones live in locals of doAction and are only
         * shown.
         */
        private List<Area2> sections;
        private List<User> accounts;

        private JLabel messageLabel;

        public DeleteTrainingsDialog()
        {
                super("Schulungszugänge löschen");
        }

        @Override
        public String getErrorMessage()
        {
                // With nothing to delete there is no confirmation, and getAction returns no task
                // either.
                if (sections.isEmpty() && accounts.isEmpty())
                {
                        return null;
                }
                StringBuilder msg = new StringBuilder("<html><h2>Wirklich folgende Teilbereiche und Konten löschen?</h2>");
                if (!sections.isEmpty())
                {
                        msg.append("<h3>Teilbereiche</h3><ul>");
                        for (Area2 area : sections)
                        {
                                msg.append(HtmlTags.wrapListItem(area.getName()));
                        }
                }
                if (!accounts.isEmpty())
                {
                        msg.append("<h3>Konten</h3><ul>");
                        for (User u : accounts)
                        {
                                msg.append(HtmlTags.wrapListItem(u.getName()));
                        }
                }
                // When the user declines, a non-null message is returned, which keeps the action
                // from running.
                if (!GuiFactory.confirm("Wirklich?", msg.toString()))
                {
                        return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
                }
                return null;
        }

        @Override
        public ActionTask getAction()
        {
                if (sections.isEmpty() && accounts.isEmpty())
                {
                        return null;
                }
                final DeleteTrainingsTask task = new DeleteTrainingsTask(sections, accounts);
                // Only sections are reported after the run; accounts have no failure list.
                task.setFinishedListener(new ActionFinishedListener()
                {

                        @Override
                        public void actionFinished()
                        {
                                if (!task.failedSections.isEmpty())
                                {
                                        StringBuilder html = new StringBuilder("<html><h2>Folgende Teilbereiche konnten nicht gelöscht werden:</h2><ul>");
                                        for (Area2 a : task.failedSections)
                                        {
                                                html.append(HtmlTags.wrapListItem(a.getName()));
                                        }
                                        html.append("</ul></html>");
                                        GuiFactory.showTitledDialog("Nicht gelöscht", html.toString());
                                }
                        }
                });
                return task;
        }

        @Override
        public String getName()
        {
                return "Schulungszugänge löschen";
        }

        @Override
        public void doAction()
        {
                // New lists on each call, so results of an earlier showing do not carry over.
                sections = new LinkedList<Area2>();
                accounts = new LinkedList<User>();
                LinkedList<Area2> usedSections = new LinkedList<Area2>();
                LinkedList<User> usedAccounts = new LinkedList<User>();

                // Archived sections are included in the search.
                List<Area2> all = Area2.getDescendants(Area2.getRoot(), false, ArchiveFilterMode.ARCHIVED_AND_NON_ARCHIVED);
                for (Area2 a : all)
                {
                        // matches needs the whole name to fit: "schulung12" is taken, while
                        // "Schulung1", "schulung" and "schulung1a" are not.
                        if (a.getName().matches("^schulung\\d+$"))
                        {
                                // A section whose lock has an owner counts as in use and is only
                                // listed.
                                if (LockDao.getLockOwner(a) != null)
                                {
                                        usedSections.add(a);
                                }
                                else
                                {
                                        sections.add(a);
                                }
                        }
                }
                // collect the accounts that currently hold a lock
                try (final AbstractQuery q = LockDao.queryAllLocks())
                {
                        final ResultSetWrapper res = q.executeQuery();
                        while (res.next())
                        {
                                // Column 1 of each lock row is read as a user id, so this list can
                                // hold users of any name.
                                usedAccounts.add(User.getById(res.getInt(1)));
                        }
                }
                for (User u : User.getAll())
                {
                        if (u.getName().matches("^schulung\\d+$"))
                        {
                                accounts.add(u);
                        }
                }

                // Trims the lock holders to training accounts, which are then removed from the
                // deletable ones. For example, locks held by an admin and schulung3, with accounts
                // schulung1 and schulung3, leave schulung3 in use and schulung1 to delete.
                usedAccounts.retainAll(accounts);
                accounts.removeAll(usedAccounts);

                StringBuilder html = new StringBuilder("<html>");
                // Remains true only when all four lists are empty, which selects the "none found"
                // heading.
                boolean empty = true;
                if (!(sections.isEmpty() && accounts.isEmpty()))
                {
                        empty = false;
                        html.append("<h2>Folgende Teilbereiche und Konten werden gelöscht:</h2>");
                        if (!sections.isEmpty())
                        {
                                html.append("<h3>Teilbereiche</h3><ul>");
                                for (Area2 a : sections)
                                {
                                        // Each section shows how many evaluations it holds; the
                                        // task deletes them along with it.
                                        html.append(HtmlTags.wrapListItem(a.getName() + " (" + Evaluation.findByArea(a).size() + " Evaluation(en)/Projekt(e))"));
                                }
                        }
                        if (!accounts.isEmpty())
                        {
                                html.append("<h3>Konten</h3><ul>");
                                for (User u : accounts)
                                {
                                        html.append(HtmlTags.wrapListItem(u.getName()));
                                }
                        }
                }
                if (!(usedSections.isEmpty() && usedAccounts.isEmpty()))
                {
                        empty = false;
                        html.append("<h2>Folgende Teilbereiche und Konten können nicht gelöscht werden, da sie im Moment in Benutzung sind:</h2>");
                        if (!usedSections.isEmpty())
                        {
                                html.append("<h3>Teilbereiche</h3><ul>");
                                for (Area2 a : usedSections)
                                {
                                        html.append(HtmlTags.wrapListItem(a.getName() + " (" + Evaluation.findByArea(a).size() + " Evaluation(en)/Projekt(e))"));
                                }
                        }
                        if (!usedAccounts.isEmpty())
                        {
                                html.append("<h3>Konten</h3><ul>");
                                for (User u : usedAccounts)
                                {
                                        html.append(HtmlTags.wrapListItem(u.getName()));
                                }
                        }
                }
                if (empty)
                {
                        html.append("<h2>Keine Schulungszugänge gefunden.</h2>");
                }
                // messageLabel comes from createContent, so that method must already have run.
                messageLabel.setText(html.toString());
        }

        @Override
        public String getActionText()
        {
                return getName();
        }

        @Override
        public JComponent createContent()
        {
                messageLabel = GuiFactory.createLabel();
                final ScrollablePanel result = new ScrollablePanel(new LC().fill());
                result.add(messageLabel);
                return result;
        }

        @Nullable
        public String validateSections(List<Area2> value)
        {
                return null;
        }

        @Nullable
        @Override
        public String check(Object value)
        {
                // validateSections returns null for any list, so this check never reports an
                // error.
                return validateSections((List<Area2>) value);
        }

}
