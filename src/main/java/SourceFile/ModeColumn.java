/*
 * Text column of the projects table showing the label of each project's survey mode, with a
 * default width of 50.
 */
package SourceFile;

/**
 * Displays the mode of a project.
 */
class ModeColumn extends TableColumn2 {

    final ProjectsTableModel model;

    ModeColumn(ProjectsTableModel projectsTableModel) {
        this.model = projectsTableModel;
    }
    
    @Override
    public String getName3() { return "Modus"; }
    
    @Override
    protected Class<String> getType() { return String.class; }
    
    public String getValue60(int rowIndex) {
        SurveyType mode = this.model.projectAt(rowIndex).getMode();
        // A project without a mode shows the placeholder text rather than dereferencing a null
        // mode.
        return mode!=null? mode.getLabel(): "<nicht gesetzt>";
    }

    @Override
    public int getDefaultWidth() { return 50; }

    @Override
    public Object getValue(int rowIndex) { return getValue60(rowIndex); }
    
}
