package SourceFile;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * TransferHandler for {@link ElementTree}.
 *
 */
public abstract class AbstractTreeTransferHandler extends TransferHandler {

	/**
	 * Element tree model.
	 */
	protected BaseTree treeModel;

	/**
	 * When false, canImport always rejects, so this handler only exports.
	 */
	private final boolean importEnabled;

	/**
	 * Passed unchanged to every ItemTransferable created in createTransferable.
	 */
	private final boolean moveAllowed;

	/**
	 * Initializes this instance. If {@code importEnabled} is {@code false},
	 * no drop will be accepted.
	 * 
	 * @param treeModel the element tree model.
	 * @param importEnabled indicates whether data import is allowed (otherwise
	 *        just exports will be allowed).
	 * @param moveAllowed flag handed to the created transferable.
	 */
	protected AbstractTreeTransferHandler(BaseTree treeModel,
			boolean importEnabled, boolean moveAllowed) {

		this.treeModel = treeModel;
		this.importEnabled = importEnabled;
		this.moveAllowed = moveAllowed;
	}



	/**
	 * Checks run cheapest first; the tooltip is hidden on the early exits so a stale reason does
	 * not linger over a position that is not a drop.
	 */
	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {

		if (!importEnabled)
			return false;

		// only items of the local flavor can be imported
		if (support.isDataFlavorSupported(ItemTransferable.LOCAL_FLAVOR)) {
			// deny drop if the host refuses it
			if (treeModel.getHost().copyValue(false)) {
				return false;
			}

			// block import if is not a drop
			if (!support.isDrop()) {
				DropTooltip.hideTooltip();
				return false;
			}

			// block import if no drop target selected
			ItemPath dropTarget = getDropTarget(support);
			if (dropTarget == null) {
				DropTooltip.hideTooltip();
				return false;
			}

			// Null means the transfer data could not be read; the method then falls through to
			// false without touching the tooltip.
			List<ItemPath> items = getTransferredNodes(support);
			if (items != null) {
				String reason = validateDrop(items, support);
				// Shows the reason, or hides the tooltip when the reason is null, so the tooltip
				// always matches the result returned.
				DropTooltip.showDropTooltip(support, reason);
				return reason == null;
			}
		}
		return false;
	}

	/**
	 * Returns the list of items.
	 * 
	 * @param support the current transfer support.
	 * @return the list of items, or {@code null} if the data cannot be read.
	 */
	public static List<ItemPath> getTransferredNodes(TransferSupport support) {
		try {
			return ((TransferData) support.getTransferable().getTransferData(
					ItemTransferable.LOCAL_FLAVOR)).getItems();
		} catch (UnsupportedFlavorException | IOException e) {
			return null;
		}
	}

	/**
	 * Returns the transferred index.
	 * 
	 * @param support the current transfer support.
	 * @return the transferred index, or {@code -1} if the data cannot be read.
	 */
	public static int getTransferredIndex(TransferSupport support) {
		try {
			return ((TransferData) support.getTransferable().getTransferData(
					ItemTransferable.LOCAL_FLAVOR)).getIndex();
		} catch (UnsupportedFlavorException | IOException e) {
			return -1;
		}
	}


	/**
	 * Returns false when the transfer data cannot be read.
	 */
	public static boolean isTransferredFlagged(TransferSupport support) {
		try {
			return ((TransferData) support.getTransferable().getTransferData(
					ItemTransferable.LOCAL_FLAVOR)).isFlagged();
		} catch (UnsupportedFlavorException | IOException e) {
			return false;
		}
	}



	/**
	 * Validates the drop of all {@code selectedItems} on the current drop target.
	 * 
	 * @param selectedItems the dragged items.
	 * @param support the current transfer support.
	 * @return a reason why the drop cannot be accepted, or {@code null}.
	 */
	protected final String validateDrop(List<ItemPath> selectedItems,
			TransferSupport support) {
		// Throws if there is no drop target; canImport only calls this after getDropTarget has
		// returned non-null.
		QuestionBlock<?> target = getDropTargetElement(support);
		if (!isTargetEditable(target)) {
			return "Der Ziel-Block ist nicht editierbar.";
		}

		// validate each drop
		for (ItemPath item : selectedItems) {
			String reason = validateSingleDrop(target, item, support);
			if (reason != null)
				return reason;
		}
		// validate group drop
		if (selectedItems.size() > 1) {
			String reason = validateMultiDrop(selectedItems);
			if (reason != null)
				return reason;
		}
		return null;
	}

