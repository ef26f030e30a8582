/*
 * Forwards every table model event to its LanguageTable, which fires a data change; the event
 * itself is not inspected.
 */
package SourceFile;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class TableChangeListener implements TableModelListener
{
    final LanguageTable owner;

    TableChangeListener(LanguageTable owner)
    {
        this.owner = owner;
    }

    @Override
    public void tableChanged(TableModelEvent e)
    {
        owner.updateView();
    }
}
