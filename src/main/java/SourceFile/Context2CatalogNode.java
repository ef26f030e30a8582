package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node that gathers the contact lists of a catalog under one entry; it belongs to the catalog
 * it was made for.
 */
public class Context2CatalogNode {

	private final Survey catalog;
	private final List<Context2> contexts = new ArrayList<>();

	public Context2CatalogNode(Survey catalog) {
		this.catalog = catalog;
	}

	public void addContext(Context2 context) {
		contexts.add(context);
	}

	public int getChildCount() {
		return contexts.size();
	}

	public Item<?> getChild(int index) {
		return contexts.get(index);
	}

	/**
	 * The label the tree shows for the node.
	 */
	@Override
	public String toString() {
		return "Kontaktlisten";
	}
}
