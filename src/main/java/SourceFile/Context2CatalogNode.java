/*
 * Tree node that lists the contact lists given to addContext, in the order they were added. The
 * tree reads them through getChildCount and getElement. It always reports level 0 and no question
 * type, refuses duplicate and does nothing on delete. Its visibility depends only on the flags
 * passed in.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node that gathers the contact lists of a catalog under one entry; it belongs to the catalog
 * it was made for. Like {@link DAnswerRangeCatalogNode} it is a fixed block of the tree, so the
 * trees' renderers show it as an element; the contact lists stay children of their catalog.
 */
public class Context2CatalogNode extends QuestionBlock<Context2CatalogNode> {

	private final Survey catalog;
	/**
	 * Filled only through addContext. Nothing removes entries, so the children are every list
	 * added since the node was made.
	 */
	private final List<Context2> contexts = new ArrayList<>();

	public Context2CatalogNode(Survey catalog) {
		super(catalog.getMainLanguage(), "Kontaktlisten");
		this.catalog = catalog;
	}

	public void addContext(Context2 context) {
		contexts.add(context);
	}

	@Override
	public int getChildCount() {
		return contexts.size();
	}

	@Override
	public Item<?> getElement(int index) {
		return contexts.get(index);
	}

	@Override
	public boolean isFixed() {
		return true;
	}

	/** A fixed node of the tree: the user deletes its contact lists, not the node. */
	@Override
	public boolean isDeletable() {
		return false;
	}

	@Override
	public Survey getCatalog() {
		return catalog;
	}

	/** A top node of the catalog's tree, as DAnswerRangeCatalogNode. */
	@Override
	public int getLevel() {
		return 0;
	}

	/** No question type: the node is a block of contact lists, not a question. */
	@Override
	public QuestionType2 getType() {
		return null;
	}

	/**
	 * Always throws, because this node cannot be copied.
	 */
	public Context2CatalogNode duplicate(String namePattern, QuestionBlock<?> parent) {
		throw new UnsupportedOperationException("Not duplicatable");
	}

	/** Nothing is stored for the node itself (see isDeletable). */
	@Override
	public void delete() {}

	/** Shown where its contact lists are, see {@link Context2#isVisibleFor(int)}. */
	@Override
	public boolean isVisibleFor(int flags) {
		// Flags of 0 always show the node. Any other flags show it only when they share at least
		// one bit with the mask.
		return flags == 0 || (flags & 0x408) != 0;
	}

	/**
	 * The label the tree shows for the node.
	 */
	@Override
	public String toString() {
		return "Kontaktlisten";
	}
}
