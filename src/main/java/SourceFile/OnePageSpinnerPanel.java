/*
 * Page-count spinner for RecoParams.printConceptPageCount that stays disabled, with an explanatory
 * tooltip, while the application is in online mode.
 */
package SourceFile;

class OnePageSpinnerPanel extends IntegerFieldPanel {
    public OnePageSpinnerPanel() {
        super( RecoParams.printConceptPageCount );
    }

    @Override
    public void setEnabledState( boolean enabled ) {
        boolean onlineMode = KlausApplication.isOnlineMode();
        if (onlineMode) {
            setErrorMessage(Messages.getString("klo.conceptpagecount.er.onepage"));
        } else {
            setErrorMessage((String) null);
        }
        super.setEnabledState( enabled && !onlineMode );
    }

}
