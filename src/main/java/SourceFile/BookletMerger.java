/*
 * Groups scanned pages into booklets by the pseudonym text of each page's participant, then checks
 * every group for missing or repeated page numbers. The first pass fills three maps keyed by
 * pseudonym; the second builds one Cluster per key through Cluster.create and records a failure
 * for each faulty group. The inherited pages list is replaced by the clusters' renamed,
 * name-sorted pages only when every group passes, and the return value reports that outcome.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;

/**
 * Verwendet den Pseudonym Barcode
 */
public class BookletMerger extends StapleTask {

	@Override
	protected boolean staplePages() {

		Map<String, List<ImgRecPair>> pagesMap = new HashMap<>();
		Map<String, Set<Integer>> pageNumbersMap = new HashMap<>();
		// Holds the total page count stated by the first page seen for each pseudonym; the second
		// pass uses it as the expected booklet size.
		Map<String, Integer> renames = new HashMap<>();

		remaining = new ArrayList<>();

		int i = 0;
		int limit = pages.size();
		while (i < pages.size()) {
			fireProgress(i, pages.size(), "Hefte Bögen", String.format("Seite %d von %d", i, limit));

			ImgRecPair item = pages.get(i);
			AbstractRecognizedPage recIn = PageFactory.pageOf(item);
			i++;

			Participant participant = recIn.getQuestorParticipant();
			// A page without a participant is accepted only if it is ignored; such pages are
			// grouped under the placeholder key <unbekannt>.
			if (participant == null) {
				if (!recIn.isIgnored()) {
					throw new IllegalStateException(
							"Für die Seite: " + item.getRecHash() + " konnte kein Participant aus dem Pseudonym-Barcode ermittelt werden, und diese Seite wurde nicht ignoriert");
				}
			}

			String pseudonym = participant != null ? participant.getPseudonymText() : "<unbekannt>";

			if (pagesMap.containsKey(pseudonym)) {
				List<ImgRecPair> list = pagesMap.get(pseudonym);
				pageNumbersMap.get(pseudonym).add(recIn.getPage());
				list.add(item);
			} else {
				List<ImgRecPair> list = new ArrayList<>();
				Set<Integer> pagesNr = new HashSet<>();
				list.add(item);
				pagesNr.add(recIn.getPage());
				pagesMap.put(pseudonym, list);
				pageNumbersMap.put(pseudonym, pagesNr);
				renames.put(pseudonym, recIn.getTotalPages());
			}
		}

		boolean allComplete = true;
		int bookletIndex = 0;
		limit = pageNumbersMap.size();
		for (String key : pagesMap.keySet()) {
			fireProgress(i, pages.size(), "Füge Bogen zusammen.", String.format("Bogen für %s (%d von %d)", key, bookletIndex, limit));
			bookletIndex++;

			List<ImgRecPair> list = pagesMap.get(key);
			Cluster cluster = Cluster.create(list, key);

			List<Integer> missingPages = cluster.getMissingPages();
			if (!missingPages.isEmpty()) {
				String missing = StringUtils.join(missingPages, ", ");
				recordFailure(missingPages.size() > 1 ? "Für das Pseudonym " + key + " fehlen noch die Seiten: " + missing : "Für das Pseudonym " + key + " fehlt noch die Seite: " + missing);
				allComplete = false;
			} else {
				// No page number is missing, yet the group's page count differs from the expected
				// total, so the group fails; repeated numbers are named when there are any.
				if (list.size() != renames.get(key)) {
					Set<Integer> duplicates = cluster.findDuplicates();
					if (!duplicates.isEmpty()) {
						String dups = StringUtils.join(duplicates, ", ");
						recordFailure(duplicates.size() > 1 ? "Die Seiten " + dups + " für das Pseudonym " + key + " sind mehrfach vorhanden." : "Die Seite " + dups + " für das Pseudonym " + key + " ist mehrfach vorhanden.");
					}
					allComplete = false;
				}
			}
			clusters.add(cluster);
		}
		// Renaming and replacing pages happens only when every group passed, so a failed run
		// leaves the page list as it was.
		if (allComplete) {
			clusters.forEach(Cluster::renameUnmatched);

			pages = StreamEx.of(clusters).toFlatList(Cluster::getPages);
			pages.sort(PageFactory.NAME_COMPARATOR);
		}

		return allComplete;
	}
}
