/*
 * Abstract base panel for managing result logins. It lazily creates and caches its editor, tabs,
 * table model and action groups, and leaves the tabs, login dialog and table model to subclasses.
 * The menu has a create group with the login dialog, a cleanup group with a confirmed delete, and
 * a special group with a password change that configureActions may extend. getHeaderText loads the
 * accounts from currentAccounts into the table model.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ResultLoginManageView extends BasePanel {

  private PortalAccountTableModel tableModel;
  private UserEditPanel editor;
  private List<ObservableTab<PortalAccount>> extraItems;
  private List<DataSection<List<PortalAccount>>> actionGroups;

  @Override
  protected final String isShowErrorDialog() {
    return String.format("%s verwalten", Messages.getString("resultdocument.resultlogin.name.plural"));
  }

  @Override
  public final synchronized AbstractModelEditor<PortalAccount> getTitle() {
    // Created once on first request; removeItem and addItem use the field directly and assume it
    // exists.
    if (editor == null) {
      editor = createEditor();
    }
    return editor;
  }

  protected UserEditPanel createEditor() {
    return new UserEditPanel(false);
  }

  @Override
  public final synchronized List<ObservableTab<PortalAccount>> onEnter() {
    if (extraItems == null) {
      extraItems = createTabs();
    }
    return extraItems;
  }

  @NotNull
  abstract List<ObservableTab<PortalAccount>> createTabs();

  @NotNull
  abstract ResultLoginDialogBase createLoginDialog();

  @Override
  protected List<DataSection<List<PortalAccount>>> getExtraActions() {
    // Built once and cached, so createLoginDialog and configureActions are called at most once per
    // view.
    if (actionGroups == null) {
      actionGroups = new ArrayList<>();
      final List<DataDialog<List<PortalAccount>>> create = new ArrayList<>();
      create.add(createLoginDialog());

      final List<DataDialog<List<PortalAccount>>> cleanupActions = new ArrayList<>();
      final String userLevelName = Messages.getString("resultdocument.resultlogin.name.plural");
      // The plural label is used both in the delete action and in its confirmation text.
      final DeleteObjectAction deleteObjectAction = new DeleteObjectAction(userLevelName, "");
      cleanupActions.add(
          new ConfirmDialog<>(new MultiItemAction<>(deleteObjectAction),
              String.format("Folgende %s unwiderruflich löschen?", userLevelName),
              "Wirklich löschen?"));

      List<DataDialog<List<PortalAccount>>> config = new ArrayList<>();
      config.add(new SingleSelectionItem(this, new PasswordChangeDialog()));

      // Runs after the default entry is added, so subclasses can append to or change the special
      // group before it is wrapped.
      configureActions(config);

      actionGroups.add(new SectionGroup<>(ActionType.CREATE, create));
      actionGroups.add(new SectionGroup<>(ActionType.CLEANUP, cleanupActions));
      actionGroups.add(new SectionGroup<>(ActionType.SPECIAL, config));
    }
    return actionGroups;
  }

  /**
   * Hook with no default actions; the list passed in already holds the password change entry.
   */
  protected void configureActions(final List<DataDialog<List<PortalAccount>>> configActions) {
  }

  @Override
  public synchronized AbstractDataTableModel<PortalAccount> onLeave() {
    if (tableModel == null) {
      tableModel = createTableModel();
    }
    return tableModel;
  }

  abstract PortalAccountTableModel createTableModel();

  /**
   * Delegates to the editor's copyTo; the editor must already exist.
   */
  public final void removeItem(PortalAccount account) {
    editor.copyTo(account);
  }

  public final void addItem(PortalAccount account) {
    editor.applyValue(account);
  }

  @Override
  public final void getHeaderText() {
    // Requires onLeave to have created the table model.
    tableModel.setAccounts(currentAccounts());
  }

  protected List<PortalAccount> currentAccounts() {
    return Application.getProject().getRecords();
  }

  @Override
  public String getFinishError() {
    return Messages.getString("resultdocument.resultlogin.name.plural");
  }

  @Override
  public final String getTooltip() {
    return String
        .format("%s verwalten und ändern", Messages.getString("resultdocument.resultlogin.name.plural"));
  }

  @Override
  public String getAction() {
    return getTooltip();
  }

  @Override
  public String getIconName() {
    return "verwalten";
  }

  @Override
  public void showItem(Object item) {
    addItem((PortalAccount) item);
  }

  @Override
  public void setData(Object item) {
    removeItem((PortalAccount) item);
  }
}
