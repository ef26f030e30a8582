/*
 * One row of the translation dialog for a single parameter: a title, a help button or an empty
 * placeholder, and two TranslatedParamEditors side by side, the second with the language boxes
 * swapped and linked to the first. LoadValuesTask reuses rows across loads: setParam rebinds them,
 * addTo places their components again and the active flag decides whether saveValues writes
 * anything.
 */
package SourceFile;

import javax.swing.JButton;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

class ValueRow {

    /**
     * The first row gets no top gap; later rows start with an unrelated-size gap, in both the
     * title and the right-tagged cells.
     */
    private static final CC SPAN_SPLIT_CC = new CC().spanX().split(2);

    private static final CC SPAN_SPLIT_GAP_CC = new CC().spanX().split(2).gapTop("unrel");

    private static final CC RIGHT_TAG_CC = new CC().tag("right");

    private static final CC RIGHT_TAG_GAP_CC = new CC().tag("right").gapTop("unrel");

    TranslatedParamEditor primaryEditor;

    private TranslatedParamEditor secondaryEditor;

    private JLabel titleLabel;

    private JButton helpButton;

    private JLabel emptyLabel;

    private Setting2 param;

    private boolean active;

    ValueRow(LanguageComboBox sourceLangBox, LanguageComboBox targetLangBox) {
        primaryEditor = new TranslatedParamEditor(sourceLangBox, targetLangBox);
        // The second editor uses target as its source box and source as its target box and is
        // linked to the primary editor.
        secondaryEditor = new TranslatedParamEditor(targetLangBox, sourceLangBox, primaryEditor);

        titleLabel = GuiFactory.createLabel("", GuiFonts.BODY_BOLD_FONT);
        // The lambda reads param when clicked, so the help follows the latest setParam.
        helpButton = GuiFactory.createFunctionButton("Hilfe", evaluation -> param.formatUsage(evaluation));
        emptyLabel = GuiFactory.createLabel();
    }

    void addTo(ScrollablePanel p, boolean first) {
        p.add(titleLabel, first ? SPAN_SPLIT_CC : SPAN_SPLIT_GAP_CC);
        p.add(emptyLabel, first ? RIGHT_TAG_CC : RIGHT_TAG_GAP_CC);
        p.add(helpButton, first ? RIGHT_TAG_CC : RIGHT_TAG_GAP_CC);
        p.add(primaryEditor.getPanel(), new CC().growX());
        p.add(secondaryEditor.getPanel(), new CC().growX());
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setParam(Setting2 param, Evaluation sourceEvaluation, Evaluation targetEvaluation) {
        this.param = param;

        titleLabel.setText(param.getName());

        String help = param.getUsageText();
        // Exactly one of the help button and the empty label is visible, so the right-hand slot
        // stays filled whether or not usage text exists.
        helpButton.setVisible(help != null);
        emptyLabel.setVisible(help == null);

        primaryEditor.setParam(param, sourceEvaluation, targetEvaluation);
        secondaryEditor.setParam(param, sourceEvaluation, targetEvaluation);
    }

    void saveValues(Evaluation db) {
        // Inactive rows, left over from a larger earlier load, write nothing.
        if (!active) {
            return;
        }
        primaryEditor.saveValues(db);
        secondaryEditor.saveValues(db);
    }

    /**
     * Sets the enabled flag on both editors.
     */
    public void setEnabled(boolean enabled) {
        primaryEditor.setEnabledFlag(enabled);
        secondaryEditor.setEnabledFlag(enabled);
    }
}
