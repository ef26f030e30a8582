/*
 * Pairs an item with the Swing TreePath that leads to it, so both travel together; both are fixed
 * at construction.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.tree.TreePath;

public class ItemPath {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(ItemPath.class.getName());

	private Item<?> item;
	private TreePath treePath;

	public ItemPath(Item<?> item, TreePath treePath) {
		this.item = item;
		this.treePath = treePath;
	}

	public Item<?> getItem() {
		return item;
	}

	public TreePath getTreePath() {
		return treePath;
	}
}
