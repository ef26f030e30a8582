/*
 * Perspective with a single view group made of the mail settings page and the e-mail template
 * view. It is registered under key np_email, and its description repeats its title.
 */
package SourceFile;

public class EmailSettingsPerspective extends ViewPerspective {


    @Override
    public String getKey() {
        return "np_email";
    }

    @Override
    public String getShortTitle() {
        return "E-Mail";
    }

    @Override
    protected AbstractView[][] getViewGroups() {
        return new AbstractView[][]{
                {new MailSettingsPage2(), new EmailTemplateView()}
        };
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    @Override
    public String getTitle() {
        return "E-Mail-Einstellungen und -Vorlagen";
    }
}
