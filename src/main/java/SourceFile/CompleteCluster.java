/*
 * A cluster whose page count matches its stated total, checked on construction, and the kind whose
 * pages may be renamed. When the page factory reports isFromReady, renameUnmatched asks
 * computeRenames which pages lie outside the longest run matching the source order, then moves
 * their .rec and .tif files to new names and puts the new pair at the same list position.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Renamen ist hier erlaubt
 */
public class CompleteCluster extends Cluster {

	private final String name;

	/**
	 * ignorierte Seiten werden nicht berücksichtigt
	 */
	CompleteCluster(@NotNull List<ImgRecPair> list, String name) {
		super(list);

		// The id comes from the first page as passed in; every non-ignored page must carry the
		// same id, and repeated page numbers are rejected unless isFromReady holds.
		int id = PageFactory.pageOf(list.get(0)).getId();

		Set<Integer> pagesAdded = new HashSet<>();
		for (ImgRecPair ip : list) {
			AbstractRecognizedPage rec = PageFactory.pageOf(ip);
			if (rec.isIgnored()) {
				continue;
			}
			if (PageFactory.pageOf(ip).getId() != id) {
				throw new IllegalArgumentException("cannot mix ids in a cluster (if not ignored): ids:" + id + " and " + rec.getId());
			}
			if (!PageFactory.getInstance().isFromReady() && pagesAdded.contains(rec.getPage())) {
				throw new IllegalArgumentException("a cluster cant contain the same page several times (if not ignored or pseudonyms), double page:" + rec.getPage());
			}
			pagesAdded.add(rec.getPage());
		}

		this.name = name;
	}

	@Override
	public boolean isRenamable() {
		return true;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void renameUnmatched() {
		Map<String, String> renames = computeRenames(pages);

		if (renames.isEmpty()) {
			return;
		}

		for (Map.Entry<String, String> entry : renames.entrySet()) {

			ImgRecPair pair = pages.stream().filter(page -> page.getRecHash().equals(entry.getKey())).findFirst().orElseThrow(IllegalStateException::new);
			// The page is evicted from the factory before its files move; an IOException is only
			// printed, and the old pair stays in the list.
			PageFactory.evictPage(pair);
			int index = pages.indexOf(pair);
			String newName = entry.getValue() + "umbenannt" + index;
			try {
				File newRecFile = new File(pair.getRecFile().getParentFile(), newName + ".rec");
				Stuff.moveFile(pair.getRecFile(), newRecFile);
				File newImgFile = new File(pair.getImageFile().getParentFile(), newName + ".tif");
				Stuff.moveFile(pair.getImageFile(), newImgFile);
				pages.remove(pair);
				pages.add(index, new ImgRecPair(newImgFile, newRecFile));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ermittelt für die Seiten vor und hinter dem längsten zusammenhängenden Lauf neue Namen.
	 * 
	 * @return RecHash der Seite auf den neuen Namen, leer wenn nichts umzubenennen ist
	 */
	public Map<String, String> computeRenames(List<ImgRecPair> pages2) {

		PageFactory pageFactory = PageFactory.getInstance();
		if (!pageFactory.isFromReady()) {
			return Map.of();
		}

		List<ImgRecPair> allPages = pageFactory.pageSource.getPages();
		List<Integer> indexes = StreamEx.of(pages2).map(allPages::indexOf).toList();
		Integer min = Collections.min(indexes);
		Integer max = Collections.max(indexes);
		// Positions run from min to max, so a gap-free block has size max - min + 1 and needs
		// no rename.
		if (pages2.size() == max - min + 1) {
			return Map.of();
		}
		List<ImgRecPair> filter = allPages.subList(min, max + 1);
		List<ImgRecPair> theOneList = RecFile.longestMatchingRun(pages2, filter);

		Map<String, String> ret = new HashMap<>();
		// Example: pages at source positions 2, 5, 6, 9 give the span 2 to 9; if the longest run
		// is the pages at 5 and 6, the page at 2 maps to the rec hash of the page at 4 plus _1,
		// and the page at 9 to the rec hash of the page at 6 plus _0.
		ImgRecPair firstMatch = theOneList.get(0);
		int indexPages2 = pages2.indexOf(firstMatch);

		for (int i = 0; i < indexPages2; i++) {
			int target = filter.indexOf(firstMatch);
			// When the run already starts the span there is no page before it, so the earlier
			// pages keep their names.
			if (target > 0) {
				String suffix = filter.get(target - 1).getRecHash() + "_1";
				ret.put(pages2.get(i).getRecHash(), suffix);
			}
		}

		ImgRecPair lastMatch = theOneList.get(theOneList.size() - 1);

		int indexPages2_after = pages2.indexOf(lastMatch);
		if (indexPages2_after + 1 < pages2.size()) {

			String suffix = lastMatch.getRecHash() + "_0";
			// da sind noch mehr Seiten, die dann an diesem Bogen hängen
			IntStreamEx.range(indexPages2_after + 1, pages2.size()).mapToObj(i -> pages2.get(i).getRecHash()).forEach(rh -> ret.put(rh, suffix));
		}

		return ret;
	}

	@Override
	public String toString() {
		return "complete with " + pages.size() + " pages";
	}

	@Override
	public ClusterState getState() {
		// Any page whose rec hash contains the marker heftenleer turns the state into
		// AUTO_COMPLETED.
		if (StreamEx.of(pages).anyMatch(ip -> ip.getRecHash().contains("heftenleer"))) {
			return ClusterState.AUTO_COMPLETED;
		}
		return ClusterState.IS_COMPLETE;
	}
}
