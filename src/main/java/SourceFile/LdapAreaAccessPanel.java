package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Table of areas with an editor for each area's LDAP group.
 */
class LdapAreaAccessPanel extends BasePanel {
    /**
     * Needs to finish setting dialog before initComponents and initContent run.
     */
    LdapAreaAccessPanel(LdapAreaAccessDialog dialog) {
        super(DetailLevel.SIMPLE_ONLY_INSPECTOR);
        this.dialog = dialog;
        initComponents();
        initContent();
    }

    @Override
    protected String getPageHeading() {
        return null;
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public String getPageDescription() {
        return null;
    }

    @Override
    protected List<ObservableTab<FachConstants>> getTabs() {
        return null;
    }

    private LdapSubjectTableModel areaModel;


    private LdapGroupEditor areaPanel;

    @Override
    protected ConfigPanel<FachConstants> getConfigPanel() {
        if (areaPanel == null) {
            areaPanel = new LdapGroupEditor(this);
        }
        return areaPanel;
    }

    final LdapAreaAccessDialog dialog;


    @Override
    protected AbstractDataTableModel<FachConstants> getTableModel() {
        if (areaModel == null) {
            areaModel = new LdapSubjectTableModel(this);
        }
        return areaModel;
    }

    /**
     * Uses areaPanel directly; it is created lazily in getConfigPanel, so that must have run
     * first.
     */
    protected void saveArea(@NotNull FachConstants area) {
        area.setLdapGroup(areaPanel.textField.getText());
    }

    protected void showArea(@NotNull FachConstants area) {
        areaPanel.fillFrom(area);
    }

    /**
     * Lists only the areas visible to the current user.
     */
    @Override
    protected void reloadData() {
        areaModel.setAreas(
                FachConstants.forUser(Application.getCurrentUser()));
    }

    @Override
    protected void displayDetails(@NotNull Object target) {
        showArea((FachConstants)target);
    }

    @Override
    protected void applyDetails(@NotNull Object target) {
        saveArea((FachConstants)target);
    }


}
