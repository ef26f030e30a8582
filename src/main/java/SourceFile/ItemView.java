package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A visualization component for a single question, showing a detail chart
 * and the comparison icon of the question.
 * The item provides controls for appearance.
 */
public class ItemView extends QuestionPanel4 implements DisplayController {
    private static final PValue notComparableLegend = PValue.forLevel(Significance.NOT_COMPARABLE);
    // renderer for the little diagram
    private final HistogramRenderer3 detailRenderer;
    private final DataSet detailStats;
    
    /**
     * Makes a new instance. This must have an associated question.
     * @param question The question to display.
     */
    public ItemView(Question2 question, ResultAggregator aggregator) {
	super(question, aggregator, 300, 400);
	
	detailRenderer = new RowRenderer2(ChartStyles.getTwoGroupOptions(), getDefaultFont());

	List<String> items = question.getAnswers();
	// Labels are used instead of answers only when supported and there are fewer than 100 answers.
	if(isSupported() && items.size() < 100) {
	    items = question.getLabels();
	}
	
	// This replaces the data set in the superclass; DetailStats reads the new value through
	// owner.data.
	data = SurveyResultData.create(aggregator, question, items);
	
	// Created last because it reads owner.data on demand.
	detailStats = new DetailStats(this, question);
    }

    /**
     * Returns a panel that handles drawing.
     */
    @Override
    protected JComponent createContent() {
	 JPanel paintPanel = new ItemPaintPanel(this);
	 paintPanel.setOpaque(false);
         return paintPanel;
    }

    /**
     * Returns a label showing the comparison icon for this question.
     */
    @Override
    protected JComponent createHeader() {
	JLabel meanLabel = new JLabel("");
	PValue comp = getLegend();
	meanLabel.setIcon(comp.getLowIcon());
	meanLabel.setToolTipText(comp.toString());

	return meanLabel;
    }
    
    /**
     * @return The current legend level for this item.
     */
    private PValue getLegend() {
	return getSurvey().getComparison();
    }

    /**
     * Sets the "on|off" state of this item.
     */
    @Override
    public void updateVisibility(boolean[] visibility) {
	// The item is hidden with its question; otherwise the visibility entry for its comparison level
	// decides.
	setVisible(!survey.isHidden()
		&& visibility[Significance.indexOfLevel(getLegend().getLevel())]);
    }

    /**
     * Draws the chart content onto the given canvas.
     */
    @Override
    public void paintContent(Graphics2D g2d, Dimension d) {
    	// Answers are drawn individually when the data is not sortable.
    	detailRenderer.setOption(ColorKey.DETAIL_VISUALIZE_ANSWERS, !data.isSortable());
	detailRenderer.paint(g2d, d, data, detailStats, null, null, null, null);
    }

    /**
     * Paints the comparison icon, scaled relative to the divergence icons.
     */
    @Override
    public void paintLegend(Graphics2D g2d, Quality iconSize) {
	Rectangle legendRectangle = null;
	PValue comp = getLegend();
	Icon divIcon = comp.getIcon(iconSize);
	// Without an icon the rectangle stays null and paintLabelIcon gets no bounds.
	if(divIcon != null) {
	    int iconWidth = divIcon.getIconWidth();
	    int iconHeight = divIcon.getIconHeight();
	    legendRectangle = new Rectangle();
	    // The icon is scaled to 70%, so 20 by 20 gives 14 by 14, and centred horizontally on the
	    // width of the Divergence.NONE icon.
	    legendRectangle.height = (int)(iconHeight*0.7f);
	    legendRectangle.width = (int)(iconWidth*0.7f);
	    Icon divNoneIcon = Divergence.NONE.getIcon(iconSize);
	    if(divNoneIcon == null) throw new IllegalStateException("Couldn't find icon for Divergence.NONE");
	    legendRectangle.x = (divNoneIcon.getIconWidth() - legendRectangle.width) / 2;
	}
	paintLabelIcon(g2d, legendRectangle, new JLabel(comp.getIcon(iconSize)));
    }

    // count the comparison level of this question
    @Override
    public void onEvent(StatisticsModel settings) {
        settings.increment(getLegend().getDisplayValue());
    }
    
    @Override
    public void applyOptions(DisplayOptions displayOptions) {
	// adjust renderer
	detailRenderer.setOption(ColorKey.DRAW_SECONDARY_FORK, displayOptions.getShowReference());
	detailRenderer.setOption(ColorKey.HISTO_PRINT_N, displayOptions.getShowCount());
	detailRenderer.setOption(ColorKey.HISTO_PRINT_SMALL_N, displayOptions.getShowCount());
	detailRenderer.setOption(ColorKey.HISTO_PRINT_NZ, displayOptions.getShowNonResponses());
	detailRenderer.setOption(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, displayOptions.getShowPercent());
	data.setPercentMode(displayOptions.getShowDivergence());
	
	validate();
	repaint();
    }

    @Override
    public boolean isSupported(String flag) {
        return true;
    }

    @Override
    public Dimension getIconSize(Quality size) {
	return PValue.iconSize(size);
    }
}
