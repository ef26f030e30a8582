/*
 * Runs when a recognition task finishes. It refreshes the view registry, reads the task's page
 * counts per stage, and shows an HTML dialog listing existing, new, read, calibration and ignored
 * pages. The dialog then either explains corner id problems or tells the user which step comes
 * next.
 */
package SourceFile;

import java.util.List;
import java.util.Map;

public class RecoImportSummary implements ActionFinishedListener {
    private final ViewRegistry view;
    private final RecognitionTask importer;

    protected RecoImportSummary(ViewRegistry view, RecognitionTask importer) {
        this.view = view;
        this.importer = importer;
    }

    @Override
    public void actionFinished() {
            view.refresh3();
            // The counts are unboxed into int arithmetic and comparisons. The map therefore needs
            // an entry for every stage read here, including every REC-type stage; a missing key
            // throws a NullPointerException.
            Map<ProcessingStage, Integer> counts = importer.getCounts();
            int importCount = 0;
            // New pages are the sum over every stage whose directory kind is REC. For example,
            // three REC stages holding 4, 2 and 1 pages give 7.
            for (ProcessingStage stage : ProcessingStage.values()) {
                if (stage.getType() == DirectoryKind.REC)
                    importCount += counts.get(stage);
            }
            StringBuilder sb = new StringBuilder("<html>");
            sb.append(HtmlTags.wrapH2(Messages.getString("recoimportview.summary.title")));
            sb.append(Messages.getString("recoimportview.summary.existant.pages",
                    counts.get(ProcessingStage.IMAGE)));
            sb.append("<br/>");
            sb.append(Messages.getString("recoimportview.summary.new.pages",
                    importCount));
            // These optional lines appear only for non-zero counts.
            if (counts.get(ProcessingStage.ANALYSED) > 0) {
                sb.append("<br/>");
                sb.append(Messages.getString("recoimportview.summary.successfully.read",
                        counts.get(ProcessingStage.ANALYSED)));
            }
            if (counts.get(ProcessingStage.CALIBRATION) > 0) {
                sb.append("<br/>");
                sb.append(Messages.getString("recoimportview.summary.calibration.pages",
                        counts.get(ProcessingStage.CALIBRATION)));
            }
   
            if (counts.get(ProcessingStage.IGNORED) > 0)
            {
                sb.append("<br/>");
                sb.append(Messages.getString("recoimportview.summary.ignored", counts.get(ProcessingStage.IGNORED)));
            }
   
            // Any invalid corner id replaces the next-step hint with a correction request. When
            // the task's error list is not empty, its size is added.
            if (counts.get(ProcessingStage.ID_INVALID) > 0) {
                sb.append("<br/>");
                sb.append("<br/>");
                sb.append(Messages.getString("recoimportview.summary.corner.id.problems",
                        counts.get(ProcessingStage.ID_INVALID)));
                sb.append("<br/>");
                List<?> errors = importer.getErrors();
                if (errors.size() > 0) {
                    sb.append(Messages.getString("reco.er.not.this.project", errors.size()));
                }
                sb.append("<br/>");
                sb.append(Messages.getString("recoimportview.summary.please.correct.corner.id.problems"));
            } else {
                sb.append("<br/>");
                sb.append("<br/>");
                // Whether clustering is supported as a verification stage decides which next step
                // is suggested.
                if (Application.isVerificationSupported(ProcessingStage.NEED_CLUSTER)) {
                    sb.append(Messages.getString("recoimportview.summary.please.start.cluster"));
                } else {
                    sb.append(Messages.getString("recoimportview.summary.please.start.reco"));
                }
            }
            GuiFactory.showTitledDialog(Messages.getString("recoimportview.summarydialog.title"),
                    sb.toString());
	}
}
