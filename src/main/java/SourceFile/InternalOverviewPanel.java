/*
 * Builds a form for printing a PDF overview of the results. It has option checkboxes, a page title
 * field, a logo loader with a size slider, an introduction text and up to five meta question
 * checkboxes, followed by a print button handled by InternalOverviewAction. The form is built once
 * and cached. refresh uses fields assigned during that build, so it needs createContent to have
 * run. refresh reloads the title from the database, relabels the meta question boxes from the
 * current questions, and clears per-question point listing when there are more than 60 questions.
 * The helper listeners reach the package-private fields directly: OverviewTextFocusListener saves
 * the title and PointsPerQuestionListener guards the points checkbox.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Panel with a summarized view of the results as list. Single report variant is the white board generator.
 * 
 *
 */
public class InternalOverviewPanel extends AbstractView {
    /** Main mig panel layout object. */
    private MigPanel panel;

    /** Chooser for output file. */
    ScanInputFileSetting overviewFileChooser =
            new ReportFileField(FileDialogMode.SAVE_FILE, "pdf", SubjectParams.saveScheinliste,
                                Messages.getString("examinternaloverview.de.filename"),
                                KlausApplication.getFilePrefixSupplier());

    /** Chooser worker. */
    ResultDocumentTask printTask = new ResultDocumentTask();

    /** Text entry for the introduction text. */
    TextEntryPanel pointsTable;

    /** Text field for report page title. */
    JTextField introField;

    /** Abortion message. */
    static final String ABORTED_MESSAGE = Messages.getString("examinternaloverview.it.print.aborted");

    /** Checkbox for active meta questions. */
    List<ListenedCheckBox> metaQuestionFields;

    /** Label above meta question checkboxes. */
    private JLabel metaQuestionsLabel;

    /** Current questions for this report. */
    Vector<Frage> questions;

    /** Points relevant listing options controller. */
    VariantSelector pointsController;

    /** Checkbox for listing points per question. */
    JCheckBox listPointsBox;

    /** Loader for the logo image. */
    ImportFileLoader logoImage;

