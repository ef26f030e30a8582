/*
 * Offers three buttons, each writing one bar chart as a PDF: summed points, grading keys, or
 * points per exam part. Each button's listener calls generateChart with its own ChartType.
 * generateChart picks the matching save-file field, reads its path and, if one was chosen,
 * configures the single shared chartTask with a one-element chart list and queues it on
 * ActionRunner. The panel is built once in createContent and cached. refresh only toggles the
 * exam-part button, so it needs createContent to have run first, because examPartButton is
 * assigned there.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.awt.Dimension;
import java.io.File;
import java.util.EnumSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ChartPrintPanel extends AbstractView{
    /**
     * Null until the first createContent call; from then on the same panel is returned, so buttons
     * and listeners are created only once.
     */
    private MigPanel contentPanel;

    /** Chooser for summed up point values. */
    private final ScanInputFileSetting pointSumFileChooser =
            new ReportFileField(FileDialogMode.SAVE_FILE, "pdf", RecoParams.saveHisto,
                                Messages.getString("examchart.de.file.name"),
                                KlausApplication.getFilePrefixSupplier());

    /** Chooser for exam gradings. */
    private final ScanInputFileSetting gradingKeyFileChooser =
            new ReportFileField(FileDialogMode.SAVE_FILE, "pdf", RecoParams.saveHistoGradingKeys,
                                Messages.getString("examchart.de.file.name.grading.keys"), KlausApplication.getFilePrefixSupplier());

    /** Chooser for points per exam part. */
    private final ScanInputFileSetting examPartFileChooser =
            new ReportFileField(FileDialogMode.SAVE_FILE, "pdf", RecoParams.saveHistoExamParts,
                                Messages.getString("examchart.de.file.name.exam.parts"), KlausApplication.getFilePrefixSupplier());

    /** Task for creating the histograms. */
    private final ResultDocumentTask chartTask = new ResultDocumentTask();

    /** Translated message. */
    private static final String ABORTED_MESSAGE = Messages.getString("examchart.er.aborted.generation");
    /**
     * Kept as a field, unlike the other two buttons, because refresh enables or disables it by the
     * number of exam parts; it stays null until createContent runs.
     */
    private JButton examPartButton;

    /**
     * Returns the same localized string as getFinishError, getTitleKey and getAction.
     */
    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("klausresult.bar.chart");
    }

    @Override
    protected Border createBorder() {
       return null;
    }

    @Override
    protected JComponent createContent() {
        // The null check makes the build run once; a second build would create new buttons, and
        // refresh would then act on a button that is not the one shown.
        if (contentPanel == null) {

            // All three buttons share the same text and icon; only the bold label above each
            // button and the ChartType of its listener tell them apart.
            JButton pointSumButton = GuiFactory.createButton2(Messages.getString("examresultannouncment.bt.print"),
                                              ImageLoader.loadIconSized("generate_pdf_normal", new Dimension(40, 28)));
            pointSumButton.addActionListener(new PointSumChartListener(this));


            JButton gradingKeyButton = GuiFactory.createButton2(Messages.getString("examresultannouncment.bt.print"),
                                              ImageLoader.loadIconSized("generate_pdf_normal", new Dimension(40, 28)));
            gradingKeyButton.addActionListener(new GradingKeyChartListener(this));

            examPartButton = GuiFactory.createButton2(Messages.getString("examresultannouncment.bt.print"),
                                              ImageLoader.loadIconSized("generate_pdf_normal", new Dimension(40, 28)));
            examPartButton.addActionListener(new ExamPartChartListener(this));

            // wrapAfter(1) gives a single column, so each label and button gets its own row, and
            // the column is centred horizontally.
            contentPanel = new MigPanel(new LC().wrapAfter(1).fill(), new AC().align("center"));

            // This empty label and the one at the end both grow and push vertically, splitting the
            // spare height so the label and button rows sit in the vertical middle.
            contentPanel.add(GuiFactory.createLabel(), new CC().growY().pushY());
            contentPanel.add(GuiFactory.createLabel(Messages.getString("examresultannouncment.bt.print.points"),
                                                    UiConstants.BODY_BOLD_FONT));
            // The bottom gap of twice the unrelated spacing separates each label and button pair
            // from the next one.
            contentPanel.add(pointSumButton, new CC().gapBottom("2*unrel"));
            contentPanel.add(GuiFactory.createLabel(Messages.getString("examresultannouncment.bt.print.grading.keys"),
                                                    UiConstants.BODY_BOLD_FONT));
            contentPanel.add(gradingKeyButton, new CC().gapBottom("2*unrel"));
            contentPanel.add(GuiFactory.createLabel(Messages.getString("examresultannouncment.bt.print.exam.parts"),
                                                    UiConstants.BODY_BOLD_FONT));
            contentPanel.add(examPartButton, new CC().gapBottom("2*unrel"));
            contentPanel.add(GuiFactory.createLabel(), new CC().growY().pushY());
        }
        return contentPanel;
    }

    /**
     * Start usual recipe for chart generation. Chart generator provide the reco metadata instances. Create exam specific task for histogram
     * creation, set up and run the task.
     *
     * @param chartType - which type of chart to generate
     */
    void generateChart(ChartType chartType) {

        // Select the file chooser for the chart type
        ScanInputFileSetting chooser;
        // For example, BY_GRADING_KEY uses gradingKeyFileChooser and BY_POINT_SUM uses
        // pointSumFileChooser; any other value, which is BY_EXAM_PART, falls through to
        // examPartFileChooser.
        if (chartType == ChartType.BY_GRADING_KEY) {
            chooser = gradingKeyFileChooser;
        } else if (chartType == ChartType.BY_POINT_SUM) {
            chooser = pointSumFileChooser;
        } else {
            chooser = examPartFileChooser;
        }

        // loadPath runs before getSelectedPath, so the path read on the next line is whatever the
        // chooser holds after that load.
        chooser.loadPath();
        String path = chooser.getSelectedPath();

        // User abort choosing the file?
        if (path == null) {
            // Nothing is configured or queued in this case, so the shared chartTask keeps the
            // configuration from its previous run.
            MessageBus.info(ABORTED_MESSAGE);
            return;
        }

        // configure takes a list of evaluation sets, so the single chart is wrapped in a
        // one-element Vector.
        ExamResultBarChart chart = new ExamResultBarChart(chartType, null, 20);
        Vector<EvaluationSet> charts = new Vector<EvaluationSet>(1);
        charts.add(chart);
        // The path is split into a folder and a file name: for example, "out/hist.pdf" gives the
        // parent "out" and the name "hist.pdf". A bare name without a folder gives a null parent
        // from File.getParent.
        File file = new File(path);
        // Only the PDF format is requested, and the canonical language is used for the text.
        chartTask.configure(file.getParent(), charts, null, new ConstantNameFileProvider(file.getName()),
                            EnumSet.of(ResultFormat.PDF), null, null, null, Language.CANONICAL_LANGUAGE);
        // The messages, title and finished listener are set again on every call because the one
        // task object is reused for all three chart types.
        chartTask.setSucceededMessage(Messages.getString("examchart.it.successfully.generated"));
        chartTask.setFailedMessage(Messages.getString("examchart.er.error.on.writing.chart"));
        chartTask.setTitle(Messages.getString("examchart.it.gen.chart"));
        // The finished listener receives the chooser used for this run, so it matches the chart
        // type just generated.
        chartTask.setFinishedListener(new ActionFinishedMessage(chooser, Messages.getString("examchart.ti.generated"),
                                                                Messages.getString("examchart.it.generated.detail"), "</html>"));
        ActionRunner.enqueueAction(chartTask);
    }

    @Override
    public String getFinishError() {
        return Messages.getString("klausresult.bar.chart");
    }

    @Override
    public String getTitleKey() {
        return Messages.getString("klausresult.bar.chart");
    }

    @Override
    public String getIconName() {
        return "verwalten";
    }

    @Override
    public String getAction() {
        return Messages.getString("klausresult.bar.chart");
    }

    @Override
    public void refresh() {
        // With one exam part the button is disabled and shows an explanatory tooltip; with two or
        // more it is enabled and the tooltip stays null, which clears any earlier hint.
        boolean multipart = ExamStructurePerspective.countExamParts() > 1;
        String tooltipText = null;

        if (!multipart) {
            tooltipText = Messages.getString("examchart.tt.only.one.exam.part");
        }

        examPartButton.setToolTipText(tooltipText);
        examPartButton.setEnabled(multipart);
    }

    @Override
    public void reload() {
    }
}
