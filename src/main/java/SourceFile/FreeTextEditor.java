/*
 * Editor panel for free-text exam questions. createFields builds the controls and wires their
 * listeners to each other. addFields lays them out in one of two ways, depending on whether the
 * online portal feature is allowed. loadItem fills the controls from a FreeTextQuestion, and
 * buildItem and saveItem write them back. The row spinner and the answer-space size box keep each
 * other in sync, and the size box decides whether the marking placement can be chosen. Reactions
 * meant only for user edits check changesEnabled, so load and reset wrap their updates in
 * disableChanges and enableChanges.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;

import net.miginfocom.layout.CC;

/**
 * Editor used to create/edit free text questions.
 *
 */
public class FreeTextEditor extends MathQuestionEditor {
    private static final Logger LOG6 = Logger.getLogger(
            FreeTextEditor.class.getName());
    /**
     * Maximum number of fixed size rows.
     */
    public static final Integer MAX_ROWS = 70;
    /**
     * Initially displayed number of fixed size rows.
     */
    public static final Integer DEFAULT_ROWS = 7;

    /**
     * Points for the question, from 0.0 to 150.0; its value times 1000 becomes the restrictor's
     * maximum.
     */
    private SpinnerField pointsSpinner;
    private SpinnerField rowsSlider;
    private AutoSizeComboBox sizeBox;
    private EmptyAwareComboBox<ExamCourse> pointsIntervalBox;
    private EmptyAwareComboBox<BackgroundType> backgroundBox;
    private EmptyAwareComboBox<BackgroundScale> backgroundModeBox;
    /**
     * Where the marking sits; it can only be chosen while no answer rows are used (see
     * updatePlacementState).
     */
    private AutoSizeComboBox markingPlacementBox;
    private QuestionTextFieldImpl sampleSolutionEditor;
    /**
     * Point restrictions per solution, edited through restrictButton; it receives maximum points
     * scaled by 1000.
     */
    private PointsRestrictor solutionTable;
    private JButton restrictButton;

    private ImagePreview imagePreview;
    private ActionButton chooseFileButton;

    public FreeTextEditor(boolean editExplanations, boolean editNames, boolean onlinePrinting) {
        super(editExplanations, editNames, false, onlinePrinting);
    }

    @Override
    public void createFields() {
        super.createFields();
        // Starts at DEFAULT_ROWS, with the line count of AnswerSpace.NONE as the minimum and
        // MAX_ROWS as the maximum.
        rowsSlider = GuiFactory.createNumberSpinner(DEFAULT_ROWS, (int) AnswerSpace.NONE.getLines(), MAX_ROWS, listener);
        // Every row change reselects the matching size entry. During user edits, any row count
        // other than NONE's also forces the marking below the field.
        rowsSlider.addChangeListener(event -> {
            sizeBox.setSelectedItem(AnswerSpace.fromLines(rowsSlider.getLong()));
            if (changesEnabled && markingPlacementBox != null && getRowCount() != AnswerSpace.NONE.getLines()) {
                markingPlacementBox.setSelectedItem(LayoutMode2.BELOW);
            }
        });
        // The default is 1.0 point, and the step comes from the exam model's current points
        // interval.
        pointsSpinner = GuiFactory.createNumberSpinner(1.0, 0.0, 150.0,
                KlausApplication.getExamModel().getPointsInterval().getValue(), listener);
        pointsSpinner.addChangeListener(new StepSnapListener(1.0));
        // Keeps the restrictor's maximum in thousandths, e.g. 2.5 points give 2500.
        pointsSpinner.addChangeListener(event -> solutionTable.setMaxPoints((int) (1000 * pointsSpinner.getDouble())));

        // Created after the listener above is added; the listener only reads solutionTable once a
        // change fires.
        solutionTable = new PointsRestrictor();
        restrictButton = GuiFactory.createButton(Messages.getString("examfreetexteditor.restriction.bt.restrict"));

        pointsIntervalBox = new EmptyAwareComboBox<>(listener, null, null);
        pointsIntervalBox.addActionListener(event -> {
            if (!changesEnabled) {
                return;
            }

            final ExamCourse scale = pointsIntervalBox.getSelectedValue();
            // Changing the interval makes it the points spinner's step. This happens only during
            // user edits.
            pointsSpinner.setStepSize(scale.getValue());
        });
        sizeBox = new AutoSizeComboBox(this);
        sizeBox.setItems(AnswerSpace.getAll());
        // Picking a fixed size copies its line count into the row spinner. FLEXIBLE or no
        // selection keeps the current rows and only raises a count below 1 to DEFAULT_ROWS.
        sizeBox.addItemListener(event -> {
            if (!changesEnabled) {
                return;
            }
            AnswerSpace selectedItem = (AnswerSpace) sizeBox.getSelectedItem();
            if (selectedItem != null && selectedItem != AnswerSpace.FLEXIBLE) {
                long l = selectedItem.getLines();
                rowsSlider.setLongValue(l);
            } else {
                if (rowsSlider.getInt() < 1) {
                    rowsSlider.applyValue(DEFAULT_ROWS);
                }
            }
        });
        // The initial size is FLEXIBLE when the online portal feature is allowed, otherwise SMALL.
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            sizeBox.setSelectedItem(AnswerSpace.FLEXIBLE);
        } else {
            sizeBox.setSelectedItem(AnswerSpace.SMALL);
        }

