/*
 * Modal dialog for translating internationalized parameters between a source and a target
 * language. setup must be called before the dialog is shown: setVisible(true) builds the content
 * and enqueues a LoadValuesTask that reads sections, settingsView and both evaluations, and the
 * task's finished listener repaints and only then really shows the dialog. On confirmation
 * validateInput saves every active row into sourceEvaluation and then runs the optional callback.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog zur Übersetzung der questorpro-Parameter.
 */
public class TranslateSettingsDialog extends ZensusDialog {

    private static final Logger LOGGER = Logger.getLogger(TranslateSettingsDialog.class.getName());

    LanguageComboBox sourceLanguageBox;
    LanguageComboBox targetLanguageBox;
    List<ValueRow> valueRows;
    ScrollablePanel valuesPanel;

    // wird gesetzt, wenn der Dialog sichtbar gemacht wird
    ParamGroup2[] sections;
    ParamSettingsView settingsView;
    Evaluation sourceEvaluation;
    Evaluation targetEvaluation;

    /**
     * Lazily created shared instance from getInstance; the public constructor creates separate
     * instances.
     */
    private static TranslateSettingsDialog instance;

    /**
     * Null unless the condition in createContent holds; it is handed to the target box there and
     * again by LoadValuesTask.
     */
    ActionFinishedListener sourceChangeListener;
    private LoadValuesTask loadTask;

    /** Told after the translations have been saved, e.g. to reload the settings view. */
    private Runnable callback;

    private TranslateSettingsDialog() {
    }

    public TranslateSettingsDialog(Dialog parent) {
        super("Einstellungen übersetzen", parent, true);

        // A null parent is rejected with IllegalArgumentException.
        if (parent == null) {
            throw new IllegalArgumentException("parent must not be null");
        }
    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized TranslateSettingsDialog getInstance() {
        if (instance == null) {
            instance = new TranslateSettingsDialog();
        }
        return instance;
    }

    /**
     * Setzt die zu übersetzenden Sektionen und Defaulteinstellungen.
     */
    public void setup(ParamGroup2[] sections, ParamSettingsView settingsView, Evaluation sourceEvaluation,
                      Evaluation targetEvaluation) {
        this.sections = sections;
        this.settingsView = settingsView;
        this.sourceEvaluation = sourceEvaluation;
        this.targetEvaluation = targetEvaluation;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public String createTitle() {
        return "Einstellungen übersetzen";
    }

    @Override
    public boolean validateInput() {
        // Rows left over from an earlier load are inactive and save nothing.
        for (ValueRow row : valueRows) {
            row.saveValues(sourceEvaluation);
        }
        if (callback != null) {
            callback.run();
        }
        // Always true, so saving never blocks closing.
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public JComponent createContent() {
        loadTask = new LoadValuesTask(this);
        // Repaints and shows the dialog once loading has finished; it calls super.setVisible,
        // because this class's setVisible(true) would build and start loading again.
        loadTask.setFinishedListener(() -> {
            valuesPanel.repaint();

            // Form erst anzeigen, wenn alles geladen ist
            EventQueue.invokeLater(() -> TranslateSettingsDialog.super.setVisible(true));
        });

        // Quellsprache
        sourceLanguageBox = new LanguageComboBox(new LinkedList<>(), null);

        // The listener exists only outside QuestorPro or when the Application is available;
        // otherwise both boxes run without it.
        if (!Initializer.isQuestorPro() || Application.isAvailable()) {
            sourceChangeListener = () -> {
                // Auswahl der Quellsprache beibehalten
                Language selLang = sourceLanguageBox.getSelectedLanguage();

                // Copies the target box's language list into the source box and then restores the
                // previous source selection when there was one.
                sourceLanguageBox.setLanguages(targetLanguageBox.getLanguages(), null);

                if (selLang != null) {
                    sourceLanguageBox.setSelectedItem(selLang);
                }
            };
        }

        // Zielsprache; ihr Listener übernimmt die Sprachliste in die Quellsprache
        targetLanguageBox = new LanguageComboBox(new LinkedList<>(), sourceChangeListener);

        valueRows = new ArrayList<>();
        // hideMode(3) lets hidden components take no layout space.
        valuesPanel = new ScrollablePanel(new LC().fillX().wrapAfter(2).hideMode(3));

        // Content
        ScrollablePanel p = new ScrollablePanel(new LC().fill().width("500:900").height("300:600").wrapAfter(2));
        // Source and target boxes fill the first row of the two-column grid.
        p.add(sourceLanguageBox);
        p.add(targetLanguageBox);
        p.add(GuiFactory.createScrollPane(valuesPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
                new CC().minWidth("10").gap("0", "0", "0", "0").grow().push().spanX());
        return p;
    }

    @Override
    public void setVisible(boolean show) {
        // Builds the content and starts loading; the dialog becomes visible only in the task's
        // finished listener.
        if (show) {
            // statt super(true): Anzeige erfolgt nach dem Laden in LoadValuesTask
            build();
            ActionRunner.enqueueAction(loadTask);
        } else {
            // Hiding goes straight to the superclass.
            super.setVisible(false);
        }
    }

    @Override
    public void onShow() {

    }
}