	/**
	 * Validates if all selected {@code items} can be moved or copied as a group.
	 * Returns a reason String, if drop cannot be allowed, otherwise, if drop
	 * can be accepted this method returns {@code null}.
	 * <p>
	 * Method is called if two or more elements are moved or copied,
	 * providing all items of {@code items} as the one argument. Override this
	 * method to allow or deny drop execution, even if in method
	 * {@link #validateSingleDrop(QuestionBlock, ItemPath, TransferSupport)}
	 * single drop is successful.
	 * <p>
	 * Default implementation allows drop execution.
	 * 
	 * @param items the dragged items.
	 * @return {@code null} if {@code items} can be dropped as a group,
	 *         otherwise a String reason why drop cannot be accepted.
	 */
	protected String validateMultiDrop(List<ItemPath> items) {
		return null;
	}



	/**
	 * Checks whether the drop target block is editable.
	 * 
	 * @param block the drop target block.
	 * @return {@code true} if the block is editable.
	 */
	protected boolean isTargetEditable(QuestionBlock<?> block) {
		return block.isEditable();
	}

	/**
	 * Checks whether {@code draggedItem} can be copied using drag and drop
	 * to block {@code target}. Returns a detailed description, why drop cannot
	 * be accepted or {@code null} if drop can be accepted by target.
	 * 
	 * @param target the drop target.
	 * @param draggedItem the dragged item.
	 * @param support the transfer support.
	 * @return a reason why drop cannot be executed, or {@code null} if drop can
	 *         be handled.
	 */
	protected abstract String validateSingleDrop(
			QuestionBlock<?> target, ItemPath draggedItem, TransferSupport support);

	/**
	 * Returns the child index after drop.
	 * 
	 * @param support the current transfer support.
	 * @return the new child index after drop.
	 */
	protected static int getDropChildIndex(TransferSupport support) {
		return ((JTree.DropLocation) support.getDropLocation()).getChildIndex();
	}

	/**
	 * Returns the drop target.
	 * 
	 * @param support the current transfer support.
	 * @return the drop target element.
	 */
	protected static ItemPath getDropTarget(TransferSupport support) {
		// A drop location with no path, such as empty space below the last row, yields no target.
		TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
		if (path == null) {
			return null;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();

		if (node == null) {
			return null;
		}
		Object obj = node.getUserObject();
		// Overlay nodes are never drop targets, even though they are items.
		if (obj instanceof Item && !(obj instanceof Overlay)) {
			return new ItemPath((Item<?>) obj, path);
		} else {
			return null;
		}
	}

	/**
	 * Returns the block of the drop target.
	 * 
	 * @param support the current transfer support.
	 * @return the drop target block.
	 */
	protected QuestionBlock<?> getDropTargetElement(TransferSupport support) {
		// Callers must ensure a drop target exists; a missing one is treated as a programming
		// error.
		ItemPath target = getDropTarget(support);
		if (target == null) {
			throw new NullPointerException(
					"Programming error. DQBEWithPath is null.");
		}
		// A target whose item is not a block container is rejected with an exception rather than a
		// null result.
		QuestionBlock<?> catalog = target.getItem().asBlockContainer();
		if (catalog == null) {
			throw new IllegalStateException(
					"Programming error. target.getAllowsChildren() is true, which is wrong.");
		}
		return catalog;
	}

	protected abstract int getTransferType();

	@Override
	public int getSourceActions(JComponent comp) {
		return DnDConstants.ACTION_COPY_OR_MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent comp) {
		// onDragStart runs even for an empty selection, and no drag starts when nothing is
		// selected.
		List<ItemPath> treePaths = ElementController.getSelectedNodes((JTree) comp);
		onDragStart(treePaths);
		if (treePaths.isEmpty())
			return null;
		else {
			return new ItemTransferable(treePaths, getTransferType(),
					moveAllowed);
		}
	}

	/**
	 * Execute action on dragged element drag start.
	 * 
	 * @param treePaths the selected path.
	 */
	protected abstract void onDragStart(List<ItemPath> treePaths);


	/**
	 * Records the export time so DropTooltip suppresses tooltips briefly after a drag ends.
	 */
	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		// mark end of export, hide tooltip
		DropTooltip.recordExportDone();
	}


}
