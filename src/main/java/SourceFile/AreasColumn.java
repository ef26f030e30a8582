/*
 * Text column of the user table that shows each user's areas as one comma-separated string.
 */
package SourceFile;

import java.util.List;

class AreasColumn extends TableColumn2 {
    
    final UserTableModel model;

    AreasColumn(UserTableModel userTableModel) { this.model = userTableModel; }

    public String getValue80(int i) {
        // The flag passed to getFachs is the inverse of the model's coordinatorMode, which the
        // model sets only when it first builds its columns.
        List<Area2> l = this.model.getUser(i).getFachs(!this.model.coordinatorMode);
        
        StringBuilder sb = new StringBuilder();
        // This flag keeps a separator off the first entry: areas A, B and C give "A, B, C", and an
        // empty list gives "".
        boolean first = true;
        for (Area2 fach: l) {
            if (first) { first = false; }
            else sb.append(", ");
            sb.append(fach.toString());
        }
        return sb.toString();
    }

    @Override
    public String getName3() { return Messages.getString("createuserview.areas", new Object[0]); }
    
    @Override
    protected Class<String> getType() { return String.class; }

    @Override
    public Object getValue(int i) { return getValue80(i); }
    
}
