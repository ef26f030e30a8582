/*
 * Edits whether a questionnaire is online, offline or online for a chosen time window, edits its
 * online title per language, and shows the resulting login URL. init must run first to build the
 * components. applyValue then loads a Course with listeners silenced through
 * setEnabledFlag(false), and writeTo copies the radio choice, dates and title back and commits.
 * The radio, picker and language listeners return early while the editor is disabled, which keeps
 * programmatic updates from re-triggering checks. refreshStatus is the shared step that syncs the
 * time labels, the picker buttons and the URL field after a change.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;

/**
 * Ermöglicht es, den Online-Status eines Fragebogens festzulegen
 */
public class QuestionnaireOnlineEditor extends AbstractModelEditor<Course> {

    private static final Logger logger = Logger.getLogger(QuestionnaireOnlineEditor.class.getName());

    private RadioOption onlineRadio;
    private RadioOption offlineRadio;
    private RadioOption timedRadio;
    private Button openInBrowserButton;
    /**
     * Package-private so OpenInBrowserButton can read the URL; it is read-only and refilled by
     * refreshStatus.
     */
    GenericTextField shortLinkField;
    private JLabel startTimeLabel;
    private ActionButton startTimeButton;
    private DayPickerDialog startTimePicker;
    private JLabel endTimeLabel;
    private ActionButton endTimeButton;
    private DayPickerDialog endTimePicker;
    /**
     * Hold the chosen window; the pickers change them only through copyTo and setCalendar, while
     * writeTo and getErrorMessage read them directly.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Course last passed to applyValue; while it is null, checkCanGoOnline refuses.
     */
    private Course questionnaire;
    /**
     * Created only when the QUESTIONNAIRE_I18N feature is allowed; otherwise it stays null, and
     * buildContent, applyValue and writeTo branch on that.
     */
    private LanguageComboBox languageBox;
    private GenericTextField titleField;
    private ShortlinkEditDialog shortLinkDialog;
    private ActionButton customizeButton;

    /**
     * Builds the HTML help for the title pattern. It lists the survey keys, then the pseudonym
     * field keys unless participants are anonymous without groups, then the page and page-count
     * placeholders, all rendered by SettingSupport.buildHtml.
     */
    private String createTitleHelpText(Evaluation evaluation) {
        List items = new ArrayList<>(10);
        items.addAll(SettingSupport.surveyKeys(evaluation, false));
        if (evaluation.getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS) {
            items.addAll(SettingSupport.pseudonymFieldKeys(evaluation, false));
        }
        items.add("questionnairePage");
        items.add("questionnairePageCount");
        return "<html><p>Dieser Text wird in der Onlineansicht als Titel der " +
                Course.getTermNameFor(evaluation) + " angezeigt.<br>Folgende Variablen werden beim Erzeugen des" +
                " Fragebogens automatisch ersetzt:</p><ul>" + SettingSupport.buildHtml(items, new String[0]) +
                "</ul><p>Wenn Sie keinen Titel einblenden möchten, dann tragen Sie hier bitte ein Leerzeichen ein.</p></html>";
    }

    @Override
    public void initComponents() {
        offlineRadio.setSelected(true);
        titleField.setText("");
    }

    @Override
    protected void buildContent(JPanel p) {
        p.add(GuiFactory.createLabel2("Online-Status"));
        // split(3) keeps the three radios in one cell, so the status stays on one line.
        p.add(onlineRadio, new CC().split(3));
        p.add(offlineRadio, new CC().gapX("rel", "rel"));
        p.add(timedRadio);

        p.add(GuiFactory.createLabel2("Start- und Endzeitpunkt"));
        p.add(startTimeLabel, new CC().split(2));
        p.add(startTimeButton, new CC().sizeGroupX("buttons"));
        // skip(1) leaves the label column empty so the end time lines up below the start time.
        p.add(endTimeLabel, new CC().skip(1).split(2));
        p.add(endTimeButton, new CC().sizeGroupX("buttons"));

        p.add(GuiFactory.createLabel2("Titel der " + Course.getTermName()));
        // With the language box the title row holds three cells (box, field, help button); without
        // it, two.
        if (languageBox != null) {
            p.add(languageBox, new CC().split(3));
            p.add(titleField);
        } else {
            p.add(titleField, new CC().split(2));
        }
        p.add(GuiFactory.createUsageButton("Hilfe zum Titelmuster", (HelpTextProvider) this::createTitleHelpText));
        p.add(GuiFactory.createLabel2("URL zur Befragung"));
        // The shared "url" size group gives the field and both buttons the same height.
        p.add(shortLinkField, new CC().split(3).sizeGroupY("url"));
        p.add(customizeButton, new CC().sizeGroupY("url"));
        p.add(openInBrowserButton, new CC().sizeGroupY("url"));
    }

