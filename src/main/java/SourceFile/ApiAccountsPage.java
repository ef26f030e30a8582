/*
 * Lists the project records that are API accounts for the current database and shows them with a
 * permissions tab, then a connection test or sub-area editor, then a documentation tab. The
 * command list in accounts is filled when the page is constructed. The permissions tab reads that
 * list in its own constructor to lay out one row per command. Create, delete and key-change
 * actions are built on first request and then reused.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Page listing the API accounts, with tabs for the allowed calls,
 * a connection test and the documentation.
 */
public class ApiAccountsPage extends ResultLoginManageView {

    private List<DataSection<List<PortalAccount>>> cachedActions;
    /**
     * Starts with every action from ApiActions.getAllActions. Its order is the row order in the
     * permissions tab.
     */
    List<CommandDescriptor> accounts = new ArrayList<>(ApiActions.getAllActions());

    /**
     * Creates the API accounts page.
     */
    public ApiAccountsPage() {
        super();

        // isExtended is overridable and returns false here, so the list stays as built. Inserting
        // at index 0 puts the default actions ahead of all others.
        if (isExtended()) {
            this.accounts.addAll(0, ApiActions.getDefaultActions());
        }
    }

    protected boolean isExtended() {
        return false;
    }

    @Override
    public String getFinishError() {
        return "API-Konten";
    }

    @Override
    public String getIconName() {
        return "api_accounts";
    }

    @Override
    @NotNull
    List<ObservableTab<PortalAccount>> createTabs() {
        List<ObservableTab<PortalAccount>> result = new ArrayList<>();
        result.add(new ApiCallPermissionsTab(this));

        // Extended pages swap the connection test for the sub-area editor. The permissions tab
        // always comes first and the documentation tab last.
        if (isExtended()) {
            result.add(new SubAreaAccessEditor(this));
        } else {
            result.add(new ConnectionTestTab(this));
        }

        result.add(new DocumentationTab(this));
        return result;
    }

    @Override
    protected List<PortalAccount> currentAccounts() {
        // A record is kept only if it matches the current database's faculty and AccessType.isApi
        // accepts it.
        Evaluation eval = Application.getDatabase();

        return StreamEx.of(Application.getProject().getRecords())
                .filter(item -> item.matchesFaculty(eval) && AccessType.isApi(item))
                .toList();
    }

    @Override
    protected UserEditPanel createEditor() {
        return new ApiAccountSettings(false);
    }

    @Override
    protected List<DataSection<List<PortalAccount>>> getExtraActions() {
        // Built once on the first call; later calls return the same list for the page's lifetime.
        if (cachedActions == null) {
            cachedActions = new ArrayList<>();
            List create = new ArrayList<>();
            create.add(createLoginDialog());

            List remove = new ArrayList<>();
            // Deletion runs over all selected accounts, and only after the confirm dialog.
            remove.add(new ConfirmDialog(new MultiItemAction(new DeleteObjectAction("API-Konten", "")),
                    "Folgende API-Konten unwiderruflich löschen?", "Wirklich löschen?"));

            List edit = new ArrayList<>();
            // The key change works on a single selected account.
            edit.add(new SingleSelectionItem(this, new ApiKeyChangeDialog()));
            configureActions(edit);

            cachedActions.add(new SectionGroup(ActionType.CREATE, create));
            cachedActions.add(new SectionGroup(ActionType.CLEANUP, remove));
            cachedActions.add(new SectionGroup(ActionType.SPECIAL, edit));
        }

        return cachedActions;
    }

    @Override
    @NotNull
    ResultLoginDialogBase createLoginDialog() {
        return new CreateApiAccountDialog();
    }

    @Override
    PortalAccountTableModel createTableModel() {
        return new ApiAccountList();
    }

}
