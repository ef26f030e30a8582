/*
 * An editable e-mail address list dialog that uses the default address checks. It exposes a box
 * holding the count label and the action button, plus an HTML help text that explains one address
 * per line or import from a file.
 */
package SourceFile;

import java.util.List;

import javax.swing.Box;

public class MailSettingsPanel3 extends EmailListDialog {

    @Override
    protected boolean isReadOnly() {
        return false;
    }

    @Override
    protected List<EmailCheck> getEmailChecks() {
        return EmailCheck.createChecks();
    }

    public Box refreshState() {
        return GuiFactory.createBox(getCountLabel(), getActionButton());
    }

    public UsageProvider getHelpProvider() {
        return evaluation -> containsAddress("<p>Liste der E-Mail-Adressen.</p>");
    }

    /**
     * Prepends the given paragraph to the fixed multi-address hint and wraps the whole text as
     * HTML.
     */
    private String containsAddress(String before) {
        return HtmlTags.wrapHtml(before + "<p>" +
                "Sie können auch mehrere E-Mail-Adressen angeben. Geben Sie eine Adresse pro Zeile ein, oder importieren Sie " +
                "Adressen aus einer Datei.</p>");
    }
}
