/*
 * Account management page. It supplies the user editor, the user table model, an area assignment
 * tab, and grouped action columns for creating, cleaning up, checking, changing and emailing
 * accounts. Editor, model and columns are created on first request and reused after that. setData
 * and showItem forward to applyDefaults and editUser, which use the editor created by getTitle.
 * getHeaderText fills the model created by onLeave. Those getters therefore have to run before the
 * methods that use their results.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class UserViewPage extends BasePanel
{

	private UserEditor userModel;
    private UserTableModel userFilter;
	private List<DataSection<List<User>>> columnGroups;
	private AreaSelectionPane areaPane;

	@Override
	public AbstractModelEditor<User> getTitle()
	{
		if (userModel == null)
		{
			userModel = new UserEditor();
		}
		return userModel;
	}

    @Override
    public List<ObservableTab<User>> onEnter() {
        // Each call builds a new tab and keeps it in areaPane, which refresh checks later.
        this.areaPane = new AreaSelectionPane(this);
        // Every data change in the area tab is saved at once to the user currently selected on
        // this page.
        areaPane.addListener(() -> areaPane.setData((User) getSelected()));
        ArrayList<ObservableTab<User>> result = new ArrayList<>(1);
        result.add(areaPane);
        return result;
    }

	@Override
	protected List<DataSection<List<User>>> getExtraActions()
	{
		if (columnGroups == null)
		{
			columnGroups = new ArrayList();
            final List createActions = new ArrayList<>();
            createActions.add(new CreateNewAccountsDialog());
			createActions.add(new LdapAccountCreateDialog());
			final List cleanupActions = new ArrayList<>();
            cleanupActions.add(
					new ListDialog(new DeleteObjectAction(Messages.getString("userview.delete.name"), 
							Messages.getString("userview.delete.only.globalcoord"), () -> {
						// After a deletion the table reloads and selects the row index of the
						// first previously selected account, so the selection stays near where it
						// was.
						int firstindex = getFirstSelectedIndex();
						reload2();
						selectRow(firstindex); }),
							Messages.getString("userview.delete.text.plural"),
							Messages.getString("userview.delete.title")));

            final List checkActions = new ArrayList<>();
            checkActions.add(new ActionWrapper<>(new UserRefreshTask()));
            final List changeActions = new ArrayList<>();
            // Changing a password needs exactly one selected account; otherwise
            // SingleSelectionItem passes null as the target.
            changeActions.add(new SingleSelectionItem(this, new ChangeAccountPasswordDialog()));

			// Which coordination actions exist depends on the install. In the default project,
			// QuestorPro offers a conversion that drops all area assignments, and Unizensus offers
			// conversion plus withdrawal. Every other case adds none.
			if (Application.isDefaultProject())
			{
				if (Initializer.isQuestorPro())
				{
                    changeActions.add(
							new ListDialog(new ChangeAllToGlobalCoordAction(), 
									"Folgende Konten wirklich in Globalkoordinationskonten ändern?\n" + 
							"Alle Teilbereichszuordnungen gehen dabei verloren.",
									"Bestätigung"));
				}
				else if (Initializer.isUnizensus())
				{
					changeActions.add(new ListDialog(new ChangeToGlobalCoordAction(),
							"Folgende Konten wirklich in Koordinationskonten ändern?",
							"Bestätigung"));
					changeActions.add(new ListDialog(new WithdrawGlobalCoordAction(), 
							"Folgenden Konten wirklich die Koordinationsrechte entziehen?", 
							"Bestätigung"));
				}
			}
			
            final List miscActions = new ArrayList<>();
            miscActions.add(new UserEmailDialog());
			// Five groups in fixed order: create, cleanup, check, change and email.
			columnGroups.add(new SectionGroup(ActionType.CREATE, createActions));
			columnGroups.add(new SectionGroup(ActionType.CLEANUP, cleanupActions));
			columnGroups.add(new SectionGroup(ActionType.CHECK, checkActions));
			columnGroups.add(new SectionGroup(ActionType.CHANGE, changeActions));
			columnGroups.add(new SectionGroup(ActionType.EMAIL, miscActions));
		}
		return columnGroups;
	}

    @Override
    public AbstractDataTableModel<User> onLeave()
	{
        if (userFilter == null)
		{
            userFilter = new UserTableModel();
		}
        return userFilter;
	}

	public void applyDefaults(User user)
	{
		// Needs userModel from getTitle. The user takes over the values built by the editor and is
		// saved.
		user.copyFrom(userModel.buildUser());
        user.save();
	}

	public void editUser(User user)
	{
		userModel.applyValue(user);
	}

	@Override
	public void getHeaderText()
	{
		// Needs userFilter from onLeave. The rows are the current project's users returned by
		// findByFach.
		userFilter.setRows(User.findByFach(Application.getCurrentProject(), true));
	}

	@Override
	public void refresh()
	{
		super.refresh();
        // Once the area tab exists and automatic area creation is enabled for the current scope,
        // every cache key is dispatched as changed.
        if (areaPane != null && LdapConfig.userAreaAutoCreate.isEnabledFor(SettingsRegistry.getCurrentScope()))
			DataChangeDispatcher.dispatch(CacheKeys.all());
	}

	@Override
	protected String isShowErrorDialog()
	{
		return Messages.getString("userview.ti"); 
	}
	



	@Override
	public String getFinishError()
	{
		return Messages.getString("categorytitle.users");
	}

    @Override
    public String getAction()
	{
		return Messages.getString("userview.tt"); 
	}

    @Override
    public String getIconName()
	{
		return "accounts"; 
	}

	@Override
	public void setData(Object modelObject)
	{
		applyDefaults((User) modelObject);
	}

	@Override
	public void showItem(Object modelObject)
	{
		editUser((User) modelObject);
	}

}
