/*
 * Text column of the raw data table that labels each record by how it arrived: online, paper or
 * external. It gives an empty string when no flag matches.
 */
package SourceFile;

public class TypeColumn4 extends TableColumn2 {
    
    final RawDataTableModel model;

    protected TypeColumn4(RawDataTableModel model) { this.model = model; }
    
    public String getValue72(int i) {
        SurveyParticipation row = this.model.getRow(i);
        // The checks run in order and the first true one wins, so online-shown and pending are
        // tested before plain online.
        if (row.isOnlineShown()) return "Online (aufgerufen)";
        else if (row.isPending()) return "Online (unvollständig)";
        else if (row.isOnline()) return "Online";
        else if (row.isPaper()) return "Papier";
        else if (row.isExtern()) return "Extern";
        else if (row.isPaperParked()) return "Papier (eingangserfasst)";
        else return "";
    }

    @Override
    public String getName3() { return "Typ"; }

    @Override
    protected Class<String> getType() { return String.class; }

    @Override
    public Object getValue(int i) { return getValue72(i); }
    
}
