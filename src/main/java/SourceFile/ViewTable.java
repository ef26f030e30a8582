package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Table for an BasePanel that wraps long tooltips.
 */
class ViewTable extends ModelTable {
    private final BasePanel source;

    /**
     * Erzeugt eine neue Tabelle
     * @param tableModel Das Tabellenmodell
     */
    ViewTable(BasePanel view, AbstractDataTableModel tableModel) {
        super(tableModel);
        this.source = view;
    }

    @Override
    public String getToolTipText(@NotNull MouseEvent event) {
        String tooltip = super.getToolTipText(event);

        // Empty tooltips become null, so Swing shows no tooltip.
        if (Stuff.isEmpty(tooltip)) {
            return null;
        } else {
            // Wraps long tooltips at 50 characters.
            return Stuff.wrap(tooltip, 50, true);
        }
    }
}
