package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Erzeugt eine kleine Tabelle mit einer Beschriftung links und rechts und Indikatorzellen dazwischen,
 * darunter eine Beschriftung über die Indikatorspalten.
 */
public class ReportTableBuilder
{
	private static final Logger LOGGER = Logger.getLogger(ReportTableBuilder.class.getName());

	/**
	 * Verhindert das Erzeugen eines Objekts außerhalb der Klasse.
	 */
	private ReportTableBuilder()
	{
	}

	/**
	 * Erzeugt die Zusammenfassungstabelle.
	 * @param board Ein Canvas
	 * @param startEvaluation Startauswertung,
	 * @param st Sprache,
	 * @param startPage Position der Tabelle (0 links, 1 mittig, 2 rechts, sonst volle Breite),
	 * @param font Font,
	 * @param scale Skalierung der Indikatorzellen,
	 * @param codeSuffix die Darstellung der Abweichung ({@link IndicatorStyle#getDbId()}),
	 * @param maxArrowAngle der größte Winkel der Pfeile,
	 * @param mirror Seitenspiegelung,
	 * @param generalChartModel Kontext, aus dem die Spaltenanzahlen ermittelt werden,
	 * @param columnRightTopSetting Einstellung, die den Titel in der rechten oberen Spalte bestimmt,
	 * @param columnLeftTopSetting Einstellung, die den Titel in der linken oberen Spalte bestimmt,
	 * @param columnLabelsSetting Einstellung, die den Titel neben der zusätzlichen Indikatorzelle bestimmt,
	 * @param columnLeftBottomSetting Einstellung, die den Titel unter den Indikatoren bestimmt,
	 * @param arrowRenderer zeichnet die Indikatorzellen.
	 * @return Die Zusammenfassungstabelle.
	 */
	public static PdfPTable build(PdfContentByte board, Evaluation startEvaluation, Language st, int startPage,
								  FontSpec font, float scale, String codeSuffix, AngleTolerance maxArrowAngle,
								  boolean mirror, @NotNull EvaluationContext generalChartModel, FlagSetting2 columnRightTopSetting,
								  FlagSetting2 columnLeftTopSetting, FlagSetting2 columnLabelsSetting, FlagSetting2 columnLeftBottomSetting, ArrowRenderer arrowRenderer)
	{
		IndicatorStyle style = IndicatorStyle.NONE;
		for (IndicatorStyle candidate : IndicatorStyle.values())
		{
			if (candidate.getDbId().equals(codeSuffix))
			{
				style = candidate;
			}
		}

		// 100 means unscaled text.
		LayoutSettings2 textScale = new LayoutSettings2(100);

		// 1. Spalte
		PdfPCell topLeftColumn = new PdfPCell();
		topLeftColumn.setBorder(Rectangle.NO_BORDER);
		topLeftColumn.setHorizontalAlignment(Element.ALIGN_RIGHT);
		topLeftColumn.setVerticalAlignment(Element.ALIGN_MIDDLE);
		UnitConverter.setText(topLeftColumn, columnLeftTopSetting.getText(startEvaluation, st), font, null,
				Element.ALIGN_RIGHT, textScale);

		// rechte Beschriftung
		PdfPCell topRightColumn = new PdfPCell();
		topRightColumn.setBorder(Rectangle.NO_BORDER);
		topRightColumn.setHorizontalAlignment(Element.ALIGN_LEFT);
		topRightColumn.setVerticalAlignment(Element.ALIGN_MIDDLE);
		UnitConverter.setText(topRightColumn, columnRightTopSetting.getText(startEvaluation, st), font, null,
				Element.ALIGN_LEFT, textScale);

		// Indikatorspalten
		int maxSpalten = 5;
		// a colour field shows as many colours as there are divisions, an arrow as many directions
		// as it has positions (see the "colorcount" and "arrowposcount" placeholders)
		int dimensionColumnCount = generalChartModel.getColorSteps();
		int generalColumnCount = generalChartModel.getArrowSteps() * 2 - 1;
		int columnCount = maxSpalten;
		if (style.hasColorArea())
		{
			// The limits can only lower the column count, never raise it above five.
			columnCount = Math.min(columnCount, dimensionColumnCount);
		}
		if (style.hasArrow())
		{
			columnCount = Math.min(columnCount, generalColumnCount);
		}
		if (style.isTrafficLight())
		{
			// The traffic light's three lights override both limits, even when they are smaller.
			columnCount = 3;
		}
		List<PdfPCell> gaugeColumns = new ArrayList<>(columnCount);
		for (int i = 0; i < columnCount; i++)
		{
			// Werte von 1 bis -1 gleichmäßig auf die Spalten verteilt
			double valueAbs = 1.0 - i * 2.0 / (columnCount - 1.0);

			// Maps [-1, 1] onto [0, dimensionColumnCount-1]; e.g. with 5 dimension columns, 0.5
			// gives round(4*0.75)=3.
			int value = (int) Math.round((dimensionColumnCount - 1) * ((valueAbs + 1.0) / 2.0));

			PdfPCell gaugeTable = AbstractIndicatorTable.createGaugeCellSized(board, arrowRenderer, 17, value, valueAbs, 0,
					dimensionColumnCount - 1, scale, startEvaluation);

			gaugeTable.setBorder(Rectangle.NO_BORDER);
			gaugeTable.setHorizontalAlignment(Element.ALIGN_CENTER);
			gaugeColumns.add(gaugeTable);
		}

		// zusätzliche Indikatorzelle ohne Wert mit Beschriftung
		String columnLabel = columnLabelsSetting.getText(startEvaluation, st);
		// NaN marks the indicator cell as having no value.
		PdfPCell columnTask = AbstractIndicatorTable.createGaugeCellSized(board, arrowRenderer, 17, 0,
				Double.NaN, 0, dimensionColumnCount - 1, scale, startEvaluation);

		columnTask.setBorder(Rectangle.NO_BORDER);
		columnTask.setHorizontalAlignment(Element.ALIGN_CENTER);

		PdfPCell columnTitleCell = new PdfPCell();
		columnTitleCell.setBorder(Rectangle.NO_BORDER);
		columnTitleCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		columnTitleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		UnitConverter.setText(columnTitleCell, columnLabel, font, null,
				Element.ALIGN_LEFT, textScale);

		// erzeuge Spaltenbreiten
		float topLeftColumnWidth = UnitConverter.getWidth(topLeftColumn);
		float topRightColumnWidth = UnitConverter.getWidth(topRightColumn);
		float commonWidth = Math.max(topLeftColumnWidth, topRightColumnWidth);
		// All indicator columns take the width of the first one; with zero columns get(0) throws.
		float commonImageWidth = UnitConverter.getWidth(gaugeColumns.get(0));
		// Four extra columns: two side labels, the extra indicator and its label.
		float[] widths = new float[columnCount + 4];
		int index = 0;
		// The mirror flag places the extra indicator and its label on the left instead of the
		// right.
		if (mirror)
		{
			widths[index++] = commonImageWidth;
			widths[index++] = UnitConverter.getWidth(columnTitleCell);
		}
		widths[index++] = commonWidth;
		for (PdfPCell p : gaugeColumns)
		{
			widths[index++] = commonImageWidth;
		}
		widths[index++] = commonWidth;
		if (!mirror)
		{
			widths[index++] = commonImageWidth;
			widths[index] = UnitConverter.getWidth(columnTitleCell);
		}

		PdfPTable summaryTable = new PdfPTable(widths);
		if (mirror)
		{
			// Cells must be added in the same order as the widths so each lands in its column.
			summaryTable.addCell(columnTask);
			summaryTable.addCell(columnTitleCell);
		}
		summaryTable.addCell(topLeftColumn);
		for (PdfPCell p : gaugeColumns)
		{
			summaryTable.addCell(p);
		}
		summaryTable.addCell(topRightColumn);
		if (!mirror)
		{
			summaryTable.addCell(columnTask);
			summaryTable.addCell(columnTitleCell);
		}

		// 2. ZEILE
		// Beschriftung unter den Indikatoren
		PdfPCell columnCell = new PdfPCell();
		columnCell.setBorder(Rectangle.NO_BORDER);
		columnCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		columnCell.setVerticalAlignment(Element.ALIGN_TOP);
		UnitConverter.setText(columnCell, columnLeftBottomSetting.getText(startEvaluation, st), font, null,
				Element.ALIGN_CENTER, textScale);
		// The bottom label spans exactly the indicator columns.
		columnCell.setColspan(columnCount);

		// Empty cells fill the remaining four columns so that the second row is complete.
		if (mirror)
		{
			// Leere Zellen
			summaryTable.addCell(UnitConverter.withBorder(new PdfPCell(), Rectangle.NO_BORDER));
			summaryTable.addCell(UnitConverter.withBorder(new PdfPCell(), Rectangle.NO_BORDER));
		}
		summaryTable.addCell(UnitConverter.withBorder(new PdfPCell(), Rectangle.NO_BORDER));
		summaryTable.addCell(columnCell);
		summaryTable.addCell(UnitConverter.withBorder(new PdfPCell(), Rectangle.NO_BORDER));
		if (!mirror)
		{
			summaryTable.addCell(UnitConverter.withBorder(new PdfPCell(), Rectangle.NO_BORDER));
			summaryTable.addCell(UnitConverter.withBorder(new PdfPCell(), Rectangle.NO_BORDER));
		}

		// Gesamtbreite aller Spalten
		float fullWidth = 0;
		for (float f : widths)
		{
			fullWidth += f;
		}

		// relative Breite, höchstens 98 %
		float relativeWidth = Math.min(98, fullWidth * 100f / UnitConverter.toPoints(18f));
		// The rest is split evenly between the two side columns.
		float sideSpace = (100 - relativeWidth) / 2;

		summaryTable.setWidthPercentage(relativeWidth);

		float[] relWidths;
		if (startPage == 0)
		{
			relWidths = new float[]{relativeWidth, sideSpace, sideSpace};
		}
		else if (startPage == 1)
		{
			relWidths = new float[]{sideSpace, relativeWidth, sideSpace};
		}
		else if (startPage == 2)
		{
			relWidths = new float[]{sideSpace, sideSpace, relativeWidth};
		}
		else
		{
			// Any other startPage yields a single full-width column.
			relWidths = new float[]{1};
		}
		PdfPTable relTable = TableFactory.createTable(relWidths, 0.0f);
		relTable.setHorizontalAlignment(Element.ALIGN_CENTER);
		relTable.setSpacingBefore(UnitConverter.toPoints(0.4f));
		relTable.setSpacingAfter(UnitConverter.toPoints(0.2f));
		// startPage 1 gets one blank cell first, startPage 2 two, so the table lands in the chosen
		// column.
		if (startPage > 0)
		{
			relTable.addCell(UnitConverter.withBorder(new PdfPCell(), Rectangle.NO_BORDER));
			if (startPage > 1)
			{
				relTable.addCell(UnitConverter.withBorder(new PdfPCell(), Rectangle.NO_BORDER));
			}
		}
		relTable.addCell(UnitConverter.withBorder(new PdfPCell(summaryTable), Rectangle.NO_BORDER));
		// Blank cells after the table fill the row; negative positions add none.
		if (startPage < 2 && startPage >= 0)
		{
			relTable.addCell(UnitConverter.withBorder(new PdfPCell(), Rectangle.NO_BORDER));
			if (startPage < 1)
			{
				relTable.addCell(UnitConverter.withBorder(new PdfPCell(), Rectangle.NO_BORDER));
			}
		}
		return relTable;
	}


}
