/*
 * Links nodes through parent pointers. find walks to the root and then repoints the path, and
 * union joins two roots by rank. A node's set is whatever root find reaches.
 */
package SourceFile;

/**
 * A node of a disjoint-set forest (union-find), used to label connected pixel regions. Each set is
 * represented by its root node; union by rank and path compression keep the trees flat.
 */
public class UnionNode {

	/**
	 * A new node is its own root, a set of one.
	 */
	private UnionNode parent = this;

	private int rank;

	/**
	 * @return the root node that represents the set of this node
	 */
	public UnionNode find() {
		UnionNode root = this;
		while (root.parent != root) {
			root = root.parent;
		}
		// Path compression: every node on the way now points at the root directly.
		UnionNode node = this;
		while (node.parent != root) {
			UnionNode next = node.parent;
			node.parent = root;
			node = next;
		}
		return root;
	}

	/**
	 * Merges the sets of this node and the other node.
	 *
	 * @return the root node that represents the merged set
	 */
	public UnionNode union(UnionNode other) {
		UnionNode a = find();
		UnionNode b = other.find();
		if (a == b) {
			return a;
		}
		if (a.rank < b.rank) {
			a.parent = b;
			return b;
		}
		b.parent = a;
		// With equal ranks, a takes b and its rank grows by one; for example, two fresh nodes give
		// a root of rank 1.
		if (a.rank == b.rank) {
			a.rank++;
		}
		return a;
	}
}
