/*
 * Lets the user reorder page breaks in the editor's question list by drag and drop. Only a
 * selected PageBreak can start a move, and a drop is refused beneath a question that is not
 * displayable. A successful drop removes the break, inserts one at the adjusted index and selects
 * it.
 */
package SourceFile;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

import org.jetbrains.annotations.Nullable;

class QuestionListTransferHandler extends TransferHandler {

	final PageBreakListEditor panel;
	
	QuestionListTransferHandler(PageBreakListEditor panel) {
		this.panel=panel;
	}
	
	 @Override
	 public int getSourceActions(JComponent c) {
	        return MOVE;
	    }
		
    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {
        if ( !info.isDataFlavorSupported(ListItemTransferable.localFlavor )) {
        	return false;
        }
        ObservableListModel<NumberedItem> model = panel.questionList.getModel();
        // Walks upward from the entry just above the drop point to the nearest question, so a drop
        // at index 3 checks 2, 1 and 0. With no question above, the drop is allowed.
        int targetPos = ((JList.DropLocation)info.getDropLocation()).getIndex() -1;
        for ( int i=targetPos; i>=0; i-- ) {
        	if ( model.getElementAt(i) instanceof QuestionListItem ) {
        		return ((QuestionListItem) model.getElementAt(i)).isDisplayable();
        	}
        }
        return true;
    }

    @Override
    @Nullable
	protected Transferable createTransferable(JComponent c) {
       Object selection = panel.questionList.getSelectedValue();
        if ( selection instanceof PageBreak ) {
            return new ListItemTransferable((PageBreak)selection);
        } 
        // Returning null for any other selection means no drag starts from a question.
        return null;

    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        if (!support.isDrop()) {
            return false;
        }
        PageBreak item;
        try {
            item = (PageBreak) support.getTransferable().getTransferData(ListItemTransferable.localFlavor);
        } catch (UnsupportedFlavorException ufe) {
            PageBreakListEditor.LOGGER.log(Level.SEVERE, "", ufe);
            return false;
        } catch (IOException ioe) {
            PageBreakListEditor.LOGGER.log(Level.SEVERE, "", ioe);
            return false;
        }

        ObservableListModel<NumberedItem> model = this.panel.questionList.getModel();
        int oldIndex = model.indexOf(item);
        int newIndex = ((JList.DropLocation)support.getDropLocation()).getIndex();
        if (newIndex == oldIndex) {
            return false;
        } else if (newIndex > oldIndex) {
            // Removing the item first moves every later entry down one index. For example, a break
            // at 2 dropped at index 5 ends up at 4.
            newIndex--;
        }

        panel.removePageBreak(item);
        panel.insertPageBreakAt(newIndex);
        this.panel.questionList.setSelectedIndex(newIndex);
        return true;
    }
}
