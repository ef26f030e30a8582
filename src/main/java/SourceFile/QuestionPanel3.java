package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for display of a single question and a chart for the question
 * to enable manipulating groupings.
 */
public abstract class QuestionPanel3 extends MigPanel {
    /**
     * Created in the constructor from the aggregator and the question's display answers.
     */
    protected final SurveyResultData data; // data processor for this panel
    private JLabel errorLabel = WidgetFactory.getInstance().createLabel(); // indicates user errors on the panel
    /**
     * These static sizes are shared by all instances and also size the dialogs in showGroupDialog.
     */
    protected static int panelWidth = 550; // the width of the chart
    protected static int panelHeight = 600; // the height of the chart
    protected HistogramRenderer3 renderer; // renderer for the group chart
    protected JPanel contentPanel; // chart panel

    /**
     * Splits a key at its dashes.
     */
    public String[] splitKey(String key) {
	// An empty string gives a one-element array; consecutive dashes give empty parts in between.
	return key.split("-");
    }
    
    /**
     * Dispatcher for the various group creation panels, chosen by the type of question.
     * @param document The document this is part of.
     * @param q The question to show grouping options for.
     * @param stats Aggregator to compute statistics.
     * @param parent Parent component of the dialog.
     * @param message The title of the dialog.
     * @return The new group selection result.
     */
    public static List<boolean[]> showGroupDialog(QuestionnaireFilter document, Question2 q, ResultAggregator stats, Component parent, String message) {
	// Flexible grouping always wins; otherwise numeric is checked before date, and any other
	// question uses FilterGroupDialog.
	QuestionPanel3 groupPanel;
	if(document.getGroupingType() == GroupingType.GROUPS_FLEXIBLE){
	    groupPanel = new AnswerGroupDialog(q, document.getGroupSelections(q), stats,
		    document.getGroupSize());
	    // The flexible dialog is 1.5 times wider, so 550 gives 825 by 600.
	    groupPanel.setPreferredSize(new Dimension((int) Math.round(QuestionPanel3.panelWidth*1.5),
		    QuestionPanel3.panelHeight));
	} else if(q.isNumeric()) {
	    groupPanel = new GroupAnswerPanel(q, document.getGroupSelections(q), document.getGroupingType(), stats);
	    groupPanel.setPreferredSize(new Dimension(QuestionPanel3.panelWidth,
		    QuestionPanel3.panelHeight));
	} else if(q.isDate()){
	    groupPanel = new DateGroupsPanel(q, document.getGroupSelections(q), document.getGroupingType(), stats);
	    groupPanel.setPreferredSize(new Dimension(QuestionPanel3.panelWidth,
		    QuestionPanel3.panelHeight));
	}
	else {
	    groupPanel = new FilterGroupDialog(q, document.getGroupSelections(q),
		    document.getGroupingType(), stats);
	    groupPanel.setPreferredSize(new Dimension(QuestionPanel3.panelWidth,
		    QuestionPanel3.panelHeight));
	}
	
	// check screen size
	if(!SwingHelpers.fitsScreen(groupPanel.getPreferredSize())) {
	    // 40 pixels of padding is added to each side, then the result is limited to 80% of the
	    // screen.
	    groupPanel.setPreferredSize(SwingHelpers.limitToScreenFraction(new Dimension(groupPanel.getPreferredSize().width+40, groupPanel.getPreferredSize().height+40), 0.8, 0.8));
	}
	
	// Cancel, closing the dialog or an invalid selection all return the document's current
	// selections.
	if(JOptionPane.showOptionDialog(parent, groupPanel, message, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null) == JOptionPane.OK_OPTION) {	    
	    try {
		// The set must be complete unless grouping is GROUPS_FLEXIBLE.
		groupPanel.checkGroups(groupPanel.getGroups(), q.getLabels(), ((document.getGroupingType() != GroupingType.GROUPS_FLEXIBLE)));
		return groupPanel.getGroups();
	    } catch (SelectionException inc) {
		JOptionPane.showMessageDialog(parent, "Es gab Probleme bei der Gruppenauswahl:\n" + inc.getLocalizedMessage() + "\nDie Auswahl wurde abgebrochen.", "Problem bei der Auswahl", JOptionPane.WARNING_MESSAGE);
	    }
	}
	return document.getGroupSelections(q);
    }
    
