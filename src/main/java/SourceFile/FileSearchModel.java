/*
 * List model of files. A file matches when the search pattern occurs in the label built from its
 * recognition data, or when the inherited match accepts it.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoDataFetcher;

import java.io.File;
import java.util.List;

import javax.swing.ListModel;

public class FileSearchModel extends FilterableListModel<File> {

	private FallbackRecoDataFetcher fetcher;
	private PageLabelProvider textExtractor;

	public FileSearchModel(RecoDataFetcher recoDataFetcher) {
		fetcher = new FallbackRecoDataFetcher(recoDataFetcher);
		textExtractor = new PageLabelProvider();
	}

	@Override
	protected ListModel<File> createFilteredModel(List<File> elements) {
		return new ObservableListModel<>(elements);
	}

	@Override
	protected boolean matches(File element) {
		if (element == null) {
			return false;
		}
		AbstractRecognizedPage recoData = fetcher.fetchRecData(element);
		String search = textExtractor.getLabel(recoData, element, false);

		// Reuses the inherited matcher on the label; find accepts the pattern anywhere in it.
		matcher.reset(search);
		return matcher.find() || super.matches(element);
	}
}
