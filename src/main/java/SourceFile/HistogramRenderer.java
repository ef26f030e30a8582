package SourceFile;

import de.talvano.common.Stuff;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This renderer draws histograms as bubbles.
 *
 *
 */
public class HistogramRenderer extends AbstractHistogramRenderer {


	private static final Logger LOGGER =
			Logger.getLogger(HistogramRenderer.class.getName());



	private static final Color lightColor = Color.white;

	private static final Color darkColor = Color.black;

	/** default color to be used if everything else fails */
	private static final Color defaultColor = Color.black;





	public HistogramRenderer(SettingsMap sm, FontSpec fs){
		super(sm, fs);
	}

	@Override
	public int paint(Graphics2D g, Dimension size,
			DataSet data, DataSet data2,
			DataSet group1, DataSet group2, DataSet group3, DataSet group4) {

		SwingHelpers.applyRenderHints(g);

		this.labels.clear();

		final Stroke stroke = g.getStroke();
		// The caller's stroke is restored before every return.
		g.setStroke(new BasicStroke(2.0f * strokeWidth));

		final List<String> answers = new ArrayList<String>();

		for(final Object s : data.getItems())
			answers.add(data.formatText(s.toString()));

		final List<? extends Number> values = data.getNumbers();

		final List<Integer> numeric = data.getIntegers();
		final List<String> top = buildCountLabels(data);
		final String[] labels = getScaleTexts();

		g.setFont(getFont(Font.PLAIN, fontSize));

		final FontMetrics metrics = g.getFontMetrics();

		final Rectangle area = computeLegendArea(size, settings, metrics);

		int bottom = size.height - area.height;
		final int max = (int) (area.getMaxX() - 5);

		int y = metrics.getHeight();
		int padding = 0;

		g.setColor(defaultColor);

		// DRAW THE TOP INFO
		if(!top.isEmpty()){

			g.setColor(settings.getColor(ColorKey.HISTO_TOPRIGHT_COLOR));

			drawLegendEntries(g, area, metrics, top, null, y);

			y += metrics.getHeight();
			padding += metrics.getHeight();
		}


		final boolean showdetails = settings.getBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS);

		final int maxshow = settings.getInteger(ColorKey.DETAIL_MAX_VISUALIZE_ANSWERS);

		// Numbers are shown when the limit is 0 (no limit), the data has integer values, or there
		// are at most maxshow answers.
		final boolean shownumbers = maxshow == 0 || data.hasIntegers() || answers.size() <= maxshow;

		if(!showdetails){

			g.setStroke(stroke);
			// Without details only wrapped text is drawn; the height returned includes the legend
			// area below.
			return drawWrappedText(g, area, data.computeWidth(), y) + bottom;
		}

		if(labels != null){

			drawScaleMarks(g, area, metrics, labels, y);

			y += metrics.getHeight();
			padding += metrics.getHeight();
		}

		final int firstX = area.x + 5 + 2;
		final int lastX = (max - 2);
		final int amount = answers.size();

		// Width per answer after a 5px gap on both sides of each bubble, e.g. width 400, 4
		// answers: (400 - 25) / 4 = 93.75. Zero answers divide by zero and give infinity.
		double step = ((lastX - firstX) - ((amount + 1)*5D)) / amount;

		// we do not want extremely large circles for only two values
		final double xx = step;
		// With fewer than 3 answers the diameter is capped as if there were three, e.g. width 320:
		// (320 - 20) / 3 = 100.
		if(amount < 3)
			step = (lastX - firstX - 20) / 3.0;


		/*
		 * Compute if percentages need 2 lines
		 */

		List<String> percentages = new ArrayList<String>();
		boolean extended = false;

