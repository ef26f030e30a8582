/*
 * Controller base for a question catalog panel that places new items, chiefly page breaks, into
 * the catalog tree and supplies the toolbar buttons and selection listeners for it. The page-break
 * and clear buttons are built lazily and cached. The clear button's action and enabler and the
 * selection listener list all share one MoveToTrashJob. setCurrentItem picks a target block and
 * offset from an explicit sibling, or else from the last selected item or the selected value,
 * inserts the item there and selects it in the tree. Subclasses fix the page-break scope, which
 * gates both setCurrentItem and setEditable.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class AbstractQuestionController extends ElementController<QuestionCatalogPanel> {

	private static final Logger logger = Logger.getLogger(AbstractQuestionController.class
			.getName());

	private FormField[] toolbarActions;

	/**
	 * Shared by ClearAction, ClearEnabler and the listener list from getDataSources, so all of
	 * them work on this same job instance.
	 */
	MoveToTrashJob trashJob = new MoveToTrashJob(this, true);

	private List<ValueAccessor<Collection<? extends Item<?>>>> selectionListeners;

	protected AbstractQuestionController(QuestionCatalogPanel owner) {
		super(owner);
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public void reset() {
		releaseEditor();
		treePanel.setElements(owner.getCatalogs());
		scrollToTop();
	}

	@Override
	public FormField[] getChangeListeners() {
		// Built once and cached, so later calls return the same array and the same buttons with
		// their validators; the page-break button comes first, then the clear button.
		if (toolbarActions == null) {
			Vector<FormField> v = new Vector<FormField>(6);
			v.add(createPageBreakButton(this));
			v.add(createClearButton());
			toolbarActions = new FormField[v.size()];
			toolbarActions = v.toArray(toolbarActions);
		}
		return toolbarActions;
	}

	@Override
	public List<ValueAccessor<Collection<? extends Item<?>>>> getDataSources() {
		// Created on the first call and returned as the live list, so anything a caller adds stays
		// there for later callers too.
		if (selectionListeners == null) {
			selectionListeners = new ArrayList<ValueAccessor<Collection<? extends Item<?>>>>();
			selectionListeners.add(trashJob);
		}
		return selectionListeners;
	}

	private IconButton2 createClearButton() {
		IconButton2 clearButton = new IconButton2("tb_clear",
				"Element(e) löschen");
		clearButton.addActionListener(new ClearAction(this));
		clearButton.setValidator(new ClearEnabler(this));
		return clearButton;
	}

	private IconButton2 createPageBreakButton(
			ElementController<QuestionCatalogPanel> classGroupView) {
		IconButton2 pageBreak = new IconButton2("tb_new_pagebreak", Messages.getString(
				"klausurview.tt.insertpagebreak", new Object[0]));
		// This break is created once per button and only handed to PageBreakEnabler for
		// validation; PageBreakAction creates a fresh break on each click.
		PageBreakItem newBreak = new PageBreakItem(getPageBreakScope(),
				Language.CANONICAL_LANGUAGE);
		pageBreak.addActionListener(new PageBreakAction(this, classGroupView));
		pageBreak
				.setValidator(new PageBreakEnabler(this, classGroupView, newBreak));

		return pageBreak;
	}

	protected abstract PageBreakScope getPageBreakScope();

	@Override
	<S extends Item<S>, T extends Class<S>> AbstractBlockEditor<?> createEditor(
			T clazz, boolean inline) {
		return AbstractBlockEditor.createEditorSimple(clazz, inline);
	}

	@Override
	public void setCurrentItem(Item<?> q, Item<?> preferredSibling) {

		// Unattached items and items whose page break has another scope than this controller's are
		// ignored, so a controller only places items of its own scope.
		if (!q.isAttached()
				|| q.getPageBreak().getScope() != getPageBreakScope()) {
			return;
		}

		QuestionBlock insertInto = null;
		int offset = 0;

		// With no explicit sibling, the last selected item is the anchor; when that item is itself
		// a question block, insertInto starts as that block.
		if (preferredSibling == null) {
			List selected = getSelectedItems();
			if (!selected.isEmpty()) {
				preferredSibling = (Item) selected.get(selected.size() - 1);
				insertInto = preferredSibling.asQuestionBlock();
				if (insertInto == preferredSibling) {
					// if preferredSibling was expanded move new question to the
					// first position in that block
					TreeNode[] path = getTreeView().getNodePath(insertInto,
							insertInto.getBlock());
					// A missing path or an expanded block makes the new item go to offset 0 inside
					// that block; a collapsed block instead makes the item its sibling in the
					// parent block, unless the block has no parent.
					if (path == null
							|| getTreeView().getTree().isExpanded(new TreePath(path))) {
						preferredSibling = null;
					} else {
						if (insertInto.getBlock() != null) {
							insertInto = insertInto.getBlock();
						} // else insert into TOP_LEVEL is allowed
					}
				}

			} else {
				// With nothing selected, the selected value serves as both anchor and target
				// block.
				preferredSibling = getSelectedValue();
				insertInto = preferredSibling.asQuestionBlock();
			}
		} else {
			// An explicit sibling puts the new item right after it in the sibling's own block.
			insertInto = preferredSibling.getBlock();
		}

		if (insertInto == null) {
			return; // detached element
		}

		if (preferredSibling != null) {
			// Offset is one past the sibling's index among elements of this controller's item
			// type; e.g. a sibling at index 2 gives offset 3.
			offset = insertInto.indexOfElementIn(preferredSibling,
					getItemType()) + 1;
			// if preferredSibling is an expanded block container the new item
			// goes to the first position of the block shown below it
			if (preferredSibling.isBlockContainer()) {
				QuestionBlock tempQB;
				// A new block container is checked against the sibling's own block, any other item
				// against the sibling's source block; only if that node is expanded does the item
				// move into it at offset 0.
				if (q.isBlockContainer()) {
					tempQB = preferredSibling.getBlock();
				} else {
					tempQB = preferredSibling.getSourceBlock();
				}
				DefaultMutableTreeNode selectedTreeNode = getTreeView().findNode(tempQB,
						insertInto);
				if (selectedTreeNode != null) {
					TreeNode[] path = selectedTreeNode.getPath();
					if (path != null && path.length > 0) {
						TreePath tp = new TreePath(path);
						if (getTreeView().getTree().isExpanded(tp)) {
							insertInto = tempQB;
							offset = 0;
						}
					}
				}
			}
		}
		insertInto.insertElement(q, offset, getItemType());
		getTreeView().selectElement(q, insertInto, true);
	}

	@Override
	public void setEditable(Item<?> q, boolean b) {
		if (!q.isWritable() || !q.isAttached()
				|| q.getPageBreak().getScope() != getPageBreakScope()) {
			return;
		}
		q.detach();
	}

}