    /** Slider for logo image size. */
    ImageSizeSlider logoLayout;
    /**
     * Both fields are read by the logo success listener when it fires, so they must be assigned
     * before any logo load can finish.
     */
    private ActionButton deleteLogoButton;
    private LogoOptionCheckBox printLogoOption;

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("klausresults.bt.internal.overview");
    }

    @Override
    protected Border createBorder() {
        return null;
    }

    @Override
    protected JComponent createContent() {
        if (panel == null) {

            // Logo loader and size slider
            logoImage = new ImportFileLoader("klaus.scheinLogo", Application.getProject(), 8f,  4.f);
            // The slider works on the image preview of the loader created just above, so the
            // loader must exist first.
            logoLayout = new ImageSizeSlider(logoImage.getImagePreview(), 20d, 80d, 5d, 40d);
            // The stored ratio is scaled by ten and rounded to set the slider; for example, a
            // ratio of 4.0 gives 40 and 3.76 gives 38.
            logoLayout.setCurrentValue(Math.round(logoImage.getRatio(Language.CANONICAL_LANGUAGE) * 10.0));
            logoLayout.update();

            // The listener reads deleteLogoButton and printLogoOption when it runs, not when it is
            // set, which is why the assignments further down are enough.
            logoImage.setSuccessListener(() -> {
                logoLayout.update();
                deleteLogoButton.setEnabled(true);
                printLogoOption.setControlEnabled(true);
            });
            // Button for deleting the current logo image
            deleteLogoButton = GuiFactory.createButton(Messages.getString("exampersonalresult.delete.logo"));
            deleteLogoButton.setEnabled(logoImage.hasImage());
            // Deleting resets every logo control together: the image and file are cleared, the
            // slider and delete button are disabled, and the print-logo option is unchecked and
            // disabled, so no logo can be selected for printing without an image.
            deleteLogoButton.addActionListener(event -> {
                logoImage.clear();
                logoImage.resetFile();
                logoLayout.update();
                logoLayout.setSliderEnabled(false);
                deleteLogoButton.setEnabled(false);
                printLogoOption.setChecked(false);
                printLogoOption.setControlEnabled(false);
            });

            pointsTable = new TextEntryPanel(PersonalResultPrintParams.scheinlisteExplanation);

            listPointsBox = GuiFactory.createCheckBox(Messages.getString("examinternaloverview.list.points.for.each.question"), false);
            listPointsBox.addActionListener(new PointsPerQuestionListener(this));
            JButton careAboutMyFormatting =
                    KlausApplication.createFormattingHelpButton(Messages.getString("examinternaloverview.he.intro.introduction.text"), true,
                                                                false, null);

            JButton printButton = GuiFactory.createButton2(Messages.getString("examinternaloverview.bt.print"),
                                              ImageLoader.loadIconSized("generate_pdf_normal", new Dimension(40, 28)));
            Object inputField = null;

            // Checkbox for printing the id number
            JCheckBox idNumberBox  = GuiFactory.createCheckBox(Messages.getString("examinternaloverview.cb.print.idnumber"),
                                              true);
            // Checkbox for print % reached points
            JCheckBox percentBox = GuiFactory.createCheckBox(Messages.getString("examinternaloverview.cb.print.percent"), false);
            printButton.addActionListener(new InternalOverviewAction(this, idNumberBox, percentBox));

            printLogoOption =
                    new LogoOptionCheckBox(Messages.getString("examinternaloverview.cb.print.logo"), "klaus.scheinLogo",
                                           PersonalResultPrintParams.scheinlisteUseLogo, true, Application.getDatabase(),
                                           ImageType2.PAPER_LOGO, Application.getProject());
            // The print-logo option is only usable when a logo image is already loaded.
            printLogoOption.setControlEnabled(logoImage.hasImage());
            introField = GuiFactory.createTextField(20);
            introField.addFocusListener(new OverviewTextFocusListener(this));

            pointsController = new VariantSelector(true);
            // One column with a width limited to 800; hideMode(3) makes hidden components, such as
            // unused meta boxes, take no space at all.
            panel = new MigPanel(new LC().wrapAfter(1).fill().hideMode(3), new AC().size("::800"));
            CC cc = new CC();
            panel.add(listPointsBox, cc);
            panel.add(percentBox);
            panel.add(idNumberBox);

            cc.setSplit(3);
            // The points variant controls are only placed on the panel when the online portal
            // feature is not allowed, yet refresh still calls pointsController in both cases.
            if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
                pointsController.addComponents(panel);
            }
            // split(2) keeps the title label and its text field in one cell.
            panel.add(GuiFactory.createLabel2(Messages.getString("examinternaloverview.la.title")), new CC().split(2));
            panel.add(introField);
            panel.add(printLogoOption.getCheckBox());
            panel.add(GuiFactory.createLabel2(Messages.getString("examresultannouncment.logo")));
            
            // 3. Line
            panel.add(logoImage.getImagePreview());
            logoLayout.buildPanel(panel, 1);
            // 4. Line
            panel.add(logoImage.getChooseButton(), new CC().split(3));
            panel.add(deleteLogoButton);
            panel.add(logoImage.getPreviewLabel(), new CC());
            // 5. Line
            SwingHelpers.addLabelWithButton(panel, Messages.getString("examinternaloverview.ti.introduction.text"), careAboutMyFormatting);
            // The introduction text area is at least 50 and at most 300 high, preferring 300.
            panel.add(pointsTable.getComponent(), new CC().grow().height("50:300:300"));

            // Meta questions can be turned on and off individually
            metaQuestionsLabel =
                    GuiFactory.createLabel(Messages.getString("examinternaloverview.la.metaquestions"), UiConstants.BODY_BOLD_FONT);
            metaQuestionFields = new ArrayList<ListenedCheckBox>(5);
            // Without the meta question feature, no boxes are created and the list stays empty, so
            // the loop in refresh ends at once and the label stays off the panel.
            if (Initializer.isFeatureAllowed(Feature.KLAUS_META_QUESTIONS)) {
                metaQuestionsLabel.setVisible(false);
                panel.add(metaQuestionsLabel);
                for (int m = 0; m < 5; m++) {
                    ListenedCheckBox metaBox = GuiFactory.createOptionBox();
                    metaBox.setVisible(false);
                    metaQuestionFields.add(metaBox);
                    panel.add(metaBox);
                }
            }
            panel.add(printButton);
            // This empty label takes all remaining space, keeping the rows above packed at the
            // top.
            panel.add(new JLabel(), new CC().grow().push());
        }
        return panel;
    }

    @Override
    public String getFinishError() {
        return Messages.getString("klausresults.bt.internal.overview");
    }

    @Override
    public String getTitleKey() {
        return Messages.getString("klausresults.bt.internal.overview");
    }

    @Override
    public String getIconName() {
        return "verwalten";
    }

    @Override
    public String getAction() {
        return Messages.getString("klausresults.bt.internal.overview");
    }

    @Override
    public void refresh() {
        // The title is reloaded from the database on every refresh, replacing whatever the field
        // showed before.
        introField.setText(ScheinlisteReport.sectionTitle.resolveTitle(KlausApplication.getDatabase()));

        int count = 0;
        questions = ExamStructurePerspective.activateView();
        // Each question takes the next box in order; questions beyond the available boxes
        // get no box.
        for (Frage question : questions) {
            if (count >= metaQuestionFields.size()) {
                break;
            }
            ListenedCheckBox metaBox = metaQuestionFields.get(count++);
            metaBox.setVisible(true);
            // The box text is shortened to 40 characters, while the tooltip carries the full
            // question text.
            metaBox.setText(Stuff.truncate(question.getText(Language.CANONICAL_LANGUAGE).getText(), 40));
            metaBox.setToolTipText(question.getText(Language.CANONICAL_LANGUAGE).getText());
        }

        // For example, with 7 questions the 5 boxes show the first 5 questions; with 2 questions
        // boxes 0 and 1 are shown, boxes 2 to 4 are hidden and the label is visible; with 0
        // questions the label is hidden too.
        metaQuestionsLabel.setVisible(count > 0);
        for (int m = count; m < metaQuestionFields.size(); m++) {
            metaQuestionFields.get(m).setVisible(false);
        }

        // PointsPerQuestionListener uses the same limit of 60; for example, 61 questions unchecks
        // the box here even if it was checked before.
        if (getQuestionCount() > 60) {
            listPointsBox.setSelected(false);
        }

        pointsController.refresh();
        // The variant controls are active only when the points box is both enabled and checked.
        pointsController.setVariantEnabled(listPointsBox.isEnabled() && listPointsBox.isSelected());
    }

    @Override
    public void reload() {
    }

    /**
     * Get all questions from all survey and exam parts in model.
     * 
     * @return count of the questions of all parts
     */
    int getQuestionCount() {
        // Adds the relevant questions counted with a null survey to the exam questions counted
        // with a null part. For example, 40 plus 25 gives 65, which is above the limit of 60.
        return KlausApplication.countRelevantQuestions((Survey) null) + ExamStructurePerspective.countQuestionsIn(null);
    }
}
