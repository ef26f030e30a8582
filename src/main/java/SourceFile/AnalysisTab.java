/*
 * Settings view for one analysis parameter group, shown as a tab that uses the name passed in as
 * its icon name.
 */
package SourceFile;

class AnalysisTab extends ParamSettingsView {
    final String tabName;
    final AnalysisTabGroup owner;

    AnalysisTab(AnalysisTabGroup owner, ParamGroup2 group, String name) {
        super(group);
        this.owner = owner;
        this.tabName = name;
    }

    @Override
    public String getIconName() {
        return tabName;
    }

}
