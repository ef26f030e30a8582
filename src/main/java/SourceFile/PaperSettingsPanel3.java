/*
 * Settings tab for a catalog's paper questionnaire defaults: the paper setting, text alignment, MC
 * answer order, free-text answer area position, column width ratio and, in Pro mode, a format size
 * chooser. The default-value combos receive both the built-in default and the survey's own value
 * when loading. loadSettings and storeSettings map these between the widgets and a Survey.
 * formatChooser is null outside Pro mode, so every use of it checks for null first.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class PaperSettingsPanel3 extends SettingsPanelBase {

    private DefaultValueComboBox<TextAlignment> textAlignCombo;
    private DefaultValueComboBox<AnswerOrder2> answerOrderCombo;
    private DefaultValueComboBox<ChoiceStyle> answerAreaCombo;
    private ColumnRatioChooser columnRatioChooser;
    private InheritSelector formatChooser; // Nur Pro
    private ResultPicker paperSettingCombo;


    public PaperSettingsPanel3(boolean inTabbedPane, boolean escEnabled, boolean readOnly) {
        super(inTabbedPane, escEnabled, readOnly, false);
    }


    @Override
    protected void addSettingRows(JPanel center) {
        addWrappedLabel(center, "Papierfragebogen\u00adeinstellung");
        center.add(paperSettingCombo, new CC().maxWidth("300"));

        addWrappedLabel(center, "Standardtextausrich\u00adtung für Fragen");
        center.add(textAlignCombo, GROW_X);

        addWrappedLabel(center, "Standard-Antwort\u00adreihenfolge von MC-Fragen");
        center.add(answerOrderCombo, GROW_X);

        if (formatChooser != null) {
            center.add(formatChooser.createSizeLabel());
            center.add(formatChooser.getComboBox(), GROW_X);
        }

        addWrappedLabel(center, "Standardposition des Ausfüllbereichs von Freitextfragen");
        center.add(answerAreaCombo, GROW_X);

        addWrappedLabel(center, "Standardverhältnis der Spaltenbreiten");
        columnRatioChooser.addTo(center, 1);
    }


    @Override
    public void createFields() {
        super.createFields();
        textAlignCombo = GuiFactory.createEnumSelector(listener);
        answerAreaCombo = GuiFactory.createEnumSelector2(listener);
        columnRatioChooser = new ColumnRatioChooser(listener);
        paperSettingCombo = new ResultPicker();
        // Notifies on every item change, whereas the formatChooser listener below notifies only
        // while changesEnabled is true.
        paperSettingCombo.addItemListener((ie) -> {
            listener.valueChanged();
        });
        paperSettingCombo.setNullItem("<Ohne feste Einstellung>");
        answerOrderCombo = GuiFactory.createSelector(AnswerOrder2.class, listener);
        answerOrderCombo.setItems(AnswerOrder2.values());

        if (Initializer.isQuestorPro()) {
            formatChooser = InheritSelector.forPaperInherit();
            formatChooser.getComboBox().addItemListener((ie)-> {
                if (changesEnabled) {
                    listener.valueChanged();
                }
            });
        }
    }


    @Override
    public void loadSettings(Survey survey) {
        super.loadSettings(survey);
        disableChanges();
        textAlignCombo.setValues(Survey.defaultTextAlignment(), survey.getTextAlignment());
        columnRatioChooser.setValues(survey.getPaperRatio1(), survey.getPaperRatio2(), survey.getPaperRatio3());

        List<PaperSettings2> settingsList = QuestionnaireKind.NORMAL.getTypes();
        // In Unizensus mode the GENERIC types are appended after the NORMAL ones.
        if (Initializer.isUnizensusMode()) {
            settingsList.addAll(QuestionnaireKind.GENERIC.getTypes());
        }

        paperSettingCombo.setOptions(settingsList, null, survey.getQuestionnaireKind());
        paperSettingCombo.setFormatter(PaperSettings2.displayFormatter);
        answerAreaCombo.setValues(ChoiceStyle.defaultStyle(), survey.getAnswerStyle());
        answerOrderCombo.setValues(AnswerOrder2.defaultOrder(), survey.getAnswerOrder());

        if (formatChooser != null) {
            formatChooser.setValue(survey.getFormatCode());
        }

        enableChanges();
    }


    @Override
    public void storeSettings(Survey survey) {
        super.storeSettings(survey);
        survey.setTextAlignment(textAlignCombo.getValue());
        survey.setAnswerStyle(answerAreaCombo.getValue());
        survey.setPaperRatio(columnRatioChooser.getRatio());
        survey.setAnswerOrder(answerOrderCombo.getValue());

        survey.setPaperSelection(paperSettingCombo.getSelected());

        if (formatChooser != null) {
            // Outside Pro mode the normal text size code is always stored.
            survey.setFormatCode(formatChooser.getValue().getCode());
        } else {
            // Version für Non-Pro
            survey.setFormatCode(TextSizeOption.NORMAL.getCode());
        }
        // Reloads the chooser from the survey so that it shows the ratio the survey now holds.
        this.columnRatioChooser.setValues(survey.getPaperRatio1(), survey.getPaperRatio2(), survey.getPaperRatio3());

        bindValue(survey, survey.getPlacement());
    }


    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        this.textAlignCombo.setEnabled(readOnly);
        this.columnRatioChooser.setEnabledState(readOnly);
        this.answerAreaCombo.setEnabled(readOnly);
        this.answerOrderCombo.setEnabled(readOnly);
        this.paperSettingCombo.setEnabled(readOnly);

        if (formatChooser != null) {
            formatChooser.setEnabled(readOnly);
        }
    }


    @Override
    public void showItem(Item editorItem) {
        storeSettings((Survey) editorItem);
    }


    @Override
    public void setItem(Item editorItem) {
        loadSettings((Survey) editorItem);
    }
}