    /**
     * Constructs the base part of the group panel.
     * 
     * @param aggregator Stats provider for this panel.
     * @param q The question to show groups for.
     * @param subDescription Detailed description.
     */
    protected QuestionPanel3(Question2 q, ResultAggregator aggregator, String subDescription) {
	// Hide mode 2 makes the hidden error label take no space in the layout.
	super(new LC().hideMode(2));
	MigPanel q4jPanel = new MigPanel();
	
	// create renderer
	renderer = createRenderer();
	data = SurveyResultData.create(aggregator, q, q.getDisplayAnswers());
	
	// preferredSize must be set before createQuestionView, which reads its width for the header
	// label.
	preferredSize = getPanelSize();
	
	contentPanel = createQuestionView(q);
	q4jPanel.add(contentPanel, new CC().growX());
	
	q4jPanel.setOpaque(true);
	q4jPanel.setBackground(ChartStyles.colorOf("question.bg"));
	q4jPanel.setBorder(BorderFactory.createLineBorder(ChartStyles.colorOf("question.border"), 1));
	add(q4jPanel, new CC().growX().pushX().wrap());
	
	JLabel label = WidgetFactory.getInstance().createPlainLabel();
	// The description wraps 50 pixels narrower than the panel; 550 gives a width of 500.
	label.setText("<html><div width='"+String.valueOf(panelWidth-50)+"'>"+subDescription+"</div></html>");
	add(label, new CC().wrap());
	
	// add error label
	errorLabel.setForeground(Color.RED);
	errorLabel.setVisible(false);
	add(errorLabel, new CC().wrap());
    }

    @NotNull
    protected Dimension getPanelSize() {
	// height is a third of the panel height
	return new Dimension(panelWidth-30, panelHeight/3);
    }

    /**
     * Creates a view that contains question header and content.
     *
     * @param q Question to show.
     * @return Onscreen rendering component.
     */
    @NotNull
    protected JPanel createQuestionView(Question2 q) {
	JPanel panel = createContentPanel();
	JLabel header = new JLabel(HtmlUtils.wrapHtml(q.toHtml(preferredSize.width)));
	
	JPanel questionPanel = new MigPanel(new LC());
	questionPanel.add(header, new CC().grow().wrap());
	questionPanel.add(panel, new CC().grow());
	questionPanel.setBackground(ChartStyles.colorOf("question.bg"));
	
	return questionPanel;
    }

    /**
     * Creates the panel that shows the chart.
     * @return On-screen rendering component.
     */
    @NotNull
    protected JPanel createContentPanel() {
	JPanel panel = new QuestionPaintPanel(this);

	panel.setPreferredSize(getContentSize());
	panel.setMinimumSize(getContentSize());
	panel.setOpaque(false);
	return panel;
    }

    // hook for subclasses to adjust the renderer before painting
    protected void setRenderer(HistogramRenderer3 renderer2) {
    }
    
    protected Dimension preferredSize;

    protected Dimension getContentSize() {
	return preferredSize;
    }

    /**
     * Builds a value panel with a cycle function for easy management of grouping.
     */
    protected abstract HistogramRenderer3 createRenderer();

    /**
     * @return The current state of the grouping selection.
     */
    protected abstract List<boolean[]> getGroups();

    /**
     * Compare selected grouping with list of possible answers.
     * @param selection Check if selection is possible.
     * @param items List of answers in current question.
     * @param completeSet Flag to indicate if selection must be complete.
     * @throws SelectionException
     */
    protected void checkGroups(List<boolean[]> selection, List<String> items, boolean completeSet) throws SelectionException {
	// A null or empty selection is always rejected.
	if(selection == null || selection.isEmpty()) throw new SelectionException("Es wurde nichts ausgew\u00e4hlt.");
	
	// Records which answers are already used, to find an answer that belongs to more than one
	// group.
	boolean[] allItems = new boolean[items.size()];
	for(int g=0; g<selection.size(); g++) {
	    boolean[] groupItems = selection.get(g);
	    // Each group array must have exactly one entry per answer in a complete set; in flexible
	    // mode a longer array fails with an index error.
	    if(completeSet && groupItems.length != items.size()) {
		throw new SelectionException("In Gruppe " + (g+1) +
			" wurden nicht genug Antworten ausgew\u00e4hlt.");
	    }
	    
	    for(int i=0; i<groupItems.length; i++) {
		if(groupItems[i]) {
		    if(allItems[i]) {
			throw new SelectionException("Antwort " + items.get(i) + " ist in mehr als einer Gruppe.");
		    }
		    allItems[i] = true;
		}
	    }
	}
    }
    
    /**
     * Displays a problem to the user.
     * @param error The problem report.
     */
    protected void setError(String error) {
	errorLabel.setText(error);
	errorLabel.setVisible(!Stuff.isEmpty(error, true));
	// The window is packed again so that showing or hiding the error label changes its size.
	if(getTopLevelAncestor() instanceof Window) ((Window)getTopLevelAncestor()).pack();
	validate();
    }
    
    protected void clearError() {
	setError("");
    }
}
