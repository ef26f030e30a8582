/*
 * Tab for generating a result announcement PDF. createContent builds the option panel once and
 * wraps it in a new scroll pane on every call. refresh loads options from Config and project
 * parameters, and saveSettings, called by reload and by the print handler, writes them back.
 * updateOptionStates keeps the two points options valid and mutually exclusive. refresh and
 * saveSettings dereference the components, so createContent must run before either of them.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * tab, where {@link ResultAnnouncement} PDF can be created
 */
class ResultAnnouncementTab extends AbstractView {

    /**
     * Built on the first createContent call and reused afterwards.
     */
    private ScrollablePanel contentPanel;
    /**
     * Save target for the PDF; PrintActionListener2 runs its dialog and reads the chosen path.
     */
    ScanInputFileSetting saveFileChooser = new ReportFileField(FileDialogMode.SAVE_FILE, "pdf",
            SubjectParams.saveAushangliste, Messages.getString("examresultannouncment.de.file.name"), KlausApplication.getFilePrefixSupplier());
    /**
     * Generator task that PrintActionListener2 reconfigures and queues on each print.
     */
    ResultDocumentTask announcementGenerator = new ResultDocumentTask();
    /**
     * Info message shown when the file dialog returns no path.
     */
    static final String ABORTED_TEXT = Messages.getString("examresultannouncment.it.aborted.generation");
    private TextEntryPanel introTextEditor;

    private javax.swing.JTextField titleField;

    JCheckBox showPointSumCheck;

    JCheckBox showPointSumPercentCheck;
    JCheckBox pointsPerQuestionCheck;
    JCheckBox pointsPerExamPartCheck;
    /**
     * Guard for updateOptionStates: while it is false, calls return at once, so values set by
     * refresh or by the check itself start no nested check or error dialog. It starts as true, so
     * user actions before the first refresh are checked.
     */
    private boolean updating = true;

    JCheckBox colorCheck;
    JComboBox<String> identComboBox;

    private javax.swing.JComboBox<String> orientationComboBox;

    JCheckBox groupChartCheck;
    JCheckBox attachChartCheck;

    /**
     * Chart variant selector; its variant control is enabled only while points per question is
     * enabled and selected.
     */
    VariantSelector chartOptions;
    private ImportFileLoader logoPanel;
    private ImageSizeSlider sizeSlider;
    private IconButton logoDeleteButton;
    private LogoOptionCheckBox logoSelector;

    public ResultAnnouncementTab() {
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("klausresults.bt.result.announcement");
    }

    /**
     * No border around the content; createContent also removes the scroll pane's border.
     */
    @Override
    protected Border createBorder() {
        return null;
    }

