/*
 * Draws the text parts of a histogram: value labels under the bars, count and scale legends, and a
 * wrapped notice, all inside a content rectangle. Before value labels are drawn, computeLabelRows
 * tries one to three staggered rows until none overlap. drawLabelRows then places each label
 * through computeLabelBounds, which centres it on its x and clamps it to the margins. Smiley codes
 * in a label are measured by stripSmileyMarkers and painted as icons through splitSmileys and
 * drawSmileyText. With INSERT_LEGEND on, annotations go into the inherited labels list as
 * SortableItem entries instead of being painted here.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

public abstract class AbstractHistogramRenderer extends HistogramRenderer3
{
	/**
	 * Colour used for all label text. drawSmileyText switches to it after painting any highlight
	 * box and then restores the caller's colour.
	 */
	private static final Color textColor = Color.black;

	protected AbstractHistogramRenderer(SettingsMap settings, FontSpec fonts)
	{
		super(settings, fonts);
	}

	/**
	 * Returns the y just below the last label row. With ignoreStacking false there is one row and
	 * only the first and last labels are drawn. With true, every label is drawn over up to three
	 * rows; a result of 4 from computeLabelRows is capped to 3.
	 */
	protected int drawValueLabels(Graphics2D g, DataSet dataSet, List<?> values,
			List<Integer> x, int y, boolean ignoreStacking, Rectangle content)
	{
		int stackingCount = 1;
		if (ignoreStacking)
			stackingCount = Math.min(3, computeLabelRows(x, g, values, content.width));

		return drawLabelRows(stackingCount, dataSet, g, content, x, values, y, 5,
				content.width - 5, ignoreStacking);
	}

	/**
	 * Greedy word wrap: words join the current line until the line plus the 5-pixel inset would
	 * pass content's right edge minus 5, and then a new line starts. With stackingCount 0 or less,
	 * nothing is drawn and y comes back unchanged.
	 */
	protected int drawWrappedText(Graphics2D g, Rectangle content, int stackingCount, int y)
	{
		int xLen = (int) (content.getMaxX() - 5);

		if (stackingCount > 0)
		{
			String messageMissing = settings.getString(ColorKey.HISTO_ANSWERS_NOT_VISUALIZABLE);
			FontMetrics fm = g.getFontMetrics();

			List<String> messageLines = new ArrayList<>();

			String[] words = messageMissing.split(" ");

			// The first word always opens line one, so an over-wide word still gets a line of its
			// own.
			messageLines.add(words[0]);

			int lineIndex = 0;
			for (int i = 1; i < words.length; i++)
			{
				String word = words[i];
				String newLine = messageLines.get(lineIndex) + " " + word;

				if (5 + fm.stringWidth(newLine) > xLen)
				{
					messageLines.add(word);
					lineIndex++;
				}
				else
					messageLines.set(lineIndex, newLine);
			}

			int lineheight = fm.getHeight();
			y += fm.getAscent();

			for (String messageLine : messageLines)
			{
				drawText(messageLine, 5, y, g, fm);
				y += lineheight;
			}

		}
		return y;
	}

	/**
	 * Returns the smallest row count from 1 to 3 at which the labels fit, or 4 when three rows are
	 * still too tight.
	 */
	protected int computeLabelRows(List<Integer> x, Graphics g, List<?> values,
			int totalWidth)
	{
		for (int i = 1; i <= 3; i++)
			if (fitsInRows(i, x, g, values, totalWidth))
				return i;

		return 4;
	}

	/**
	 * Labels are dealt to rows round-robin, the same way drawLabelRows does it. With 3 rows, row 0
	 * gets labels 0, 3, 6 and row 1 gets 1, 4, 7. Each row remembers where its previous label
	 * ended. One label that starts less than 5 pixels after that end fails the whole layout.
	 */
	private boolean fitsInRows(int stackingCount, List<Integer> x, Graphics g,
			List<?> values, int totalWidth)
	{
		int mindist = 5;
		int minX = 5;
		int xLen = totalWidth - minX;
		FontMetrics fm = g.getFontMetrics();

		int valueCount = values.size();
		int[] lastXEndCurrentRow = new int[stackingCount];

		for (int s = 0; s < stackingCount; s++)
		{
			lastXEndCurrentRow[s] = minX;

			for (int i = s; i < valueCount; i += stackingCount)
			{
				final int[] xBound =
				{ 5, xLen };
				int[] bounds = computeLabelBounds(x.get(i), i, values, fm, xBound[0],
						xBound[1]);
				// Label 0 is skipped because nothing comes before it. The first label of any later
				// row is compared with the margin: its left edge must be at least 10.
				if (i > 0 && bounds[0] < lastXEndCurrentRow[s] + mindist)
				{
					return false;
				}

				lastXEndCurrentRow[s] = bounds[1];

			}
		}

		return true;
	}

	/**
	 * The width is the text with smiley codes removed, plus one icon width for each code found.
	 * The icon width is SMILEY_WIDTH_HEIGHT scaled by the first icon's aspect ratio: a 32x16 icon
	 * with setting 12 gives 24. The label is centred on x, then pushed right of minX, then left of
	 * maxX. Returns {left, right}.
	 */
	private int[] computeLabelBounds(int x, int i, List<?> values, FontMetrics fm,
			int minX, int maxX)
	{
		String valueLabel = values.get(i).toString();

		int width;
		Object[] p = stripSmileyMarkers(valueLabel);

		int smileyCount = (Integer) p[0];
		valueLabel = (String) p[1];

		if (smileyCount == 0)
		{
			width = fm.stringWidth(valueLabel);
		}
		else
		{
			ImageIcon smiley_icon = ImageLoader.loadIcon(Stuff.smileyIcons[0]);

			int sideLength = settings.getInteger(ColorKey.SMILEY_WIDTH_HEIGHT);
			sideLength = (int) ((float) smiley_icon.getIconWidth() * sideLength / smiley_icon
					.getIconHeight());

			width = fm.stringWidth(valueLabel) + sideLength * smileyCount;

		}

		int xVal = x - width / 2;
		if (xVal < minX)
			xVal = minX;
		if (xVal + width > maxX)
			xVal = maxX - width;

		return new int[]
		{ xVal, xVal + width };
	}

	/**
	 * Removes only the first occurrence of each code, so a code that repeats counts once.
	 * Pattern.quote makes each code match literally. Returns {Integer count, String rest}.
	 */
	private static Object[] stripSmileyMarkers(String valueLabel)
	{

		int smileyCount = 0;

		for (String smileyCode : Stuff.smileyCodes)
		{

			int prelen = valueLabel.length();

			valueLabel = valueLabel.replaceFirst(Pattern.quote(smileyCode), "");

			if (prelen > valueLabel.length()) smileyCount++;
		}

		Object[] p =
		{ smileyCount, valueLabel };
		return p;
	}

	/**
	 * Row s sits s line heights below y, plus the max ascent and a third of the ascent. Median
	 * marking is checked only when the value count equals getIntegerCount(). Returns the bottom of
	 * the last row's descent, or y when there are no rows.
	 */
	private int drawLabelRows(int stackingCount, DataSet dataSet, Graphics2D g,
			Rectangle content, List<Integer> x, List<?> values, int y, int minX,
			int maxX, boolean drawAllLabels)
	{
		int valueCount = values.size();
		boolean checkMedian = valueCount == dataSet.getIntegerCount();
		FontMetrics fm = g.getFontMetrics();
		int bottomY = y;

		// Draw labels row by row (each has its own y)
		for (int s = 0; s < stackingCount; s++)
		{
			int labelY = y + s * fm.getHeight() + fm.getMaxAscent() + (fm.getAscent() / 3);
			for (int i = s; i < valueCount; i += stackingCount)
			{
				if (!drawAllLabels && i != 0 && i != valueCount - 1)
				{
					continue;
				}

				int xVal = x.get(i);
				Object value = values.get(i);

				int[] bounds = computeLabelBounds(xVal, i, values, fm, minX, maxX);
				xVal = bounds[0];

				// Bounds are relative to content, so the content origin is added only here, for
				// drawing.
				xVal += content.x;
				int drawY = labelY + content.y;

				boolean isMedian = false;// gibt es in Darstellungen wo nicht alle
											// Bücherbuttons drinne sind, nicht diese Markierung
				if (checkMedian) isMedian = isAnswerMarked(i, dataSet, values);

				drawSmileyText(g, value, isMedian, xVal, drawY);

				if (!settings.getBoolean(ColorKey.INSERT_LEGEND)) continue;

				// The first label gets a scale-answer annotation and a median label gets a median
				// one. Both are centred on the label, 3 pixels below its baseline.
				if (i == 0)
				{
					int annotationX = (bounds[1] - bounds[0]) / 2 + xVal;
					labels.add(new SortableItem(
							settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_SCALE_ANSWER),
							LabelPosition.BELOW, annotationX, drawY + 3));
				}

				if (isMedian)
				{
					int annotationX = (bounds[1] - bounds[0]) / 2 + xVal;
					labels.add(new SortableItem(
							settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_MEDIAN_ANSWER),
							LabelPosition.BELOW, annotationX, drawY + 3));

				}
			}
			// This is overwritten on each row, so the final value belongs to the lowest row.
			bottomY = labelY + fm.getDescent();
		}
		return bottomY;
	}

	/**
	 * Labels run right to left from 5 pixels inside the right edge, with an 'o'-wide gap between
	 * them, so the first label ends up rightmost. A non-empty labelColors needs one colour per
	 * label. When N and Nz are both printed, their annotation texts are joined by a newline.
	 */
	protected void drawLegendEntries(Graphics2D g, Rectangle content, FontMetrics fm,
			List<String> labels, List<Color> labelColors, int y)
	{
		y = y + content.y;

		int xRight = (int) content.getMaxX() - 5;

		int xLeft = xRight;
		for (int i = 0; i < labels.size(); i++)
		{
			String label = labels.get(i);

			xLeft -= fm.stringWidth(label);

			if (labelColors != null && !labelColors.isEmpty()) g.setColor(labelColors.get(i));
			drawText(label, xLeft, y, g, fm);

			xLeft -= fm.stringWidth("o");

		}

		if (!settings.getBoolean(ColorKey.INSERT_LEGEND)
				|| !(settings.getBoolean(ColorKey.HISTO_PRINT_N) || settings
				.getBoolean(ColorKey.HISTO_PRINT_NZ))) return;

		String nText = "";
		if (settings.getBoolean(ColorKey.HISTO_PRINT_NZ)) nText += settings
				.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_NZ);

		if (settings.getBoolean(ColorKey.HISTO_PRINT_N))
		{
			if (!nText.isEmpty()) nText += "\n";
			nText += settings.getString(ColorKey.HISTO_GRAPHICAL_LEGEND_N);
		}

		// Example: with xRight 300, labels 40 and 30 wide and 'o' 6 wide, xLeft ends at 218 and
		// the annotation x is 300 - (82 + 6) / 2 = 256.
		int annotationX = (xRight - xLeft + fm.stringWidth("o")) / 2;

		this.labels.add(new SortableItem(nText, LabelPosition.ABOVE, xRight - annotationX, y
				- fm.getAscent()));
	}

	/**
	 * scaleTexts needs at least the min and max entries that getScaleTexts supplies. The texts are
	 * drawn 5 pixels inside the content ends, unless the legend is on and the marks go beside; in
	 * that case they become LEFT and RIGHT annotations at -1, -1.
	 */
	protected void drawScaleMarks(Graphics2D g, Rectangle content, FontMetrics fm,
			String[] scaleTexts, int y)
	{
		y += content.y;

		String leftValue = scaleTexts[0];
		String rightValue = scaleTexts[1];

		if (!settings.getBoolean(ColorKey.INSERT_LEGEND)
				|| !settings.getBoolean(ColorKey.HISTO_GRAPHICAL_LEGEND_SCALE_MARKS_BESIDE))
		{
			drawSmileyText(g, leftValue, false, content.x + 5, y);

			int secondStringWidth = fm.stringWidth(rightValue);
			drawSmileyText(g, rightValue, false, (int) (content.getMaxX() - secondStringWidth - 5), y);
		}
		else
		{
			labels.add(new SortableItem(leftValue, LabelPosition.LEFT, -1, -1));

			labels.add(new SortableItem(rightValue, LabelPosition.RIGHT, -1, -1));

		}
	}

	/**
	 * Draws text and icons piece by piece, moving left along as it goes. Icons have side
	 * SMILEY_WIDTH_HEIGHT and their bottom edge sits 2 pixels below top. A highlight box is as
	 * tall as the tallest piece (the text height, or the icon side minus 4) plus 2. Empty text
	 * gets a box two spaces wide, centred on left.
	 */
	private void drawSmileyText(Graphics2D g, Object text, boolean highlighted, int left,
			int top)
	{

		List<Object> charPieces = splitSmileys(text.toString());

		Color oldColor = g.getColor();

		FontMetrics fm;

		int sideLength = settings.getInteger(ColorKey.SMILEY_WIDTH_HEIGHT);

		fm = g.getFontMetrics();
		int stringHeight = fm.getHeight();

		if (highlighted)
		{
			g.setColor(Color.GRAY.brighter());
			int width = 1;
			int height = 0;

			if (charPieces.size() == 0)
			{
				width += fm.stringWidth("  ");
				height = stringHeight;
				g.fillRect(left - width / 2, top - height, width, height);
			}
			else
			{

				int spaceBetweenBoxAndBottom = 2;
				for (Object charPiece : charPieces)
				{
					if (charPiece == null) continue;
					if (charPiece instanceof String)
					{
						width += fm.stringWidth(charPiece.toString());
						height = Math.max(height, stringHeight);
					}
					else
					{
						width += sideLength;
						height = Math.max(height, sideLength - 4);
					}
				}
				g.fillRect(left - 1, top - height + 1, width + 1, height + spaceBetweenBoxAndBottom);
			}

		}

		g.setColor(textColor);

		for (Object charPiece : charPieces)
		{
			if (charPiece == null) continue;
			if (charPiece instanceof String)
			{
				String word = charPiece.toString();
				if (!Stuff.isNullOrEmpty(word))
				{
					drawText(word, left, top, g, g.getFontMetrics());
					left += fm.stringWidth(word);
				}// else ignore
			}
			else
			{
				Image smileyIcon = (Image) charPiece;
				g.drawImage(smileyIcon, left, top - sideLength + 2, sideLength, sideLength, null);

				left += sideLength;

			}
		}

		g.setColor(oldColor);

	}

	/**
	 * At each position the first code in smileyCodes order that matches wins. Its icon comes from
	 * smileyIcons at the same index. Pending text is flushed before every icon, even when it is
	 * empty, so a label that starts with a code begins with an empty string.
	 */
	protected List<Object> splitSmileys(String valueLabel)
	{
		List<Object> charPieces = new ArrayList<>();// Mix of strings and icons
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < valueLabel.length();)
		{
			boolean smileyFound = false;
			for (int smileyIndex = 0, len = Stuff.smileyCodes.length; smileyIndex < len; smileyIndex++)
			{
				String smileyCode = Stuff.smileyCodes[smileyIndex];

				if (valueLabel.startsWith(smileyCode, i))
				{
					charPieces.add(letters.toString());
					letters.setLength(0);
					smileyFound = true;

					charPieces.add(ImageLoader.loadImage(Stuff.smileyIcons[smileyIndex]));

					i += smileyCode.length();
					break;
				}
			}

			if (!smileyFound)
			{
				letters.append(valueLabel.charAt(i++));
			}
		}
		if (letters.length() > 0)
		{
			charPieces.add(letters.toString());
		}
		return charPieces;
	}

	/**
	 * With the legend on, only the two print flags decide which entries appear. Without the
	 * legend, Nz also needs a highlighted data set, and n is added only when it differs from N.
	 * For example, N=40 with a minimum of 35 also gives 'n=35'.
	 */
	protected List<String> buildCountLabels(DataSet dataSet)
	{
		List<String> countLabels = new ArrayList<>();
		if (settings.getBoolean(ColorKey.INSERT_LEGEND))
		{

			if (settings.getBoolean(ColorKey.HISTO_PRINT_N)) countLabels.add("N=" + dataSet.getPreferredWidth());
			if (settings.getBoolean(ColorKey.HISTO_PRINT_NZ)) countLabels.add("Nz=" + dataSet
					.getExtraWidth());
			return countLabels;
		}

		int n = dataSet.getPreferredWidth();
		if (settings.getBoolean(ColorKey.HISTO_PRINT_N))
		{
			countLabels.add("N=" + n);
		}

		if (dataSet.isHighlighted() && settings.getBoolean(ColorKey.HISTO_PRINT_NZ))
		{
			countLabels.add("Nz=" + dataSet.getExtraWidth());
		}

		if (settings.getBoolean(ColorKey.HISTO_PRINT_SMALL_N))
		{
			int n2 = dataSet.getMinWidth();
			if (n2 != n) countLabels.add("n=" + n2);
		}
		return countLabels;
	}

	/**
	 * Returns null only when both texts are null or empty.
	 */
	protected String[] getScaleTexts()
	{
		String minText = settings.getString(ColorKey.SCALED_MIN_TEXT);
		String maxText = settings.getString(ColorKey.SCALED_MAX_TEXT);

		if (!Stuff.isNullOrEmpty(minText) || !Stuff.isNullOrEmpty(maxText)) return new String[]
		{ minText, maxText, };

		return null;
	}

	/**
	 * Reserves three line heights plus 5 above and below, and ten 'm' widths plus 5 on each side.
	 * Example: line height 15 and 'm' 10 wide on 600x400 give Rectangle(105, 50, 390, 300).
	 */
	protected static Rectangle computeLegendArea(Dimension size, SettingsMap settings,
			FontMetrics fm)
	{
		Rectangle bounds = new Rectangle(size);
		if (settings.getBoolean(ColorKey.INSERT_LEGEND))
		{
			int yMargin = fm.getHeight() * 3 + 5;
			int xMargin = 5 + fm.stringWidth("m") * 10;
			// Rand reservieren für Beschriftung
			bounds = new Rectangle(xMargin, yMargin, size.width - 2 * xMargin, size.height - 2
					* yMargin);

		}
		return bounds;
	}
}
