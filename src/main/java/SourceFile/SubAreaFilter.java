/*
 * Row filter for the project table that keeps only evaluations of the sub-area chosen in a combo
 * box, or all rows when none is chosen. createFilterComponent must run first, since include, reset
 * and initialize use the combo it creates.
 */
package SourceFile;

import javax.swing.RowFilter;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Filtert nach einem auswählbaren Teilbereich.
 */
class SubAreaFilter extends FilterBase<Evaluation> {

    EmptyAwareComboBox<Area2> subAreaCombo;

    final ProjectTable table;

    SubAreaFilter(ProjectTable table) {
        super();
        this.table = table;
    }

    @Override
    public boolean include(RowFilter.Entry<? extends AbstractDataTableModel<Evaluation>, ? extends Integer> entry) {
        // The row identifier serves as the index into the dialog's project list to fetch the
        // evaluation.
        final int index = entry.getIdentifier();
        final Evaluation eval = table.dialog.getAreaAt(index);
        final Area2 value = subAreaCombo.getSelectedValue();
        return value == null || eval.getArea().equals(value);
    }

    @Override
    public ScrollablePanel createFilterComponent() {
        subAreaCombo = new EmptyAwareComboBox<>(table.createRunTrigger(false), "Alle Teilbereiche", "Kein");
        final ScrollablePanel panel = new ScrollablePanel(new LC().fill());
        panel.add(subAreaCombo, new CC().grow());
        initialize();
        return panel;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    protected String getFilterName() {
        return "Teilbereich";
    }

    @Override
    public void reset() {
        this.subAreaCombo.setSelectedItem(null);
    }

    @Override
    public void initialize() {
        // The items are the user's sub-areas from the project list; reset selects null, which
        // include treats as all sub-areas.
        subAreaCombo.setItemsList(table.dialog.projectList.getSubAreas(), true);
    }
}
