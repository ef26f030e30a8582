/*
 * Reads the count from the project the projects model holds at each row and declares Integer as
 * its type, with a narrow default width of 20.
 */
package SourceFile;

/**
 * Displays the count of text comments on a project.
 */
class CommentCountColumn extends TableColumn2 {
    
    final ProjectsTableModel model;

    CommentCountColumn(ProjectsTableModel projectsTableModel) {
        this.model = projectsTableModel;
    }

    @Override
    public String getName3() { return "Textkommentare"; }
    
    @Override
    protected Class<Integer> getType() { return Integer.class; }
    
    public Integer getValue61(int rowIndex) { return this.model.projectAt(rowIndex).getCommentCount(); }

    @Override
    public int getDefaultWidth() { return 20; }

    @Override
    public Object getValue(int rowIndex) { return getValue61(rowIndex); }

}
