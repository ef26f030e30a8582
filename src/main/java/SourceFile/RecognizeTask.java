/*
 * Evaluates recognized page files: it gathers the .rec files of the analysed stage, plus the
 * parked ones when that feature is allowed, and runs each through one shared questionnaire
 * decider. After each file it un-parks the page if needed, derives the page's new processing
 * stage, and updates both the per-stage counts and the directory counts. Undecided-answer counts
 * from all files are summed per type and state. initDeciders copies the configuration from the
 * setters into the decider at the start of every run.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoState;
import de.talvano.zensus.paper.decider.AdaptiveRecoStateDecider;
import de.talvano.zensus.paper.decider.DecideForOneQuestionnaire;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;
import de.talvano.zensus.paper.decider.RecoStateDecider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nimmt die *.rec Files in der ANALYSED Kategorie (und ggf. die geparkten) und versucht, diese zu bewerten.
 *
 */
public class RecognizeTask extends ActionTask {
	private final FallbackRecoDataFetcher recoFetcher = new FallbackRecoDataFetcher(null);
	private final DecideForOneQuestionnaire singleQuestionnaireDecider = new DecideForOneQuestionnaire();
	private RecoStateDecider recoStateDecider;
	private NeedsCorrectionDecider needsCorrectionDecider;
	private boolean wildcardHandling;
	private boolean mcHandlingAsError;
	private PageFilter recFilter;
	private ScanDirectories recDirectory;
	/**
	 * Per-stage tallies for the last run: ANALYSED holds the number of files queued, every other
	 * stage the number of files that ended there.
	 */
	private final Map<ProcessingStage, Integer> stateCounts = new EnumMap<>(ProcessingStage.class);
	/**
	 * Summed undecided counts; null when no file reported any. The first reported map is stored
	 * itself, and later files are added into it.
	 */
	private Map<OType, Map<RecoState, Integer>> undecidedCounts;

