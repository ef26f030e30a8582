/*
 * Scrolls the tree to each newly selected path unless the owner is suppressed; a failure while
 * scrolling is logged and is not passed on to the selection change.
 */
package SourceFile;

import java.util.logging.Level;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

class TreeScrollListener implements TreeSelectionListener {

	final QuestionTree scrollTree;
	final BaseTree owner;

	TreeScrollListener(BaseTree owner, QuestionTree wrapTree) {
		this.owner = owner;
		this.scrollTree = wrapTree;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		if (owner.isSuppressed())
			return;

		TreePath selectedPath = e.getPath();

		try {
			scrollTree.scrollPathToVisible(selectedPath);
		} catch (Throwable ttt) {
			BaseTree.log.log(Level.SEVERE, "While scrolling to path", ttt);
		}

	}

}
