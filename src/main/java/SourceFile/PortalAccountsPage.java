/*
 * Manages portal accounts for the current database: the account list, an edit panel, a creation
 * dialog, a questionnaire tab and one bulk-change action. currentAccounts takes the current
 * project's accounts and keeps those that AccessType::isResults accepts. It then keeps only those
 * whose matchesFaculty accepts the current database. The bulk dialog combines three panels for
 * course visibility, documents and account settings.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PortalAccountsPage extends ResultLoginManageView {
    @Override
    public String getFinishError() {
        return "Portal-Konten";
    }

    @Override
    public String getIconName() {
        return "accounts";
    }

    @Override
    @NotNull
    List<ObservableTab<PortalAccount>> createTabs() {
        List<ObservableTab<PortalAccount>> r = new ArrayList<>();
        r.add(new AccountQuestionnaireTab(this));
        return r;
    }

    @Override
    protected List<PortalAccount> currentAccounts() {
        final Evaluation evaluation = Application.getCurrentDatabase();
        Initializer.getCurrent();

        return StreamEx.of(Application.getCurrentProject().getAccounts())
                .filter(AccessType::isResults)
                .filter(account -> account.matchesFaculty(evaluation))
                .toList();
    }

    /**
     * The account of the single selected row, or null; the tabs show its assignments.
     */
    public PortalAccount getSelectedAccount() {
        return (PortalAccount) getSelected();
    }

    @Override
    protected UserEditPanel createEditor() {
        // Passes duringCreation false for existing accounts. DefaultPortalAccountEditor instead
        // passes true through SavingPortalAccountEditor, which also stores the course list on
        // save.
        return new PortalAccountEditor(false);
    }

    @Override
    @NotNull
    ResultLoginDialogBase createLoginDialog() {
        return new DefaultPortalAccountEditor();
    }

    @Override
    protected void configureActions(final List<DataDialog<List<PortalAccount>>> list) {
        final List panels = new LinkedList<>();
        panels.add(new QuestionVisibilityEditor());
        panels.add(new PortalDocumentsPanel());
        panels.add(new AccountSettingsPanel());
        // Bulk assignment over the selected accounts covers visible courses, documents and account settings.
        list.add(new MassChangeDialog<PortalAccount>(panels));
    }

    @Override
    PortalAccountTableModel createTableModel() {
        return new DataViewTabs();
    }
}