	@Override
	public String getName() {
		return Messages.getString("reco.ti.recognize");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public void execute() throws DataException {
		initDeciders();
		stateCounts.clear();
		// Every stage starts at 0 so the increment after each file never unboxes a null.
		for (ProcessingStage s : ProcessingStage.values()) {
			stateCounts.put(s, 0);
		}

		List<File> q = new ArrayList<>();
		{
			// zuerst die analysierten dateien
			File[] analysedFiles = recDirectory.getDir(ProcessingStage.ANALYSED).listFiles(RecFile.recFileFilter);
			// listFiles returns null when the directory is missing or cannot be read.
			if (analysedFiles != null) {
				q.addAll(Arrays.asList(analysedFiles));
			}
		}
		if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
			// dann die geparkten
			{
				File[] blnkFiles = recDirectory.getDir(ProcessingStage.PARKED).listFiles(RecFile.recFileFilter);
				if (blnkFiles != null) {
					q.addAll(Arrays.asList(blnkFiles));
				}
			}
		}

		// With no files, all stage counts stay 0.
		if (q.isEmpty()) {
			return;
		}
		// Sorting by name makes the processing order independent of the file system's listing
		// order.
		q.sort(Stuff.compareName);
		stateCounts.put(ProcessingStage.ANALYSED, q.size());
		undecidedCounts = null;
		int count = 0;
		int questionnaireCount = q.size();
		RemainingTimeEstimator estimator = new RemainingTimeEstimator(questionnaireCount);
		for (File qf : q) {
			checkCanceled(Messages.getString("reco.user.canceled"));
			fireProgress(count, questionnaireCount, Messages.getString("reco.ti.recomany"),
					Messages.getString("reco.pr.recomany.one.checkmarks", qf.getName()) + estimator.estimateRemaining(count));
			count++;
			AbstractRecognizedPage recoData;
			try {
				// A version exception aborts the whole run rather than skipping the file.
				recoData = recoFetcher.fetchRecData(qf);
			} catch (AbstractRecognizedPage.VersionException e) {
				throw new DetailedException(Messages.getString("reco.er.rec.recodata.too.new"), e);
			}
			if (recoData == null) {
				throw new DetailedException("Konnte Datei " + qf.getAbsolutePath() + " nicht lesen.");
			}
			singleQuestionnaireDecider.setCurData(qf, recoData);
			singleQuestionnaireDecider.execute();
			Map<OType, Map<RecoState, Integer>> qUndecidedCount = singleQuestionnaireDecider.getUndecidedCount();
			if (qUndecidedCount != null) {
				if (undecidedCounts == null) {
					undecidedCounts = qUndecidedCount;
				} else {
					for (Map.Entry<OType, Map<RecoState, Integer>> entry : qUndecidedCount.entrySet()) {
						// Merging example: stored {A:2} plus this file's {A:3, B:1} gives {A:5,
						// B:1}; null entries are skipped and a missing type gets a new map.
						Map<RecoState, Integer> map = undecidedCounts.computeIfAbsent(entry.getKey(), k -> new HashMap<>());

						for (Map.Entry<RecoState, Integer> itemEntry : entry.getValue().entrySet()) {
							Integer curValue = itemEntry.getValue();
							if (curValue == null) {
								continue;
							}
							RecoState recoState = itemEntry.getKey();
							Integer current = map.get(recoState);
							if (current == null) {
								current = 0;
							}
							map.put(recoState, current + curValue);
						}
					}
				}
			}
			// The page is read back from the decider after execute, so any changes it made are
			// what gets saved and classified.
			AbstractRecognizedPage cd = singleQuestionnaireDecider.getCurData();
			// Parked pages are cleared and rewritten so the stored file no longer counts as
			// parked; a write failure aborts the run.
			if (cd.isParked()) {
				cd.setParked(false);
				try {
					RecFile.writeRecoPage(qf, cd);
				} catch (IOException e) {
					throw new DetailedException("Konnte Datei " + qf.getAbsolutePath() + " nicht schreiben.");
				}
			}
			// Each file is counted once under its resulting stage, and the directory moves one
			// count from ANALYSED to that stage.
			ProcessingStage nd = ScanDirectories.stateOf(cd);
			stateCounts.put(nd, stateCounts.get(nd) + 1);
			recDirectory.moveCount(ProcessingStage.ANALYSED, nd);
		}
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	/**
	 * Deciders are created only if none were set through the setters; when Initializer.isKlaus()
	 * holds the defaults come from RecoParams, otherwise the adaptive and standard instances are
	 * used. The settings are then pushed into the shared decider on every call.
	 */
	private void initDeciders() {
		if (recoStateDecider == null) {
			if (Initializer.isKlaus()) {
				recoStateDecider = RecoParams.createDecider();
			} else {
				recoStateDecider = new AdaptiveRecoStateDecider();
			}
		}
		if (needsCorrectionDecider == null) {
			if (Initializer.isKlaus()) {
				needsCorrectionDecider = RecoParams.createStandardNC();
			} else {
				needsCorrectionDecider = NeedsCorrectionDecider.getNewInstance();
			}
		}
		singleQuestionnaireDecider.setRecFilter(recFilter);
		singleQuestionnaireDecider.setRecoStateDecider(recoStateDecider);
		singleQuestionnaireDecider.setNeedsCorrectionDecider(needsCorrectionDecider);
		singleQuestionnaireDecider.setWildcardHandlingInReco(wildcardHandling);
		singleQuestionnaireDecider.setMcHandlingAsError(mcHandlingAsError);
	}

	public void setRecoStateDecider(RecoStateDecider recoStateDecider) {
		this.recoStateDecider = recoStateDecider;
	}

	public void setNeedsCorrectionDecider(NeedsCorrectionDecider needsCorrectionDecider) {
		this.needsCorrectionDecider = needsCorrectionDecider;
	}

	public void setWildcardHandling(boolean wildcardHandling) {
		this.wildcardHandling = wildcardHandling;
	}

	public void setMcHandlingAsError(boolean mcHandlingAsError) {
		this.mcHandlingAsError = mcHandlingAsError;
	}

	public void setRecFilter(PageFilter recFilter) {
		this.recFilter = recFilter;
	}

	public void setRecDirectory(ScanDirectories recDirectory) {
		this.recDirectory = recDirectory;
	}

	public Map<ProcessingStage, Integer> getStateCounts() {
		return stateCounts;
	}

	public Map<OType, Map<RecoState, Integer>> getUndecidedCounts() {
		return undecidedCounts;
	}
}
