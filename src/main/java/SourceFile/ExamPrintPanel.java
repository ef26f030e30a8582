/*
 * Builds the exam print perspective. It has one tab per sheet layout: four tabs always, plus a
 * fifth in the extended version. Below the tabs is a row holding a preview button and a create
 * button, both driven by PrintActionListener with different output modes. refresh keeps tabs and
 * buttons in step with the data. Once answers exist, only the fallback view's tab button stays
 * usable. The create button is blocked when there are no questions, no saved file, already-printed
 * online exams, or review mode. The preview button is blocked once any course has results.
 * finishSaving re-runs refresh after a save, and createSheets builds placeholder courses for
 * sample sheets.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.KlausMain;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

public class ExamPrintPanel extends PrintExamPerspective {
    private static final Logger logger = Logger.getLogger(ExamPrintPanel.class.getName());
    /**
     * Both buttons stay null until createSouthComponent runs, which is why refresh checks them for
     * null before using them.
     */
    private JButton createButton;
    private JButton previewButton;

    public ExamPrintPanel() {
        // Every tab gets this as its enable condition, and ResultPrintTab.refresh passes its value
        // to setEnabledState, so tab settings become read-only once any answer exists.
        PrintCondition examDatPrintCondition = () -> !AnswerDao.anyExist();
        // Always true, so ResultPrintTab.reload saves the tab's sections every time it is called.
        PrintCondition refreshCondition = () -> true;
        // The capacity of 4 covers the tabs that are always present; the list grows when the fifth
        // tab is added.
        List<ResultPrintTab> printers = new ArrayList<>(4);

        printers.add(new IntegratedSettingsPage(true, examDatPrintCondition, refreshCondition, PreviewMode.REGULAR));
        printers.add(new PdfFormSettingsPage(examDatPrintCondition, refreshCondition, PreviewMode.REGULAR));
        printers.add(new SplitPagePanel(true, examDatPrintCondition, refreshCondition, PreviewMode.REGULAR));
        printers.add(new MatrixSettingsPage(true, examDatPrintCondition, refreshCondition, PreviewMode.REGULAR));

        if (KlausMain.isExtendedVersion()) {
            printers.add(new FixedAnswerSheetExam(true, examDatPrintCondition, refreshCondition, PreviewMode.REGULAR));
        }

        // refresh pairs toggleButtons[i] with questionnaires.get(i) by index, so it relies on the
        // tab buttons following this order.
        setQuestionnaires(printers);
    }

    /**
     * Builds the button row below the tabs: preview on the left, create on the right.
     */
    @Override
    protected JComponent createSouthComponent() {
        // The first and third columns grow and pull toward the middle. The preview button sits
        // right-aligned in the first column and the create button in the centred second column, so
        // both buttons end up side by side near the centre.
        MigPanel panel = new MigPanel(new LC(),
                                      new AC().align("right")
                                              .grow()
                                              .gap()
                                              .align("center")
                                              .gap()
                                              .align("left")
                                              .grow());

        createButton = GuiFactory.createButton2(Messages.getString("printexam.bt.create.questionnaires"),
                                                ImageLoader.loadIconSized("generate_sheets_normal", new Dimension(40, 28)));
        // Both buttons use the same listener class and differ only in the OutputMode they pass on.
        createButton.addActionListener(new PrintActionListener(this, OutputMode.NORMAL));

        previewButton = GuiFactory.createButton2(Messages.getString("paperview.preview"),
                                              ImageLoader.loadIconSized("print_preview_normal",
                                                                        new Dimension(40, 28)));
        previewButton.addActionListener(new PrintActionListener(this, OutputMode.PREVIEW));

        // Bold
        previewButton.setFont(UiConstants.TEXT_BOLD_FONT);
        createButton.setFont(UiConstants.TEXT_BOLD_FONT);

        panel.add(previewButton);
        panel.add(createButton);

        return panel;
    }

    @Override
    public void refresh() {

        // A blocked active tab is swapped for the fallback view before super.refresh, so the
        // refresh below works on a usable view. A refused switch shows an error through
        // switchView.
        AbstractView current = getActiveView();
        if (current instanceof ResultPrintTab && ((ResultPrintTab) current).getDisabledReason() != null) {
            switchView(getFallbackView());
        }

        super.refresh();

        // Once questionnaires exist, only the current view stays enabled
        if (AnswerDao.anyExist()) {
            // The fallback view's index is found by identity. For example, if it is the third tab,
            // the index is 2 and only toggleButtons[2] stays enabled. If the view is not in the
            // list, the index stays -1 and every tab button is disabled.
            AbstractView selected = getFallbackView();
            int selectedIndex = -1;
            for (int i = 0; i < questionnaires.size(); i++) {
                if (selected == questionnaires.get(i)) {
                    selectedIndex = i;
                    break;
                }
            }

            for (int i = 0; i < toggleButtons.length; i++) {
                JToggleButton button = toggleButtons[i];
                if (i == selectedIndex) {
                    button.setEnabled(true);
                    button.setToolTipText(questionnaires.get(i).getAction());
                } else {
                    button.setEnabled(false);
                    button.setToolTipText(Messages.getString("klauslook.er.no.switch.already.printed"));
                }
            }
        } else {

            // Without answers, a tab button is disabled only when its tab has both a disabled
            // reason and a non-empty error message. A reason paired with a blank error message
            // leaves the button enabled.
            int length = toggleButtons.length;
            for (int i = 0; i < length; i++) {
                JToggleButton button = toggleButtons[i];
                String disabledReason = questionnaires.get(i).getDisabledReason();
                String errorMessage = questionnaires.get(i).getErrorMessage();
                if (disabledReason != null && Stuff.hasText(errorMessage)) {
                    button.setEnabled(false);
                    button.setToolTipText(disabledReason);
                } else {
                    button.setEnabled(true);
                    button.setToolTipText(questionnaires.get(i).getAction());
                }
            }
        }

        // The checks below form a priority chain, and only the first match sets the state. For
        // example, with no questions and no saved file, the tooltip is the no-questions text and
        // no file error dialog appears.
        boolean enabled = true;
        String tooltip = null;
        String errorText = null;
        String errorTitle = null;
        String noQuestionsError = KlausApplication.getNoQuestionsError();

        if (noQuestionsError != null) {
            // This dialog is executed on every refresh for as long as the no-questions error
            // persists.
            ActionRunner.execute(new NoPrintDialog(Messages.getString("printexam.er.no.printing.inplausible"),
                                                   noQuestionsError,
                                                   ExamStructurePerspective.class));
            enabled = false;
            tooltip = noQuestionsError;
        } else if (Application.getCurrentFile() == null) {
            enabled = false;
            errorText = Messages.getString("printexam.er.no.printing.nofilename.text");
            tooltip = errorText;
            errorTitle = Messages.getString("printexam.er.no.printing.nofilename.title");
        }

        else if (KlausApplication.isOnlineMode() && AnswerDao.anyExist()) {
            enabled = false;
            tooltip = Messages.getString("printexam.it.questionnaires.already.printed");
        } else if (KlausApplication.isReviewMode()) {
            enabled = false;
            tooltip = Messages.getString("printexam.tt.no.printing");
        }

        // The preview state does not depend on enabled. It turns off as soon as any course has
        // results, and otherwise the tooltip is reset to null.
        if (previewButton != null) {

            String alreadyPrintedTip = null;
            boolean alreadyPrinted = Application.getDatabase()
                                                .getCourses()
                                                .stream()
                                                .anyMatch(Course::hasResults);

            if (alreadyPrinted) {
                alreadyPrintedTip = Messages.getString("printexam.tt.already.printed");
            }

            previewButton.setEnabled(!alreadyPrinted);
            previewButton.setToolTipText(alreadyPrintedTip);
        }

        if (errorText != null) {
            SwingHelpers.showErrorDialog(errorTitle, errorText);
        }

        if (createButton != null) {
            createButton.setEnabled(enabled);
            createButton.setToolTipText(tooltip);
        }
    }

    /**
     * The buttons follow the save as at the opening of the perspective: the first save gives the
     * exam the file that printing needs.
     */
    @Override
    public void finishSaving() {
        // Queues refresh on the Swing event thread instead of running it inside finishSaving.
        SwingUtilities.invokeLater(this::refresh);
    }

    @Override
    public String getSubtitle() {
        // Because of the short-circuit, addLockedPerspective is only called while the print
        // perspective is locked. If that call returns false, a fixed marker string replaces the
        // normal subtitle.
        if (KlausApplication.isPrintPerspectiveLocked() && !KlausApplication.addLockedPerspective(getShortTitle())) {
            return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
        }
        return super.getSubtitle();
    }

    /**
     * The flag that the print jobs of this panel are created with, the same that
     * {@link #createPrintTask} hands to the exporter, see {@link #isEditingLocked()}.
     */
    public boolean getPrintSource() {
        return isEditingLocked();
    }

    /**
     * Creates sample participants for sample sheets.
     * 
     * @param count - Number of sheets to create
     * @return courses for sample sheets
     */
    public static List<Course> createSheets(int count) {

        // The display names of free parameters 1 to 3 are looked up once and the same array is
        // shared by every sample course.
        String[] splitPageFreeParams = {ParticipantForm.getFreeDbParam(1)
                                                       .getDisplayName(Application.getDatabase()),
                ParticipantForm.getFreeDbParam(2)
                               .getDisplayName(Application.getDatabase()),
                ParticipantForm.getFreeDbParam(3)
                               .getDisplayName(Application.getDatabase())};
        List<Course> sampleSheets = new LinkedList<>();
        FragenkatalogQuestionCatalog catalog = KlausApplication.getExamModel();
        int questionCount = catalog.getQuestionCount();

        // Only sheets whose index is below the question count get a sheet label as shuffle key.
        // For example, with 2 questions and count 4, sheets 0 and 1 get labels and sheets 2 and 3
        // get null.
        for (int parNr = 0; parNr < count; parNr++) {
            String shuffleKey = null;

            if (questionCount > 0 && questionCount > parNr) {
                shuffleKey = catalog.getSheetLabel(parNr);
            }

            // The placeholder is numbered from 1, so the first sheet carries the placeholder
            // followed by " 1".
            sampleSheets.add(KlausMain.createCourseFull(KlausApplication.SAMPLE_PERSON_FORENAME,
                                                KlausApplication.SAMPLE_PERSON_SURNAME,
                                                "-3",
                                                KlausApplication.PLACEHOLDER + " " + (parNr + 1),
                                                "",
                                                shuffleKey,
                                                false,
                                                splitPageFreeParams,
                                                null));
        }
        return sampleSheets;
    }

    public boolean checkValidity() {
        // When the perspective is not active, the active view's error message is shown and false
        // is returned.
        boolean valid = super.isActive();
        if (!valid) {
            SwingHelpers.showErrorMessage(getActiveView().getErrorMessage());
        }
        return valid;
    }

    @Override
    public boolean switchView(AbstractView view) {
        // A refused switch shows the active view's error message. This also applies to the
        // fallback switch made inside refresh.
        boolean switched = super.switchView(view);
        if (!switched) {
            SwingHelpers.showErrorMessage(getActiveView().getErrorMessage());
        }
        return switched;
    }
}
