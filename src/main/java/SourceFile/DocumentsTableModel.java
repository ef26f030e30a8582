/*
 * Filterable table model that lists the documents available to an area, optionally preceded by
 * those of the root area. reload refills the list from DocumentEntry.findAvailable and then
 * notifies listeners. The five columns are built once and read their rows through documentAt.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class DocumentsTableModel extends FilteredTableModel {

    protected List<DocumentEntry> documents = new ArrayList<>();
    boolean includeCoordination;
    protected Area2 group;
    protected TableColumn2<?>[] columnsCache;

    DocumentsTableModel(Area2 group, boolean includeCoordination) {
        this.group = group;
        // The coordination flag is forced off when the group is the root itself, so the root query
        // does not run twice.
        this.includeCoordination = includeCoordination && !group.equals(Area2.getRoot());
    }

    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.TableModelDocuments";
    }

    void reload() {
        fillDocuments();

        fireTableDataChanged();
    }

    protected void fillDocuments() {
        // Clearing first makes each reload replace the list instead of adding to it.
        documents.clear();

        if (includeCoordination) {
            documents.addAll(DocumentEntry.findAvailable(Area2.getRoot()));
        }

        documents.addAll(DocumentEntry.findAvailable(group));
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        if (columnsCache == null) {
            columnsCache = new TableColumn2[]{new DocumentNameColumn(this),
                    new DocumentDescriptionColumn(this), new DocumentStateColumn(this),
                    new DocumentSizeColumn(this),
                    new DocumentKindColumn(this),};
        }

        return columnsCache;

    }

    public DocumentEntry getDocument(int rowIndex) {
        return documents.get(rowIndex);
    }

    @Override
    public int getRowCount() {
        return documents.size();
    }

    protected DocumentEntry documentAt(int row) {
        return documents.get(row);
    }

    @Override
    protected List<DocumentEntry> getItems() {
        // Returns the live list and not a copy.
        return documents;
    }

    @Override
    public Object getRowObject(int row) {
        return getDocument(row);
    }
}
