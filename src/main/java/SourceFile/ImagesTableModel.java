/*
 * Document table model for an area's images. It reuses DocumentsTableModel and changes only the
 * config name, the columns and how documents are loaded. fillDocuments reloads the inherited
 * documents list with the group's completed entries, preceded by the root area's entries when
 * includeCoordination is set. The column array is built once into the inherited columnsCache, and
 * the origin column appears only on QuestorPro installations.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;

public class ImagesTableModel extends DocumentsTableModel {

    ImagesTableModel(Area2 group, boolean includeCoordination) {
        super(group, includeCoordination);
    }

    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.TableModelImages";
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        if (columnsCache == null) {
            ArrayList<TableColumn2> columns = new ArrayList<>();
            columns.add(new DocumentNameColumn(this));
            columns.add(new DocumentDescriptionColumn(this));
            columns.add(new DocumentImageSizeColumn(this));
            columns.add(new DocumentStateColumn(this));
            columns.add(new DocumentSizeColumn(this));
            columns.add(new DocumentKindColumn(this));
            if (Initializer.isQuestorPro()) {
                columns.add(new DocumentOriginColumn(this));
            }
            columnsCache = columns.toArray(new TableColumn2[columns.size()]);
        }
        return columnsCache;
    }

    @Override
    protected void fillDocuments() {
        // Clearing first makes each call a full reload rather than an append.
        documents.clear();
        if (includeCoordination) {
            // Root entries are added before the group's, so they come first in the list.
            documents.addAll(DocumentEntry.findCompleted(Area2.getRoot()));
        }
        documents.addAll(DocumentEntry.findCompleted(group));
    }
}