    @Override
    public void init() {
        onlineRadio = new RadioOption("Online", this);
        // Deselection is ignored. If the check fails, checkCanGoOnline has already reselected
        // offline with listeners silenced, so this listener stops there.
        onlineRadio.addItemListener(e -> {
            if (!isEnabled()) return;
            if (e.getStateChange() != ItemEvent.SELECTED) return;
            if (!checkCanGoOnline()) return;
            refreshStatus();
        });
        offlineRadio = new RadioOption("Offline", this);
        // Reacts to both selection and deselection, so leaving offline also refreshes the labels
        // and the URL.
        offlineRadio.addItemListener(e -> {
            if (!isEnabled()) return;
            refreshStatus();
        });
        timedRadio = new RadioOption("Zeitgesteuert", this);
        // On selection the pickers propose a default start and end, which are copied into the
        // calendars before the labels are rebuilt.
        timedRadio.addItemListener(e -> {
            if (!isEnabled()) return;
            if (e.getStateChange() != ItemEvent.SELECTED) return;
            if (!checkCanGoOnline()) return;
            if (timedRadio.isSelected()) {
                startTimePicker.selectDefaultStart();
                startCalendar.setTime(startTimePicker.getDate());
                endTimePicker.selectDefaultEnd();
                endCalendar.setTime(endTimePicker.getDate());
            }
            refreshStatus();
        });

        // Makes the three radios mutually exclusive, which is what writeTo relies on to map the
        // choice to one status.
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(onlineRadio);
        radioGroup.add(offlineRadio);
        radioGroup.add(timedRadio);

        openInBrowserButton = new OpenInBrowserButton(this, ImageLoader.loadIconSized("tb_open_in_browser",
                SwingHelpers.SMALL_ICON_SIZE));
        shortLinkDialog = new ShortlinkEditDialog(ShortlinkMode.LOGINPAGE);
        // Any change in the short-link dialog reruns refreshStatus, so the shown URL is rebuilt.
        shortLinkDialog.addChangeListener((SubmitListener3) this::refreshStatus);
        customizeButton = GuiFactory.createIconButton2(
                Messages.getString("shortlink.edit.bt"), "tb_customize");
        customizeButton.addActionListener(
                (event) -> shortLinkDialog.setVisible(true));

        shortLinkField = GuiFactory.createSizedField2(60);
        shortLinkField.setEditable(false);

        startTimeLabel = GuiFactory.createLabel();
        startTimePicker = new DayPickerDialog(PickerUnit.MINUTE);
        // After a new start is picked, an end now lying before it moves to start plus one day and
        // is pushed to the end picker; for example, a start on day 10 at 09:00 with an end on day
        // 9 gives an end on day 11 at 09:00.
        startTimePicker.addChangeListener((SubmitListener3) () -> {
            startTimePicker.copyTo(startCalendar);
            if (startCalendar.after(endCalendar)) {
                endCalendar.setTime(startCalendar.getTime());
                endCalendar.add(Calendar.DATE, 1);
                endTimePicker.setCalendar(endCalendar);
            }
            valueChanged();
            refreshStatus();
        });
        // Created after the listener above is registered; this works because the listener reads it
        // only when it fires.
        startCalendar = Stuff.createCalendar(Calendar.DAY_OF_MONTH);
        startTimeButton = GuiFactory.createIconButton("Startzeitpunkt wählen",
                "tb_select_starttime");
        startTimeButton.setHorizontalAlignment(SwingConstants.LEFT);
        // Loads the stored calendar into the picker before showing it, so the dialog opens on the
        // current time.
        startTimeButton.addActionListener((event) -> {
            startTimePicker.setCalendar(startCalendar);
            startTimePicker.setVisible(true);
        });
        endTimeLabel = GuiFactory.createLabel();
        endTimePicker = new DayPickerDialog(PickerUnit.MINUTE);
        // Same rule for the end: an end chosen before the start becomes start plus one day, while
        // an end equal to the start is kept.
        endTimePicker.addChangeListener((SubmitListener3) () -> {
            endTimePicker.copyTo(endCalendar);
            if (endCalendar.before(startCalendar)) {
                endCalendar.setTime(startCalendar.getTime());
                endCalendar.add(Calendar.DATE, 1);
                endTimePicker.setCalendar(endCalendar);
            }
            valueChanged();
            refreshStatus();
        });
        endCalendar = Stuff.createCalendar(Calendar.DAY_OF_MONTH);
        endTimeButton = GuiFactory.createIconButton("Endzeitpunkt wählen",
                "tb_select_endtime");
        endTimeButton.setHorizontalAlignment(SwingConstants.LEFT);
        endTimeButton.addActionListener((event) -> {
            endTimePicker.setCalendar(endCalendar);
            endTimePicker.setVisible(true);
        });
        titleField = GuiFactory.createSizedField(54, 1000);
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            languageBox = new LanguageComboBox(Collections.emptyList(), null);
            // Swing fires DESELECTED for the old item before SELECTED for the new one, so the
            // typed title is saved under the old language before the field is overwritten. The
            // isEnabled guard keeps applyValue's own setSelectedItem from writing the previous
            // course's text into the new course.
            languageBox.addItemListener(e -> {
                if (!isEnabled()) {
                    return;
                }
                if (!(e.getItem() instanceof Language language)) {
                    return;
                }
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    // Titel der abgewählten Sprache übernehmen
                    questionnaire.setOnlineTitle(language, titleField.getText());
                } else if (e.getStateChange() == ItemEvent.SELECTED) {
                    String selectedTitle = questionnaire.getOnlineTitle(language);
                    // When no title is stored for this language, it falls back to the formatted
                    // category or survey term, as in applyValue.
                    if (selectedTitle == null) {
                        String defaultTitle = Messages.getDdValueFormatted(
                                SettingSupport.categoryOrSurveyKey(questionnaire.getEvaluation()), true);
                        titleField.setText(defaultTitle);
                    } else {
                        titleField.setText(selectedTitle);
                    }
                }
            });
        }
    }

    /**
     * True only for a loaded, enabled editor, a questionnaire without its own error message, and
     * no wave difference reported by Course.checkWaveDifference. Any error reverts to offline
     * through applyTitleError.
     */
    private boolean checkCanGoOnline() {
        if (questionnaire == null || !isEnabled()) {
            return false;
        }
        if (applyTitleError(questionnaire.getErrorMessage())) {
            return false;
        }
        String error = Course.checkWaveDifference(questionnaire,
                Messages.getString("welleonlineeditor.er.hasPCodeButMustNot",
                        Course.getTermName(), Course.getTermNamePlural()),
                Messages.getString("welleonlineeditor.er.doesNotHavePCodeButMustHave",
                        Course.getTermName(), Course.getTermNamePlural()));
        if (applyTitleError(error)) {
            return false;
        }
        return true;
    }

    /**
     * For a non-null error, this reselects offline with listeners silenced so no second check or
     * refresh runs, then shows the text from Stuff.wrapText in an error dialog and returns true.
     */
    private boolean applyTitleError(String error) {
        if (error != null) {
            setEnabledFlag(false);
            offlineRadio.setSelected(true);
            setEnabledFlag(true);
            GuiFactory.showErrorDialog(Stuff.wrapText(error, 100, true));
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return Messages.getString("questorpro.onlineview.editor.ti",
                Course.getTermNamePlural());
    }

    @Override
    public String getErrorMessage() {
        // Only the timed state is validated; a start equal to the end passes, because only
        // compareTo greater than zero fails.
        if (timedRadio.isSelected()) {
            if (startCalendar.compareTo(endCalendar) > 0) {
                return "Der Startzeitpunkt muss vor dem Endzeitpunkt liegen.";
            }
        }
        return null;
    }

    @Override
    public JComponent getFocusComponent() {
        return onlineRadio;
    }

    /**
     * Rebuilds everything derived from the radio state and the database. Time labels show the
     * picker text only in timed mode, the picker buttons are enabled only then and otherwise get
     * an explaining tooltip, and the login URL is regenerated.
     */
    private void refreshStatus() {
        String startText = "<nicht gewählt>";
        String endText = "<nicht gewählt>";
        if (timedRadio.isSelected()) {
            startText = startTimePicker.getDisplayText();
            endText = endTimePicker.getDisplayText();
        }
        startTimeLabel.setText(startText);
        endTimeLabel.setText(endText);
        // calendar buttons may only be enabled if the timed radio is selected
        var startEndPossible = timedRadio.isSelected();
        var tooltip = startEndPossible ? null :
                "Start- und Endzeitpunkt kann nur gesetzt werden, wenn der Online-Status \"Zeitgesteuert\" ist.";
        startTimeButton.setEnabled(startEndPossible);
        startTimeButton.setToolTipText(tooltip);
        endTimeButton.setEnabled(startEndPossible);
        endTimeButton.setToolTipText(tooltip);

        var evaluation = Application.getDatabase();
        // Without a password, a new password entry supplies the token for the URL; otherwise the
        // token stays null.
        AccessToken token = null;
        if (PasswordUtils.hasNoPassword(evaluation)) {
            token = PasswordUtils.newPasswordEntry(evaluation);
        }
        var url = PasswordUtils.getLoginUrl(evaluation, token);
        shortLinkDialog.setPendingText(url);
        shortLinkField.setText(url);
        // The customize button shows only when hasNoPassword, asked again after any new entry,
        // returns false.
        customizeButton.setVisible(!PasswordUtils.hasNoPassword(evaluation));
    }

    @Override
    public void applyValue(Course q) {
        // Silences listeners until the end, so the selections below run no online checks and save
        // no titles.
        setEnabledFlag(false);
        this.questionnaire = q;
        Date start = q.getOnlineStartDate();
        Date end = q.getOnlineFinishDate();
        // These three flags block going online: no groups, a pending restore or current backup,
        // and, only with the i18n feature, an empty result from getLanguagesInGroups.
        boolean hasEmptyCats = q.getAllGroups().isEmpty();
        boolean needTapestryBackup = BackupSettings.needsRestore()
                || BackupSettings.hasCurrentBackup();
        boolean languageMismatch = false;
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            languageMismatch = q.getLanguagesInGroups().isEmpty();
        }

        // Both dates set means timed. Otherwise a stored OFFLINE status means offline, and any
        // other status, including one with a single date, shows online.
        if (start != null && end != null) {
            timedRadio.setSelected(true);
            startCalendar.setTime(start);
            startTimePicker.setCalendar(startCalendar);
            endCalendar.setTime(end);
            endTimePicker.setCalendar(endCalendar);
        } else if (q.getOnlineRunStatus() == EvaluationStatus.OFFLINE) {
            offlineRadio.setSelected(true);
        } else {
            onlineRadio.setSelected(true);
        }
        onlineRadio.setEnabled(!hasEmptyCats && !needTapestryBackup && !languageMismatch);
        // With a pending backup, offline stays enabled only while online is selected, so a running
        // questionnaire can still be taken offline but not put back online.
        offlineRadio.setEnabled(!hasEmptyCats && !languageMismatch
                && (!needTapestryBackup || onlineRadio.isSelected()));
        timedRadio.setEnabled(!hasEmptyCats && !needTapestryBackup && !languageMismatch);
        // The tooltip takes the first reason in the order backup, empty groups, language mismatch;
        // null clears an earlier one.
        String tooltip = null;
        if (needTapestryBackup) {
            tooltip = Messages.getString("setonlineaction.er.tapestry.backup.found");
        } else if (hasEmptyCats) {
            tooltip = Messages.getString("setonlineaction.er.emptyCats",
                    Course.getTermName(), q.getName());
        } else if (languageMismatch) {
            tooltip = Messages.getString("setonlineaction.er.languagemismatch",
                    Course.getTermName(), q.getName());
        }
        onlineRadio.setToolTipText(tooltip);
        offlineRadio.setToolTipText(tooltip);
        timedRadio.setToolTipText(tooltip);
        refreshStatus();

        List languages = q.getLanguages();
        // Needs at least one language, because get(0) throws on an empty list; the first language
        // is the one shown initially.
        Language currentLanguageTag = (Language) languages.get(0);
        if (languageBox != null) {
            languageBox.setLanguages(languages, null);
            languageBox.setSelectedItem(currentLanguageTag);
        }
        String defaultText = q.getOnlineTitle(currentLanguageTag);
        if (defaultText == null) {
            defaultText = Messages.getDdValueFormatted(
                    SettingSupport.categoryOrSurveyKey(
                            q.getEvaluation()), true);
        }
        titleField.setText(defaultText);
        setEnabledFlag(true);
    }

    @Override
    public void setEditingInProgress(boolean editingInProgress) {
        // Only the title follows edit mode; the radio buttons keep the enabled state set in
        // applyValue.
        titleField.setEditable(editingInProgress);
    }

    public void writeTo(Course q) {
        // Dates are written only for the timed state; online and offline clear both to null.
        Date start = null;
        Date end = null;
        EvaluationStatus status;
        if (timedRadio.isSelected()) {
            start = startCalendar.getTime();
            end = endCalendar.getTime();
            status = EvaluationStatus.TIMED;
        } else if (onlineRadio.isSelected()) {
            status = EvaluationStatus.RUN;
        } else {
            status = EvaluationStatus.OFFLINE;
        }
        q.setOnlineRunStatus(status);
        q.setOnlineStartDate(start);
        q.setOnlineFinishDate(end);
        // Titles of other languages were already stored by the language box listener on
        // deselection, so only the visible one is saved before commitChanges.
        Language languageTag;
        if (languageBox != null) {
            languageTag = languageBox.getSelectedLanguage();
        } else {
            languageTag = q.getLanguages().get(0);
        }
        q.setOnlineTitle(languageTag, titleField.getText());
        q.commitChanges();
    }
}
