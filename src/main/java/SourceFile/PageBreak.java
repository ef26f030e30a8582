/*
 * List row marking a page break. It stores its own row index in the list and a page number, and
 * the editor shifts both as rows are inserted or removed. Its label shows the page number plus
 * one.
 */
package SourceFile;

public class PageBreak implements NumberedItem {
	private int index;
	private int pageNumber;

	public PageBreak(int index, int position) {
		this.index = index;
		this.pageNumber = position;
	}

	@Override
	public int getPosition() {
		return pageNumber;
	}

	@Override
	public void setPosition(int position) {
		this.pageNumber = position;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return Messages.getString("userqs.questioneditor.pagebreak", new Object[]{pageNumber + 1});
	}
}
