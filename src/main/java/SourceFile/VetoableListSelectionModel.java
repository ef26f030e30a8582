/*
 * List selection model that silently drops its five overridden selection and index-interval
 * changes while any registered VetoListener reports a veto.
 */
package SourceFile;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListSelectionModel;

public class VetoableListSelectionModel extends DefaultListSelectionModel {

    private static final Logger logger = Logger.getLogger(VetoableListSelectionModel.class.getName());

    /**
     * Created lazily by the first addVetoListener; null means no listener and no veto. Because it
     * is a set, adding one listener twice keeps it once.
     */
    private HashSet<VetoListener> vetoListeners;

    @Override
    public void addSelectionInterval(int index0, int index1) {
        // A vetoed call changes nothing and fires no selection event, so callers keep seeing the
        // old selection.
        if (isVetoed()) {
            // do nothing
        } else {
            super.addSelectionInterval(index0, index1);
        }
    }

    @Override
    public void insertIndexInterval(int index, int length, boolean before) {
        if (isVetoed()) {
            // do nothing
        } else {
            super.insertIndexInterval(index, length, before);
        }
    }

    @Override
    public void removeIndexInterval(int index0, int index1) {
        if (isVetoed()) {
            // do nothing
        } else {
            super.removeIndexInterval(index0, index1);
        }
    }

    @Override
    public void removeSelectionInterval(int index0, int index1) {
        if (isVetoed()) {
            // do nothing
        } else {
            super.removeSelectionInterval(index0, index1);
        }
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
        if (isVetoed()) {
            // do nothing
        } else {
            super.setSelectionInterval(index0, index1);
        }
    }

    /**
     * Asks listeners in the set's unspecified order and returns at the first veto, logging it at
     * FINE.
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
