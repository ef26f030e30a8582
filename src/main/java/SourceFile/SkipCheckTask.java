/*
 * Skips the crosses check for the whole folder: every answer of every file in view.files is marked
 * visited, and each file is written back and moved to its stage's directory. Progress is reported
 * per file, dirtyFiles is emptied first, and files that fail to save are added back to it. At the
 * end verificationStates is cleared.
 */
package SourceFile;

import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

class SkipCheckTask extends ParameterizedAction<Object> {

	final CrossesView view;

	SkipCheckTask(CrossesView view) {
		this.view = view;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void execute() {
		if(view.files == null || view.files.length == 0) return;
		ScanDirectories dirs = Application.getScanDirectories();

		int m = view.files.length;

		RemainingTimeEstimator estimator = new RemainingTimeEstimator(m);
		int i = 0;
		// all modified files are saved below; those that fail are marked dirty again
		synchronized(view.dirtyFiles) {view.dirtyFiles.clear();}
		for(File file : view.files) {
			fireProgress(i, m, "\u00dcberspringe", file.getName() + estimator.estimateRemaining(i++));

			// load the rec file
			RecoPageData page = view.loadPageData(file);
			// A file without readable page data is neither marked nor saved.
			if(page == null) continue;
			// mark all answers as visited
			for(String id : page.getQuestionIds(true)) {
				RecoQuestionData q = page.getQuestion(id);
				for(Integer answerId : q.getAnswerIds())
					q.getAnswer(answerId).setVisitedInCrossesView(true);
			}
			try {
				// save the modified rec file
				view.saveFile(file,dirs);
			} catch(IOException e) {
				CrossesView.logger.log(Level.SEVERE, "while saving", e);
				synchronized(view.dirtyFiles) {view.dirtyFiles.add(file);}
			}
		}

		view.verificationStates.clear();
	}

	@Override
	public String check(Object item) {
		return null;
	}

	@Override
	public String getName() {
		return "Kontrolle \u00fcberspringen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
}
