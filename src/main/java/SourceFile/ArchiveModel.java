/*
 * Table model that lists Area2 items, one per row. Its column set is chosen once from installation
 * flags, the current user and project, and the two constructor flags. setItems copies a vector
 * into the internal list and records its size as the row count. Columns read their row through
 * itemAt, and getRowObject hands the whole item back to the FilteredTableModel base. getColumns
 * builds and caches the columns on its first call, so installation flags or user rights that
 * change later do not alter an existing model. validateServerKey is a static check that the
 * server-key column also uses.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ArchiveModel extends FilteredTableModel {

    final String title;
    /**
     * The model's own copy of the rows; setItems replaces its contents and never keeps the
     * caller's vector.
     */
    private final List<Area2> items = new ArrayList<>();
    /**
     * Stored apart from the list and set only in setItems, so it matches items.size() as long as
     * the list is changed only through that method.
     */
    private int rowCount;
    private TableColumn2<?>[] columns;
    private final boolean showNotes;
    private final boolean restricted;

    public ArchiveModel(boolean showNotes, boolean restricted) {
        this(showNotes, restricted, Messages.getString("areaeditor.name"));
    }

    /**
     * Calls applyConfiguration after all fields are set, so anything it reads sees showNotes, restricted
     * and title.
     */
    public ArchiveModel(boolean showNotes, boolean restricted, String title) {
        super(false);
        this.showNotes = showNotes;
        this.restricted = restricted;
        this.title = title;
        applyConfiguration();
    }

    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.TableModelFaecher";
    }

    /**
     * The list is cleared before copying, so each call replaces the rows instead of appending; a
     * vector of 3 areas leaves rowCount at 3 whatever was shown before.
     */
    public void setItems(Vector<Area2> items) {
        this.items.clear();
        this.items.addAll(items);
        rowCount = items.size();
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        // Built lazily on the first call, then reused; the order of the adds below is the column
        // order shown.
        if (columns == null) {
            List<TableColumn2> tableColumnList = new ArrayList<>();
            tableColumnList.add(new NameColumn9(this));
            if (Initializer.isQuestorPro()) {
                tableColumnList.add(new ParentColumn(this));
            }
            // Only one of the API key column and the users column can appear, and the users column
            // needs both a non-Klops installation and an unrestricted model.
            if (Initializer.isKlops()) {
                tableColumnList.add(new KlopsApiKeyColumn(this));
            } else {
                if (!restricted) {
                    tableColumnList.add(new UsersColumn(this));
                }
            }
            if (showNotes) {
                tableColumnList.add(new NoteColumn3(this));
            }
            // Read once here and used by both the known-parts check and the mail log check below.
            boolean manager = Application.getUser().isManager();
            if (Initializer.getExtensions().getFreeValue1Label() != null) {
                tableColumnList.add(new ExtensionColumn(this));
            }
            if (Initializer.isQuestorPro() && (manager || Application.getProject().isHidden())) {
                tableColumnList.add(new KnownPartsColumn(this));
            }
            // Example: an unrestricted Unizensus installation with the feature allowed gets this
            // column whatever the user's role, while a QuestorPro installation also needs a
            // manager.
            if (!restricted &&
                    Initializer.isFeatureAllowed(Feature.TOKEN_MAIL_LOG) &&
                    (Initializer.isUnizensus() || (Initializer.isQuestorPro() && manager))) {
                tableColumnList.add(new TokenMailLogColumn(this));
            }
            ChoiceSource choiceSource = Initializer.getExtensions().getChoiceSource(Application.getProject());
            // A choice source with no valid choices adds no column, the same as having no choice
            // source.
            if (choiceSource != null && !choiceSource.getValidChoices().isEmpty()) {
                tableColumnList.add(new ChoicesColumn(this));
            }
            columns = tableColumnList.toArray(new TableColumn2[0]);
        }
        return columns;
    }

    public Area2 getItem(int row) {
        return itemAt(row);
    }

    Area2 itemAt(int row) {
        return items.get(row);
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    protected List<Area2> getItems() {
        return items;
    }

    /**
     * Returns null when the key is acceptable and an error message otherwise. A key found on no
     * area, or only on the area being edited, passes. A key found on another area fails, and a
     * DuplicateKeyException from the lookup gets the same uniqueness message.
     */
    public static String validateServerKey(String serverKey, Area2 area) {
        if (Stuff.isBlank(serverKey, true)) {
            return "Der Server-Schlüssel darf nicht leer sein";
        }
        try {
            Area2 area2 = Area2.findByFreeValue1(serverKey);
            if (area2 == null || area2.equals(area)) {
                return null;
            }
            return "Der Server-Schlüssel muss für jeden Teilbereich eindeutig sein.";
        } catch (DuplicateKeyException e) {
            return "Der Server-Schlüssel muss für jeden Teilbereich eindeutig sein.";
        }
    }

    @Override
    public Object getRowObject(int row) {
        return getItem(row);
    }
}
