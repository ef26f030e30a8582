/*
 * Background task that scans the owner's folder of recognition files to find which custom mark
 * types occur and in which recognized checkbox states. The first loadable file decides whether
 * images are TIFF and sets CrossesView.instanceCount from available memory. The file list is cut
 * to that count, and a label is shown when files were dropped. It then fills owner.selectedStates
 * with one state map per custom type, setting a state to true once an answer of that type shows
 * it. The states field must be set before execute runs.
 */
package SourceFile;

import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

class CrossTypeScanTask extends ActionTask {
	RecoState[] states;
	final CrossesView owner;
	CrossTypeScanTask (CrossesView owner) { this.owner = owner; }

	public void execute () {
		CrossesView.logger.log(Level.FINE, "Determining cross types");

		// Sized with the previous instanceCount, since the limit is only recomputed below.
		owner.pageFiles = new ArrayList<>(CrossesView.instanceCount);

		// listFiles returns null when the folder cannot be listed; the task then stops with
		// pageFiles empty.
		owner.files = owner.folder.listFiles(RecFile.recFileFilter);
		if (owner.files == null)
			return;

		for (File xmlFile : owner.files) {
			RecoPageData pageData = owner.loadPageData(xmlFile);
			if (pageData == null)
				continue;

			// True when the image file name ends in .tif or .tiff, ignoring case.
			owner.processImages = pageData.getImageFileName().matches("(?i:^.*\\.tiff?$)"); //NON-NLS

			// Approximate how many files fit into the available memory
			CrossesView.instanceCount = owner.processImages
				? 10 * (int)((MemoryUtil.getMaxMemoryMb() - 280.0F) / 10.7)
				: (int)((MemoryUtil.getMaxMemoryMb() - 280.0F) * 1.25d / 10.7);

			// For example, with 1350 MB max memory, (1350-280)/10.7 = 100, giving 1000 files for
			// TIFF and 125 otherwise. Only the first readable page sets this; if none loads, the
			// old limit stays.
			break;
		}

		// Only the files up to the limit are loaded
		for (int i=0; i<owner.files.length && i<CrossesView.instanceCount; ++i)
			owner.pageFiles.add(owner.files[i]);

		// Restricted means some files did not fit under the limit.
		boolean restricted = owner.pageFiles.size() < owner.files.length;

		if (restricted)
			owner.label.setText(Messages.getString("recocrossesview.filecountlabel", owner.pageFiles.size(), owner.files.length));

		owner.label.setVisible(restricted);

		// Holds types whose tracked states have all been seen; the answers of these types are no
		// longer inspected.
		Set<OType> remaining = new HashSet<>();
		int progress = 0;
		RemainingTimeEstimator estimator = new RemainingTimeEstimator(owner.pageFiles.size());
		for (File xmlFile : owner.pageFiles) {
			// progress counts every file, including those that fail to load.
			fireProgress(progress, owner.pageFiles.size(), xmlFile.getName(), xmlFile.getName() + estimator.estimateRemaining(progress++));
			RecoPageData pageData = owner.loadPageData(xmlFile);
			if (pageData == null)
				continue;

			for (String qid: pageData.getQuestionIds(true)) {
				RecoQuestionData question = pageData.getQuestion(qid);
				// Only freetext questions and questions with checkbox answers carry marks to scan.
				if (question.getType() == QuestionType.FREETEXT_QUESTION || question.hasCheckboxAnswer()) {
					for (OType type : CrossesView.collectOTypes(question)) {
						// A custom type seen for the first time gets a map with each state of
						// states set to false. Non-custom types are only scanned if they are
						// already in the map.
						if (type.isCustom() && !owner.selectedStates.containsKey(type)) {
							Map<RecoState, Boolean> recoStates = new EnumMap<>(RecoState.class);
							for (RecoState b : states)
								recoStates.put(b, Boolean.FALSE);

							owner.selectedStates.put(type, recoStates);
						}

						// Skips the answer loop once every known type is complete, or once this
						// type is.
						if (remaining.size() < owner.selectedStates.size() && owner.selectedStates.containsKey(type) && !remaining.contains(type)) {
							Map<RecoState, Boolean> fc = owner.selectedStates.get(type);
							for (Integer aid : question.getAnswerIds()) {
								RecoAnswerData answer = question.getAnswer(aid);
								if (!answer.shouldNotShowInCrossesView()) {
									RecoState bb = answer.getRecognizedCheckboxState();
									// Only states present in the map and still false are flipped.
									// After a flip, the type counts as complete when all its
									// values are true.
									if (fc.containsKey(bb) && !fc.get(bb)) {
										fc.put(bb, Boolean.TRUE);

										boolean done = true;
										for (Boolean b : fc.values())
											done &= b;

										if (done)
											remaining.add(type);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public String getName () { return "Vorhandene Markierungsarten feststellen"; }
	public DuplexMode progressDialogLevel () { return DuplexMode.SINGLE; }
}
