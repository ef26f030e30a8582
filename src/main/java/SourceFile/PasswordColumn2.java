/*
 * Text column of the projects table showing a project's access passwords, with a default width of
 * 20.
 */
package SourceFile;

class PasswordColumn2 extends TableColumn2 {
    final ProjectsTableModel model;

    PasswordColumn2(ProjectsTableModel model) { this.model = model; }

    @Override
    public String getName3() { return "Zugangskennwörter"; }
    
    @Override
    protected Class<String> getType() { return String.class; }

    public String getValue62(int i) {
        // Only projects of type ANONYMOUS_NOGROUPS show their passwords; every other type shows
        // "n/a".
        if (this.model.projectAt(i).getType()!=ParticipantType.ANONYMOUS_NOGROUPS) return "n/a";
        
        else return String.valueOf(this.model.projectAt(i).getPassword());
    }

    @Override
    public int getDefaultWidth() { return 20; }

    @Override
    public Object getValue(int i) { return getValue62(i); }
}
