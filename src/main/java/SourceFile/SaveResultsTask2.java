/*
 * Background task that saves the owner's changed files, then trims owner.itemCache down to the
 * list for the current state and type, and frees memory.
 */
package SourceFile;

import de.talvano.common.pdf.OType;
import de.talvano.zensus.paper.RecoState;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SaveResultsTask2 extends ActionTask {
	final CrossesView owner;
	SaveResultsTask2 (CrossesView owner) { this.owner = owner; }

	public void execute () {
		owner.saveDirtyFiles(this);

		// Remove old cached item lists
		for (Iterator<Map.Entry<RecoState, Map<OType, List<CrossCell>>>> t = owner.itemCache.entrySet().iterator(); t.hasNext();) {
			Map.Entry<RecoState, Map<OType, List<CrossCell>>> s = t.next();

			// State entries other than owner.state are dropped whole; inside the current state
			// only the current type's list is kept. Removing through the iterator avoids a
			// ConcurrentModificationException.
			if (s.getKey() != owner.state)
				t.remove();
			else
				s.getValue().entrySet().removeIf(e -> e.getKey() != owner.type);
		}
		owner.freeMemory();
	}

	public String getName () { return "Ergebnisse speichern"; }
	public DuplexMode progressDialogLevel () { return DuplexMode.SINGLE; }
}