        //aktualisiere platzierungsstatus
        sizeBox.addActionListener(event -> updatePlacementState());

        backgroundBox = new EmptyAwareComboBox<>(this, null, null);
        backgroundBox.setItemArray(BackgroundType.values(), false);
        // Only a user-uploaded background shows the scale box, the preview and the file button;
        // every other type hides all three.
        backgroundBox.addActionListener(event -> {
            final BackgroundType m = backgroundBox.getSelectedValue();
            boolean vis = false;
            if (m == BackgroundType.USER_UPLOADED) {
                vis = true;
                backgroundModeBox.setVisible(true);
            } else {
                backgroundModeBox.setVisible(false);
            }
            imagePreview.setVisible(vis);
            chooseFileButton.setVisible(vis);
        });

        backgroundModeBox = new EmptyAwareComboBox<>(this, null, null);
        backgroundModeBox.setItemArray(BackgroundScale.values(), false);

        imagePreview = new ImagePreview(
                new Dimension(250, 100), null, true, false, false, true);

        chooseFileButton = GuiFactory.createButton(Messages.getString("imageeditor.bt.choosefile"));
        // One chooser is created per editor and reused, so it keeps its current directory between
        // clicks.
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new ImageFileFilter());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setAccessory(new ImagePreview(fileChooser));
        chooseFileButton.addActionListener(event -> {
            if (fileChooser.showOpenDialog(getPanel()) == JFileChooser.APPROVE_OPTION) {
                final File selectedFile = fileChooser.getSelectedFile();
                // A file rejected by the image check leaves the preview unchanged and reports no
                // change.
                if (!VignetteEditor.checkImageFile(selectedFile)) {
                    return;
                }
                imagePreview.setFile(selectedFile);
                getPanel().repaint();
                if (listener != null) {
                    listener.valueChanged();
                }

            }
        });
        markingPlacementBox = GuiFactory.createActionBox(listener);
        markingPlacementBox.setItemArray(LayoutMode2.values());
        // The default placement is BELOW; updatePlacementState then applies the rule for the size
        // selected at this point.
        markingPlacementBox.setSelectedItem(LayoutMode2.BELOW);
        updatePlacementState();
        sampleSolutionEditor = new QuestionTextFieldImpl(30000,
                listener, this, TextStyle2.getAllStyles(),
                Messages.getString("examfreetexteditor.samplesolutiontext"), createSampleSolutionField(),
                createSampleSolutionField(), getSolutionSources());
        sampleSolutionEditor.setDocument(createDocument(this, false));
    }

    /**
     * Die Markierung neben dem Antwortfeld ist nur ohne Antwortzeilen möglich.
     */
    private void updatePlacementState() {
        AnswerSpace selectedItem = (AnswerSpace) sizeBox.getSelectedItem();
        // With nothing selected, the placement box is left as it is.
        if (selectedItem == null) {
            return;
        }

        // Only NONE allows a free choice. Any other size, FLEXIBLE included, forces BELOW and
        // disables the box with an explanatory tooltip.
        if (selectedItem == AnswerSpace.NONE) {
            markingPlacementBox.setToolTipText(null);
            markingPlacementBox.setEnabled(true);
        } else {
            markingPlacementBox.setSelectedItem(LayoutMode2.BELOW);
            markingPlacementBox.setToolTipText(Messages.getString("klausfreetexteditor.err.placement.beside.only.on.no.rows"));
            markingPlacementBox.setEnabled(false);
        }
    }

    private FormField[] getSolutionSources() {
        // The formula preview and character map tools are offered only while creating; editing
        // passes null.
        if (!creating) {
            return null;
        }
        return new FormField[]{FormField.SMALL_GAP,
                KlausurView.createFormulaPreviewButton(), CharacterMapDialog.createWindow()};
    }

    private int getRowCount() {
        return rowsSlider.getInt();
    }

    @Override
    public void resetFields() {
        super.resetFields();
        disableChanges();
        // Resets to SMALL and its line count, 1.0 points with step ONE, no background, BELOW
        // placement and an empty sample solution, all with changes disabled.
        sizeBox.setSelectedItem(AnswerSpace.SMALL);
        pointsSpinner.setValue(Double.valueOf(1.0));
        pointsSpinner.setStepSize(ExamCourse.ONE.getValue());
        backgroundBox.setSelectedItem(BackgroundType.NONE);
        backgroundModeBox.setSelectedItem(BackgroundScale.SCALE);
        imagePreview.setFile((File) null);
        markingPlacementBox.setSelectedItem(LayoutMode2.BELOW);
        sampleSolutionEditor.setText((String) null);
        rowsSlider.setValue(Long.valueOf(AnswerSpace.SMALL.getLines()));
        KlausurView.setPreviewHeader("");
        KlausurView.setPreviewFooter("");
        // Restrictions start empty, with scale ONE and ONE's value in thousandths as the total.
        solutionTable.configure(ExamCourse.ONE,
                ExamCourse.ONE.getThousandths(), new ArrayList<>());
        enableChanges();
    }

    /**
     * Shows the contents of the given item in the GUI.
     *
     * @param item
     *            Object whose content is to be read.
     */
    public void loadItem(FreeTextQuestion item) {
        super.showItem(item);
        disableChanges();
        ExamCourse scale = item.getScoring();
        pointsIntervalBox.setSelectedItem(scale);
        // The interval becomes the step first and the stored points are set after it.
        pointsSpinner.setStepSize(scale.getValue());
        pointsSpinner.setValue(item.getMinValueScaled());
        sampleSolutionEditor.setText(item.getDefaultText());
        backgroundBox.setSelectedItem(item.getValidation());
        backgroundModeBox.setSelectedItem(item.getAlignmentOption());
        imagePreview.setFile(item.getImageFile());
        imagePreview.setPreferredSize(ImageEditor.PREVIEW_SIZE);
        LayoutMode2 md = item.getTextStyle();
        // A stored null placement falls back to BELOW.
        markingPlacementBox.setSelectedItem(Objects.requireNonNullElse(md, LayoutMode2.BELOW));
        long l = item.getMaxLength();
        rowsSlider.setValue(Long.valueOf(l));
        // The size follows the stored row count through AnswerSpace.fromLines, the same mapping
        // that the row spinner listener uses.
        sizeBox.setSelectedItem(AnswerSpace.fromLines(l));
        KlausurView.setPreviewFooter(sampleSolutionEditor.getText());
        // The restrictor gets the scale, the item's total points and its stored ranges.
        solutionTable.configure(scale, item.getTotalPoints(),
                item.getRangeValues());
        enableChanges();
    }

    @Override
    protected void addFields(MigPanel panel) {
        super.addFields(panel);
        panel.add(GuiFactory.createLabel3(Messages.getString("examfreetexteditor.samplesolutiontext")),
                new CC().flowY().alignY("top"));
        sampleSolutionEditor.addTo(panel);
        GuiFactory.addRow(panel, Messages.getString("examfreetexteditor.answerfield"));

        // Without the online portal, the size box, row spinner, background image rows and marking
        // placement are all added; with it, only the row spinner is added.
        final boolean old = !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL);
        if (old) {
            panel.add(sizeBox, new CC().growX().split(3));
            GuiFactory.addRow(panel, Messages.getString("examfreetexteditor.answerfield.rows"));
            panel.add(rowsSlider.getSpinner(), GROW_X);
            GuiFactory.addRow(panel, Messages.getString("examfreetexteditor.bgpicture"));
            panel.add(backgroundBox, new CC().growX().split(2));
            panel.add(backgroundModeBox);
            // hideMode(2) makes the hidden preview and button take no space while the background
            // is not user-uploaded.
            panel.add(imagePreview, new CC().skip(1).hideMode(2));
            panel.add(chooseFileButton, new CC().skip(1).hideMode(2));
            GuiFactory.addRow(panel, Messages.getString("examfreetexteditor.markingplacment"));
            panel.add(markingPlacementBox, GROW_X);
        } else {
            panel.add(GuiFactory.createLabel3(Messages.getString("examfreetexteditor.answerfield.rows")),
                    new CC().split(2));
            panel.add(rowsSlider.getSpinner(), GROW_X);
        }
        GuiFactory.addRow(panel, Messages.getString("exameditor.points"));
        panel.add(pointsSpinner.getSpinner(), GROW_X);

        GuiFactory.addRow(panel, Messages.getString("exameditor.points.interval"));
        // With the online portal there is no restriction button; otherwise the button is wired and
        // added next to the interval box.
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            panel.add(pointsIntervalBox, new CC().growX());
        } else {
            panel.add(pointsIntervalBox, new CC().growX().split(2));
            // Before the dialog opens, the restrictor gets the current points times 1000 and the
            // selected interval, so it reflects unsaved edits. The listener is then notified in
            // every case.
            restrictButton.addActionListener(event -> {
                solutionTable.setMaxPoints((int) (1000 * pointsSpinner.getDouble()));
                solutionTable.setScale(pointsIntervalBox.getSelectedValue());
                solutionTable.openDialog();
                if (listener != null) {
                    listener.valueChanged();
                }
            });
            panel.add(restrictButton);
        }
    }

    /**
     * Builds the help toolbar button; its HTML text joins the intro with the shared formatting and
     * MathML/LaTeX help.
     */
    private static IconButton2 createSampleSolutionField() {
        return GuiFactory.createUsageToolbarButton(Messages.getString("examfreetexteditor.he.samplesolutiontext.title"),
                "<html><h2>" + Messages.getString("examfreetexteditor.he.samplesolutiontext.intro") + "</h2>" + PdfDocumentUtils.paragraphAndTextFormatting + "<br/><br/>" + PdfDocumentUtils.mathmlOrLatexHelp + "</html>");
    }

    @Override
    protected ImageIcon getIcon() {
        return QuestionType2.FREETEXT.getIcon();
    }

    @Override
    public String getTypeName() {
        return QuestionType2.FREETEXT.getLabel();
    }

    /**
     * Constructs an instance of the edited object from the data in the GUI.
     *
     * @return Edited object.
     */
    public FreeTextQuestion buildItem() {
        FreeTextQuestion newTask = new FreeTextQuestion(language, getQuestionText(), false, false, getRowCount());
        newTask.setMinValueScaled(pointsSpinner.getDouble());
        newTask.setDefaultText(sampleSolutionEditor.getText());
        newTask.setTextStyle((LayoutMode2) markingPlacementBox.getSelectedItem());
        applyAlignment(newTask);
        newTask.setRangeValues(solutionTable.getPoints());
        newTask.setScoring(pointsIntervalBox.getSelectedValue());
        final
        BackgroundType m = backgroundBox.getSelectedValue();
        newTask.setValidation(m);
        // The scale mode is kept only for a user-uploaded background; any other type stores
        // ONE_LINE.
        newTask.setAlignmentOption(m == BackgroundType.USER_UPLOADED ? backgroundModeBox.getSelectedValue() : BackgroundScale.ONE_LINE);
        newTask.setImageFile(imagePreview.getFile());
        return newTask;
    }

    /**
     * Stores the content of the GUI in the given item.
     *
     * @param item Object to set the content in
     */
    public void saveItem(FreeTextQuestion item) {
        // super.setItem writes the inherited fields first; the fields below are then copied with
        // changes disabled.
        super.setItem(item);
        disableChanges();
        item.setMinValueScaled(pointsSpinner.getDouble());
        // buildItem passes the row count to the constructor; here it is stored as the max length.
        item.setMaxLength(getRowCount());
        item.setDefaultText(sampleSolutionEditor.getText());
        item.setTextStyle((LayoutMode2) markingPlacementBox.getSelectedItem());
        item.setScoring(pointsIntervalBox.getSelectedValue());
        item.setRangeValues(solutionTable.getPoints());
        final BackgroundType m = backgroundBox.getSelectedValue();
        item.setValidation(m);
        item.setAlignmentOption(m == BackgroundType.USER_UPLOADED ? backgroundModeBox.getSelectedValue() : BackgroundScale.ONE_LINE);
        item.setImageFile(imagePreview.getFile());

        enableChanges();
    }

    @Override
    public void setReadOnly(boolean value) {
        super.setReadOnly(value);
        sampleSolutionEditor.setEditable(true);

        // Once the exam is printed, the layout and interval controls are disabled whatever value
        // is passed, and the interval box explains why in its tooltip.
        final boolean printed = KlausApplication.getExamModel().isPrinted();

        pointsIntervalBox.setEnabled(!printed);
        if (printed) {
            pointsIntervalBox.setToolTipText(Messages.getString("examfreetexteditor.tt.quests.printed"));
        } else {
            pointsIntervalBox.setToolTipText(null);
        }
        sizeBox.setEnabled(!printed);
        markingPlacementBox.setEnabled(!printed);
        rowsSlider.setEnabled(!printed);
        chooseFileButton.setEnabled(!printed);
        backgroundBox.setEnabled(!printed);
        backgroundModeBox.setEnabled(!printed);
    }


    @Override
    public String getFormatHint() {
        // Checks run in a fixed order and the first message wins: missing uploaded image,
        // inherited hint, formula problems, points above 150, and finally the restrictor's own
        // text, which may be null.
        if (backgroundBox.getSelectedValue() == BackgroundType.USER_UPLOADED && imagePreview.getFile() == null) {
            return Messages.getString("examfreetexteditor.er.image.missing");
        }
        String anotherHint = super.getFormatHint();
        if (anotherHint != null) {
            return anotherHint;
        }
        if (needsFormulaCheck()) {
            final String[] problems = KlausurView.getPreviewTexts();
            if (problems != null) {
                // A single problem is shown wrapped as HTML; otherwise the first five entries fill
                // the answer-incorrect message.
                if (problems.length == 1) {
                    return HtmlTags.wrapHtml(problems[0]);
                } else {
                    return Messages.getString("exammceditor.er.mathml.answer.incorrect", problems[0], problems[1],
                            problems[2], problems[3], problems[4]);
                }
            }
        }
        if (pointsSpinner.getDouble() > 150) {
            return Messages.getString("examfreetexteditor.er.maxpointsexceeded", 150.0);
        }
        return solutionTable.getPointsText();
    }

    @Override
    public String getHint() {
        String anotherHint = super.getHint();
        if (anotherHint != null) {
            return anotherHint;
        } else if (item != null) {
            Integer ownMaxPoints = ((FreeTextQuestion) item).getPointsValue();
            if (ownMaxPoints != null) {
                int toMaxPoints = ((FreeTextQuestion) item).getTotalPoints();
                // When the restricted total is below the item's own max points, the user is asked
                // whether to lower the max. For example, with 2000 against 3000, confirming sets
                // the points value to 2000 and declining resets it to 3000. The method still
                // returns null.
                if (toMaxPoints < ownMaxPoints) {
                    String maxPointsToString = ExamCourse.formatThousandths(toMaxPoints);
                    if (!GuiFactory.confirm(Messages.getString("generic.confirmation"), Messages.getString("examfreetexteditor.confirm.maxpoints", maxPointsToString, maxPointsToString))) {
                        ((FreeTextQuestion) item).resetPointsValue(ownMaxPoints);
                    } else {
                        ((FreeTextQuestion) item).setPointsValue(toMaxPoints);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Commits pending typed edits so that the spinner and text values read afterwards are
        // current.
        pointsSpinner.commitChange();
        sampleSolutionEditor.commit();
        rowsSlider.commitChange();
    }

    @Override
    public void onItemChecked(ExamCourse scale, boolean deep) {
        disableChanges();
        // Replaces the interval choices with those compatible with the given scale, without
        // counting as a user change.
        this.pointsIntervalBox.setItemsList(scale.getCompatibleIntervals(), false);
        enableChanges();
    }

    /**
     * The generic setItem, showItem, saveItem and loadItem overrides cast to FreeTextQuestion and
     * delegate, so any other item type throws ClassCastException.
     */
    @Override
    public void setItem(AbstractQuestion source) {
        saveItem((FreeTextQuestion) source);
    }

    @Override
    public void showItem(AbstractQuestion source) {
        loadItem((FreeTextQuestion) source);
    }

    @Override
    public void saveItem(Item item) {
        saveItem((FreeTextQuestion) item);
    }

    @Override
    public void loadItem(Item item) {
        loadItem((FreeTextQuestion) item);
    }

    @Override
    public Item getDefaultItem() {
        return buildItem();
    }
}
