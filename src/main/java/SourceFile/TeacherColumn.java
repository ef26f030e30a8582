/*
 * Text column of the raw data table, added only when lecturers are enabled, that shows the
 * lecturer for each record.
 */
package SourceFile;

/**
 * Displays the lecturer with a participation.
 */
public class TeacherColumn extends TableColumn2 {
    
    final RawDataTableModel model;

    protected TeacherColumn(RawDataTableModel model) { this.model = model; }
    
    public String getValue69(int i) { 
        SurveyParticipation row = this.model.getRow(i);
        // In lecturer-select mode, the record's first appointment gives the name. Otherwise the
        // survey's addressee name is used, requested with a null argument.
        if (ParallelModes.isDozSelectMode(row.getSurvey())) return row.getFirstAppointment().getDisplayName();
        else return row.getSurvey().getAddresseeName(null);
    }

    @Override
    public String getName3() { return "Lehrende"; }

    @Override
    protected Class<String> getType() { return String.class; }

    @Override
    public Object getValue(int i) { return getValue69(i); }
    
}
