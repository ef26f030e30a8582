/*
 * Tree counterpart of the vetoable list model: adding or setting one or several selection paths is
 * ignored while any registered VetoListener reports a veto.
 */
package SourceFile;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class VetoableTreeSelectionModel extends DefaultTreeSelectionModel {

    private static final Logger logger = Logger.getLogger(
            VetoableTreeSelectionModel.class.getName());

    /**
     * Created lazily by the first addVetoListener; while it is null, nothing is vetoed.
     */
    private HashSet<VetoListener> vetoListeners;

    @Override
    public void addSelectionPath(TreePath path) {
        // A vetoed call leaves the selection unchanged and fires no selection event.
        if (isVetoed()) {
            // do nothing
        } else {
            super.addSelectionPath(path);
        }
    }

    @Override
    public void addSelectionPaths(TreePath[] paths) {
        if (isVetoed()) {
            // do nothing
        } else {
            super.addSelectionPaths(paths);
        }
    }

    @Override
    public void setSelectionPath(TreePath path) {
        if (isVetoed()) {
            // do nothing
        } else {
            super.setSelectionPath(path);
        }
    }

    @Override
    public void setSelectionPaths(TreePath[] paths) {
        if (isVetoed()) {
            // do nothing
        } else {
            super.setSelectionPaths(paths);
        }
    }

    /**
     * Checks listeners in the set's unspecified order, returning at the first veto after logging
     * it at FINE.
     */
    private boolean isVetoed() {
        if (vetoListeners == null) {
            return false;
        }
        for (VetoListener l : vetoListeners) {
            if (l.hasVeto()) {
                logger.log(Level.FINE, "Veto received.");
                return true;
            }
        }
        return false;
    }

    public void addVetoListener(VetoListener l) {
        if (vetoListeners == null) {
            vetoListeners = new HashSet<>();
        }
        vetoListeners.add(l);
    }

}
