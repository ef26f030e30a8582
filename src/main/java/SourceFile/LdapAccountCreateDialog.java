/*
 * Creates a user account from LDAP data. The editor looks up the account, and a confirmation
 * dialog lists the LDAP fields and the chosen areas. On yes, the user is created, given the
 * selected areas plus an optional same-named area from the editor, saved, and all caches are
 * notified. The extra panel lists areas to assign and preselects the area configured for
 * auto-assignment.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.miginfocom.layout.CC;

import one.util.streamex.StreamEx;

public class LdapAccountCreateDialog extends BaseCreateDialog<User, LdapAccountEditor> {
    private final SelectableList<Area2> areaList;

    public LdapAccountCreateDialog() {
        super("Konto anlegen für LDAP Account", new LdapAccountEditor());
        model.setParentArea(this);
        areaList = AssignmentPanels.createSortedPanel();
    }

    @Override
    public String getOkText() {
        return "Anlegen (mit Prüfschritt)";
    }

    @Override
    protected JComponent createExtraPanel() {
        Evaluation currentProject = Evaluation.getCurrent();

        MigPanel mp = new MigPanel();

        SwingHelpers.addHeading(mp, Messages.getString("createuserview.areas"));

        areaList.setPreferredSize(null);
        // An id of 0 or below means no auto-assigned area; a positive id is preselected only when
        // its area has a number.
        final int id = LdapConfig.userAreaAutoAssign.getValue(currentProject);
        if (id > 0) {
            final Area2 fachConstants = Area2.getById(id);
            if (fachConstants.getNumber() != null) {
                areaList.assignItems(List.of(fachConstants));
            }
        }

        mp.add(areaList, new CC().grow());
        return mp;
    }

    @Override
    public String getName() {
        return "Neu mit LDAP";
    }

    @Override
    public String getSubtitle() {
        return "tb_new_with_ldap";
    }

    @Override
    protected void afterSave() {

    }


    @Override
    protected String create(ProgressReporter2 pl) {
        final MailRecipient data;
        try {
            // A DataException from the lookup and a null result both abort with an
            // ImportException, which CreateDialogTask shows.
            data = model.createAccount();
        } catch (DataException e) {
            throw new ImportException(e.getMessage(), e);
        }
        if (data == null) {
            throw new ImportException("Fehler bei LDAP-Abfrage der Benutzerdaten.");
        }
        // Held in a local so the editor's new area can be appended to it after the confirmation.
        final List<Area2> areas = areaList.getSelectedItems();
        // Any answer but yes, including closing the dialog, aborts with an ImportException before
        // anything is stored. The area line reads Nein for an empty selection and otherwise Ja
        // with the names joined by commas; model.stopTimer() decides the same-named area line.
        if (JOptionPane.showConfirmDialog(Application.getMainFrame(),
                HtmlTags.wrapHtml("Daten aus LDAP zu Kennung "
                        + HtmlTags.wrapItalic(data.getName())
                        + ":<br/><br/>voller Name: "
                        + HtmlTags.wrapItalic(data.getFullName())
                        + "<br/>E-Mail-Adresse: "
                        + HtmlTags.wrapItalic(data.getEmail())
                        + "<br/>Telefonnummer: "
                        + HtmlTags.wrapItalic(data.getPhone())
                        + "<br/><br/>Zuordnung existierender Teilbereiche:<br/>"
                        + HtmlTags.wrapItalic(areaList.getSelectedItems().isEmpty()
                                ? "Nein"
                                : "Ja: "
                                + (StreamEx.of(areaList.getSelectedItems())
                                        .map(Area2::getAreaName)
                                        .joining(", ")))
                        + "<br/><br/>Anlegen eines gleichnamigen Teilbereichs:<br/>"
                        + HtmlTags.wrapItalic(model.stopTimer()
                                ? "Ja"
                                : "Nein")
                        + "<br/><br/>Soll das neue Konto jetzt so angelegt werden?"),
                "Nachfrage", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            throw new ImportException("Konto anlegen abgebrochen.");
        }
        final User data2 = User.createFrom(data);
        // A null user id means the account was not stored; this check runs before any area is
        // created.
        if (data2.getUserId() == null)
            throw new ImportException("Konnte Konto nicht anlegen");
        // createArea may return null, and then only the selected areas are assigned.
        final Area2 area = model.createArea();
        if (area != null) {
            areas.add(area);
        }
        data2.updateFachs(areas);
        data2.save();
        DataChangeDispatcher.dispatch(CacheKindFlags.getAll());

        return data2.getAccountName();
    }

    /**
     * Number of areas currently selected in the extra panel.
     */
    public int countAreas() {
        return areaList.getSelectedItems().size();
    }

}
