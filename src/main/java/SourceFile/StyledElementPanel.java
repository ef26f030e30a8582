/*
 * Passes the element, database and vote count provider straight to the ElementPanel constructor.
 */
package SourceFile;

class StyledElementPanel extends ElementPanel {

    StyledElementPanel(IndicatorPanel designer, PanelElement element, Evaluation database,
                       BaseEvalData voteCountProvider) {
        super(element, database, voteCountProvider);
    }
}
