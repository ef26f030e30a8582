/*
 * Draws a scatter plot of two categorical answer series. The xLabels items form the vertical axis
 * categories and the xAnswers items form the horizontal ones. paint first measures labels to
 * reserve margins, then draws the axes, thinned tick labels and optional grid dots. It finishes
 * with one dot per answer pair, optionally jittered so that equal answers remain distinguishable.
 * Each category index maps to the centre of an equal-sized slot along its axis.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class ScatterChartRenderer extends HistogramRenderer3 {

	public ScatterChartRenderer(SettingsMap settingsMap, FontSpec font) {
		super(settingsMap, font);
	}

	@Override
	public int paint(Graphics2D g, Dimension dim, DataSet xLabels, DataSet xAnswers, DataSet yLabels,
                     DataSet yAnswers, DataSet optionalRightAdjust, DataSet optionalLeftAdjust) {
		g.setRenderingHints(SwingHelpers.getRenderHints());
		g.setFont(getFont(Font.PLAIN, fontSize));
		FontMetrics fm = g.getFontMetrics();

		// The left margin has to fit the widest vertical-axis label.
		int leftlabelWidth = maxLabelWidth(fm, xLabels.getItems());
		int leftlabelSpace = 4 + fm.getHeight() + 2;
		// Half a line height is kept above the plot so the topmost label, centred on its tick, is
		// not clipped.
		int bottomlabelHeight = (int) Math.ceil(g.getFontMetrics().getHeight() / 2.0);
		// Plot height is the total height minus the top margin and the leftlabelSpace strip kept
		// below the axis for horizontal labels.
		int bottomlabelSpace = dim.height - bottomlabelHeight - leftlabelSpace;
		int leftlabelWidthSpace = 8 + leftlabelWidth + 2;
		// Half the width of the last horizontal label is kept free on the right so that label
		// fits, centred on its tick; xAnswers therefore needs at least one item.
		int rightLabelSpace = (int) Math
				.ceil(g.getFontMetrics().stringWidth(xAnswers.getItems().get(xAnswers.getItems().size() - 1).toString())
						/ 2.0);
		int rightDataSpace = dim.width - leftlabelWidthSpace - rightLabelSpace;
		
		// Grid
		drawGrid(g, dim, xLabels.getItems(), xAnswers.getItems(), leftlabelWidthSpace, bottomlabelHeight, rightDataSpace, bottomlabelSpace);

		// Datapoints
		drawDataPoints(g, xLabels, xAnswers, leftlabelWidthSpace, bottomlabelHeight, rightDataSpace, bottomlabelSpace);


		// The chart always reports the full given height as used.
		return dim.height;
	}

	private void drawGrid(Graphics2D g, Dimension dim, List<?> xLabels, List<?> yLabels, int leftlabelWidthSpace, int bottomlabelHeight, int rightDataSpace, int bottomlabelSpace) {
		Color oldColor = g.getColor();
		g.setColor(Color.BLACK);

		// Axes
		g.drawLine(leftlabelWidthSpace, bottomlabelHeight, leftlabelWidthSpace, bottomlabelHeight+bottomlabelSpace);
		g.drawLine(leftlabelWidthSpace, bottomlabelHeight+bottomlabelSpace, leftlabelWidthSpace+rightDataSpace, bottomlabelHeight+bottomlabelSpace);

		// Ticks
		drawXAxisTicks(g, yLabels, leftlabelWidthSpace, bottomlabelHeight, rightDataSpace, bottomlabelSpace);
		drawYAxisTicks(g, xLabels, leftlabelWidthSpace, bottomlabelHeight, bottomlabelSpace);

		// Grid dots
		if (Math.max(xLabels.size(),yLabels.size()) <= 10) {
			// Reached only when neither axis has more than 10 categories; each category pair then
			// gets a small 3-pixel cross.
			g.setColor(settings.getColor(ColorKey.SCATTER_GRID_DOTS_COLOR));
			for (int x = 0; x < yLabels.size(); x++) {
				int xCoord = toScreenX(leftlabelWidthSpace, rightDataSpace, yLabels.size(), x);
				for (int y = 0; y < xLabels.size(); y++) {
					int yCoord = toScreenY(bottomlabelHeight, bottomlabelSpace, xLabels.size(), y);

					g.drawLine(xCoord - 1, yCoord, xCoord + 1, yCoord);
					g.drawLine(xCoord, yCoord - 1, xCoord, yCoord + 1);
				}
			}
		}

		// Reset colors
		g.setColor(oldColor);
	}

	private void drawXAxisTicks(Graphics2D g, List<?> xLabels, int leftlabelWidthSpace, int bottomlabelHeight, int rightDataSpace, int bottomlabelSpace) {
		// Determine in which places to draw ticks
		int xLabelCount = xLabels.size();
		// The widest label decides how many labels fit side by side.
		int labelWidth = maxLabelWidth(g.getFontMetrics(), xLabels);
		boolean[] drawTicks = new boolean[xLabelCount];
		// Each label needs its width plus a 5-pixel gap. Example: 400 px with 35-px labels fits
		// 10. With 25 categories, skip is ceil(2.5) = 3, so ticks 0, 3, …, 24 are marked. If not
		// even one label fits, only the last tick is drawn.
		int maxLabelCount = (int) Math.floor(rightDataSpace / (0.0d + labelWidth + 5));
		if (maxLabelCount > xLabelCount)
			Arrays.fill(drawTicks, true);
		else {
			int skip = (int) Math.ceil(xLabelCount / (0.0d + maxLabelCount));
			for (int i = 0; i < maxLabelCount; i++) {
				if (i * skip < drawTicks.length)
					drawTicks[i * skip] = true;
			}
			// The last category always gets a tick, even when the skip steps pass over it.
			drawTicks[drawTicks.length - 1] = true;
		}

		// Draw ticks
		int y = bottomlabelHeight+bottomlabelSpace + g.getFontMetrics().getHeight() + 2;
		// Label baselines sit one line height plus 2 px below the horizontal axis.
		for (int i = 0; i < drawTicks.length; i++) {
			if (!drawTicks[i])
				continue;

			// Draw tick and its label
			int xCoord = toScreenX(leftlabelWidthSpace, rightDataSpace, xLabelCount, i);
			g.drawLine(xCoord,bottomlabelHeight+bottomlabelSpace-2, xCoord, bottomlabelHeight+bottomlabelSpace + 2);
			String label = xLabels.get(i).toString();
			drawText(label, toScreenX(leftlabelWidthSpace, rightDataSpace, xLabelCount, i) - g.getFontMetrics().stringWidth(label) / 2, y, g, g.getFontMetrics());
		}
	}

	private void drawYAxisTicks(Graphics2D g, List<?> yLabels, int leftlabelWidthSpace, int bottomlabelHeight, int bottomlabelSpace) {
		// Determine in which places to draw ticks
		int yLabelCount = yLabels.size();
		int labelHeight = g.getFontMetrics().getHeight();
		boolean[] drawTicks = new boolean[yLabelCount];
		// Each vertical label needs a line height plus 2 px. Example: a 200-px plot with 16-px
		// lines fits 11 labels.
		int maxLabelCount = (int) Math.floor(bottomlabelSpace / (0.0d + labelHeight + 2));
		if (maxLabelCount > yLabelCount)
			Arrays.fill(drawTicks, true);
		else {
			int skip = (int) Math.ceil(yLabelCount / (0.0d + maxLabelCount));
			for (int i = 0; i < maxLabelCount; i++) {
				if (i * skip < drawTicks.length)
					drawTicks[i * skip] = true;
			}
			drawTicks[drawTicks.length - 1] = true;
		}

		// Draw ticks
		for (int i = 0; i < drawTicks.length; i++) {
			if (!drawTicks[i])
				continue;

			// Draw tick and its label
			int yCoord = toScreenY(bottomlabelHeight, bottomlabelSpace, yLabelCount, i);
			g.drawLine(leftlabelWidthSpace-2,yCoord,leftlabelWidthSpace+2, yCoord);
			String label = yLabels.get(i).toString();
			// Labels are right-aligned 4 px left of the axis and lowered by a third of a line
			// height so they sit roughly centred on the tick.
			drawText(label, leftlabelWidthSpace-4 - g.getFontMetrics().stringWidth(label), yCoord + labelHeight / 3, g, g.getFontMetrics());
		}
	}

	private void drawDataPoints(Graphics2D g, DataSet yAnswers, DataSet xAnswers, int leftlabelWidthSpace, int bottomlabelHeight, int rightDataSpace, int bottomlabelSpace) {
		Color oldColor = g.getColor();
		g.setColor(settings.getColor(ColorKey.PROFILE_PRIMARY_LINE_COLOR));

		List xValues = xAnswers.getNumbers();
		List yValues = yAnswers.getNumbers();
		int xCount = xAnswers.getItems().size();
		int yCount = yAnswers.getItems().size();

		if (settings.getBoolean(ColorKey.SCATTER_DO_JITTER)) {
			xValues = jitterValues(xValues, xCount);
			yValues = jitterValues(yValues, yCount);
		}

		// Dot radius shrinks with data volume: 2 up to 100 points, 1 up to 300, and 0 (a single
		// pixel) above that.
		int dotSize = 2;
		if (xValues.size() > 300)
			dotSize = 0;
		else if (xValues.size() > 100)
			dotSize = 1;

		for (int i = 0; i < xValues.size(); i++) {
			// Answers are 1-based category numbers, so subtracting 1 gives the slot index. The y
			// list must have at least as many entries as the x list.
			double x = ((Number) xValues.get(i)).doubleValue() - 1;
			double y = ((Number) yValues.get(i)).doubleValue() - 1;
			g.fillOval(toScreenX(leftlabelWidthSpace, rightDataSpace, xCount, x) - dotSize,
					toScreenY(bottomlabelHeight, bottomlabelSpace, yCount, y) - dotSize, 2 * dotSize + 1, 2 * dotSize + 1);
		}

		g.setColor(oldColor);
	}

	private int maxLabelWidth(FontMetrics fm, List<?> def) {
		int result = 0;
		for (Object item : def) {
			int width = fm.stringWidth(item.toString());
			if (width > result)
				result = width;
		}
		return result;
	}

	/**
	 * Maps a slot index to the centre of its slot, counting up from the axis. Example: top 10,
	 * height 200 and 4 slots of 50 put slot 0 at 10+200−0−25 = 185.
	 */
	private int toScreenY(int bottomlabelHeight, int bottomlabelSpace, int labelCount, double value) {
		double partSize = (0.0d + bottomlabelSpace) / labelCount;
		return (int) Math.round(bottomlabelHeight + bottomlabelSpace - value * partSize - partSize / 2.0);
	}

	/**
	 * Example: left 50, width 300 and 3 slots of 100 put slot 1 at 50+100+50 = 200.
	 */
	private int toScreenX(int leftlabelWidthSpace, int rightDataSpace, int labelCount, double value) {
		double partSize = (0.0d + rightDataSpace) / labelCount;
		return (int) Math.round(leftlabelWidthSpace + value * partSize + partSize / 2.0);
	}

	/**
	 * The jitter is at most 0.2 slot and shrinks once an axis has more than 50 categories, for
	 * example to 0.1 at 100. Each offset's magnitude lies in [0, amount) with a random sign. Equal
	 * value lists therefore give equal offsets on every repaint.
	 */
	private Vector<Double> jitterValues(List<? extends Number> values, int labelCount) {
		// Jitter amount depends on the number of labels in an axis
		double amount = Math.min(0.2d, (10.0d / labelCount));

		// Use a random generator seeded with the hashCode of values, so that the result stays deterministic
		Random rnd = new Random(values.hashCode());
		Vector<Double> result = new Vector<>();
		for (Number value : values) {
			// Apply a randomized jitter within the amount and a random sign
			double offset = (rnd.nextDouble() * amount) * (rnd.nextDouble() < 0.5 ? -1 : 1);
			result.add(value.doubleValue() + offset);
		}
		return result;
	}

}
