/*
 * Adapts the general projects table model to the coordinator view by inserting coordinator-only
 * columns into the inherited list and giving the view its own configuration name.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.table.TableCellRenderer;

/**
 * Projects table model for the coordinator view.
 */
public class CoordProjectTableModel extends ProjectsTableModel {
    private final static Logger logger = Logger.getLogger(CoordProjectTableModel.class.getName());
    /**
     * One shared renderer serves every row of the load-test column; its disabled checkbox carries
     * a message that the setting can only be changed in the editor below.
     */
    static final TableCellRenderer lasttestRenderer = new DisabledCheckBoxRenderer(
            "die Lasttest-Eigenschaft kann nur unten im Editor ge\u00e4ndert werden.");

    @Override
    protected String getConfigName() { return "de.talvano.zensus.gui.views.TableModelProjectsCoord"; }
    
    @Override
    protected ArrayList<TableColumn2<?>> createColumns() {
        ArrayList<TableColumn2<?>> columns = super.createColumns();
        // Inserting at index 1 shifts the inherited columns right, so the area column comes
        // second. The inherited list must hold at least one column, and after this insert index 2
        // is always valid for the load-test column.
        columns.add(1, new AreaColumn(this));
        if (Initializer.isFeatureEnabled(Feature.ONLINE_PORTAL))
            columns.add(2, new LasttestColumn(this));
        return columns;
    }
    
}
