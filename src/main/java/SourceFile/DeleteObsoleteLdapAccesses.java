/*
 * Finds user accounts that authenticate through LDAP, are deletable and whose login name is no
 * longer found in the directory, and deletes them after the user confirms. findAccessesWithoutLdap
 * builds the list. If no directory context opens, it returns an empty list, so execute shows the
 * "none found" dialog. A NamingException becomes a DetailedException, and @SneakyThrows lets
 * checked exceptions escape without declaration. execute lists the login names in a yes/no dialog,
 * deletes each account on yes and then marks the document modified.
 */
package SourceFile;

import de.talvano.zensus.gui.Main;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.swing.JOptionPane;

import lombok.SneakyThrows;
import one.util.streamex.StreamEx;

public class DeleteObsoleteLdapAccesses extends ActionTask {

    private static final Logger logger = Logger.getLogger(DeleteObsoleteLdapAccesses.class.getName());

    @Override
    public String getName() {
        return "Zugänge obsoleter LDAP-Konten löschen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @SneakyThrows
    private List<User> findAccessesWithoutLdap() {
        final List<User> accessesToDelete = new LinkedList<>();
        // A null context skips the scan entirely, so the result is indistinguishable from finding
        // no obsolete accounts.
        final DirContext ctx = LdapService.openContext();
        if (ctx != null) {
            try {
                for (final User u : User.getAll()) {
                    // Short-circuit order runs the local checks before the directory lookup, so
                    // only deletable LDAP users cost a query.
                    if (u.usesLdap() && u.canDelete() && LdapService.findUser(ctx, u.getLoginName()) == null) {
                        accessesToDelete.add(u);
                    }
                }
            } catch (NamingException e) {
                throw new DetailedException("Fehler bei LDAP-Abfrage - prüfen Sie die LDAP-Konfiguration");
            }
        }
        return accessesToDelete;
    }

    @Override
    public void execute() {
        final List<User> accessesToDelete = findAccessesWithoutLdap();
        if (accessesToDelete.isEmpty()) {
            GuiFactory.showTitledDialog("Keine Zugänge ohne LDAP-Konto", "Es wurden keine Zugänge mit obsoleten LDAP-Konten gefunden.");
        } else {
            // Login names are joined with HTML line breaks inside the wrapped dialog text.
            // Answering No or closing the dialog deletes nothing.
            if (JOptionPane.showConfirmDialog(Application.getMainFrame(),
                    HtmlTags.wrapHtml("Zugänge, für die kein LDAP-Konto (mehr) gefunden wurde:<br/><br/>"
                            + StreamEx.of(accessesToDelete).map(User::getLoginName).joining("<br/>")
                            + "<br/><br/>Sollen diese Zugänge jetzt wirklich gelöscht werden?"),
                    "Wirklich löschen?",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                for (final User u : accessesToDelete) {
                    // Re-checks each account before deleting it. A throw here stops the loop,
                    // leaving the accounts already deleted and the document not marked modified.
                    if (!u.canDelete()) {
                        logger.log(Level.SEVERE, "Not deletable but delete called.");
                        throw new IllegalArgumentException();
                    }
                    u.delete();
                }
                Main.markDocumentModified();
            }
        }
    }
}
