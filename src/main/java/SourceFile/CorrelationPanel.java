/*
 * Shows how one question correlates with the first question of the current filter: a gauge in the
 * header holds the CorrelationResult, and an overlay canvas paints a scatter chart of the
 * reference data against the selection. onChange drives it. It withdraws the previously counted
 * correlation from the selector with decrement, recomputes the result, and records the new value
 * with increment, so the selector holds at most one count per panel. updateVisibility then uses
 * the gauge's strength to pick the matching visibility flag.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class CorrelationPanel extends QuestionPanel4 implements GroupSelectionListener {
    private GaugePanel plot;
    private ResponseRenderData referenceItem; // this is the completed survey
    private ResponseRenderData selectedItem; // this is what the user selected
    private HistogramRenderer3 renderer = new ScatterChartRenderer(ChartStyles.getScatterOptions(), getDefaultFont());
    /**
     * -1 means nothing is counted in the selector, -42 marks missing or incomparable data that is
     * still counted, and any other value is a counted strength.
     */
    private double correlation = -1; // internal correlation value for selection

    public CorrelationPanel(Question2 question, ResultAggregator aggregator) {
	super(new NormalizedQuestion(question), aggregator, 300, 200);
	
	referenceItem = new ResponseRenderData(aggregator, question);
	// Consolidating against null readies the reference data before any selection exists; onChange
	// replaces both data sets later.
	referenceItem.consolidate((ResponseRenderData) null);
    }

    @Override
    protected JComponent createHeader() {
        // create plot
        plot = new GaugePanel();
        plot.setOpaque(false);
        return plot;
    }

    @Override
    protected JComponent createContent() {
        JPanel canvas = new CorrelationOverlayPanel(this);
        canvas.setOpaque(false); 
        return canvas;
    }

    // for preferred size
    @Override
    public Dimension getDefaultSize() {
	return new Dimension(200, 200);
    }

    @Override
    public void paintContent(Graphics2D g2d, Dimension d) {
	if(selectedItem != null) {
	    renderer.paint(g2d, d, referenceItem, selectedItem, null, null, null, null);
	}
    }

    @Override
    public void updateVisibility(boolean[] visibility) {
	CorrelationResult correlation = plot.getValue();
	// The visibility array is indexed by strength, so a result whose strength maps to index 2
	// shows the panel only while visibility[2] is true and the question isn't hidden.
	setVisible(!survey.isHidden()
		&& visibility[CorrelationStrength.indexOf3(correlation.getStrength())]);
    }
    
    @Override
    public float getScale() {
	return 5;
    }
    
    @Override
    public void paintLegend(Graphics2D g2d, Quality iconSize) {
	plot.paintComponent(g2d);
    }
    
    @Override
    public void onChange(QuestionnaireFilter list) {
	// Withdraw the previous count first so that repeated notifications don't count this panel
	// twice; -42 is withdrawn like any other value.
	if(correlation != -1 && selector != null) {
	    selector.decrement(correlation);
	}
	
	// we are included in the current filter
	// no statistical value can be assigned
	if(list.containsQuestion(getSurvey())) {
	    correlation = -1;
	    return;
	}
	
	try {
	    ResultAggregator stats = getSettings();
	    // find selection
	    Iterator i = list.questionIterator();
	    // Only the first question of the filter is compared; any later ones are ignored.
	    if(i.hasNext()) {
	        Question2 selFn = (Question2) i.next();
		// build second data set to compare
		referenceItem = new ResponseRenderData(stats, survey);
		selectedItem = new ResponseRenderData(stats, selFn);
		
		// consolidate the reference data with the selection
		referenceItem.consolidate(selectedItem);
    
		CorrelationResult correlation2 = stats.computeCorrelation(getSurvey(), selFn);
		plot.setValue(correlation2);
	        
		if(correlation2 == null) { // no data
		    // -42 keeps the panel counted even though no strength can be derived.
		    correlation = -42; // can't be selected
		    if(selector != null) selector.increment(correlation);
		} else if(correlation2.isSignificant()) {
	        	correlation = correlation2.getStrengthValue();
			if(selector != null) selector.increment(correlation);
		} else {
        	        // Non-significant results are counted at the minimum value of NO_CORRELATION
        	        // rather than at their measured strength.
        	        correlation = CorrelationStrength.NO_CORRELATION.getMinValue();
			if(selector != null) selector.increment(correlation);
		}
	    } else {
		// nothing selected
		plot.setValue(CorrelationResult.forStrength(CorrelationStrength.NOT_AVAILABLE));
		correlation = -1;
	    }
	    
	} catch (IncomparableException | StatisticsException inc) {
	    // Incomparable data or failed statistics show NOT_AVAILABLE and are counted as -42, the
	    // same as the no-data case.
	    plot.setValue(CorrelationResult.forStrength(CorrelationStrength.NOT_AVAILABLE));
	    correlation = -42;
	    if(selector != null) selector.increment(correlation);
	}

	validate();
    }
    
    @Override
    public void onQuestionAdded(QuestionnaireFilter document, Question2 q) {
    }

    @Override
    public void onQuestionRemoved(QuestionnaireFilter document, Question2 q) {
    }

    @Override
    public void onQuestionUpdated(QuestionnaireFilter document, Question2 q) {
    }
    
    @Override
    public void onEditableChanged(QuestionnaireFilter document, boolean state) {
    }
    
    @Override
    public Dimension getIconSize(Quality size) {
	return CorrelationResult.getPreferredSize();
    }
    
    @Override
    public SurveyResultData getTableModel() {
	// Built lazily on the first request from the question's answers with reversed rows, then
	// reused.
	if(data == null) data = new ReversedRowsData(settings, survey, survey.getAnswers());
	
	return data;
    }
    
    @Override
    protected boolean hasFooter() {
	return false;
    }
    
    @NotNull
    @Override
    protected String getWidthConstraint() {
	return "104";
    }
    
    @Override
    public boolean isInteractive() {
	return false;
    }
}
