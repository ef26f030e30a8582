/*
 * Shows Items in a Swing tree and keeps it in step with element changes. The tree has a hidden
 * root that holds one node per survey, and each node carries an Item as its user object.
 * reloadElements rebuilds the whole tree from a survey list and registers this object on each
 * survey. After that, insertElements, insertGroup, insertElement, removeItems and onResult patch
 * single nodes through the model so that views get change events. Node lookups go through
 * findNodes, a preorder walk that matches items by equals and optionally by parent container,
 * while subclasses supply the renderer, the survey node and the view flags that filter elements.
 */
package SourceFile;

import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Base for trees showing {@link Item}s.
 * <p>
 * Keeps the tree model in step with the element insertions, removals and
 * changes it is notified of, and shows the context menu of the
 * {@link TreeHost} on a right click.
 */
public abstract class BaseTree implements ExecutionListener, ElementInserter {

	static final Logger log = Logger.getLogger(BaseTree.class.getName());

	private Insets margins = new Insets(20, 20, 20, 20);

	protected JTree tree;
	protected DefaultTreeModel model;

	/**
	 * Read by TreeScrollListener, which skips scrolling while this is true.
	 */
	private boolean suppressed;
	private boolean ready = true;

	/**
	 * Set by DirtyCheckVeto on every veto check; TreeRightClickListener ignores clicks while it is
	 * true.
	 */
	boolean vetoing;

	ElementController<?> host;

	/**
	 * With no tree given, a new model with an empty root and a QuestionTree over it are created;
	 * otherwise the given tree's own model is reused.
	 */
	protected BaseTree(ElementController<?> host, QuestionTree wrapTree) {
		this.host = host;

		if (wrapTree == null) {
			// asksAllowsChildren is true, so a node is shown as a leaf by its getAllowsChildren
			// flag, which insertNode sets from the element.
			model = new DefaultTreeModel(new DefaultMutableTreeNode(), true);
			wrapTree = new QuestionTree(model);
		} else {
			model = wrapTree.getTreeModel();
		}

		configureTree(wrapTree);
	}

	protected BaseTree(ElementController<?> host) {
		this(host, null);
	}

	private void configureTree(QuestionTree wrapTree) {
		tree = wrapTree;

		// Registering with the tooltip manager lets tooltips from the cell renderer appear.
		ToolTipManager.sharedInstance().registerComponent(tree);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setAutoscrolls(true);
		tree.setScrollsOnExpand(true);
		// A fixed row height is what lets the large-model setting below take effect.
		tree.setRowHeight(26);

		tree.setLargeModel(true);

		// Every selection change first asks DirtyCheckVeto, which can refuse it while the host
		// reports an edit error.
		VetoableTreeSelectionModel selModel = new VetoableTreeSelectionModel();
		selModel.addVetoListener(new DirtyCheckVeto(this));
		tree.setSelectionModel(selModel);

		if (isScrollOnSelect())
			tree.addTreeSelectionListener(new TreeScrollListener(this, wrapTree));

		installMouseListener();

		tree.setCellRenderer(createCellRenderer());
	}

	/** Whether the tree scrolls to a newly selected path */
	protected boolean isScrollOnSelect() {
		return true;
	}

	/**
	 * The user object is cast, so it must be an Item or a ClassCastException follows.
	 */
	public static Item<?> elementOf(TreePath path) {
		return (Item<?>) ((DefaultMutableTreeNode) path.getLastPathComponent())
				.getUserObject();
	}

	public abstract TreeCellRenderer createCellRenderer();

	public boolean isSuppressed() {
		return suppressed;
	}

	private void installMouseListener() {
		tree.addMouseListener(new TreeRightClickListener(this));
	}

	/**
	 * Returns the row under the pointer, or -1 with the selection left unchanged when no row is
	 * there.
	 */
	int selectRowAt(MouseEvent e) {
		int rc = tree.getRowForLocation(e.getX(), e.getY());
		if (rc >= 0) {
			TreePath stPath = tree.getPathForLocation(e.getX(), e.getY());
			tree.setSelectionPath(stPath);
		}

		return rc;
	}

	boolean isRowSelectedAt(MouseEvent e) {
		int rc = tree.getRowForLocation(e.getX(), e.getY());
		if (rc >= 0) {
			int[] rows = tree.getSelectionRows();
			if (rows == null)
				return false;

			for (int selectedRow : rows)
				if (selectedRow == rc)
					return true;
		}

		return false;
	}

