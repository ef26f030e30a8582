/*
 * A perspective keyed "np_email" holding one view group with a single mail settings view, under
 * fixed German titles.
 */
package SourceFile;

public class EmailSettingsPage extends ViewPerspective {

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
        return new AbstractView[][]{{new MailSettingsPage2()}};
    }

    @Override
    public String getDescription() {
        return "E-Mail-Einstellungen";
    }

    @Override
    public String getTitle() {
        return "E-Mail-Einstellungen";
    }
}
