/*
 * Text column of the projects table showing a project's used access passwords, with a default
 * width of 20 that cannot be resized.
 */
package SourceFile;

class UsedPasswordColumn extends TableColumn2 {
    final ProjectsTableModel model;

    UsedPasswordColumn(ProjectsTableModel model) { this.model = model; }

    @Override
    public String getName3() { return "Verwendete Zugangskennwörter"; }
    
    @Override
    protected Class<String> getType() { return String.class; }

    public String getValue63(int i) {
        // As in the password column, only ANONYMOUS_NOGROUPS projects show a value; other types
        // show "n/a".
        if (this.model.projectAt(i).getType()!=ParticipantType.ANONYMOUS_NOGROUPS) return "n/a";
        
        else return String.valueOf(this.model.projectAt(i).getUsedPassword());
    }

    @Override
    public int getDefaultWidth() { return 20; }
    
    @Override
    protected boolean isResizable() { return false; }

    @Override
    public Object getValue(int i) { return getValue63(i); }
}
