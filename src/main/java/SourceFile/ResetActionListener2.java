/*
 * Resets the custom page text of the editor's current language once the user confirms. The
 * confirmation text depends on whether that language is the canonical one.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener2 implements ActionListener {
    final CustomPageEditor editor;

    ResetActionListener2(CustomPageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The canonical language means resetting all languages and has its own confirmation text.
        Language language = editor.getCurrentLanguage();
        String msg;
        // equals is called on the returned language, so getCurrentLanguage must not return null
        // here.
        if (language.equals(Language.CANONICAL_LANGUAGE)) {
            msg = editor.getResetAllText();
        } else {
            msg = editor.getResetText(language);
        }
        if (GuiFactory.confirm(Messages.getString("questorpro.customportalpageview.custom.reset.ti"),
                msg)) {
            // Only shows the fallback text; it is saved on the next apply.
            editor.showFallbackText(language);
        }
    }
}
