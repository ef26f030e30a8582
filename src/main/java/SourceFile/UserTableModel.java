/*
 * Table model for user administration. setRows copies the users in and records their count, which
 * getRowCount reports. Columns are built once, on the first getColumns call, and that call also
 * sets coordinatorMode from whether the logged-in user is a manager. Columns reach their users
 * through getUser and read coordinatorMode from this model.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Table model for users.
 */
public class UserTableModel extends FilteredTableModel {
    
    private List<User> rows = new ArrayList<>();
    /**
     * Set only by setRows, from the size of the users passed in.
     */
    private int rowCount;
    private TableColumn2<?>[] columns;
    /**
     * Read by the areas and area coordinator columns; it stays false until getColumns first runs.
     */
    boolean coordinatorMode;
    
    @Override
    protected String getConfigName() { return "de.talvano.zensus.gui.views.TableModelUser"; }
    
    void setRows(Vector<User> users) {
        this.rows.clear();
        this.rows.addAll(users);
        this.rowCount = users.size();
    }
    
    @Override
    public TableColumn2<?>[] getColumns() {
        if (this.columns == null) {
            this.coordinatorMode = Application.getUser().isManager();
            ArrayList<TableColumn2<?>> l = new ArrayList<>(10);
            l.add(new UsernameColumn(this));
            l.add(new AreasColumn(this));
            // Coordinator mode adds the global coordinator column, while the area coordinator
            // column depends on the areas switch instead.
            if (this.coordinatorMode)
                l.add(new CoordinatorGlobalColumn(this));
            if (Initializer.isAreasEnabled())
                l.add(new CoordinatorAreaColumn(this));
            l.add(new RoleColumn(this));
            l.add(new FullNameColumn(this));
            l.add(new PhoneColumn(this));
            l.add(new EmailColumn7(this));
            l.add(new NoteColumn4(this));
            if (Initializer.isFeatureEnabled(Feature.STORE_LAST_LOGIN_TIME))
                l.add(new LastLoginColumn(this));
            l.add(new FailedLoginsColumn(this));
            l.add(new LdapUserColumn(this));
            this.columns = l.toArray(new TableColumn2[0]);
        }
        return this.columns;
    }

    public User getRow(int index) { return this.getUser(index); }

    User getUser(int index) { return this.rows.get(index); }

    @Override
    public int getRowCount() { return this.rowCount; }
    
    @Override
    protected List<User> getItems() { return this.rows; }
    
    @Override
    public Object getRowObject(int i) { return getRow(i); }
}
