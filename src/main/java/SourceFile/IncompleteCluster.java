/*
 * A cluster whose page count does not match its stated total; it reports NOT_COMPLETE and can list
 * the page numbers it lacks.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.util.List;
import java.util.Set;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class IncompleteCluster extends Cluster {

	private final String name;

	IncompleteCluster(@NotNull List<ImgRecPair> pages, String renameto) {
		super(pages);
		this.name = renameto;
	}

	@Override
	public boolean isComplete() {
		return false;
	}

	@Override
	public List<Integer> getMissingPages() {
		AbstractRecognizedPage rec = PageFactory.pageOf(pages.get(0));
		Set<Integer> realPages = StreamEx.of(getPages()) //
				.map(PageFactory::pageOf) //
				.filter(p -> p != null && !p.isIgnored()) //
				.map(AbstractRecognizedPage::getPage) //
				.toSet();
		// The expected total comes from the first page in name order; with a total of 4 and
		// non-ignored pages 1 and 3 the result is 2, 4.
		return IntStreamEx.range(1, rec.getTotalPages() + 1).filter(num -> !realPages.contains(num)).boxed().toList();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// The missing pages are computed again on every call.
		return getName() + " missing:" + StringUtils.join(getMissingPages(), ", ");
	}

	@Override
	public ClusterState getState() {
		return ClusterState.NOT_COMPLETE;
	}

}