	/**
	 * Fixed items are left out, and an empty vector comes back when there is no tree or no
	 * selection.
	 */
	protected Vector<Item<?>> getSelectedElements() {
		Vector<Item<?>> ret = new Vector<Item<?>>();

		if (tree == null)
			return ret;

		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null)
			return ret;

		for (TreePath path : paths) {
			Item<?> element = elementOf(path);
			if (!(element.isFixed()))
				ret.add(element);
		}

		return ret;
	}

	/**
	 * Nothing is shown when the host has no data sources.
	 */
	void showContextMenu(Point point) {
		Vector<Item<?>> selected = getSelectedElements();
		List<ValueAccessor<Collection<? extends Item<?>>>> manager = host.getDataSources();
		if (manager == null || manager.isEmpty())
			return;

		GuiFactory.showContextMenu(manager, selected, point, tree);
	}

	public DefaultMutableTreeNode getSelectedNode() {
		TreePath path = tree.getSelectionPath();
		if (path != null)
			return (DefaultMutableTreeNode) path.getLastPathComponent();

		return null;
	}

	public void setElements(List<Survey> realSurveys) {
		reloadElements(realSurveys, true);
	}

	/**
	 * Same as {@link #setElements(List)}: shows the given catalogs.
	 */
	public void setCatalogs(List<Survey> catalogs) {
		setElements(catalogs);
	}

	public void reloadElements(List<Survey> realSurveys,
			boolean scrollTree) {

		// The expand state is captured before clearing, because removing the nodes loses it.
		String state = collectExpandState(tree, 0);

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		// Nodes are removed through the model one at a time so that listeners get a removal event
		// for each.
		while (root.getChildCount() > 0)
			model.removeNodeFromParent((MutableTreeNode) root.getFirstChild());
		model.nodeStructureChanged(root);

		// A null list leaves the tree empty and registers no listeners.
		if (realSurveys == null)
			return;

		for (Survey survey : realSurveys) {
			// root.add fires no model events, so a single nodeStructureChanged after the loop
			// announces all new nodes.
			root.add(createNode(survey));
			survey.addListener(this);
		}

		model.nodeStructureChanged(root);
		expandAll();

		DefaultMutableTreeNode nodeToSelect = getFirstChildNode();
		// The first survey node is selected, and it is expanded only when scrollTree is true.
		if (nodeToSelect != null)
			selectNodeExpanding(nodeToSelect, scrollTree);

		// Row offsets recorded before the reload are expanded again on top of expandAll.
		restoreExpandState(tree, 0, state);
	}

	public abstract DefaultMutableTreeNode createNode(QuestionBlock<?> superContainer);

	@SuppressWarnings("unchecked")
	private void expandAll() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		expandSubtree(root);
	}

	@SuppressWarnings("unchecked")
	private void expandSubtree(DefaultMutableTreeNode parent) {
		// Every node is passed to expandPath; for leaves this has no effect.
		Enumeration<?> en = parent.depthFirstEnumeration();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			TreePath path = new TreePath(node.getPath());
			tree.expandPath(path);
		}
	}

	public JTree getTree() {
		return tree;
	}

	public boolean isReady() {
		return ready;
	}

	public static TreePath pathOf(DefaultMutableTreeNode node) {
		return new TreePath(node.getPath());
	}

	public void selectNode(DefaultMutableTreeNode node) {
		selectNodeExpanding(node, false);
	}

	public void selectNodeExpanding(DefaultMutableTreeNode node, boolean expand) {
		// A null node selects row 0 instead.
		if (node == null) {
			tree.setSelectionInterval(0, 0);
			return;
		}

		TreePath path = pathOf(node);
		tree.setSelectionPath(path);
		if (expand && node.getAllowsChildren())
			tree.expandPath(path);
	}

	public void selectElement(Item<?> element, QuestionBlock<?> superContainer, boolean expand) {
		if (element == null)
			selectNode((DefaultMutableTreeNode) null);

		DefaultMutableTreeNode nodeToSelect = findNode(element, superContainer);
		if (nodeToSelect != null)
			selectNodeExpanding(nodeToSelect, expand);
	}

	/**
	 * Same as {@link #selectElement(Item, QuestionBlock, boolean)}.
	 */
	public void select(Item<?> element, QuestionBlock<?> superContainer, boolean expand) {
		selectElement(element, superContainer, expand);
	}

	public DefaultMutableTreeNode getFirstChildNode() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getTree()
				.getModel().getRoot();
		if (root == null || root.getChildCount() < 1)
			return null;

		return (DefaultMutableTreeNode) root.getChildAt(0);
	}

	@Override
	public void onResult(Item<?> element, QuestionBlock<?> superContainer) {
		// Fires a change for the element's node so its cell is measured and painted again.
		DefaultMutableTreeNode node = findNode(element, superContainer);
		model.nodeChanged(node);
		tree.repaint();
	}

	public DefaultTreeModel getModel() {
		return model;
	}

	public TreeNode[] getNodePath(Item<?> element, QuestionBlock<?> superContainer) {
		List<DefaultMutableTreeNode> list = findNodes(element, superContainer, true);
		if (list != null && !list.isEmpty())
			return list.get(0).getPath();

		return null;
	}

	public DefaultMutableTreeNode findNode(Item<?> element, QuestionBlock<?> superContainer) {
		List<DefaultMutableTreeNode> found = findNodes(element, superContainer, true);
		if (found == null)
			return null;

		return found.get(0);
	}

	/**
	 * Walks the tree in preorder. Each node equal to superContainer becomes the proposed parent,
	 * and a node equal to element matches when superContainer is null or its parent is that
	 * proposed parent. For example, with two copies of container C, an element is accepted only as
	 * a direct child of the C seen last before it.
	 */
	public List<DefaultMutableTreeNode> findNodes(Item<?> element, QuestionBlock<?> superContainer, boolean firstOnly) {

		List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
		DefaultMutableTreeNode proposedParent = null;

		Enumeration<?> en = ((DefaultMutableTreeNode) tree
				.getModel().getRoot()).preorderEnumeration();

		while (en.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();

			/* Remember the superContainer for a while */
			if (node.getUserObject() != null
					&& node.getUserObject().equals(superContainer)) {
				proposedParent = node;
			}

			if (node.getUserObject() != null
					&& node.getUserObject().equals(element)) {

				/* If superContainer is given, check if in it */
				if (superContainer == null
						|| node.getParent().equals(proposedParent)) {

					if (log.isLoggable(Level.FINE)) {
						TreeNode[] path = node.getPath();
						StringBuffer pathList = new StringBuffer(
								"Found element. Path: [");

						boolean first = true;
						for (TreeNode t : path) {
							if (!first)
								pathList.append(",");
							first = false;
							pathList.append(t);
						}
						pathList.append("]");
						log.log(Level.FINE, pathList.toString());

					}

					list.add(node);
					if (firstOnly)
						return list;
				}

			}
		}

		// Returns null rather than an empty list, and callers test for null.
		if (list.isEmpty())
			return null;

		return list;
	}

	/**
	 * Adds no node: it finds the group's existing node and fires a structure change so its subtree
	 * is read again from the model.
	 */
	@Override
	public void insertGroup(QuestionBlock<?> element, QuestionBlock<?> superContainer, Integer viewTypeFlag,
			Integer... viewTypeFlags) {

		if (!matchesFilter(element, viewTypeFlag, viewTypeFlags))
			return;

		DefaultMutableTreeNode node = findNode(element, superContainer);

		if (node == null) {
			log.log(Level.SEVERE,
					"Could not find node for element " + element
							+ " with parent " + superContainer);
			return;
		}

		if (log.isLoggable(Level.FINE))
			log.log(Level.FINE, "Found node for element " + element
					+ " with parent " + superContainer);

		getModel().nodeStructureChanged(node);
	}

	@Override
	public void insertElements(QuestionBlock<?> postPaste, QuestionBlock<?> superContainer, Item<?> element,
			Integer viewTypeFlag, Integer... viewTypeFlags) {

		if (!matchesFilter(element, viewTypeFlag, viewTypeFlags))
			return;

		DefaultMutableTreeNode node = findNode(postPaste, superContainer);
		if (node == null)
			return;

		// The index comes from postPaste's own order of children under this tree's flags, so the
		// new node lands at the matching position.
		int i = postPaste.indexOfElementIn(element, getFlags());
		insertNode(node, element, i);
	}

	protected DefaultMutableTreeNode insertNode(DefaultMutableTreeNode parentNode, Item<?> element, int i) {
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(element);
		// Only block containers may hold children, which decides leaf display because the model
		// asks allowsChildren.
		newNode.setAllowsChildren(element.isBlockContainer());

		if (log.isLoggable(Level.FINE))
			log.log(Level.FINE, "Node added to " + parentNode + " at index " + i
					+ ": " + newNode);

		getModel().insertNodeInto(newNode, parentNode, i);
		return newNode;
	}

	/**
	 * viewTypeFlag is unboxed, so it must be non-null; null entries in viewTypeFlags are skipped.
	 * For example, with getFlags() = 6, viewTypeFlag 1 gives 1 & 6 = 0, and an extra flag 4 gives
	 * 4 & 6 = 4, so the element passes.
	 */
	boolean matchesFilter(Item<?> element, Integer viewTypeFlag, Integer... viewTypeFlags) {
		if (!element.isVisibleFor(getFlags()))
			return false;

		if ((viewTypeFlag & getFlags()) != 0)
			return true;

		for (Integer flag : viewTypeFlags)
			if (flag != null && (flag & getFlags()) != 0)
				return true;

		return false;
	}

	public abstract int getFlags();

	/**
	 * Removes the element's node from the model once the element passes the view filter; a missing
	 * node is only logged.
	 */
	@Override
	public void insertElement(QuestionBlock<?> superContainer, Item<?> element, Integer viewTypeFlag,
			Integer... viewTypeFlags) {

		if (!matchesFilter(element, viewTypeFlag, viewTypeFlags))
			return;

		DefaultMutableTreeNode node = findNode(element, superContainer);
		if (node == null) {
			if (log.isLoggable(Level.FINE))
				log.log(Level.FINE, "Node " + element + " not found.");
			return;
		}

		if (log.isLoggable(Level.FINE))
			log.log(Level.FINE, "Node removed from " + superContainer + ": "
					+ element);

		getModel().removeNodeFromParent(node);
	}

	/**
	 * Removes the nodes of the given items that no longer stand under their item's parent, such as
	 * the old nodes of moved items; the nodes of items still in place stay.
	 */
	public void removeItems(List<Item> items) {
		for (Item<?> item : items) {
			List<DefaultMutableTreeNode> nodes = findNodes(item, null, false);
			if (nodes == null)
				continue;
			for (DefaultMutableTreeNode node : nodes) {
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
				if (parentNode != null && !item.getParent().equals(parentNode.getUserObject()))
					getModel().removeNodeFromParent(node);
			}
		}
	}

	/**
	 * Each element is looked up under its own block, and all paths are set in one call so
	 * listeners see a single selection change.
	 */
	public void selectElements(List<Item<?>> selectionList) {
		TreePath[] paths = new TreePath[selectionList.size()];
		for (int i = 0; i < selectionList.size(); i++) {
			Item<?> element = selectionList.get(i);
			DefaultMutableTreeNode selectNode = findNode(element, element.getBlock());
			paths[i] = new TreePath(selectNode.getPath());
		}

		tree.setSelectionPaths(paths);
	}

	public ElementController<?> getHost() {
		return host;
	}

	/**
	 * Walks node up until both paths have the same length, then compares. For example, counts 4
	 * and 2 take two steps up before the equals check.
	 */
	public static boolean isAncestorPath(TreePath node, TreePath ancestor) {
		int countNode = node.getPathCount();
		int countAnc = ancestor.getPathCount();

		if (countNode <= countAnc)
			return false;

		while (countNode != countAnc) {
			node = node.getParentPath();
			countNode--;
		}

		return node.equals(ancestor);
	}

	/**
	 * Records the row offsets, relative to idx, of expanded rows, stopping at the first row that
	 * is not below the row at idx. For example, row 0 expanded, row 1 its child, and row 2 a
	 * sibling gives ",0".
	 */
	public static String collectExpandState(final JTree tree, int idx) {
		TreePath root = tree.getPathForRow(idx);
		StringBuffer sb = new StringBuffer();

		int count = tree.getRowCount();
		for (int i = idx; i < count; i++) {
			TreePath p = tree.getPathForRow(i);
			if (i != idx && !isAncestorPath(p, root))
				return sb.toString();

			if (tree.isExpanded(p)) {
				sb.append(",").append(i - idx);
			}
		}

		return sb.toString();
	}

	public static void restoreExpandState(final JTree tree, int idx,
			String expandState) {
		// The tokenizer skips the leading comma, and each offset is added to idx, so rows must
		// line up with those seen when the state was captured.
		StringTokenizer tkn = new StringTokenizer(expandState, ",");
		while (tkn.hasMoreTokens()) {
			tree.expandRow(idx
					+ Integer.parseInt(tkn.nextToken()));
		}
	}

}
