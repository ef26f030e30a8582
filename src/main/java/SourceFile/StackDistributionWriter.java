/*
 * Builds a single PDF section that compares result exports by how their ratings of one indicator
 * split into green, yellow and red. writePdf() counts the ratings from each ResultsPdfExport among
 * the given writers and sorts the rows by the configured order. It then writes a title, an intro
 * text, a table with one row per export that has ratings, and an outro text. The intro and outro
 * get their variables from buildSummaryText(), which lists exports without ratings and the count
 * of ratings from unlabeled exports. Word and file export are not supported, and the set has no
 * listeners or source items.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jetbrains.annotations.Nullable;

/**
 * Stacked distribution of the indicator ratings over several result exports.
 */
public class StackDistributionWriter
		extends EvaluationSet
{
	private static final Comparator<ItemResult> BY_NAME = new NameComparator();
	private static final Comparator<ItemResult> BY_GREEN = new GreenRatioComparator();
	private static final Comparator<ItemResult> BY_RED = new RedRatioComparator();

	private Evaluation evaluation;
	private ArrayList<EvaluationSet> writers;
	private String shortTitle;
	private String groupType;

	StackDistributionWriter(Evaluation evaluation, ArrayList<EvaluationSet> writers, String shortTitle, String groupType)
	{
		// An empty listener array, together with the no-op addListener(), keeps this set without
		// report listeners.
		super(new AbstractReportListener[0]);
		this.evaluation = evaluation;
		this.writers = writers;
		this.shortTitle = shortTitle;
		this.groupType = groupType;
	}

	@Override
	public String shortTitle()
	{
		return shortTitle;
	}

	@Override
	public String getShortLabel()
	{
		return "Stapelverteilung";
	}

	@Override
	public String getLongLabel()
	{
		return groupType;
	}

	@Override
	public void addListener(AbstractReportListener listener)
	{
	}

	@Override
	public void writePdf(Document document, PdfWriter writer, PdfContentByte cb, Language language, ProgressReporter2 rep, int start, int end)
	{
		List<ItemResult> counted = new ArrayList<>();
		List<ItemResult> noData = new ArrayList<>();
		// The indicator key option is normalized once and used for every export's counts and
		// aspect text.
		String primaryId = IndicatorGroup.normalizeKey(StackDiagramSettings.indicatorKeyOption.getRawValue(evaluation));
		String indiName = "";
		int otherEvals = 0;

		// only result exports contribute rating counts
		for (EvaluationSet doc : writers) {
			if (!(doc instanceof ResultsPdfExport)) continue;

			ResultsPdfExport pdfExport = (ResultsPdfExport) doc;
			Map<Rating, Integer> counts = pdfExport.countByAspect(primaryId);
			ItemResult res = new ItemResult(counts, doc.getLongLabel(), pdfExport.getStatsText(), pdfExport.getStatsCount(), pdfExport.getStatsTotal());

			// these entries are only counted, not listed
			if (Stuff.isEmpty(doc.getLongLabel())) {
				// Exports with an empty long label add their rated total to otherEvals; the
				// compound += narrows the double total to int.
				otherEvals += res.getTotal();
			} else {
				if (indiName.isEmpty()) {
					// The aspect text of the first labeled export names the indicator for all
					// texts.
					indiName = pdfExport.getAspectText(primaryId, language);
				}
				// Only exports with at least one rating become rows, which also keeps getRatio()
				// and the net score from dividing by zero.
				if (res.getTotal() > 0) {
					counted.add(res);
				} else {
					noData.add(res);
				}
			}
		}

		Collections.sort(noData, BY_NAME); // we need them in a fixed order

		switch (StackDiagramSettings.orderOption.getValue(evaluation)) {
			case ORDER_BY_RESULT:
				// The natural ordering of ItemResult puts the highest net score first; an order
				// option with no case leaves counted in the order it was collected.
				Collections.sort(counted);
				break;
			case ORDER_BY_ALPHABET:
				Collections.sort(counted, BY_NAME);
				break;
			case ORDER_BY_GREEN:
				Collections.sort(counted, BY_GREEN);
				break;
			case ORDER_BY_RED:
				Collections.sort(counted, BY_RED);
				break;
		}

		Paragraph para = new Paragraph();
		FontSpec headingFont = PdfDocumentUtils.getHeadingFont(evaluation);
		FontSpec bodyFont = PdfDocumentUtils.getSmallFont(evaluation);

		String title = StackDiagramSettings.titleText.getText(evaluation, language);
		title = SettingSupport.fillEvaluation(evaluation, title);
		LineSpacingDefaults.addFormula(para, title, headingFont, headingFont, LineSpacingDefaults.defaultLayout);
		para.setAlignment(Paragraph.ALIGN_CENTER);
		para.setSpacingAfter(10);
		document.add(para);

		String introStr = buildSummaryText(SettingSupport.fillEvaluation(evaluation, StackDiagramSettings.introText.getText(evaluation, language)), noData, indiName, otherEvals);
		LineSpacingDefaults.addFormula(document, introStr, bodyFont, headingFont, LineSpacingDefaults.defaultLayout);

		Color worstColor, moderateColor, bestColor;
		// The DEKANSAUSWAHL scheme takes the three colors from the evaluation's IndicatorOverview
		// settings; any other scheme uses the fixed renderer colors.
		if (StackDiagramSettings.colorOption.getValue(evaluation) == ColorScheme.DEKANSAUSWAHL) {
			worstColor = IndicatorOverview.worstValueColor.getValue(evaluation);
			moderateColor = IndicatorOverview.middleValueColor.getValue(evaluation);
			bestColor = IndicatorOverview.bestValueColor.getValue(evaluation);
		} else {
			worstColor = IndicatorRenderer.RED_COLOR;
			moderateColor = IndicatorRenderer.YELLOW_COLOR;
			bestColor = IndicatorRenderer.GREEN_COLOR;
		}

		List headers = new ArrayList<>();
		// The name column header gets the group type substituted for its grouptype variable.
		String nameCol = Stuff.replaceVariable(StackDiagramSettings.colNameHeader.getText(evaluation, language), "grouptype", groupType);
		headers.add(new DescriptionColumn4(nameCol));
		headers.add(new SumColumn(Rating.GREEN, StackDiagramSettings.colGreHeader.getText(evaluation, language)));
		headers.add(new SumColumn(Rating.YELLOW, StackDiagramSettings.colYelHeader.getText(evaluation, language)));
		headers.add(new SumColumn(Rating.RED, StackDiagramSettings.colRedHeader.getText(evaluation, language)));
		headers.add(new GradeDistributionColumn(worstColor, moderateColor, bestColor));
		headers.add(new AverageColumn(StackDiagramSettings.colRespHeader.getText(evaluation, language)));

		final TableBuilder<ItemResult> tableBuilder = new TableBuilder<>(headers, document, cb, report);

		final boolean withData = counted.size() > 1;

		tableBuilder.buildHeader(false, 4, 4, withData);

		if (withData) {
			tableBuilder.addRows(counted, 4, 4);
		}

		// Rows are numbered from 1 in the sorted order of counted.
		int rowNumber = 1;
		for (ItemResult result : counted) {
			tableBuilder.addRow(result, rowNumber++, 4, 4, false, null);
		}

		tableBuilder.finish();

		// The outro gets the summary variables first and the evaluation placeholders after, the
		// reverse of the intro.
		String finalStr = buildSummaryText(StackDiagramSettings.outroText.getText(evaluation, language), noData, indiName, otherEvals);
		LineSpacingDefaults.addFormula(document, SettingSupport.fillEvaluation(evaluation, finalStr), bodyFont, headingFont, LineSpacingDefaults.defaultLayout);
	}

	@Nullable
	private String buildSummaryText(String stackStr, List<ItemResult> noData, String indiName, int otherEvals)
	{
		stackStr = Stuff.replaceVariable(stackStr, "indiname", indiName);
		stackStr = Stuff.replaceVariable(stackStr, "grouptype", groupType);
		// keinebewertung is switched on only when some export had no ratings, and the list
		// variable is filled only then.
		stackStr = Stuff.setCondition(stackStr, "keinebewertung", !noData.isEmpty());
		if (!noData.isEmpty()) {
			StringBuilder b = new StringBuilder();
			b.append("\n");
			for (ItemResult no : noData) {
				// Two exports A and B without ratings give "\n** A\n** B\n".
				b.append("** ").append(no.getLabel()).append("\n");
			}
			stackStr = Stuff.replaceVariable(stackStr, "keinebewertungliste", b.toString());
		}
		// anzahlohnegruppe always gets the number, even 0, while its condition holds only above 0.
		stackStr = Stuff.setCondition(stackStr, "veranstohnegruppe", otherEvals > 0);
		stackStr = Stuff.replaceVariable(stackStr, "anzahlohnegruppe", otherEvals + "");
		return stackStr;
	}

	@Override
	public void writeWord(WordprocessingMLPackage wordPacka, Language language, ProgressReporter2 rep, int start, int end)
	{
		// Only PDF output is supported; Word and file export throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public void exportFile(ProgressReporter2 reporter, int start, int end, Language language, File destFile)
	{
		throw new UnsupportedOperationException("Pptx not supported for " + getClass().getName());
	}

	@Override
	public Collection<TeacherCourseKey> getSourceItems()
	{
		return new LinkedList<>();
	}
}
