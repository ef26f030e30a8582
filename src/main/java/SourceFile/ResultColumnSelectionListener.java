/*
 * Reacts when the selected column of the results table changes, keeping the result editor and the
 * model's selected question in step with the selected cell. The other column-model events are
 * ignored.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Listener, der auf den Wechsel der ausgewählten Spalte in der Ergebnis-Tabelle
 * reagiert.
 */
class ResultColumnSelectionListener implements TableColumnModelListener {

    final ResultsView2 view;

    ResultColumnSelectionListener(ResultsView2 view) {
        this.view = view;
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
        // Nothing happens while no row is selected. During an adjustment only the editor's free
        // text is reloaded. Once the selection settles, the question under the selected cell is
        // looked up with view indices converted to model indices, since sorting or moved columns
        // can make them differ.
        if (view.table.getSelectedRow() != -1) {
            if (e.getValueIsAdjusting()) {
                view.resultPanel.reloadFreeText();
            } else {
                Frage selectedFrage = view.resultModel.getFrageAt(view.table.convertRowIndexToModel(view.table.getSelectedRow()), view.table.convertColumnIndexToModel(view.table.getSelectedColumn()));
                view.resultPanel.setCandidate((Course) view.getSelected());
                view.resultPanel.setQuestion(selectedFrage);
                // A null question, or one whose isNumber() is true, clears the model's selected
                // question instead of setting it.
                if (selectedFrage != null && !selectedFrage.isNumber()) {
                    view.resultModel.setSelectedFrage(selectedFrage);
                } else {
                    view.resultModel.setSelectedFrage((Frage) null);
                }
                view.table.repaint();
            }
        }
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
    }

}
