/*
 * Gives the recognition views a name for RecoData, with loading a batch and keeping the per-stage
 * page counts current both delegated to inherited methods.
 */
package SourceFile;

import java.util.List;

/**
 * The folders of the scanned pages, one per processing stage, with the number of pages in each.
 * The work is done by {@link RecoData}; this is the name the recognition views use.
 */
public class ScanDirectories extends RecoData {

	public ScanDirectories(boolean readOnly, FileHolder settings) {
		super(readOnly, settings);
	}

	/**
	 * Loads the pages of all the stages into one batch.
	 */
	public ScanBatch loadBatch(List<ProcessingStage> stages) throws DataException {
		return loadPagesFrom(stages);
	}

	/**
	 * Moves one page from the previous stage to the new one in the counts. Without a previous
	 * stage (a page not counted yet) all the folders are counted again.
	 */
	public void updateCounts(ProcessingStage previousStage, ProcessingStage newStage) {
		// There are three cases: no previous stage recounts every folder, a different stage moves
		// one page's count, and the same stage on both sides changes nothing.
		if (previousStage == null) {
			recountAll();
		} else if (previousStage != newStage) {
			moveCount(previousStage, newStage);
		}
	}
}
