/*
 * Text setting for RecoParams.printConceptPageText, with the rules help, that stays disabled and
 * shows a tooltip while the application is in online mode.
 */
package SourceFile;

class OnePageTextPanel extends TextAreaPanel {

    public OnePageTextPanel() {
        super( RecoParams.printConceptPageText, true );
    }
    @Override
    public void setEnabledState(boolean enabled) {
        boolean onlineMode = KlausApplication.isOnlineMode();
        if (onlineMode) {
            setErrorMessage(Messages.getString("klo.conceptpagecount.er.onepage"));
        } else {
            setErrorMessage((String)null);
        }
        super.setEnabledState(enabled && !onlineMode);
    }

}
