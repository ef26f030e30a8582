/*
 * Cuts the page list into clusters in order, as runs of ignored pages or as booklets from the
 * inherited builders, stopping at the first incomplete booklet.
 */
package SourceFile;

import java.util.ArrayList;

public class SequentialClusterer extends StapleTask {

	@Override
	protected boolean staplePages() {

		remaining = new ArrayList<>();
		int limit = pages.size();
		int i = 0;
		while (i < pages.size()) {
			fireProgress(i, pages.size(), "Hefte Bögen", String.format("Seite %d von %d", i, limit));

			if (PageFactory.pageOf(pages.get(i)).isIgnored()) {
				Cluster ignored = collectPages(i);
				i += ignored.size();
				clusters.add(ignored);
				continue;
			}
			Cluster cluster = buildBooklet(i);
			clusters.add(cluster);
			i += cluster.size();
			if (!cluster.isComplete()) {
				// Pages after the incomplete booklet are kept in remaining and the method reports
				// failure; reaching the end leaves remaining empty, so the result is true.
				remaining = new ArrayList<>(pages.subList(i, limit));
				return false;
			}
		}
		return remaining.isEmpty();
	}
}
