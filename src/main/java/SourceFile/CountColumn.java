/*
 * Integer column showing each project's count from the projects model, with a default width of 20
 * that cannot be resized.
 */
package SourceFile;

/**
 * Displays the course count of a project.
 */
class CountColumn extends TableColumn2 {
    
    final ProjectsTableModel model;

    CountColumn(ProjectsTableModel projectsTableModel) {
        this.model = projectsTableModel;
    }

    /**
     * The header is built by appending "anzahl" to Course.getTermNamePlural(), so it changes with
     * that term.
     */
    @Override
    public String getName3() { return Course.getTermNamePlural()+"anzahl"; }
    
    @Override
    protected Class<Integer> getType() { return Integer.class; }
    
    public Integer getValue59(int rowIndex) { return this.model.projectAt(rowIndex).getCount(); }

    @Override
    public int getDefaultWidth() { return 20; }

    @Override
    protected boolean isResizable() { return false; }

    @Override
    public Object getValue(int rowIndex) { return getValue59(rowIndex); }
    
}
