/*
 * Writes a PDF analysis of an exam's multiple-choice distractors. Each question gets a small
 * answer histogram over the evaluation's course set, with right answers highlighted, placed above
 * its numbering, label and answer list. These cells are laid out two per row in tables that close
 * at each exam block subheading. The permutation id given at construction decides which questions
 * appear and how they are numbered, through distractorTexts and getDistractorText. onPdfStart has
 * to run before writePdf, because it widens the margins and registers the page event that prints
 * the exam title and page numbers. Subclasses can change the chart renderer and append one extra
 * full-width cell, while Word and PowerPoint output throw UnsupportedOperationException.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public class DistractorAnalysisExport extends ExportBase2 {
	/**
	 * Logical size the renderer paints at; createHistogramTemplate scales it by 0.5 into a 200 by
	 * 75 point template.
	 */
	public static final Dimension CHART_SIZE = new Dimension(400, 150);
	/** Number of sections written. */
	protected int sectionCount;
	/** Stores the numbering text of each question in the selected permutation. */
	protected Map<Frage, String> distractorTexts = new HashMap<>();

	/** Negative: numbering of the exam designer, else the permutation index. */
	private int permutationIndex;

	public DistractorAnalysisExport(final Integer permutationId) {
		// A null id becomes 0, so an exam with permutations then uses the first permutation index
		// rather than the designer's numbering.
		this.permutationIndex = permutationId == null ? 0 : permutationId.intValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPdfStart(final Document document, final PdfWriter writer) {
		final String title = KlausApplication.getExamModel().getText(Language.CANONICAL_LANGUAGE);

		final FontSpec fs = PdfDocumentUtils.getSmallFont(null);
		final Phrase phrase = new Phrase();
		phrase.addAll(UnitConverter.toChunks(title, fs));

		// Top and bottom margins grow by one font size to leave room for the title and page number
		// that HeaderFooterEvent draws outside the body.
		document.setMargins(document.leftMargin(), document.rightMargin(), document.topMargin() + fs.getSize(),
				document.bottomMargin() + fs.getSize());

		// The base font is taken from a converted sample chunk, so the page number uses the same
		// font as the title chunks.
		final BaseFont baseFont = ((Chunk) UnitConverter.toChunks("foo", fs).get(0)).getFont().getBaseFont();

		writer.setPageEvent(new HeaderFooterEvent(this, phrase, fs, baseFont));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String shortTitle() {
		return Messages.getString("klausresult.bt.distractror.analysis");
	}

	protected AbstractHistogramRenderer createRenderer(final SettingsMap settings) {
		return new HistogramRenderer2(settings,
				PdfDocumentUtils.getTinyFont(null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writePdf(final Document document, final PdfWriter writer, final PdfContentByte cb, final Language language, final ProgressReporter2 progressReporter2, final int i, final int i1) {
		final FragenkatalogQuestionCatalog eModel = KlausApplication.getExamModel();
		// Cleared on every write, so numbering from an earlier run or another permutation cannot
		// reach getDistractorText.
		distractorTexts.clear();
		String subHeading = null;
		List<Frage> questions = null;
		if (eModel.hasPermutations()) {
			if (permutationIndex >= 0) {
				subHeading = Messages.getString("examdistractors.analysis.it.numberingforpermutation", new Object[] { eModel.existsId(permutationIndex) });
				questions = eModel.getQuestionsForPermutation(permutationIndex);
				// Questions in a licensed block are removed from the permutation list, and every
				// other mapped question records its permutation numbering. Listed questions that
				// are missing from the map fall back to QuestionNumbering in getDistractorText.
				for (final Map.Entry<Frage, String> entry : eModel.getDistractorMap(permutationIndex, questions).entrySet()) {
					final Frage question = entry.getKey();
					if (question.isInLicensedBlock()) {
						questions.remove(question);
					} else {
						distractorTexts.put(question, entry.getValue());
					}
				}
			} else {
				subHeading = Messages.getString("examdistractors.analysis.it.numberingforpermutation.exam.designer");
			}
		}
		// Taken when the exam has no permutations or the index is negative (designer's order).
		if (questions == null) {
			// without a permutation, take the numbered questions and the exam block headings
			questions = new ArrayList<>();
			final int qCount = eModel.getQuestionCount();
			for (int i2 = 0; i2 < qCount; i2++) {
				final Frage frage = eModel.getQuestion(i2);
				if (frage.isInLicensedBlock()) {
					continue;
				}
				// Only numbered questions and exam block subheadings are kept; the subheadings
				// later split the two-column tables.
				if (QuestionNumbering.isNumbered(frage)
						|| (frage.isSubHeading() && frage.getQuestionBlock().isExamBlock())) {
					questions.add(frage);
				}
			}
		}
		UnitConverter.addText(document, Messages.getString("examdistractors.analysis.of.distractors"), PdfDocumentUtils.getHeadingFont(null), null);
		if (subHeading != null) {
			UnitConverter.addText(document, subHeading, PdfDocumentUtils.getSmallFont(null), null, UnitConverter.defaultLayout);
		}
		UnitConverter.addText(document, Messages.getString("examdistractors.analysis.it.boldisright"), PdfDocumentUtils.getSmallFont(null), null, UnitConverter.defaultLayout);
		sectionCount++;

		// course set of the evaluation scope, used for the charts
		CourseSet evaluation = null;
		// If the scope lookup fails (it throws its SimpleException undeclared), evaluation stays null
		// and createHistogramTemplate would then fail when dereferencing it.
		try {
			evaluation = CourseSet.forEvaluation(KlausApplication.getDatabase(), EventScope.EVAL).get(0);
		} catch (final Exception ex) {
			// left null
		}

		final SettingsMap settings = new SettingsMap();
		// Fork drawing is switched off once for all charts; the other chart keys are rewritten for
		// each question below.
		settings.setBoolean(ColorKey.DRAW_PRIMARY_FORK, false);
		settings.setBoolean(ColorKey.DRAW_SECONDARY_FORK, false);

		final AbstractHistogramRenderer renderer = createRenderer(settings);
		PdfPTable twoColumnTable = null;
		int cellCounter = 0;
		// One data store is reused for every chart in this run.
		final SumDataStore dataS = (SumDataStore) BaseEvalData.create(false);
		for (final Frage distract : questions) {
			// An exam block subheading first closes the open table. An odd cell count is padded
			// with an empty cell, because iText does not render an incomplete last row of a
			// PdfPTable; for example, three charts get a blank fourth cell.
			if (distract.isSubHeading() && distract.getQuestionBlock().isExamBlock()) {
				if (twoColumnTable != null) {
					if (cellCounter % 2 == 1) {
						twoColumnTable.addCell("");
					}
					document.add(twoColumnTable);
					twoColumnTable = null;
				}
				UnitConverter.addText(document, distract.getLabel(Language.CANONICAL_LANGUAGE), PdfDocumentUtils.getLargeFont(null),
						PdfDocumentUtils.getLargeFont(null), UnitConverter.defaultLayout);
			}
			// Only multiple-choice questions get a chart. A new table starts lazily, after a
			// heading or at the first such question, and the cell count is reset with it.
			if (distract.isMcChoice()) {
				if (twoColumnTable == null) {
					twoColumnTable = TableFactory.createTwoColumnTable();
					cellCounter = 0;
				}
				cellCounter++;

				// Percentages per answer are printed only for single-select questions.
				settings.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, !distract.hasMultiSelect());

				// Each question becomes a borderless one-column table, with the chart cell first
				// and the text cell second, and this table fills one cell of the two-column table.
				final PdfPTable nestedTable = new PdfPTable(1);
				nestedTable.setSpacingBefore(0f);
				nestedTable.setSpacingAfter(0f);
				nestedTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
				nestedTable.setWidthPercentage(100);

				// answers highlighted in the chart
				final List<String> highlightedAnswers = new ArrayList<>();

				// now prepare the text
				final StringBuilder cellText = new StringBuilder(getDistractorText(distract));
				cellText.append(" ");
				cellText.append(distract.getLabel(language));
				List<String> answers = distract.getValues(Language.CANONICAL_LANGUAGE);
				// With coded values, each answer goes on its own line as ## plus its generated
				// code plus the formatted answer, and right answers are highlighted by their code.
				// Otherwise they are highlighted by their formatted text.
				if (distract.hasCodedValues(language)) {
					final List<String> cAns = new ArrayList<>(answers);
					final List<String> codes = Stuff.createAnswerCodes(cAns.size());
					cellText.append("\n");
					boolean first = true;
					for (int j = 0; j < cAns.size(); j++) {
						final String ans = cAns.get(j);
						final String code = codes.get(j);
						if (!first) {
							cellText.append("\n");
						}
						// An answer counts as right when the AnswerState built from its answer
						// index matches true.
						if (AnswerState.fromCode(distract.getAnswerIndex(ans)).matches(true)) {
							highlightedAnswers.add(code);
						}
						cellText.append("##");
						cellText.append(code);
						cellText.append(" ");
						cellText.append(Frage.formatByKind(distract, ans));

						first = false;
					}
				} else {
					for (final String string : answers) {
						if (AnswerState.fromCode(distract.getAnswerIndex(string)).matches(true)) {
							highlightedAnswers.add(Frage.formatByKind(distract, string));
						}
					}
				}
				// The settings map is the same object the renderer was built with and is shared by
				// all questions, so these keys are overwritten per question to keep one question's
				// highlights off the next chart.
				settings.setValue(ColorKey.HISTO_INVERT_ANSWERS, highlightedAnswers);
				settings.setValue(ColorKey.USE_HISTO_INVERT_ANSWERS, Boolean.TRUE);
				settings.setValue(ColorKey.FORCE_VISUALIZE_ANSWERS,
						Boolean.TRUE);


				final PdfTemplate histogramTemplate = createHistogramTemplate(cb, distract, renderer, evaluation, dataS);

				// add the chart cell
				final PdfPCell imgCell = new PdfPCell(Image.getInstance(histogramTemplate), false);
				imgCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				imgCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				imgCell.setBorder(PdfPCell.NO_BORDER);
				nestedTable.addCell(imgCell);

				// add the text cell
				final PdfPCell textCell = new PdfPCell();
				UnitConverter.addText(textCell, cellText.toString(), PdfDocumentUtils.getSmallFont(null), null);
				textCell.setVerticalAlignment(Element.ALIGN_TOP);
				textCell.setHorizontalAlignment(Element.ALIGN_LEFT);
				textCell.setPaddingLeft(10);
				textCell.setPaddingRight(10);
				textCell.setPaddingTop(0);
				textCell.setPaddingBottom(4);
				textCell.setBorder(PdfPCell.NO_BORDER);
				nestedTable.addCell(textCell);

				// add the nested table to the outer table
				twoColumnTable.addCell(nestedTable);
			}
		}

		// The last open table is padded and added the same way as at a subheading.
		if (twoColumnTable != null) {
			if (cellCounter % 2 == 1) {
				twoColumnTable.addCell("");
			}
			document.add(twoColumnTable);
		}
		// Hook for subclasses: a non-null cell is appended as its own full-width table.
		final PdfPCell extra = createExtraCell(document, cb);
		if (extra != null) {
			final PdfPTable table = new PdfPTable(1);
			table.setWidthPercentage(100);
			table.addCell(extra);
			document.add(table);
		}
	}

	/**
	 * Returns null here, so nothing extra is written.
	 */
	protected PdfPCell createExtraCell(final Document document, final PdfContentByte cb) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeWord(final WordprocessingMLPackage reportingPackage, final Language language, final ProgressReporter2 progress, final int start, final int end) {
		throw new UnsupportedOperationException("DocX not supported for " + this.getClass().getName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exportFile(final ProgressReporter2 progress, final int i, final int i1, final Language language, final File file) {
		throw new UnsupportedOperationException("Pptx not supported for " + this.getClass().getName());
	}

	protected PdfTemplate createHistogramTemplate(final PdfContentByte cb,
			final Frage distract, final HistogramRenderer3 renderer, final CourseSet evaluation,
			final BaseEvalData dataS) {
		// The template is 200 by 75 points and its graphics are scaled by half, so the 400 by 150
		// CHART_SIZE drawing fits exactly: 400 times 0.5 is 200, and 150 times 0.5 is 75.
		final PdfTemplate histogramTemplate = cb.createTemplate(200f, 75f);
		final Graphics2D graphics2d = histogramTemplate.createGraphics(200f, 75f);
		graphics2d.scale(0.5, 0.5);

		// The answer distribution is computed for the first course of the given course set and
		// that set's scope, using the shared data store.
		final DataSet answers = QuestionDistribution.create(evaluation.getFirstCourse(), distract, evaluation.getScope(),
				null, Boolean.FALSE, dataS, Language.CANONICAL_LANGUAGE);
		renderer.paint(
				graphics2d,
				CHART_SIZE,
				answers, null, null, null, null, null
				);
		graphics2d.dispose();
		return histogramTemplate;
	}

	/**
	 * Permutation numbering gets a trailing space appended; questions without permutation
	 * numbering use QuestionNumbering.getNumberLabel instead.
	 */
	String getDistractorText(final Frage distract) {
		final String text = distractorTexts.get(distract);
		if (text != null) {
			return text + " ";
		}
		return QuestionNumbering.getNumberLabel(distract);
	}
}
