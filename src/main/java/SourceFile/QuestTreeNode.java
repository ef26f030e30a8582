package SourceFile;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * A node in a Question Row tree.
 */
public class QuestTreeNode implements Serializable {

	/**
	 * The live list is returned by getChildren(), so callers can change it directly.
	 */
	private final List<QuestTreeNode> children = new LinkedList<>();
	private final QuestionItem2 row;

	/**
	 *
	 * @param row 'our' row, may be null
	 */
	public QuestTreeNode(QuestionItem2 row) {
		this.row = row;
	}

	public void addChild(QuestTreeNode child) {
		children.add(child);
	}

	public List<QuestTreeNode> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		return String.format("QRC{%s,children=%d}", row != null ? row.toString() : "NO-ROW", children.size());
	}

	/**
	 * Whether this node's row starts a filtered block. If so, its block can be retrieved.
	 * @see #getQuest()
	 */
	public boolean isFilteredBlock2() {
		return row != null && row.getType() == RowType.FILTERED_BLOCK_START;
	}

	/**
	 * Loads the question block referenced by this node's row.
	 * @see #isFilteredBlock2() is recommended to ask first
	 */
	public QuestionBlock3 getQuest() {
		// Fails only when the row is null; it does not check that the row is a filtered block
		// start.
		Objects.requireNonNull(row, "no QuestRow! Maybe ask isFilteredBlock() first?");

		// The row's number is used as the block id to load.
		return QuestionBlock3.load(row.getNumber());
	}

}
