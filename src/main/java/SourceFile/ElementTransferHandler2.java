/*
 * Drag-and-drop handler for catalog tree elements of transfer type 1. validateSingleDrop checks
 * one proposed drop and returns a message to reject it or null to accept. importData moves or
 * copies the dragged items into the target block one after another, so copied containers keep
 * their children inside the copies. validateDropTarget, used by both, compares the min and max
 * indices of filter questions and their blocks with the drop position inside one catalog.
 * onDragStart removes top-level and non-editable items before a drag begins.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

public class ElementTransferHandler2 extends AbstractTreeTransferHandler {

	private static final Logger logger = Logger.getLogger(ElementTransferHandler2.class.getName());

	protected ElementTransferHandler2(BaseTreeView treeView,
			boolean importAvailable, boolean useMove) {
		super(treeView, importAvailable, useMove);
	}

	@Override
	protected String validateSingleDrop(QuestionBlock<?> target, ItemPath path,
			TransferSupport support) {
		target = resolveBlock(target);
		Item sourceItem = path.getItem();
		// A child index of -1 from getDropChildIndex becomes 0, the first position.
		int childIndex = getDropChildIndex(support);
		if (childIndex == -1)
			childIndex = 0;
		boolean isDrag = (support.getDropAction() & TransferHandler.MOVE) == TransferHandler.MOVE;
		String msg;
		// A move, with the MOVE bit set, out of a catalog that is not writable is rejected before
		// any other check; copying from it stays possible.
		if (!sourceItem.getCatalog().isWritable() && isDrag) {
			return "Aus einem gesperrten Katalog d\u00fcrfen keine Elemente entfernt werden.";
		}
		msg = target.validateElement(sourceItem, childIndex, !isDrag,
				getTransferType());
		if (msg != null) {
			return msg;
		}
		// A drop at an index equal to the count of transfer-type elements, after the last one, is
		// refused with a non-null message; e.g. with 3 elements, index 3 is refused.
		if (target.countElementsWith(getTransferType()) == childIndex)
			return "DO NOT ALLOW DROP - NO REASON DISPLAYED";
		// The COPY bit is tested on its own here, while validateElement above received the inverse
		// of the MOVE bit.
		boolean copyMode = (support.getDropAction() & TransferHandler.COPY) == TransferHandler.COPY;
		msg = validateDropTarget(sourceItem, target, childIndex,
				getTransferType(), copyMode);
		if (msg != null) {
			return msg;
		}
		return null;
	}

	/**
	 * Identity hook that subclasses may override to map the drop target to another block;
	 * validation and import both pass their target through it.
	 */
	protected QuestionBlock<?> resolveBlock(QuestionBlock<?> child) {
		return child;
	}

	@Override
	protected int getTransferType() {
		return 1;
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		// Extract transfer data.
		QuestionBlock p = resolveBlock(getDropTargetElement(support));
		// get index where element(s) is/are leaved
		int childIndex = getDropChildIndex(support);
		if (childIndex == -1)
			childIndex = 0;
		List<ItemPath> items = getTransferredNodes(support);
		if (items == null)
			return false;
		List<Item> dragged = new ArrayList<Item>(items.size());
		for (ItemPath itemPath : items) {
			Item item = itemPath.getItem();
			dragged.add(item);
		}
		// All dragged items are prepared together before any of them is duplicated or attached.
		Item.prepareAll(dragged);
		// imports the element(s) to the target
		Set<QuestionBlock> importWritable = new HashSet<QuestionBlock>();
		boolean isCopy = (support.getDropAction() & TransferHandler.COPY) == TransferHandler.COPY;
		// Maps each copied container's source block to its copy's source block, so a later item
		// whose parent is such a block is duplicated into the copy rather than the drop target;
		// this only works for items listed after their parent container.
		Map<QuestionBlock, QuestionBlock> newSourceBlocks = new HashMap<QuestionBlock, QuestionBlock>();
		for (Item item : dragged) {
			QuestionBlock sourceParent = item.getBlock();
			if (isCopy) {
				QuestionBlock targetParent = newSourceBlocks.get(sourceParent);
				if (targetParent == null) {
					targetParent = p;
				}
				Item copy = item.duplicate("{0}", targetParent);
				if (item.isContainer()) {
					newSourceBlocks.put(item.getSourceBlock(),
							copy.getSourceBlock());
				}
				item = copy;
			} else {
				// A move that validateDropTarget rejects is skipped while the remaining items
				// still import.
				String msg = validateDropTarget(item, p, childIndex,
						getTransferType(), false);
				if (msg != null) {
					continue;
				}
				importWritable.add(sourceParent);
			}
			// attachTo returns the index where the item landed and the next item goes right after
			// it, which keeps the dragged order; e.g. a first item landing at 2 puts the next at
			// 3.
			childIndex = item.attachTo(p, childIndex, isCopy,
					treeModel.getFlags()) + 1;
		}
		// Page breaks in the target are resolved once after all items are attached, then the
		// dragged originals are removed from the tree model.
		p.resolvePageBreaks();
		treeModel.removeItems(dragged);
		return true;
	}

	public static String validateDropTarget(Item<?> dragged,
			QuestionBlock<?> targetQB, int index, int transferType, boolean copy) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Proposed child index: " + index);
			logger.log(Level.FINE, "Min index of targetQB: "
					+ targetQB.getMinIndex());
			logger.log(Level.FINE, "Max index of targetQB: "
					+ targetQB.getMaxIndex());
			logger.log(Level.FINE, "Min index of dragged: "
					+ dragged.getMinIndex());
			logger.log(Level.FINE, "Max index of dragged: "
					+ dragged.getMaxIndex());
		}
		// Only drops within the same catalog are checked; a target in another catalog passes with
		// null.
		if (!dragged.getCatalog().equals(targetQB.getCatalog())) {
			return null;
		}
		// Index -1 means the last child, and an index at or past the child count passes; e.g. with
		// 4 children, -1 becomes 3 and 4 passes.
		if (index == -1) {
			index = targetQB.getChildCount() - 1;
		} else if (index >= targetQB.getChildCount()) {
			return null;
		}
		if (dragged.isSubBlock()) {
			QuestionBlock2 dqb = dragged.asSubBlock();
			// The min index of the element now at the drop index stands for the position the
			// dragged block would take.
			int currMinIndex = targetQB.getElement(index).getMinIndex();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "proposed min index of block: "
						+ currMinIndex);
			}
			// check if the dragged blockcontainer contains filtered questions
			// that must occur in this block after the new dropped position
			int nFiltered = dqb.getElementCount();
			// For each question of the dragged block, a flattened or randomized target rejects the
			// drop; if the drop position's min index is at or below the question's max index, the
			// question must already sit in the target block before the drop index.
			for (int i = 0; i < nFiltered; i++) {
				AbstractQuestion q = dqb.getQuestion(i).getQuestion();
				int maxIndex = q.getMaxIndex();
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "max index of filterquestion: "
							+ maxIndex);
				}
				// return error if the block has been flattened
				// or randomized
				if (targetQB.isFlattened() || targetQB.isRandomized()) {
					return Messages.getString(
							"filterquestion.er.randomized", new Object[0]);
				}
				if (currMinIndex <= maxIndex) {
					if (!targetQB.equals(q.getBlock())) {
						return Messages.getString(
								"filterquestion.er.beforequest",
								new Object[0]);
					}
					if (targetQB.indexOfElementIn(q, transferType) >= index) {
						return Messages.getString(
								"filterquestion.er.beforequest",
								new Object[0]);
					}
				}
			}
			// check if something has to occur in a block that is dropped behind
			// the new dropped position
			for (Object o : dqb.getQuestions()) {
				AbstractQuestion q = (AbstractQuestion) o;
				for (QuestionBlock2 blk : QuestionBlock2.blocksOf(q)) {
					// check if q occurs in a block child of dragged
					QuestionBlock p = blk.getBlock();
					// Walks up the parents until null, a top-level block or the dragged item, to
					// tell whether blk lies inside the dragged block.
					while (p != null && !p.isTopLevel() && !p.equals(dragged)) {
						p = p.getBlock();
					}
					if (p != null && p.equals(dragged)) {
						// q does not count in this case
						continue;
					}
					int minIndex = blk.getMinIndex();
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "min index of block: " + minIndex);
					}
					if (minIndex < currMinIndex) {
						return Messages.getString(
								"filterquestion.er.afterblock",
								new Object[0]);
					}
				}
			}
		} else if (dragged.isFilterQuestion()) {
			// A dragged filter question is rejected where any of its blocks starts before the max
			// index of the element at the drop position; e.g. a block min of 5 against a max of 7
			// fails, 7 against 7 passes.
			AbstractQuestion dq = dragged.getFilterQuestion();
			int currMaxIndex = targetQB.getElement(index).getMaxIndex();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "proposed max index of filterquestion: "
						+ currMaxIndex);
			}
			for (QuestionBlock2 blk : QuestionBlock2.blocksOf(dq)) {
				int minIndex = blk.getMinIndex();
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "min index of block: " + minIndex);
				}
				if (minIndex < currMaxIndex) {
					return Messages.getString("filterquestion.er.afterblock",
							new Object[0]);
				}
			}
		}
		return null;
	}

	@Override
	protected void onDragStart(List<ItemPath> items) {
		// top-level and non-editable elements cannot be dragged
		List<ItemPath> junk = new ArrayList<ItemPath>();
		for (ItemPath path : items) {
			Item item = path.getItem();
			if (item.isTopLevel()) {
				junk.add(path);
			} else if (!item.isEditable()) {
				junk.add(path);
			}
		}
		// Removal waits until after the loop, since changing the list inside the for-each would
		// throw ConcurrentModificationException; the caller's list is changed in place.
		items.removeAll(junk);
	}

}
