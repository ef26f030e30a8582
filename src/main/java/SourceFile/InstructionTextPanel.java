/*
 * Settings row for an instruction text that a PaperSettings2 store keeps per language; only the
 * default language is read or written. The editor is filled from the store when it is built and
 * again by load. save writes the area's text back. getValue returns the text as it is now in the
 * editor, saved or not.
 */
package SourceFile;

import de.talvano.common.Language;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.layout.CC;

class InstructionTextPanel extends Setting {
    private JTextArea textArea;
    private TextAreaWrapper2 textEditor;
    private PaperSettings2 textStore;

    InstructionTextPanel(PaperSettings2 textStore) {
        this.textStore = textStore;
        this.textEditor = new TextAreaWrapper2(this.textStore.getIntro(Language.getDefaultLanguage()), true);
        this.textArea = this.textEditor.getTextArea();
    }

    @Override
    public void addTo(JPanel panel) {
        panel.add(GuiFactory.createLabel2(Messages.getString("printexam.ti.instruction.text")), new CC().spanX());
        // spanX().split(2) gives the scroll pane and the help button added next one shared row;
        // growX and pushX give the text the spare width.
        panel.add(this.textEditor.getScrollPane(), new CC().spanX().split(2).growX().pushX());
        panel.add(KlausApplication.createInstructionHelpButton(), new CC().alignY("top"));
    }

    @Override
    public void load() {
        this.textArea.setText(this.textStore.getIntro(Language.getDefaultLanguage()));
    }

    @Override
    public void save() {
        this.textStore.setIntro(Language.getDefaultLanguage(), this.textArea.getText());
        // Called right after setIntro, so the store is closed or checked only after the new intro
        // is in it.
        this.textStore.isClosed();
    }

    public String getText() {
        return this.textArea.getText();
    }

    @Override
    public void setEnabledState(boolean enabled) {
        this.textArea.setEnabled(enabled);
    }

    @Override
    public Object getValue() { return getText(); }

}
