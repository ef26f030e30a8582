/*
 * Calls owner.enable() on every expand and collapse of the tree, since placement in
 * KlausurView.setCurrentItem depends on which nodes are expanded.
 */
package SourceFile;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

class KlausurTreeListener implements TreeExpansionListener {

	final KlausurView owner;

	KlausurTreeListener(KlausurView anOwner ) {
		owner=anOwner;
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		owner.enable();
		
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		owner.enable();
	}

}
