/*
 * Builds the PDF questionnaire page on top of CoverPageBase: page margins, the running header and
 * footer, the body text blocks, question cells, and the wording for numbers, ranges and dates.
 * Template texts for the current language pass through formatText or the SettingSupport fill
 * methods and then postProcessText before reaching iText. Internal papers get survey defaults and
 * other papers get lecturer-filled values. One setting places the web box text either in the
 * header (getHeaderText) or in the body (addBody), and hasTextSection mirrors addBody. setSettings
 * supplies the layout item that getTableRows turns into rows.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class BasePdfDocument extends CoverPageBase
{
	private static final Logger LOG = Logger.getLogger(BasePdfDocument.class.getName());
	/**
	 * Layout item given through setSettings; while it is null, getTableRows yields no rows.
	 */
	protected LayoutItem settings;

	public BasePdfDocument()
	{
		this(false);
	}

	public BasePdfDocument(boolean isEvaluation)
	{
		super(isEvaluation);
	}

	@Override
	protected String getHeaderText()
	{
		String headerText = postProcessText(formatText(texts.getIntro(language)));
		// When the setting puts the web box in the header, it is appended here on its own line and
		// addBody leaves it out, so it appears only once.
		if (Initializer.getSettings().isWebBoxInHeader())
		{
			String descr = getWebBoxText();
			if (!Stuff.isEmpty(descr, true))
			{
				headerText += "\n" + descr;
			}
		}
		return headerText;
	}

	/**
	 * Picks a label by the decimal magnitude of the amount, the index being the integer part of
	 * log10. With labels "a,b,c", 7 gives index 0 and "a", 250 gives 2 and "c", and 1000 gives 3,
	 * which is out of range, so "1000" is returned. For 0, log10 is negative infinity, the cast
	 * gives a negative index and the number itself is returned.
	 */
	public static String pluralForm(String rowLabels, long betrag)
	{
		int magnitude = (int) Math.log10(betrag);

		// Splits on an ASCII or full-width comma; limit -1 keeps trailing empty labels so
		// positions stay aligned with magnitudes.
		String[] vv = rowLabels.split("[,，]", -1);

		if (magnitude >= 0 && magnitude < vv.length)
		{
			return vv[magnitude];
		}
		else
		{
			return String.valueOf(betrag);
		}
	}

	/**
	 * Without columns the sort value is returned unchanged. With columns, a base count is raised
	 * by percentage percent with integer division and then absolute is added. The base is the
	 * second count in group mode unless participants are anonymous without groups, and the
	 * participant count otherwise. Base 40, percentage 10 and absolute 5 give 40*11000/10000 + 5 =
	 * 49.
	 */
	protected static int computeScore(int sortValue, boolean hasColumns, Course questionaire, int percentage, int absolute)
	{
		if (hasColumns)
		{
			int baseValue;
			if (Initializer.isGroupMode() && questionaire.getEvaluation().getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS)
			{
				baseValue = questionaire.getCount2();
			}
			else
			{
				baseValue = questionaire.getParticipants();
			}
			return ((baseValue * (100 * (100 + percentage))) / 10000) + absolute;
		}
		else
		{
			return sortValue;
		}
	}

	@Override
	protected void setPageMargins(Document paper, boolean aFirstPage)
	{
		// The bottom margin depends on the footer text: 15 points when one is configured, 36 when
		// it is blank.
		String header = texts.getFooter(language);
		float bottom = 15;
		if (Stuff.isEmpty(header, true))
		{
			bottom = 36;
		}

		float fontSize = getFontSpec().getSize();
		// The header lines setting is kept under the paper texts' page count.
		float textHeight = fontSize * 1.3f * texts.getPageCount() + fontSize / 3;

		paper.setMargins(36, 36, PageBorderRenderer.MARGIN + 3.5f + textHeight, bottom);
	}

	@Override
	protected void addHeaderAndFooter(Document paper, PdfWriter writer)
	{

		String headerTemplate = texts.getHeader(language);

		FontSpec font = getFontSpec();
		// The header is installed only when usesDefaultHeader allows it and the template is not
		// blank; internal papers fill survey defaults, others lecturer values.
		if (usesDefaultHeader() && !Stuff.isEmpty(headerTemplate, true))
		{
			String header;
			if (isInternal())
			{
				header = SettingSupport.fillSurveyDefault(paperDefinition, headerTemplate);
			}
			else
			{
				header = SettingSupport.fillAll(paperDefinition, paperDefinition.getLecturer(), headerTemplate);
			}
			header = postProcessText(header);

			Paragraph headerPar = new Paragraph();
			UnitConverter.fillParagraph(header, font, headerPar);
			HeaderFooter hf = new HeaderFooter(headerPar, false);
			hf.setAlignment(Element.ALIGN_CENTER);
			hf.setBorder(HeaderFooter.NO_BORDER);
			paper.setHeader(hf);
		}
		String footerTemplate = texts.getFooter(language);
		if (!Stuff.isEmpty(footerTemplate, true))
		{
			String footerRaw;
			if (isInternal())
			{
				footerRaw = SettingSupport.fillSurveyDefault(paperDefinition, footerTemplate);
			}
			else
			{
				footerRaw = SettingSupport.fillAll(paperDefinition, paperDefinition.getLecturer(), footerTemplate);
			}
			String footer = postProcessText(footerRaw);
			Paragraph footerPar = new Paragraph(UnitConverter.defaultLayout.getLeading(font));
			UnitConverter.fillParagraph(footer, font, footerPar);
			// This count only sizes the footer's right indent. It is the saver's highest number
			// when a saver exists, otherwise the largest stored answer id.
			int cnt;
			if (pdfSaver != null)
			{
				cnt = pdfSaver.getHighestNumber();
			}
			else
			{
				cnt = AnswerDao.getMaxId();
			}
			PageNumberFooter table = new PageNumberFooter(footerPar, cnt);
			paper.setFooter(table);
		}
	}

	protected boolean usesDefaultHeader()
	{
		// Group mode suppresses the default header.
		return !Initializer.isGroupMode();
	}

	@Override
	protected String formatText(String template)
	{
		String text = template;
		// Evaluation placeholders are filled first, then the survey-default or lecturer fill. The
		// "htg" flag is true only for non-internal papers with the feature allowed, additional
		// lecturers and questions.
		text = SettingSupport.fillEvaluation(paperDefinition.getEvaluation(), text);
		boolean intern = isInternal();
		if (intern)
		{
			text = SettingSupport.fillSurveyDefault(paperDefinition, text);
		}
		else
		{
			text = SettingSupport.fillAll(paperDefinition, paperDefinition.getLecturer(), text);
		}
		text = Stuff.applyTag(text, "htg", !intern && Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN) && paperDefinition.hasAdditionalLecturers() && paperDefinition.hasQuestions());
		return text;
	}

	@Override
	void addBody(Document paper, PdfWriter writer)
	{
		// The web box goes into the body only when it is not in the header; the footer text is
		// always added after it.
		if (!Initializer.getSettings().isWebBoxInHeader())
		{
			String descr = getWebBoxText();
			if (!Stuff.isEmpty(descr, true))
			{
				UnitConverter.addTextBlock(paper, descr, getTextFont(), getTextStyle());
			}
		}
		addFooter(paper);
	}

	@Override
	protected boolean hasTextSection()
	{
		// Kept in step with addBody: true exactly when addBody would write the web box or the
		// footer text.
		if (!Initializer.getSettings().isWebBoxInHeader())
		{
			String descr = getWebBoxText();
			if (!Stuff.isEmpty(descr, true))
			{
				return true;
			}
		}
		String footer = getFooterText();
		return !Stuff.isEmpty(footer, true);
	}

	private String getFooterText()
	{
		// The extro text goes through formatText; for internal papers the survey defaults are then
		// filled once more before post-processing.
		String footerText = formatText(texts.getExtroText(language));
		if (isInternal())
		{
			footerText = SettingSupport.fillSurveyDefault(paperDefinition, footerText);
		}
		footerText = postProcessText(footerText);

		return footerText;
	}

	private void addFooter(Document paper)
	{
		String footerText = getFooterText();
		if (!Stuff.isEmpty(footerText, true))
		{
			UnitConverter.addTextBlock(paper, footerText, getFooterFont(), getTextStyle());
		}
	}

	private String getWebBoxText()
	{
		// Returns null when there is no web box or no translation for the language, paper and
		// evaluation. A non-blank title is prefixed with "!!" and followed by a newline before the
		// content. If both parts are blank the result is an empty string, which callers treat as
		// absent through Stuff.isEmpty.
		WebBox pe = paperDefinition.getWebBox();
		if (pe == null)
		{
			return null;
		}
		WebBoxTranslation curPE = pe.findTranslation(language, paperDefinition, paperDefinition.getEvaluation());
		if (curPE == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();

		String title = curPE.getTitle();
		if (!Stuff.isEmpty(title, true))
		{
			sb.append("!!");
			sb.append(title);
			sb.append("\n");
		}
		String text = curPE.getContent();
		if (!Stuff.isEmpty(text, true))
		{
			sb.append(text);
		}

		return sb.toString();
	}

	@Override
	public String getTitle()
	{
		// The heading template is filled the same way as the header template.
		String title = texts.getHeading(language);
		String title2;
		if (isInternal())
		{
			title2 = SettingSupport.fillSurveyDefault(paperDefinition, title);
		}
		else
		{
			title2 = SettingSupport.fillAll(paperDefinition, paperDefinition.getLecturer(), title);
		}
		title2 = postProcessText(title2);
		return title2;
	}

	@Override
	protected int getColumnCount()
	{
		return super.getColumnCount();
	}

	@Override
	void writeRows(PdfWriter writer, Document paper, List<QuestionEntry> aQuestions)
	{
	}

	@Override
	String toDisplayText(String aString)
	{
		return aString;
	}

	@Override
	protected PdfPCell createCell(QuestionItem2 answer, String aLetter, String aText)
	{
		Frage aQuestion = answer.question();
		PdfPCell cell = new PdfPCell();
		// The tutor image marker is prefixed first and the letter second, giving letter + marker +
		// text.
		if (aQuestion.isTutor())
		{
			aText = "$$tutorimage$$" + aText;
		}
		if (aLetter != null)
		{
			aText = aLetter + aText;
		}

		// In exam mode with labels hidden, the question's points are appended in parentheses.
		if (Initializer.isKlausurFragat() && ExamSettings.isLabelsHidden(paperDefinition.getEvaluation()))
		{
			aText = aText + " (" + KlausPaperRenderer.formatPoints(aQuestion) + ")";
		}

		UnitConverter.fillCell(cell, aText, getTextFont(), getTextStyle(), aQuestion.getPaperAlignmentOrDefault(texts).getValue());
		// Padding derives from the top padding that fillCell left: a top padding of 2 gives 6 left
		// and right and 8 at the bottom.
		float left = cell.getPaddingTop() + 4;
		cell.setPaddingLeft(left);
		cell.setPaddingRight(left);
		cell.setPaddingBottom(left + 2);
		// With borders the text is centred vertically, otherwise it is top-aligned.
		if (showBorders)
		{
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		}
		else
		{
			cell.setVerticalAlignment(Element.ALIGN_TOP);
		}
		applyBorder(cell, false);

		return cell;
	}

	@Override
	String getAnnotation(Frage aQuestion)
	{
		String answerText = null;
		// In exam mode the number label is shown only when labels are visible and null is returned
		// otherwise; outside exam mode the paper number is used.
		if (Initializer.isKlausurFragat())
		{
			if (ExamSettings.isLabelsVisible(paperDefinition.getEvaluation()))
			{
				answerText = QuestionNumbering.getNumberLabel(aQuestion);
			}
		}
		else
		{
			answerText = Stuff.toText(aQuestion.getPaperNumber(), true);
		}
		return answerText;
	}

	@Override
	int getColumnLimit()
	{
		return 7;
	}

	@Override
	protected String formatNumber(long betrag)
	{
		String rowLabels = texts.getNumberRowLabels(language);
		// Without number row labels the plain number is printed; otherwise pluralForm chooses a
		// label.
		if (Stuff.isEmpty(rowLabels, true))
		{
			return String.valueOf(betrag);
		}
		return pluralForm(rowLabels, betrag);
	}

	@Override
	protected String formatRange(long sliderMin, long sliderMax, String rangeText)
	{
		// A blank template or a maximum of 9 or less gives an empty string. Otherwise the template
		// gets min as {0} and max as {1}, after a leading space.
		if (rangeText.trim().isEmpty())
		{
			return "";
		}
		if (sliderMax > 9)
		{
			return " " + MessageFormat.format(rangeText, sliderMin, sliderMax);
		}
		else
		{
			return "";
		}
	}

	@Override
	protected String formatLimits(long sliderMin, long sliderMax, String unit, String noSliderText, String sliderText)
	{
		// Without a unit the slider template receives the formatted min and max. With a unit the
		// other template receives the unit. If the chosen template is blank the result is "".
		if (unit == null && !sliderText.trim().isEmpty())
		{
			return " " + MessageFormat.format(sliderText, Stuff.getResultNumberFormat().format(sliderMin), Stuff.getResultNumberFormat().format(sliderMax));
		}
		else if (unit != null && !noSliderText.trim().isEmpty())
		{
			return " " + MessageFormat.format(noSliderText, unit);
		}
		return "";
	}

	@Override
	protected String formatDateRange(Date aSliderMinDate, Date aSliderMaxDate, @NotNull String unit, String anonneitherText, String anonminonlyText, String anonmaxonlyText, String anonbothText)
	{
		// The template is chosen by which bounds are present: neither, min only, max only or both.
		// The unit is always {0}, followed by min and then max. If the chosen template is blank
		// the result is "".
		String min = aSliderMinDate == null ? null : DateUtils2.formatDate(unit, aSliderMinDate);
		String max = aSliderMaxDate == null ? null : DateUtils2.formatDate(unit, aSliderMaxDate);
		if (min == null && max == null && !Stuff.isBlank(anonneitherText))
		{
			return " " + MessageFormat.format(anonneitherText, unit);
		}
		else if (min != null && max == null && !Stuff.isBlank(anonminonlyText))
		{
			return " " + MessageFormat.format(anonminonlyText, unit, min);
		}
		else if (min == null && max != null && !Stuff.isBlank(anonmaxonlyText))
		{
			return " " + MessageFormat.format(anonmaxonlyText, unit, max);
		}
		else if (min != null && max != null && !Stuff.isBlank(anonbothText))
		{
			return " " + MessageFormat.format(anonbothText, unit, min, max);
		}
		else
		{
			return "";
		}
	}

	@Override
	protected long getMinPoints(Frage q)
	{
		return q.getMinValue();
	}

	@Override
	protected long getMaxPoints(Frage q)
	{
		return q.getMaxValue();
	}

	@Override
	protected final void addNumberAnswers(QuestionItem2 question, PdfPTable table)
	{
	}

	@Override
	String toRawText(String s)
	{
		return s;
	}

	public void setSettings(LayoutItem settings)
	{
		this.settings = settings;
	}

	@Override
	protected List<PageParkSink> getTableRows()
	{
		// Without settings an empty immutable list is returned. Otherwise the built item list
		// gains a ParticipantCountCheck as its last row when computeScore gives more than 1.
		if (settings == null)
		{
			return List.of();
		}
		ArrayList<PageParkSink> rows = settings.buildItems();
		int lowerBound = computeScore(settings.getSortOrder(), settings.isRequired(), paperDefinition, settings.getColumns(), settings.getRowSpan());
		if (lowerBound > 1)
		{
			rows.add(new ParticipantCountCheck(lowerBound, settings.getRenderer(), printOptions));
		}
		return rows;
	}
}