    @Override
    protected JComponent createContent() {
        // All components and listeners are created only on the first call, so the listeners are
        // attached once.
        if (contentPanel == null) {
            logoPanel = new ImportFileLoader("klaus.aushangLogo", Application.getProject(), 8.0f, 4.0f);
            sizeSlider = new ImageSizeSlider(logoPanel.getPreviewComponent(), 20.0, 80.0, 5.0, 40.0);
            // The slider starts at the stored logo ratio times ten, rounded; for example, a ratio
            // of 3.54 gives 35.4, which rounds to 35.
            sizeSlider.setCurrentValue(Math.round(logoPanel.getRatio(Language.CANONICAL_LANGUAGE) * 10.0));
            sizeSlider.update();
            // After a logo file is chosen, the slider is updated and the delete button and logo
            // checkbox become usable. The lambda reads logoDeleteButton and logoSelector, which
            // are assigned further down in this block.
            logoPanel.setChangeListener(() -> {
                sizeSlider.update();
                logoDeleteButton.setEnabled(true);
                logoSelector.setControlEnabled(true);
            });
            logoDeleteButton = GuiFactory.createButton(Messages.getString("exampersonalresult.delete.logo"));
            logoDeleteButton.setEnabled(logoPanel.hasFile());
            // Deleting the logo clears both the image and the file, then disables the slider, the
            // delete button and the logo checkbox, and unticks that checkbox.
            logoDeleteButton.addActionListener(e -> {
                logoPanel.clear();
                logoPanel.resetFile();
                sizeSlider.update();
                sizeSlider.setSliderEnabled(false);
                logoDeleteButton.setEnabled(false);
                logoSelector.setChecked(false);
                logoSelector.setControlEnabled(false);
            });
            introTextEditor = new TextEntryPanel(PersonalResultPrintParams.aushangExplanation);
            showPointSumCheck = GuiFactory.createCheckBox(Messages.getString("examresultannouncment.cb.show.point.sum"), true);
            showPointSumPercentCheck = GuiFactory.createCheckBox(Messages.getString("examresultannouncment.cb.show.point.sum.percent"), true);
            pointsPerQuestionCheck = GuiFactory.createCheckBox(Messages.getString("examresultannouncment.rb.points.per.question"), false);
            // Both points options run updateOptionStates, which rejects a choice that is not
            // allowed and disables the other option.
            pointsPerQuestionCheck.addActionListener(e -> updateOptionStates());
            pointsPerExamPartCheck = GuiFactory.createCheckBox(Messages.getString("examresultannouncment.rb.points.per.exam.part"), false);
            pointsPerExamPartCheck.addActionListener(e -> updateOptionStates());
            JButton introButton = KlausApplication.createFormattingHelpButton(Messages.getString("examresultannouncment.he.layout.introduction.text"), true, false, null);
            colorCheck = GuiFactory.createCheckBox(Messages.getString("examresultannouncment.print.colored.announcement"), true);
            identComboBox = new javax.swing.JComboBox<>();
            identComboBox.addItem(ResultAnnouncement.ALIAS_HEADER);
            identComboBox.addItem(ResultAnnouncement.ID_NUMBER_HEADER);
            identComboBox.addItem(ResultAnnouncement.PARTICIPANT_NAME_HEADER);
            // The questionnaire ID choice is offered only when the online portal feature is not
            // allowed.
            if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
                identComboBox.addItem(ResultAnnouncement.QUESTIONNAIRE_ID_HEADER);
            }
            // Alias stays the default until refresh restores a stored choice.
            identComboBox.setSelectedItem(ResultAnnouncement.ALIAS_HEADER);
            // Capping the maximum size at the preferred size stops the combo from stretching to
            // the full width of the filled column.
            identComboBox.setMaximumSize(identComboBox.getPreferredSize());
            orientationComboBox = new JComboBox<>();
            orientationComboBox.addItemListener(new OrientationItemListener(this));
            orientationComboBox.addItem(Messages.getString("examresultannouncment.orientation.portrait"));
            orientationComboBox.addItem(Messages.getString("examresultannouncment.orientation.landscape"));
            orientationComboBox.setMaximumSize(orientationComboBox.getPreferredSize());
            // Changing orientation re-checks the points options, because the per-question limit
            // depends on it.
            orientationComboBox.addActionListener(e -> updateOptionStates());
            JButton printButton = GuiFactory.createButton2(Messages.getString("examresultannouncment.bt.print"), IconLoader.loadIconSized("generate_pdf_normal", new Dimension(40, 28)));
            groupChartCheck = GuiFactory.createCheckBox(Messages.getString("examresultannouncment.cb.group.chart.by.groups"), true);
            attachChartCheck = GuiFactory.createCheckBox(Messages.getString("examresultannouncment.cb.attach.chart"), true);
            attachChartCheck.setSelected(true);
            attachChartCheck.setOpaque(false);
            // Toggling attach-chart enables or disables the group-chart checkbox.
            attachChartCheck.addItemListener(new AttachChartItemListener(this));
            logoSelector = new LogoOptionCheckBox(Messages.getString("examresultannouncment.cb.use.logo"), "klaus.aushangLogo", PersonalResultPrintParams.aushangUseLogo, true, Application.getDatabase(), ImageType2.PAPER_LOGO, Application.getProject());
            // The logo checkbox is usable only while a logo file exists.
            logoSelector.setControlEnabled(logoPanel.hasFile());
            printButton.addActionListener(new PrintActionListener2(this));
            titleField = GuiFactory.createTextField(20);
            chartOptions = new VariantSelector(true);
            // MigLayout constraints: one component per row, filling the width, with the column
            // capped at 800 pixels by the ::800 size.
            contentPanel = new ScrollablePanel(new LC().wrapAfter(1).fill(), new AC().size("::800"));
            // split(3) lets the two point-sum checkboxes and pointsPerQuestionCheck share one
            // cell; the same CC object is passed for the first two.
            CC splitConstraints = new CC().split(3);
            contentPanel.add(showPointSumCheck, splitConstraints);
            contentPanel.add(showPointSumPercentCheck, splitConstraints);
            contentPanel.add(pointsPerQuestionCheck);
            splitConstraints.setSplit(4);
            contentPanel.add(pointsPerExamPartCheck);
            // The variant selector adds its own components to the panel.
            chartOptions.addComponents(contentPanel);
            contentPanel.add(colorCheck);
            // split(2) puts the label and the identifier combo box in one cell.
            contentPanel.add(GuiFactory.createLabel2(Messages.getString("examresultannouncment.print.participant.info")), new CC().split(2));
            contentPanel.add(identComboBox);
            contentPanel.add(attachChartCheck);
            contentPanel.add(groupChartCheck);
            contentPanel.add(logoSelector.getCheckBox());
            contentPanel.add(GuiFactory.createLabel2(Messages.getString("examresultannouncment.title")), new CC().split(2));
            contentPanel.add(titleField);
            contentPanel.add(GuiFactory.createLabel2(Messages.getString("examresultannouncment.logo")));
            contentPanel.add(logoPanel.getPreviewComponent());
            sizeSlider.buildPanel(contentPanel, 1);
            // split(3) puts the choose button, the delete button and the file label in one cell.
            contentPanel.add(logoPanel.getChooseButton(), new CC().split(3));
            contentPanel.add(logoDeleteButton);
            contentPanel.add(logoPanel.getFileLabel());
            SwingHelpers.addLabelWithButton(contentPanel, Messages.getString("examinternaloverview.ti.introduction.text"), introButton);
            // The intro editor grows with its cell, at a minimum of 50 pixels and a preferred and
            // maximum height of 300.
            contentPanel.add(introTextEditor.getComponent(), new CC().grow().height("50:300:300"));
            contentPanel.add(GuiFactory.createLabel2(Messages.getString("examresultannouncment.orientation")), new CC().split(2));
            contentPanel.add(orientationComboBox, new CC().gapY("10", "10"));
            contentPanel.add(printButton);
            // An empty growing, pushing label takes up the remaining space so the controls stay at
            // the top.
            contentPanel.add(new JLabel(), new CC().grow().push());
        }
        // A new scroll pane around the same panel is created on every call.
        JScrollPane pane = GuiFactory.createScrollPane((Component) contentPanel);
        pane.setBorder(null);
        return pane;
    }

    @Override
    public String getFinishError() {
        return Messages.getString("klausresults.bt.result.announcement");
    }

    @Override
    public String getTitleKey() {
        return Messages.getString("klausresults.bt.result.announcement");
    }

    @Override
    public String getIconName() {
        return "verwalten";
    }

    @Override
    public String getAction() {
        return Messages.getString("klausresults.bt.result.announcement");
    }

    @Override
    public void refresh() {
        // The guard is off while values are restored, because setSelectedItem on the orientation
        // combo fires its action listener.
        updating = false;
        showPointSumCheck.setSelected(Config.getBoolean("resannounce.point.sum"));
        showPointSumPercentCheck.setSelected(Config.getBoolean("resannounce.point.sum.percent"));
        attachChartCheck.setSelected(Config.getBoolean("resannounce.show.histo"));
        groupChartCheck.setSelected(Config.getBoolean("resannounce.group.histo"));
        String identifier = Config.getString("resannounce.ident");
        // A stored identifier is applied only if the combo can hold it; if selecting it leaves the
        // selection null, the previously selected index is put back.
        if (identifier != null) {
            int selectedIndex = identComboBox.getSelectedIndex();
            identComboBox.setSelectedItem(identifier);
            if (identComboBox.getSelectedItem() == null) {
                identComboBox.setSelectedIndex(selectedIndex);
            }
        }
        // The stored flag means landscape when true, matching what saveSettings writes through
        // isLandscape.
        if (Config.getBoolean("resannounce.orientation")) {
            orientationComboBox.setSelectedItem(Messages.getString("examresultannouncment.orientation.landscape"));
        } else {
            orientationComboBox.setSelectedItem(Messages.getString("examresultannouncment.orientation.portrait"));
        }
        colorCheck.setSelected(Config.getBoolean("resannounce.color"));
        // The title comes from a project parameter, not from Config.
        titleField.setText(RecoParams.ausTitle.getValue(KlausApplication.getDatabase()));
        introTextEditor.loadText();
        // The guard is re-enabled first so that the single check below runs against the loaded
        // values.
        updating = true;
        updateOptionStates();
    }

    /**
     * Validates the points options and updates their enabled states. Points per question needs at
     * most getMaxPoints relevant questions, so 25 questions fail in portrait (limit 20) but pass
     * in landscape (limit 40). Points per exam part needs 2 to 20 exam parts. A selected option
     * that fails shows an error and is unticked.
     */
    private void updateOptionStates() {
        if (!updating) {
            return;
        }
        // The guard is cleared during the checks so that any nested call returns at once.
        updating = false;
        // 1 when the relevant question count fits the orientation's limit, otherwise 0.
        int pointsAllowed = KlausApplication.countRelevantQuestions((Survey) null) <= getMaxPoints() ? 1 : 0;
        if (pointsPerQuestionCheck.isSelected() && pointsAllowed == 0) {
            SwingHelpers.showErrorMessage(Messages.getString("examresultannouncment.no.points.per.question", getMaxPoints()));
            pointsPerQuestionCheck.setSelected(false);
        }
        int examPartCount = ExamStructurePerspective.countExamParts();
        // For example, 1 or 21 exam parts give 0, and 5 exam parts give 1.
        int examPartsOk = examPartCount > 1 && examPartCount <= 20 ? 1 : 0;
        if (pointsPerExamPartCheck.isSelected() && examPartsOk == 0) {
            SwingHelpers.showErrorMessage(Messages.getString("examresultannouncment.no.points.per.exam.part"));
            pointsPerExamPartCheck.setSelected(false);
        }
        // Each option is disabled while the other is selected, and the chart variant control
        // follows points per question.
        pointsPerExamPartCheck.setEnabled(!pointsPerQuestionCheck.isSelected());
        pointsPerQuestionCheck.setEnabled(!pointsPerExamPartCheck.isSelected());
        chartOptions.setVariantEnabled(pointsPerQuestionCheck.isEnabled() &&  pointsPerQuestionCheck.isSelected());
        updating = true;
    }

    @Override
    public void reload() {
        saveSettings();
    }

    /**
     * Writes the current options: the logo size goes to the logo store, the checkbox, identifier,
     * orientation and color values go to Config, and the title and intro text go to project
     * parameters.
     */
    void saveSettings() {
        LocalizedResourceStore store = logoPanel.getStore();
        if (store != null) {
            // The logo size is stored as text in the form "current,derived" from the slider.
            store.saveText(Language.CANONICAL_LANGUAGE, sizeSlider.getCurrentValue() + "," + sizeSlider.getDerivedValue());
            store.isClosed();
        }
        Config.setBoolean("resannounce.point.sum", showPointSumCheck.isSelected());
        Config.setBoolean("resannounce.point.sum.percent", showPointSumPercentCheck.isSelected());
        Config.setBoolean("resannounce.points.p.q", pointsPerQuestionCheck.isSelected());
        Config.setBoolean("resannounce.points.p.ep", pointsPerExamPartCheck.isSelected());
        RecoParams.ausTitle.setText(KlausApplication.getDatabase(), titleField.getText());
        introTextEditor.saveText();
        Config.setBoolean("resannounce.show.histo", attachChartCheck.isSelected());
        Config.setBoolean("resannounce.group.histo", groupChartCheck.isSelected());
        Config.setString("resannounce.ident", identComboBox.getSelectedItem().toString());
        Config.setBoolean("resannounce.orientation", isLandscape());
        Config.setBoolean("resannounce.color", colorCheck.isSelected());
    }

    /**
     * Compares the selected text with the localized landscape label; any other selection,
     * including portrait, counts as not landscape.
     */
    boolean isLandscape() {
        return Messages.getString("examresultannouncment.orientation.landscape").equals(orientationComboBox.getSelectedItem().toString());
    }

    /**
     * Limit on relevant questions for points per question: 40 in landscape, 20 in portrait.
     */
    private int getMaxPoints() {
        return isLandscape() ? 40 : 20;
    }
}
