/*
 * Handles the generate action of the distractor analysis tab. It reads the target PDF path, builds
 * one export cell and queues a PDF-only generation job on the tab's analysis model. When the tab's
 * modified flag is set, the cell is a legend cell with the two thresholds, three chosen colours
 * and the selected variant; otherwise it is a plain export of that variant.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.EnumSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JTextField;

class GenerateDistractorsListener implements ActionListener {
	final JTextField minThresholdField;
	final JTextField maxThresholdField;
	final DistractorAnalysisTab owner;

	GenerateDistractorsListener(DistractorAnalysisTab distractorAnalysisTab,
			JTextField minThresholdField, JTextField maxThresholdField) {
		this.owner = distractorAnalysisTab;
		this.minThresholdField = minThresholdField;
		this.maxThresholdField = maxThresholdField;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final DistractorAnalysisExport cell;
		// The file field is cleared and its path read again; a null path ends the action with the
		// aborted message and queues nothing.
		owner.pdfFile.clear();

		final String parsedFile = owner.pdfFile.getPath();
		if (parsedFile == null) {
			MessageBus.info(DistractorAnalysisTab.abortedMessage);
			return;
		}
		
		final Vector data = new Vector<>(1);
		if (owner.modified) {
			// A parse failure is logged and the values parsed so far are kept; for example "5" and
			// "x" give min 5 and max 0.
			int min = 0, max = 0;
			try {
				min = Integer.valueOf(minThresholdField.getText());
				max = Integer.valueOf(maxThresholdField.getText());
			} catch (NumberFormatException e1) {
				DistractorAnalysisTab.logger.log(Level.SEVERE, "while parsing thresholds for stacked histogram.", e1);
			}
			cell = new DistractorLegendCell(min, max, owner.bestColorChooser.getColor(), owner.averageColorChooser.getColor(),
					owner.weakestColorChooser.getColor(), owner.analysisLoader.getSelectedVariant());
		} else {
			cell = new DistractorAnalysisExport(owner.analysisLoader.getSelectedVariant());
		}
		data.add(cell);
		final File outputFile = new File(parsedFile);

		// Output goes into the chosen file's folder under the file's own name, as PDF only.
		owner.analysisModel.configure(outputFile.getParent(), data, null, new ConstantNameFileProvider(outputFile.getName()),
				EnumSet.of(ResultFormat.PDF), null, null, null, Language.CANONICAL_LANGUAGE);
		owner.analysisModel.setSucceededMessage(Messages.getString("examdistractors.successfully.generated"));
		owner.analysisModel.setFailedMessage(Messages.getString("examdistractors.er.error.on.generating.distractors"));
		owner.analysisModel.setTitle(Messages.getString("examdistractors.gen.distrators"));
		owner.analysisModel.setFinishedListener(new ActionFinishedMessage(owner.pdfFile,
				Messages.getString("examdistractors.ti.distractors.generated"), Messages.getString("examdistractors.it.distractors.generated.detail.text"), "</html>"));
		ActionRunner.enqueueAction(owner.analysisModel);
	}
}
