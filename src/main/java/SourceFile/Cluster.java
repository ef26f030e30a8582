/*
 * Base type for a group of scanned pages that belong together, kept sorted by name. The static
 * create method picks the subclass by weighing the count of ignored pages against the total page
 * count of the first non-ignored page, and subclasses supply name, state and completeness. Shared
 * queries compute remaining and repeated page numbers while skipping ignored pages, and the form
 * id and pseudonym confirmation are loaded once and then cached.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Exkludiert ignorierte / leere Seiten
 */
public abstract class Cluster implements Comparable<Cluster> {

	/**
	 * Wichtig, muss immer sortiert sein.
	 */
	protected List<ImgRecPair> pages = new ArrayList<>();

	private Integer id;

	/**
	 * Caches the result of isPseudonymConfirmed; null until the first call.
	 */
	private Boolean complete;

	private boolean locked = false;

	/**
	 * Rejects an empty list, so every cluster has a first page for getId2 and
	 * isPseudonymConfirmed.
	 */
	public Cluster(@NotNull List<ImgRecPair> pages) {
		if (pages.isEmpty()) {
			throw new IllegalArgumentException("cant create a cluster without pages");
		}
		this.pages.addAll(pages);
		this.pages.sort(PageFactory.NAME_COMPARATOR);
		PageFactory.getInstance().setClustered(pages, isComplete());
	}

	/**
	 * All pages ignored gives an IgnoredCluster; otherwise, with 5 pages of which 1 is ignored and
	 * a stated total of 4, 4 + 1 = 5 gives a CompleteCluster, and any other count gives an
	 * IncompleteCluster.
	 */
	static Cluster create(@NotNull List<ImgRecPair> ipc, String name) {

		int ignored = (int) StreamEx.of(ipc).filter(ip -> PageFactory.pageOf(ip).isIgnored()).count();
		if (ignored == ipc.size()) {
			return new IgnoredCluster(ipc);
		} else {
			ImgRecPair pair = StreamEx.of(ipc).findFirst(ip -> !PageFactory.pageOf(ip).isIgnored()).get();
			int total = PageFactory.pageOf(pair).getTotalPages();
			if (total + ignored == ipc.size()) {
				return new CompleteCluster(ipc, name);
			} else {
				return new IncompleteCluster(ipc, name);
			}
		}
	}

	public List<ImgRecPair> getPages() {
		return pages;
	}

	int size() {
		return pages.size();
	}

	public ImgRecPair getPage(int i) {
		return pages.get(i);
	}

	int indexOf(ImgRecPair page) {
		return pages.indexOf(page);
	}

	public boolean isComplete() {
		return true;
	}

	boolean isRenamable() {
		return false;
	}

	/**
	 * nur vollständige Cluster haben Umbenennungen
	 */
	public void renameUnmatched() {
	}

	public abstract String getName();

	public List<Integer> getMissingPages() {
		return List.of();
	}

	/**
	 * Seitennummern, die bis einschließlich dieser Seite im Cluster noch fehlen
	 */
	public List<Integer> getRemainingPages(ImgRecPair page) {
		AbstractRecognizedPage paper = PageFactory.pageOf(page);
		List<Integer> result = IntStreamEx.range(1, paper.getTotalPages() + 1).boxed().toList();

		for (ImgRecPair p : pages) {
			paper = PageFactory.pageOf(p);
			if (paper.isIgnored()) {
				continue;
			}

			// Removes the number by value, not by index; with a total of 4 and pages numbered 2,
			// 1, 4 in list order, asking for the page numbered 1 yields 3, 4. An ignored target
			// page is never matched and ends in the exception.
			result.remove(Integer.valueOf(paper.getPage()));
			if (p.getRecHash().equals(page.getRecHash())) {
				return result;
			}
		}
		throw new IllegalArgumentException("the given page is not part of this cluster");
	}

	Set<Integer> findDuplicates() {
		// A TreeSet returns each repeated page number once, in ascending order.
		Set<Integer> ret = new TreeSet<>();

		Set<Integer> pages = new HashSet<>();
		for (ImgRecPair page : getPages()) {
			AbstractRecognizedPage recPage = PageFactory.pageOf(page);
			if (recPage.isIgnored()) {
				continue;
			}

			if (pages.contains(recPage.getPage())) {
				ret.add(recPage.getPage());
			}

			pages.add(recPage.getPage());
		}
		return ret;
	}

	@Override
	public int compareTo(@NotNull Cluster cluster) {
		return this.getName().compareTo(cluster.getName());
	}

	static String getUngeheftetName() {
		return "ungeheftet";
	}

	/**
	 * true nur für ignorierte Cluster
	 */
	public boolean isIgnored2() {
		return false;
	}

	void lock() {
		locked = true;
	}

	boolean isLocked() {
		return locked;
	}

	public abstract ClusterState getState();

	/**
	 * Whether this cluster holds the pages that belong to no sheet.
	 */
	public boolean isUnassigned() {
		return getState() == ClusterState.UNCLUSTERED_PAGES;
	}

	public synchronized boolean isPseudonymConfirmed() {
		if (complete == null) {
			AnswerDao load = AnswerDao.loadFromDB2(PageFactory.pageOf(pages.get(0)).getId());
			complete = load.getCourse().isConfirmed();
		}
		return complete;
	}

	public synchronized Integer getId2() {
		if (id == null) {
			ImgRecPair first = pages.get(0);
			AbstractRecognizedPage paper = PageFactory.pageOf(first);
			int tmp = paper.getId();
			id = tmp;
		}
		return id;
	}

}
