/*
 * Edits the intro text of PDF forms, stored in `Config` under `pdfForm.intro`. The constructor
 * loads the text at once, so `Config` must already be initialized, or `getValue` throws
 * `IllegalStateException`.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

/**
 * Für den Einleitungstext von Formularen
 */
public class InstructionTextSetting extends Setting {
    private TextAreaPanel2 textArea = new TextAreaPanel2("", true);

    public InstructionTextSetting() {
        load();
    }

    @Override
    public void addTo(JPanel panel) {
        JLabel l = GuiFactory.createLabel2(Messages.getString("printexam.ti.instruction.text"));
        CC cc = new CC().spanX();
        panel.add(l, cc);

        // `split(2)` keeps the text area and the help button in one full-width cell, and
        // `growX`/`pushX` give the spare width to the text.
        cc = new CC().spanX().split(2).growX().pushX();
        panel.add(textArea.getScrollPane(), cc);
        cc = new CC().alignY("top");
        panel.add(KlausApplication.createInstructionHelpButton(), cc);
    }

    @Override
    public void load() {
        String text = Config.getLongValue("pdfForm.intro");
        // The fallback also applies to a stored empty string, because `setLongValue` saves blank
        // text as "". Clearing the text therefore shows the default again on the next load.
        if (Stuff.isEmpty(text)) {
            text = Messages.getString("klaus.de.fillout.pdfform");
        }

        textArea.getTextArea().setText(text);
    }

    @Override
    public void save() {
        Config.setLongValue("pdfForm.intro", textArea.getTextArea().getText());
    }

    /**
     * @return Der enthaltene Text
     */
    public String getTextValue() {
        return textArea.getTextArea().getText();
    }

    @Override
    public void setEnabledState(boolean enabled) {
        textArea.getTextArea().setEnabled(enabled);
    }

    @Override
    public Object getValue() {
        return getTextValue();
    }
}
