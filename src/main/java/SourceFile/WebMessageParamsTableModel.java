/*
 * Table model for web message parameters. Its columns are built once and cached, and its rows sort
 * by collated parameter name.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Comparator;

class WebMessageParamsTableModel extends ParamTableModel {
    @Override
    public TableColumn2<?>[] getColumns() {
        if (columns == null) {
            var cols = new ArrayList<TableColumn2<?>>();
            cols.add(new KeyColumn(this));
            cols.add(new DefaultValueColumn(this));
            // The built-in default column is added only when the current project is the root area.
            if (Application.getProject().equals(Area2.getRoot())) {
                cols.add(new BuiltInDefaultColumn(this));
            }
            columns = cols.toArray(new TableColumn2[0]);
        }
        return columns;
    }

    @Override
    protected Comparator<? super Setting2> getSortComparator() {
        return (first, second) -> Messages.compareCollated(first.getName(), second.getName());
    }

    @Override
    protected String getConfigName() {
        return "TableModelWebMessagesFachDbParams";
    }
}
