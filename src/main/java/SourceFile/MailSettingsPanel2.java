/*
 * Mail settings panel for the logged-in user: it puts an italic info line above the inherited
 * test-mail content, and fills the sender name from the user's display name and the address text
 * from the login name.
 */
package SourceFile;

import java.util.Objects;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class MailSettingsPanel2 extends TestMailConfigPanel {

    /**
     * Throws NullPointerException with "no user" when nobody is logged in, so every getter here
     * needs a session.
     */
    protected final User getUser() {
        return Objects.requireNonNull(Application.getUser(), "no user");
    }

    @Override
    protected final String getSenderAddress() {
        return "E-Mail-Einstellungen von " + getUser().getLoginName();
    }

    @Override
    protected void buildContent(JPanel p) {
        String infomation = HtmlTags.wrapHtml(HtmlTags.wrapItalic(
                "Persönliche Einstellungen für " + getUser().getPasswordHashValue()));
        var infoLabel = GuiFactory.createLabel2(infomation);
        p.add(infoLabel, new CC().spanX().alignX("left").gapY("5", "10"));
        super.buildContent(p);
    }

    @Override
    protected final String getSenderName() {
        return Objects.requireNonNullElse(getUser().getDisplayName(), "");
    }

}
