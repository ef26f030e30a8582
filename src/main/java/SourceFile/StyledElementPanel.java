package SourceFile;

class StyledElementPanel extends ElementPanel {

    /**
     * The designer argument is accepted but not passed on or stored.
     */
    StyledElementPanel(IndicatorPanel designer, PanelElement element, Evaluation database,
                       VoteCountProvider voteCountProvider) {
        super(element, database, voteCountProvider);
    }
}
