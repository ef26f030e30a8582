/*
 * Walks a copied list of integers in consecutive pages of pageSize. nextPage must be called before
 * the first page is read; currentPageText then joins the current window with commas. Example: 5
 * items and pageSize 2 give windows [0,2), [2,4) and [4,5), then false.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class PageIterator {

	@NotNull
	private final List<Integer> items;

	private final int total;

	private final int pageSize;

	private int start = 0;

	private int end = 0;

	public PageIterator(final Collection<Integer> items, final int pageSize) {
		this.total = items.size();
		this.items = new ArrayList<Integer>(items);
		this.pageSize = pageSize;
	}

	/**
	 * After the last page start and end both equal total, so later calls keep returning false. A
	 * pageSize of 0 returns false at once.
	 */
	public boolean nextPage() {
		final int newStart = Math.min(total, end);
		final int newEnd = Math.min(total, newStart + pageSize);
		start = newStart;
		end = newEnd;
		return start < end;
	}

	public String currentPageText() {
		// hint: end is not inclusive
		return StringUtils.join(items.subList(start, end), ",");
	}

	public int getStart() {
		return start;
	}

	public int getTotal() {
		return total;
	}

	public int getPageSize() {
		return pageSize;
	}

}
