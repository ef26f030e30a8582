/*
 * JTree for catalog items whose nodes are DefaultMutableTreeNodes holding Item user objects.
 * Labels and tooltips come from the item; labels get an optional prefix from a subclass. Both are
 * HTML-escaped, passed through MarkupFormatter and wrapped as HTML, with the same calls except the
 * last formatter flag.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.text.StringEscapeUtils;

public class QuestionTree extends JTree {

	/**
	 * Constructor
	 * 
	 * @param treeModel
	 */
	public QuestionTree(DefaultTreeModel treeModel) {
		super(treeModel);
		// Selecting a path does not expand its parents, so selection alone does not change which
		// blocks are open.
		setExpandsSelectedPaths(false);
	}

	/**
	 * Subclasses override this and isPrefixEnabled together to put a prefix plus a space before
	 * the label; both are off here.
	 */
	protected String getPrefix(Item<?> qi) {
		return null;
	}

	protected boolean isPrefixEnabled() {
		return false;
	}

	public DefaultTreeModel getTreeModel() {
		return (DefaultTreeModel) treeModel;
	}

	@Override
	public String convertValueToText(Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Nodes without a user object get an empty label.
		Item qi = QuestionTree.itemOf(value);
		if (qi == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		String p = "";
		if (isPrefixEnabled()) {
			// The prefix is passed through Stuff.orEmpty before it is tested with isEmpty.
			p = Stuff.orEmpty(getPrefix(qi));
			if (!p.isEmpty()) {
				p += " ";
			}
		}
		// With a QuestionCellPainter renderer the row label is shown, otherwise the display name.
		if (cellRenderer instanceof QuestionCellPainter) {
			text.append(qi.getRowLabel());
		} else {
			text.append(qi.getDisplayName());
		}
		StringBuilder all = new StringBuilder();
		all.append(p);
		all.append(text);
		// Escaping comes before MarkupFormatter, so angle brackets in the item's own text are kept
		// as text and only the formatter's output becomes markup.
		return HtmlTags.wrapHtml(MarkupFormatter.toHtml(StringEscapeUtils
				.escapeHtml4(all.toString()), true, true));
	}

	/**
	 * Returns null for a null node or a node without a user object, and throws
	 * IllegalArgumentException for a node that is not a DefaultMutableTreeNode or whose user
	 * object is not an Item.
	 */
	protected static Item<?> itemOf(Object node) {
		if (node == null) {
			return null;
		}
		if (!(node instanceof DefaultMutableTreeNode)) {
			throw new IllegalArgumentException("Not allowed:" + node);
		}
		Object value = ((DefaultMutableTreeNode) node).getUserObject();
		if (value == null) {
			return null;
		}
		if (!(value instanceof Item)) {
			throw new IllegalArgumentException("Not allowed:" + node);
		}
		return (Item) value;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return UiConstants.TREE_VIEWPORT_SIZE;
	}

	/**
	 * Creates a tooltip
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		// check if there is a row at the mouse position
		int row = getRowForLocation(event.getX(), event.getY());
		if (row == -1) {
			return null;
		}
		// BaseTree.elementOf is not guarded against null here, so the row check above must
		// find a row first.
		TreePath tp = getPathForLocation(event.getX(), event.getY());
		Item qi = BaseTree.elementOf(tp);
		return HtmlTags.wrapHtml(MarkupFormatter.toHtml(StringEscapeUtils
				.escapeHtml4(qi.getTooltipText()), true, false));
	}

	@Override
	public TreeModel getModel() {
		// Returns the model cast to DefaultTreeModel, so a model of any other type set later would
		// make this throw ClassCastException.
		return getTreeModel();
	}

}
