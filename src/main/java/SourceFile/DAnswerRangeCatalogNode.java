/*
 * Root tree node that groups all answer ranges of one catalog. It cannot be deleted, duplicated or
 * given a question type. Its end text counts the ranges, and it is shown only for one flag bit.
 */
package SourceFile;

/** root node for all {@link DAnswerRange} of a catalog */
public class DAnswerRangeCatalogNode extends QuestionBlock<DAnswerRangeCatalogNode> {
	private Survey catalog;

	public DAnswerRangeCatalogNode(Survey catalog0) {
		super(catalog0.getMainLanguage(), "Antwortbereiche");
		catalog = catalog0;
		// The footer added here is a child too, so getEndText subtracts one from the child count.
		addFooter();
	}

	@Override
	public boolean isFixed() {
		return true;
	}

	@Override
	public boolean isDeletable() {
		return false;
	}

	@Override
	public Survey getCatalog() {
		return catalog;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public QuestionType2 getType() {
		return null;
	}

	public DAnswerRangeCatalogNode duplicate(String namePattern, QuestionBlock<?> parent) {
		// Always throws, so this node is never copied along with a catalog.
		throw new UnsupportedOperationException("Not duplicatable");
	}

	@Override
	public void delete() {}

	@Override
	public boolean isVisibleFor(int flags) {
		// Visible only when bit 0x400 of the flags is set; other bits do not matter.
		return (flags & 0x400) != 0;
	}

	@Override
	public String getEndText() {
		int n = getChildCount() - 1;
		// With no ranges, n is 0 and the singular text is still used, the same as for one range.
		if (n > 1) {
			return "<" + n + " Antwortbereiche im Katalog " + catalog.getDisplayName() + ">";
		} else {
			return "<Ein Antwortbereich im Katalog " + catalog.getDisplayName() + ">";
		}
	}
}