		if(shownumbers && settings.getBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER)){

			percentages = formatPercentages(data);


			if(data.getPreferredWidth() - data.getExtraWidth() > 0){

				for(final String s : percentages){

					// A percentage wider than its slot plus 5px puts every second percentage on a
					// second line.
					if(metrics.stringWidth(s) > xx + 5)
						extended = true;
				}

				padding += metrics.getHeight();

				// add room for the %
				padding += extended? metrics.getHeight(): 0;
			}
		}

		final int caret = y + area.y;


		final List<Integer> positions = new ArrayList<Integer>();

		for(int i = 0; i < amount; i++)
			positions.add(answerX(firstX, xx, i) - area.x);

		// numer of lines required to fit all labels for the x axis
		final int labelLines = Math.min(3, computeLabelRows(positions, g, answers, area.width));


		// Line length scales with font size: 15px at size 12, 20px at size 16.
		final int linelength = (int)(15.0 * fontSize / 12);

		// compute if we need space for x offsets or not
		final boolean offsets = data.hasIntegers();

		// room for n & y =
		int reserved = metrics.getHeight() + 6;

		// second line for values
		reserved += labelLines > 1? metrics.getHeight() + metrics.getMaxAscent(): 0;

		if(offsets){

			// two extra lines - for fork description line
			reserved += linelength + metrics.getHeight() + 5 + 3;

			// room for second fork
			if(settings.getBoolean(ColorKey.DRAW_SECONDARY_FORK))
				reserved += linelength + metrics.getHeight() + 5;
		}



		// diameter of the largest bubble
		final double cx = Math.min(step, area.height - padding - reserved - 5);

		final int center = (int) (padding + cx/2 + 5);

		final int lineY = center + area.y;

		// y pos has been determined -> draw background line
		for(int i = firstX; i < lastX; i += 4)
			g.drawLine(i, lineY, i + 2 - 1, lineY);

		g.drawLine(firstX, lineY - 6, firstX, lineY + 6);
		g.drawLine(lastX, lineY - 6, lastX, lineY + 6);

		final Number maxy = maxValue(values);

		final boolean paintPercentages = !percentages.isEmpty();

		final boolean insertLegend = settings.getBoolean(ColorKey.INSERT_LEGEND);
		final Color color = settings.getColor(ColorKey.DETAIL_FILL_COLOR);

		final boolean hatched = settings.getBoolean(ColorKey.DETAIL_HATCH_FILLING);

		TexturedShapePainter tex = null;
		if(hatched)
			tex = new TexturedShapePainter(color, (int) strokeWidth);

		// now: paint values
		for(int i = 0; i < amount; i++){

			// compute position on x axis
			final int x = answerX(firstX, xx, i);
			final int val = values.get(i).intValue();

			final int radius = bubbleRadius(cx, val, maxy);

			g.setColor(color);

			// The radius is used as the full oval size, so the bubble is centred on (x, lineY).
			final int xcoord = x - radius/2;
			final int ycoord = lineY - radius/2;

			if(tex != null)
				tex.paintOval(g, xcoord, ycoord, radius, radius);
			else
				g.fillOval(xcoord, ycoord, radius, radius);

			final String string = String.valueOf(val);
			final TextLayout layout = new TextLayout(string, metrics.getFont(), metrics.getFontRenderContext());

			final Rectangle2D bounds = layout.getBounds();
			final double height = bounds.getHeight();
			final double width = bounds.getWidth();

			LOGGER.log(Level.FINE, "width= " + width + ";height=" + height);

			final double midx = x - width/2;
			final double midy = lineY + height/2;
			final boolean light = Stuff.getContrastColor(color) == Color.WHITE;

			if(val > 0){

				final int textx = (int)(midx);
				final int texty = (int)(midy);

				// text drawn over a texture or not lying inside the circle gets an outline
				if(tex != null || textx <= xcoord || texty - height <= ycoord){

					if(tex != null)
						g.setColor(lightColor);
					else
						g.setColor(darkColor);

					final Stroke old = g.getStroke();

					float outlineWidth = strokeWidth * 1.6f;

					if(tex != null)
						outlineWidth *= 3;

					g.setStroke(new BasicStroke(outlineWidth));

					final Shape shape = layout.getOutline(null);
					g.translate(textx, texty);
					g.draw(shape);
					g.translate(-textx, -texty);

					g.setStroke(old);

					if(tex != null)
						g.setColor(darkColor);
					else
						g.setColor(lightColor);

				}else{

					if(light)
						g.setColor(lightColor);
					else
						g.setColor(darkColor);
				}

				layout.draw(g, textx, texty);
			}else{

				// we have no values and draw just a plain line
				g.setColor(darkColor);
				g.drawLine(x, lineY - 3, x, lineY + 3);
			}

			// The legend for absolute values is attached to the second answer and the relative one
			// to the first, so they do not overlap.
			if(insertLegend && i == 1)
				this.labels.add(new SortableItem(
						settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_ABSOLUTE_FREQUENCY),
						LabelPosition.ABOVE, x, lineY - metrics.getAscent()));


			if(paintPercentages){

				// do not override color permanently
				final Color savedColor = g.getColor();

				// value between 0 and 100%
				final String str = percentages.get(i);

				final int percentX = x - metrics.stringWidth(str)/2;

				int percentY = caret;

				// In the two-line layout odd answers drop one line to stagger the percentages.
				if(extended && i % 2 == 1)
					percentY += metrics.getHeight();

				if(light && (percentY - metrics.getAscent()/2) > ycoord)
					g.setColor(lightColor);
				else
					g.setColor(darkColor);

				drawText(str, percentX, percentY, g, metrics);

				g.setColor(savedColor);

				if(insertLegend && i == 0)
					this.labels.add(new SortableItem(
							settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_RELATIVE_FREQUENCY),
							LabelPosition.ABOVE, x, percentY - metrics.getAscent()));
			}
		}

		int contentBottom = center;

		// if values are displayed, need to adapt coordinates
		if(shownumbers && (showdetails || offsets)){
			contentBottom = drawValueLabels(g, data, answers, positions, (int)(center + cx/2 + 3), showdetails, area);
		}
		// if available, draw x-offsets to the upright
		if(offsets && data.isFixed()){

			// gap between elements in fork
			final int gap = linelength/4;

			final int reservedSpace = metrics.getHeight() * Math.min(labelLines, 3);

			// get the bounds of the forks
			final int p1 = (int)(center + cx/2 + 3 + (reservedSpace + gap));
			final int p2 = p1 + metrics.getHeight() + linelength + gap;

			// here: first fork
			final int min = answerX(firstX, xx, 0);
			final int max2 = answerX(firstX, xx, amount - 1);

			final boolean draw3xxStdDev = settings.getBoolean(ColorKey.DRAW_FORK_STDDEV);

			boolean doneSecondForkWork = data2 != null && data2.isFixed();

			if(doneSecondForkWork){

				final double[] stats = data2.getStats();

				// The second fork is drawn only if the first statistic of data2 is finite.
				doneSecondForkWork = !Double.isNaN(stats[0]) && !Double.isInfinite(stats[0]);
			}

			int secondaryBottom = 0;

			// prepare box plot #2
			if(doneSecondForkWork && settings.getBoolean(ColorKey.DRAW_SECONDARY_FORK)){

				final double[] bound1 = data2.getStats();
				final Color secondFork = settings.getColor(ColorKey.SECONDARY_FORK_COLOR);
				final int[] neighbor = forkBounds(bound1[0], numeric, firstX, cx, min, max2);

				// the correct x (offsets)
				final int off1 = neighbor[3];
				final int off2 = neighbor[4];

				final double median = data2.getMean();

				final int[] bounds = drawBoxPlot(g, secondFork, secondFork, off1, area.y + p2, off2 - off1, linelength,
						neighbor[0], neighbor[1], numeric, bound1, true, firstX,
						lastX,
						median,
						draw3xxStdDev,
						settings.getBoolean(ColorKey.INSERT_LEGEND),
						true, true, true, true, data);

				// get highest point of secondary box plot
				secondaryBottom = bounds[2] - area.y;
			}

			// draws box plot #1
			final double[] med = data.getStats();
			final Color w = settings.getColor(ColorKey.PRIMARY_FORK_COLOR);

			//here, we want to use the positions of the first y-axis
			final int[] neighbor = forkBounds(med[0], numeric, firstX, cx, min, max2);

			// the correct x (offsets)
			final int off1 = neighbor[3];
			final int off2 = neighbor[4];

			final double median = data.getMean();

			final int[] bounds = drawBoxPlot(g, w, w, off1, area.y + p1, off2 - off1, linelength,
					neighbor[0], neighbor[1], numeric, med, true, firstX,
					lastX,
					median,
					draw3xxStdDev,
					settings.getBoolean(ColorKey.INSERT_LEGEND),
					false, true, true, true, data);

			// get highest point of primary box plot
			final int y2 =  bounds[2] - area.y;

			// The lower of the two fork bottoms decides where the bottom labels go.
			contentBottom = secondaryBottom > y2? secondaryBottom: y2;

		}

		/*
		 * Draw the labels at the bottom
		 */
		drawLabels(g, this.labels, metrics, contentBottom + bottom/2, 5,
				size.width - 5, area.x, (int) area.getMaxX(), (int) (lineY + metrics.getAscent() / 2d), area, size);

		g.setStroke(stroke);

		return contentBottom + bottom;
	}

	/**
	 * Get the values and x positions bounding a fork
	 *
	 * @param d result
	 * @param ints integers belonging to the current plot
	 * @param firstX x position of the first y-axis
	 * @param cx current diameter
	 * @param i1 lower border
	 * @param i2 upper border
	 * @return 0-2: {lower value, upper value, amount of numbers}, 3-4: xpos left / right fork
	 */
	private static int[] forkBounds(
			final double d,
			final List<Integer> ints, final int firstX,
			final double cx, final int i1, final int i2) {

		int steps = 1;
		boolean irregular = false;

		// ints must be non-empty, or get(0) fails.
		final Integer lowest = ints.get(0);

		final Integer centroid = StatisticsKt.findSymmetricCenter(ints);

		if (ints.size() >= 2) {
			
			steps = Math.abs(ints.get(0) - ints.get(1));
			// With a symmetric center only the first half is checked for even spacing, and that
			// center is used as the upper bound.
			final int max = centroid == null ? ints.size() : ints.size() / 2;
			
			for (int i = 2; i < max; i++) {

				if(Math.abs(ints.get(i) - ints.get(i - 1)) != steps){
					irregular = true;
					break;
				}
			}

		}

		final Integer highest = centroid == null ? ints.get(ints.size() - 1) : centroid;

		int lowerValue = lowest;
		int upperValue = highest;
		int x = -1;
		int x2 = -1;

		// Outer borders are used unless spacing is irregular and d lies inside [lowest, highest);
		// then the pair of neighbours around d is used.
		if (!(irregular && d >= lowest && d < highest)) {
				
			lowerValue = lowest;
			upperValue = highest;

			// the outer borders
			x = i1;
			x2 = i2;

		}else{

			int i = 0;

			// The loop stops since d < highest; because d >= lowest, the first larger value has
			// index at least 1, so i - 1 is valid.
			while(true){

				if(ints.get(i) > d)
					break;
				i++;
			}

			lowerValue = ints.get(i - 1);
			upperValue = ints.get(i);

			x = answerX(firstX, cx, i - 1);
			x2 = answerX(firstX, cx, i);
		}

		return new int[]{lowerValue, upperValue, ints.size(), x, x2};
	}

	/**
	 * Get the correct bubble radius
	 * @param diameter diameter for value v
	 * @param v value to paint
	 * @param max max value for y
	 * @return the square root
	 */
	private static int bubbleRadius(double diameter, int v, Number max) {

		// The pi terms cancel: this is diameter * sqrt(v / max), e.g. diameter 80, v 25, max 100
		// gives 40. max must be non-zero.
		return (int) Math.sqrt(Math.PI * diameter * diameter * (v / max.doubleValue())/Math.PI);
	}

	/**
	 * Get the x coord of the {@code pos}-th element of the x axis
	 * @param firstX lower border
	 * @param cx diameter
	 * @param pos index
	 */
	private static int answerX(int firstX, double cx, int pos){
		// Centre of slot pos plus the 5px gaps before it, e.g. firstX 10, cx 90, pos 1: 10 + 135 +
		// 10 = 155.
		return (int) (firstX + cx * (pos + 0.5) + 5*(pos+1));
	}


}
