package SourceFile;

import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

/**
 * Table of areas with an editor for each area's LDAP group.
 */
class LdapAreaAccessPanel extends BasePanel {
    /**
     * Needs to finish setting dialog before initView runs.
     */
    LdapAreaAccessPanel(LdapAreaAccessDialog dialog) {
        super(DetailLevel.SIMPLE_ONLY_INSPECTOR);
        this.dialog = dialog;
        initView();
    }

    @Override
    protected String isShowErrorDialog() {
        return null;
    }

    @Override
    public String getFinishError() {
        return null;
    }

    @Override
    public String getAction() {
        return null;
    }

    /**
     * The panel sits inside the LDAP dialog and gets no view button, so like its titles it has no
     * icon.
     */
    @Override
    public String getIconName() {
        return null;
    }

    @Override
    protected List<ObservableTab<Area2>> onEnter() {
        return null;
    }

    private LdapSubjectTableModel areaModel;


    private LdapGroupEditor areaPanel;

    @Override
    protected AbstractModelEditor<Area2> getTitle() {
        if (areaPanel == null) {
            areaPanel = new LdapGroupEditor(this);
        }
        return areaPanel;
    }

    final LdapAreaAccessDialog dialog;


    @Override
    protected AbstractDataTableModel<Area2> onLeave() {
        if (areaModel == null) {
            areaModel = new LdapSubjectTableModel(this);
        }
        return areaModel;
    }

    /**
     * Uses areaPanel directly; it is created lazily in getTitle, so that must have run
     * first.
     */
    protected void saveArea(@NotNull Area2 area) {
        area.setLdapGroup(areaPanel.textField.getText());
    }

    protected void showArea(@NotNull Area2 area) {
        areaPanel.applyValue(area);
    }

    /**
     * Lists only the areas visible to the current user.
     */
    @Override
    protected void getHeaderText() {
        areaModel.setItems(new Vector<>(
                Area2.forUser(Application.getCurrentUser())));
    }

    @Override
    protected void showItem(@NotNull Object target) {
        showArea((Area2)target);
    }

    @Override
    protected void setData(@NotNull Object target) {
        saveArea((Area2)target);
    }


}
