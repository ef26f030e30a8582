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
	 * The stage that the verification state of a page's data calls for, with the same priorities
	 * as {@link RecoData#stateOf(AbstractRecognizedPage)} once the page is recognized. Null data
	 * gives null.
	 */
	public static ProcessingStage stateOf(RecoPageData data) {
		if (data == null) {
			return null;
		}
		if (Application.isStateEnabled(ProcessingStage.NEED_CLUSTER) && !data.getIsClustered()) {
			return ProcessingStage.NEED_CLUSTER;
		}
		if (Application.isStateEnabled(ProcessingStage.DIGIT_VERIFICATION) && data.needsDigitVerification()) {
			return ProcessingStage.DIGIT_VERIFICATION;
		}
		if (Application.isStateEnabled(ProcessingStage.CHAR_VERIFICATION) && data.needsCharVerification()) {
			return ProcessingStage.CHAR_VERIFICATION;
		}
		if (Application.isStateEnabled(ProcessingStage.CROSSES_VERIFICATION) && data.needsCrossesVerification()) {
			return ProcessingStage.CROSSES_VERIFICATION;
		}
		if (Application.isStateEnabled(ProcessingStage.NEED_CORRECTION) && data.needsCorrection()) {
			return ProcessingStage.NEED_CORRECTION;
		}
		return ProcessingStage.READY_FOR_UPLOAD;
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
		if (previousStage == null) {
			recountAll();
		} else if (previousStage != newStage) {
			moveCount(previousStage, newStage);
		}
	}
}
