/*
 * Stands in for a table header's standard mouse handler: left clicks on a sortable table cycle the
 * clicked column's sort order, and every other mouse event goes to the wrapped handler. A plain
 * click drops all other sort keys first, a click with Ctrl held keeps them so several columns sort
 * together, and Shift reverses the cycle. After each change the keys are written to the row sorter
 * and mirrored by column name into the owner's sortKeys list, which SortedTable uses to restore
 * them after a model change.
 */
package SourceFile;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.plaf.basic.BasicTableHeaderUI;

class SortHeaderMouseListener implements MouseListener, MouseMotionListener {
  private BasicTableHeaderUI.MouseInputHandler delegate;
  final SortedTable owner;

  public SortHeaderMouseListener(SortedTable owner, BasicTableHeaderUI.MouseInputHandler delegate) {
    this.owner=owner;
    this.delegate = delegate;
  }

    @Override
  public void mouseClicked(MouseEvent e) {
        if (owner.sortable && e.getButton() == MouseEvent.BUTTON1) {
        // A model that has not loaded is refreshed before the sort is changed.
        if(!owner.hasRows()){
            owner.reload();
        }
        Point point = e.getPoint();
      int viewColumnIndex = owner.table.columnAtPoint(point);
      int modelColumnIndex = owner.table.convertColumnIndexToModel(viewColumnIndex);
      // -1 means the click was not over a column, so the sort is left alone.
      if (modelColumnIndex != -1) {
        RowSorter.SortKey sortKey = owner.findSortKey(modelColumnIndex);
        SortOrder sortOrder = null;
        if(sortKey!=null) {
          sortOrder = sortKey.getSortOrder();
          
        }

        // The current order has already been read, so a plain click still advances this column's
        // cycle even though the clear removes every key.
        if (!e.isControlDown()) {
          clearSort();
        }

        // Example: a plain click on an ascending column gives DESCENDING, and the next plain click
        // gives null, which removes the column's key.
        SortOrder nextSortOrder = nextSortOrder(sortOrder, e.isShiftDown());
        applySortOrder(modelColumnIndex, nextSortOrder);
        
      }
    }
  }
  
  /**
   * Other columns keep their keys and positions; the clicked column keeps its slot if it already
   * had a key, is appended if new, and is dropped when sortOrder is null.
   */
  private void applySortOrder(int columnIndex, SortOrder sortOrder) {
    RowSorter rowSorter = owner.table.getRowSorter();
    List<? extends RowSorter.SortKey> sortKeys = rowSorter.getSortKeys();
    List<RowSorter.SortKey> newSortKeys = new ArrayList<RowSorter.SortKey>();
    boolean sortKeyAdded = false;
    
    for (RowSorter.SortKey sortKey : sortKeys) {
      if (sortKey.getColumn() == columnIndex) {
        if (sortOrder != null) {
          sortKeyAdded = true;
          newSortKeys.add(new RowSorter.SortKey(columnIndex, sortOrder));
        }
      }
      else {
        newSortKeys.add(sortKey);
      }
    }
    
    if (sortOrder != null && !sortKeyAdded) {
      newSortKeys.add(new RowSorter.SortKey(columnIndex, sortOrder));
    }
    
    rowSorter.setSortKeys(newSortKeys);
    
    /* Keep track also with our own sort keys */
    owner.sortKeys.clear();
    
    // Stores model column names so SortedTable.currentSortKeys can map them to indices of a later
    // model.
    for (RowSorter.SortKey sortKey : newSortKeys) {
      owner.sortKeys.add(new SortEntry(
          owner.model.getColumnName(sortKey.getColumn()), sortKey.getSortOrder()));
    } 
  }
  
  /**
   * The plain cycle is none, ascending, descending, none; with inverse it is none, descending,
   * ascending, none. UNSORTED counts as none.
   */
  private SortOrder nextSortOrder(SortOrder currentSortOrder, boolean inverse) {
    SortOrder nextSortOrder;
    if (inverse) {
      if (currentSortOrder == SortOrder.UNSORTED || currentSortOrder == null) {
        nextSortOrder = SortOrder.DESCENDING;
      } else if (currentSortOrder == SortOrder.DESCENDING) {
        nextSortOrder = SortOrder.ASCENDING;
      } else {
        nextSortOrder = null;
      } 
    } else {
      if (currentSortOrder == SortOrder.UNSORTED || currentSortOrder == null) {
        nextSortOrder = SortOrder.ASCENDING;
      } else if (currentSortOrder == SortOrder.ASCENDING) {
        nextSortOrder = SortOrder.DESCENDING;
      } else {
        nextSortOrder = null;
      }
    } 
    return nextSortOrder;
  }
  
  private void clearSort() {
      // A null list resets the row sorter to no sort keys; owner.sortKeys is rebuilt only
      // afterwards, in applySortOrder.
      owner.table.getRowSorter().setSortKeys(null);
  }
  
  @Override
  public void mouseEntered(MouseEvent e) {
    // Each forwarding method ignores a NullPointerException from the wrapped handler; any other
    // exception still propagates.
    try {
      delegate.mouseEntered(e);
    } catch (NullPointerException e2) {
    }
  }
  
  @Override
  public void mouseExited(MouseEvent e) {
    try {
      delegate.mouseExited(e);
    } catch (NullPointerException e2) {
    }
  }
  
  @Override
  public void mousePressed(MouseEvent e) {
    try {
      delegate.mousePressed(e);
    } catch (NullPointerException e2) {
    }
  }
  
  @Override
  public void mouseReleased(MouseEvent e) {
    try {
      delegate.mouseReleased(e);
    } catch (NullPointerException e2) {
    }
  }
  
  @Override
  public void mouseDragged(MouseEvent e) {
    try {
      delegate.mouseDragged(e);
    } catch (NullPointerException e2) {
    }
  }
  
  @Override
  public void mouseMoved(MouseEvent e) {
    try {
      delegate.mouseMoved(e);
    } catch (NullPointerException e2) {
    }
  }
}
