/*
 * Renders the free-text, multiple-choice-input and image answers of questions as report sections
 * in PDF (iText) and DOCX (docx4j). Configuration comes from configureQuestion or configureStatic
 * and from setRenderers. createEntries then resets the per-run state. Each question goes through
 * renderQuestionPdf or renderQuestionDocx: that writes the section header once, flushes any
 * pending title and subheading text, resolves the person scope and prints the answers. Both paths
 * share collectAnswers and groupByScope, which gather answers from mappingContext into maps keyed
 * by answer index, and then print each index in ascending order. Title and subheading callbacks
 * only store text for the next question, and the instruction footer is written by writePdf or
 * writeWord.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.MutablePair;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Report section that prints the text and image answers of questions to PDF and DOCX.
 */
public abstract class RowRenderer extends ReportSection
{
	private static final Logger logger17 = Logger.getLogger(RowRenderer.class.getName());
	protected QuestionRule answerRenderer;
	protected Course survey;
	/**
	 * Evaluation used for footers and filters when no survey is set; it is null when configured
	 * through configureQuestion or configureStatic.
	 */
	protected Evaluation fallbackScope;
	private String headerText;
	/**
	 * Person used for every question unless iterate mode picks one per question; set by
	 * createEntries.
	 */
	protected Person defaultScope;
	private String footerText;
	private String instructionText;
	private String extraText;
	private ChartRenderer chartRenderer;
	private TeachingRole exportContext;
	protected boolean textMode;
	private String suffix; // appended to the question text of public representative questions
	/**
	 * Title text stored by the title callbacks and written, then cleared, just before the next
	 * question; postText does the same for subheadings.
	 */
	private String preText;
	private String postText;
	/**
	 * Makes the header and footer text appear once per run: cleared by createEntries and set by
	 * the first question rendered.
	 */
	private boolean headerWritten;
	/**
	 * True after configureStaticFull; it reduces the spacing above each PDF question title from 10
	 * to 4 points.
	 */
	private boolean compact;
	protected boolean printAll;
	protected boolean showNumbers = true;
	protected boolean reverse;
	/**
	 * When true, answers get running labels "1.", "2.", and so on instead of bullets, and DOCX
	 * answers go into a numbered list.
	 */
	protected boolean numbered = false;
	protected QuestionRule[] subRenderers;
	/**
	 * When true, images are left out and only text answers and counts are printed.
	 */
	private boolean skipChildren;
	protected BaseEvalData mappingContext;
	private Language language;
	private String commentKey; // template for a single comment, filled with comment and count
	private String countLabel; // template for the number of empty answers, filled with count
	protected String emptyText; // text printed when a question has no answers
	/**
	 * Reset at the start of each PDF or DOCX document and set once any question is rendered; read
	 * by isPrintable.
	 */
	boolean wasRendered;
	private UniteMode uniteMode;
	private AbstractIndicatorTable formatter;

	@Override
	void beginPdf(Document docOut, PdfWriter writer, Course paramSurvey, Person person, String date)
	{
		super.beginPdf(docOut, writer, paramSurvey, person, date);
		// Clearing the flag here makes isPrintable report on the current document rather than on
		// the renderer's whole lifetime.
		wasRendered = false;
	}

	@Override
	void beginDocx(WordprocessingMLPackage wmlp, Course paramSurvey, Person person, String name)
	{
		super.beginDocx(wmlp, paramSurvey, person, name);
		wasRendered = false;
	}

	@Override
	boolean renderQuestionPdf(Document docOut, PdfContentByte writer, PdfWriter pdfWriter, QuestionItem2 question)
	{
		Frage frage = question.question();
		// Rows without a question object print nothing and report no content.
		if(frage == null)
		{
			return false;
		}
		if(!headerWritten)
		{
			headerWritten = true;
			addHeaderPdf(docOut, pdfWriter);
		}
		// Space is reserved for the pending texts plus the question title. With both texts
		// pending, ensureSpace asks for 42 + 35 + 29 = 106 points; with only a title it asks for
		// 77.
		boolean hasText = (preText != null || postText != null);
		if(hasText)
		{
			int pendingHeight = 0;
			if(preText != null)
				pendingHeight += 35;
			if(postText != null)
				pendingHeight += 29;
			ensureSpace(docOut, pdfWriter, 42 + pendingHeight);
			addPendingPdf(docOut);
		}
		else
		{
			ensureSpace(docOut, pdfWriter, 0);
		}
		Person scope = resolveScope(question);
		addAnswerTables(docOut, question, scope, hasText);
		wasRendered = true;
		// The return value reports whether the question has answers for the scope, not whether
		// anything was printed.
		return hasContent(scope, frage);
	}

	private boolean hasContent(Person scope, Frage frage)
	{
		// A missing survey or scope counts as having content. Otherwise hasOptions is asked with
		// the subclass's isSupported flag, then the mapping context's count. This means
		// mappingContext must be set whenever survey and scope are.
		return survey == null || scope == null
				|| (hasOptions(frage, isSupported(frage), scope)
						|| mappingContext.countOf(survey, scope, frage) > 0);
	}

	@Override
	boolean renderQuestionDocx(WordprocessingMLPackage wmlp, QuestionItem2 question)
	{
		Frage frage = question.question();
		if(frage == null)
		{
			return false;
		}
		if(!headerWritten)
		{
			headerWritten = true;
			addHeaderDocx(wmlp);
		}
		// Pending text is flushed unconditionally here; unlike the PDF path, no page space is
		// reserved.
		addPendingDocx(wmlp);
		Person scope = resolveScope(question);
		addAnswerParagraphs(wmlp, question, scope);
		wasRendered = true;
		return hasContent(scope, frage);
	}

	protected Person resolveScope(QuestionItem2 question)
	{
		// Tutor questions, a missing survey, or a survey not in iterate mode all use defaultScope.
		// In iterate mode the row suffix, if present, is parsed as a person id, so a non-numeric
		// suffix throws NumberFormatException. Without a suffix, the survey's lecturer is used.
		if((question.question() != null && question.question().isTutor()) || survey == null || !ParallelModes.isIterateMode(survey))
			return defaultScope;
		if(question.getSuffix() != null)
		{
			return Person.getById(Integer.parseInt(question.getSuffix()));
		}
		return survey.getLecturer();
	}

	private void addTitleTable(Document docOut, String questionText, boolean skipPendingText)
	{
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);
		// When pending text was just printed above the title, or in compact mode, the smaller
		// 4-point gap is used.
		if(skipPendingText || compact)
			table.setSpacingBefore(4);
		else
			table.setSpacingBefore(10);
		table.setSpacingAfter(0);
		PdfPCell cell = PdfDocumentUtils.createStyledCell(15);
		UnitConverter.addText(cell, questionText, context.textFont(), context.boldFont());
		table.addCell(cell);
		docOut.add(table);
	}

	final void addAnswerTables(Document docOut, QuestionItem2 row, Person lehrer, boolean skipPendingText)
	{
		Frage frage = row.question();
		String questionText = buildQuestionText(row, frage);
		Map<Integer, List<String>> comments = new HashMap<>();
		Map<Integer, Integer> mcComments = new HashMap<>();
		// Fills comments with formatted answer texts and mcComments with counts of empty answers,
		// both keyed by answer index.
		collectAnswers(frage, lehrer, commentKey, comments, mcComments);

		// the images
		Map<Integer, List<ImageComment>> images = groupByScope(frage, lehrer);

		// The TreeSet merges the keys of all three maps and sorts them ascending, so an index with
		// only images or only an empty-answer count still gets its own title.
		TreeSet<Integer> answerIndices = new TreeSet<>(comments.keySet());
		answerIndices.addAll(mcComments.keySet());
		answerIndices.addAll(images.keySet());

		String text = UnitConverter.bullet();
		// With no answers at all, the title and emptyText are printed only when the row has
		// options and isFirstOnly holds; otherwise the question produces no output.
		if(answerIndices.isEmpty())
		{
			if(row.hasOptions() && isFirstOnly())
			{
				addTitleTable(docOut, questionText, skipPendingText);
				PdfPTable contentTable = new PdfPTable(1);
				PdfPCell cell = PdfDocumentUtils.createStyledCell(15);
				UnitConverter.setCellText(cell, emptyText, context.textFont(),
						context.boldFont());
				contentTable.addCell(cell);

				docOut.add(contentTable);
			}
			return;
		}
		for(Integer index : answerIndices)
		{
			String optionSuffix = "";
			// The title is repeated for every answer index. For a multiple-choice question with
			// more than one other-option, the formatted option is appended so the repeated titles
			// can be told apart.
			if(isFirstOnly())
			{
				if(frage.isMcChoice() && frage.getOtherCount() > 1)
				{
					optionSuffix = " - Antwortoption \"" +frage.formatAnswerIndex(index, row.getLanguage()) + "\"";
				}
				addTitleTable(docOut, questionText + optionSuffix, skipPendingText); // delay printing title until right before an answer is written
			}

			Integer mcQuantity = mcComments.get(index);
			if(mcQuantity != null && mcQuantity > 0)
			{
				// countLabel reports how many answers at this index were empty; a count of 3 fills
				// its count placeholder with "3".
				String label = Stuff.replacePlaceholder(countLabel, "count", String.valueOf(mcQuantity));
				label = Stuff.cleanText(label);
				if(!Stuff.isBlank(label)) // may have been cleared by the replacements
					UnitConverter.addText(docOut, label, context.textFont(), context.boldFont());
			}


			List<String> comment = comments.get(index);
			List<ImageComment> imgs = images.get(index);

			// two-column tables: Number | Comment
			PdfPCell cell = new PdfPCell();
			// determine space for nr
			if(this.numbered)
			{
				// The number column is sized to the widest label. With 12 comments and 3 images
				// the last number is 15, two digits, so three W characters are measured, one extra
				// for the dot. Without numbering, the bullet alone sets the width.
				String padding = StringUtils.repeat("W", String.valueOf(
						(comment != null ? comment.size() : 0) + (imgs != null ? imgs.size() : 0)).length() + 1);
				UnitConverter.setCellText(cell, padding, context.textFont(), context.boldFont());
			}
			else // space for character
			{
				UnitConverter.setCellText(cell, text, context.textFont(), context.boldFont());
			}
			// The label column is the measured width plus 1 point. The answer column gets the rest
			// of the page width, which also caps the image width passed to renderImage.
			float colWidth = UnitConverter.contentWidth(cell) + 1;
			float textWidth = docOut.getPageSize().getWidth() - colWidth;
			// add spacing before the first image if no comments were printed
			boolean printTitle = false;
			// Comments and images share this counter, so images continue the numbering after the
			// last comment of the same index.
			int nr = 1;
			if(comment != null && !comment.isEmpty())
			{
				// comments
				PdfPTable contentTable = new PdfPTable(2);
				contentTable.setWidthPercentage(100);
				contentTable.calculateHeights(true);
				contentTable.setTotalWidth(new float[] { colWidth, textWidth });

				PdfPCell defaultCell = contentTable.getDefaultCell();
				defaultCell.setBorder(Rectangle.NO_BORDER);
				defaultCell.setPadding(0);
				defaultCell.setMinimumHeight(10);
				contentTable.setSpacingBefore(2);

				// Each answer becomes one row: a label cell holding a number or bullet, and a text
				// cell padded 2 points from the label.
				for(String singleAnswer : comment)
				{
					PdfPCell nrCell = new PdfPCell(defaultCell);
					nrCell.addElement(textParagraph(this.numbered ? String.format("%d.", nr++) : text));
					PdfPCell combinedCell = new PdfPCell(defaultCell);
					combinedCell.addElement(textParagraph(singleAnswer));
					combinedCell.setPaddingLeft(2f);
					contentTable.addCell(nrCell);
					contentTable.addCell(combinedCell);
				}
				docOut.add(contentTable);
			}
			else
			{
				printTitle = true;
			}

			// In skipChildren mode the index ends after its text answers, so images are never
			// printed.
			if(skipChildren)
				continue;
			if(imgs != null && !imgs.isEmpty())
			{
				for(ImageComment image : imgs)
				{
					// 1. table for the image
					// 2. allocate the image in the table cell
					// 3. add the table to doc
					PdfPTable contentTable = new PdfPTable(2);
					contentTable.setWidthPercentage(100);
					contentTable.calculateHeights(true);
					contentTable.setTotalWidth(new float[] { colWidth, textWidth });

					PdfPCell defaultCell = contentTable.getDefaultCell();
					defaultCell.setBorder(Rectangle.NO_BORDER);
					defaultCell.setPadding(0);
					defaultCell.setMinimumHeight(10);
					// Only the first image of an index that had no text answers gets 2 points of
					// spacing above it; printTitle is cleared afterwards.
					contentTable.setSpacingBefore(printTitle ? 2 : 0);
					contentTable.setSpacingAfter(0);
					printTitle = false;

					// The image is limited to the answer column width, truncated to whole points.
					Image png = renderImage(image, (int) textWidth);
					PdfPCell nrCell = new PdfPCell(defaultCell);
					// Without numbering the label cell stays empty, so images get no bullet.
					if(this.numbered)
					{
						nrCell.addElement(textParagraph(String.format("%d.", nr++)));
					}
					PdfPCell combinedCell = new PdfPCell(defaultCell);
					combinedCell.addElement(png);
					contentTable.addCell(nrCell);
					contentTable.addCell(combinedCell);

					docOut.add(contentTable);
				}
			}
		}
	}

	static Image renderImage(ImageComment image, Integer maxWidth)
	{
		try
		{
			// The natural size in points comes from pixels and DPI. The width is capped by
			// maxWidth when given, and scaleToFit keeps the aspect ratio while fitting into that
			// width and the natural height.
			final float width = imageWidth(image);
			final float maxW = maxWidth != null ? Math.min(maxWidth, width) : width; // scale down if too wide
			float maxH = imageHeight(image);
			String path = image.getImageFile().getAbsolutePath();
			if(logger17.isLoggable(Level.FINE))
				logger17.log(Level.FINE, "using " + path);
			Image png = Image.getInstance(path);

			png.scaleToFit(maxW, maxH);
			png.setAlignment(Element.ALIGN_LEFT);

			return png;
		}
		catch(IOException e)
		{
			logger17.log(Level.SEVERE, "while getting png", e);
		}
		// Read failures are logged at SEVERE and produce null.
		return null;
	}

	protected boolean isFirstOnly()
	{
		// Both render paths check this before printing titles and the empty text, so a subclass
		// returning false prints answers without question titles.
		return true;
	}

	private Paragraph textParagraph(String t)
	{
		// Answer text is parsed for formula and formatting blocks. The chunks go into a
		// left-aligned paragraph whose leading is 1.2 times the text font size, e.g. 12 points for
		// a 10-point font.
		Vector chunks = UnitConverter.parseFormulaBlocks(t, context.textFont(), context.boldFont(), 0, 0,
				Element.ALIGN_CENTER, true, UnitConverter.defaultLayout, FontFormattingMode.ALL);

		Paragraph p = new Paragraph();
		p.addAll(chunks);
		p.setSpacingAfter(1);
		p.setSpacingBefore(0);
		p.setExtraParagraphSpace(0.5f);
		p.setLeading(context.textFont().getSize() * 1.2f);
		p.setAlignment(Element.ALIGN_LEFT);
		return p;
	}

	protected String buildQuestionText(QuestionItem2 question, Frage frage)
	{
		// Public representative questions get the configured suffix appended; survey placeholders
		// are then filled in when a survey is set.
		String questionText = question.getText();
		if(frage.isPublicRep())
			questionText += suffix;
		if(survey != null)
			questionText = SettingSupport.fillSurvey(survey, questionText);
		return questionText;
	}

	/**
	 * Render comments/images for a question as DOCX paragraphs.
	 */
	final void addAnswerParagraphs(WordprocessingMLPackage wmlp, QuestionItem2 row, Person lehrer)
	{
		Frage frage = row.question();
		String questionText = buildQuestionText(row, frage);

		Map<Integer, List<String>> comments = new HashMap<>();
		Map<Integer, Integer> mcComments = new HashMap<>();
		collectAnswers(frage, lehrer, commentKey, comments, mcComments);
		Map<Integer, List<ImageComment>> images = groupByScope(frage, lehrer);

		TreeSet<Integer> answerIndices = new TreeSet<>(comments.keySet());
		answerIndices.addAll(mcComments.keySet());
		answerIndices.addAll(images.keySet());

		ReportStyles styles = ReportStyles.forDocument(wmlp);
		if(answerIndices.isEmpty())
		{
			if(row.hasOptions() && isFirstOnly())
			{
				DocxUtils.addParagraph(wmlp.getMainDocumentPart(), questionText, styles.questionTextStyle(), styles);
				DocxUtils.addParagraph(wmlp.getMainDocumentPart(), emptyText, styles.freeTextCommentStyle(), styles);
			}
			return;
		}
		for(Integer index : answerIndices)
		{
			// Negative indices are dropped in DOCX only; the PDF path prints every index in the
			// answerIndices.
			if(index < 0) // negative indices are not printed here
				continue;
			String optionSuffix = "";
			if(isFirstOnly())
			{
				if(frage.isMcChoice() && frage.getOtherCount() > 1)
				{
					optionSuffix = " - Antwortoption \"" + frage.formatAnswerIndex(index, row.getLanguage()) + "\"";
				}
				DocxUtils.addParagraph(wmlp.getMainDocumentPart(), questionText + optionSuffix, styles.questionTextStyle(), styles);
			}

			Integer mcQuantity = mcComments.get(index);
			if(mcQuantity != null && mcQuantity > 0)
			{
				String label = Stuff.replacePlaceholder(countLabel, "count", String.valueOf(mcQuantity));
				label = Stuff.cleanText(label);
				if(!Stuff.isBlank(label))
					DocxUtils.addParagraph(wmlp.getMainDocumentPart(), label, styles.freeTextCommentStyle(), styles);
			}

			// paragraphs of this answer option
			List<P> nested = new ArrayList<>();

			List<String> comment = comments.get(index);
			if(comment != null && !comment.isEmpty())
			{
				for(String singleAnswer : comment)
				{
					P p = DocxUtils.factory().createP();
					p.getContent().addAll(DocxUtils.toRuns(singleAnswer));
					DocxUtils.setStyle(p, styles.freeTextCommentStyle());
					DocxUtils.setAlignment(p, JcEnumeration.LEFT);
					nested.add(p);
				}
			}
			// Without numbering, the text answers go into an unnumbered list right away and images
			// follow as separate paragraphs. With numbering, texts and images are collected and
			// written together as one numbered list, so images take the next numbers.
			if(!numbered)
				DocxUtils.addList(wmlp, nested, false);

			List<ImageComment> imgs = images.get(index);
			// Unlike the PDF path, skipChildren only suppresses the images here, so the numbered
			// list below is still written.
			if(!skipChildren && imgs != null)
			{
				for(ImageComment image : imgs)
				{
					// The DOCX image width comes from scalePercent, not from the page width.
					int scale = scalePercent(image);
					P imgP = imageParagraph(wmlp, image, DocxUtils.toImageWidth(scale));
					if(numbered)
						nested.add(imgP);
					else
						wmlp.getMainDocumentPart().getContent().add(imgP);
				}
			}
			if(numbered)
				DocxUtils.addList(wmlp, nested, true);
		}
	}

	private P imageParagraph(WordprocessingMLPackage wmlp, ImageComment image, long width)
	{
		P p = DocxUtils.createImageParagraph(image.getImageFile(), width, wmlp,
				JcEnumeration.LEFT);
		DocxUtils.setStyle(p, ReportStyles.forDocument(wmlp).freeTextCommentStyle());
		return p;
	}

	/**
	 * Collect the answer texts of a question into maps indexed by answer index.
	 * Entries without text only contribute their count.
	 */
	private void collectAnswers(Frage frage, Person lehrer, String commentKey, Map<Integer, List<String>> comments,
			Map<Integer, Integer> mcComments)
	{
		SortedMap<Integer, List<UniteEntry>> answerEntries = new TreeMap<>();
		// For supported questions, options are fetched in simple mode and no separately stored
		// comments are read.
		boolean supported = isSupported(frage); // no separately stored comments for these

		// 1. text answers and other MC-Inputs
		for(Comment option : fetchOptions(frage, lehrer, supported))
		{
			// Each option is grouped under its order value, which serves as the answer index.
			Integer answerIndex = option.getOrder();
			String answerText = option.getText();
			// Wildcard answers are reformatted from the canonical input mask to the mask of the
			// report language.
			if(frage.isWildcard())
				answerText = InputMaskFormatter.reformat(answerText, frage.getFormatString(Language.CANONICAL_LANGUAGE), frage.getFormatString(language));
			// Each answer is added once, keeping its id for translateAnswer later.
			addEntry(answerEntries, answerIndex, answerText.trim(), 1, option.getNumber());
		}
		int refuseVotes = 0;
		// 2. separately stored comments
		if(!supported && mappingContext.isAvailable())
		{
			for(DbAnswer comment : fetchComments(frage, lehrer))
			{
				Integer participantId = comment.getOrder();
				String freeText = comment.getText();
				if(frage.isWildcard())
					freeText = InputMaskFormatter.reformat(freeText, frage.getFormatString(Language.CANONICAL_LANGUAGE), frage.getFormatString(language));
				addEntry(answerEntries, participantId, freeText.trim(), 1, comment.getNumber());
			}
		}
		// add the refuse entry
		if(frage.isWildcard() && frage.hasRefuse())
		{
			refuseVotes += isVisible(frage, lehrer);
			addEntry(answerEntries, -1, frage.getRefuseValue(language), refuseVotes, null);
		}

		for(Map.Entry<Integer, List<UniteEntry>> entry : answerEntries.entrySet())
		{
			Integer answerIndex = entry.getKey();
			List<String> commentList = new ArrayList<>();
			// Turns the entries of one index into pairs of an entry and its count, according to
			// uniteMode.
			for(MutablePair<UniteEntry, Integer> answer : SettingSupport.uniteEntries(entry.getValue(), uniteMode))
			{
				UniteEntry answerEntry = answer.left;
				Integer count = answer.right;
				String comment = answerEntry.getComment();
				if(Stuff.isBlank(comment)) // answer was empty
				{
					// If several blank pairs come back for one index, the last count put here
					// wins.
					mcComments.put(answerIndex, count);
				}
				else
				{
					// commentKey is filled with the escaped answer and its count. For example, the
					// answer "ok" given 3 times fills the comment placeholder with "ok" and the
					// count placeholder with "3".
					String text = Stuff.replacePlaceholder(Stuff.replacePlaceholder(commentKey, "comment",
							Stuff.escape(answerEntry.getComment())), "count", String.valueOf(count));
					text = Stuff.cleanText(text);
					// Group placeholders are filled only for single answers, where the entry's id
					// refers to one vote.
					if(count == 1)
						text = translateAnswer(answerEntry.getValue(), text);
					if(!Stuff.isBlank(text)) // may have been cleared by the replacements
					{
						commentList.add(text);
					}
				}
			}
			// Every index from the sorted map gets a list, possibly empty, so the indices of blank
			// answers still appear as keys in comments.
			comments.put(answerIndex, commentList);
		}
		// When index 0 already has answers, only the first refuse text is appended to it;
		// otherwise the whole refuse list becomes index 0. An empty refuse list is dropped.
		if(comments.containsKey(-1)) // move the refuse entry to index 0
		{
			List<String> refuseList = comments.remove(-1);
			List<String> commentList = comments.get(0);
			if(!refuseList.isEmpty())
			{
				if(commentList != null)
				{
					commentList.add(refuseList.get(0));
				}
				else
				{
					comments.put(0, refuseList);
				}
			}
		}
	}

	/**
	 * Return true if the evaluation's participant type maps participants to groups.
	 */
	public static boolean isAnonymousGroup(Evaluation evaluation)
	{
		List<ParticipantType> anonList = List.of(ParticipantType.KNOWN_W_MAPPING, ParticipantType.PSEUDONYMOUS,
				ParticipantType.ANONYMOUS_GROUPS);
		return anonList.contains(evaluation.getParticipantType());
	}

	/**
	 * Fill the group placeholders of an answer with the group of the vote, if the evaluation uses such groups.
	 */
	public static String translateAnswer(Integer voteId, String answerString)
	{
		// The answer is returned unchanged unless groups are enabled, the vote exists and has a
		// group, and its evaluation uses one of the group participant types.
		if(Initializer.groupsEnabled() && voteId != null)
		{
			SurveyParticipation vote = VoteRepository.loadVoteById(voteId);
			if(vote == null)
				return answerString;
			Participant myGroup = vote.getGroup();
			if(myGroup == null)
				return answerString;
			Evaluation ev = vote.getSurvey().getEvaluation();
			if(!isAnonymousGroup(ev))
				return answerString;
			return SettingSupport.fillGroups(myGroup, ev, answerString);
		}
		return answerString;
	}

	private void addEntry(SortedMap<Integer, List<UniteEntry>> answers, Integer answerIndex, String value, int number,
			Integer id)
	{
		// Adds number copies of the same entry; with 0 copies the index still gets an empty list.
		List<UniteEntry> entries = answers.computeIfAbsent(answerIndex, k -> new ArrayList<>());
		for(int z = 0; z < number; ++z)
			entries.add(new UniteEntry(value, id));
	}

	/**
	 * Group the images of a given question by answer index.
	 */
	private Map<Integer, List<ImageComment>> groupByScope(Frage frage, Person lehrer)
	{
		Map<Integer, List<ImageComment>> result = new HashMap<>();
		for(ImageComment comment : fetchImages(frage, lehrer, isSupported(frage)))
		{
			// Images are keyed by their answer id, which both render loops treat as the answer
			// index.
			List<ImageComment> list = result.computeIfAbsent(comment.getAnswerId(), integer -> new ArrayList<>());
			list.add(comment);
		}
		return result;
	}

	static float imageHeight(ImageComment image)
	{
		return UnitConverter.pixelsToPoints(image.getHeight(), image.getDpi());
	}

	static float imageWidth(ImageComment image)
	{
		return UnitConverter.pixelsToPoints(image.getWidth(), image.getDpi());
	}

	static int scalePercent(ImageComment image)
	{
		// Width in pixels times 10, divided by DPI, is passed to toScale and the result is capped
		// at 180; 600 pixels at 100 DPI pass 60.
		return Math.min(180, (int) UnitConverter.toScale((float) (10 * image.getWidth()) / image.getDpi()));
	}

	/**
	 * Subclasses decide per question; the result is passed as the simple flag to the fetch methods
	 * and to hasOptions.
	 */
	protected abstract boolean isSupported(Frage frage);

	/**
	 * This and the following fetch methods are protected so subclasses can supply answers
	 * differently. Here each one delegates to mappingContext with the current survey.
	 */
	protected Collection<Comment> fetchOptions(Frage frage, Person lehrer, boolean simple)
	{
		return mappingContext.resultsFor(survey, frage, lehrer, simple);
	}

	protected int isVisible(Frage frage, Person lehrer)
	{
		// Returns the mapping context's answer count for the survey, person and question;
		// collectAnswers uses it as the number of refuse votes.
		return mappingContext.countOf(survey, lehrer, frage);
	}

	protected Collection<DbAnswer> fetchComments(Frage frage, Person lehrer)
	{
		return mappingContext.commentsFor(survey, frage, lehrer);
	}

	protected Collection<ImageComment> fetchImages(Frage frage, Person lehrer, boolean simple)
	{
		return mappingContext.rowsFor(survey, frage, lehrer, simple);
	}

	@Override
	void createEntries(Course paramSurvey, Person lehrer, TeachingRole role,
			Language language, List<ResultFilter> filters)
	{
		// Resets per-run state: the header flag and pending texts are cleared so a reused renderer
		// starts fresh for the new survey and person.
		survey = paramSurvey;
		defaultScope = lehrer;
		exportContext = role;
		entries = filters;
		headerWritten = false;
		preText = null;
		postText = null;
		this.language = language;
	}

	@Override
	public void renderPdf(Document docOut, PdfWriter writer, Course paramSurvey, Person lehrer,
			TeachingRole role, Language language, List<ResultFilter> filters)
	{
		// Only stores the run parameters; nothing is written to the document here.
		createEntries(paramSurvey, lehrer, role, language, filters);
	}

	@Override
	void renderDocx(WordprocessingMLPackage wmlp, Course paramSurvey, Person lehrer,
			TeachingRole role, Language language, List<ResultFilter> filters)
	{
		createEntries(paramSurvey, lehrer, role, language, filters);
	}

	private void addHeaderPdf(Document docOut, PdfWriter writer)
	{
		if(!Stuff.isEmpty(headerText, true))
		{
			ensureSpace(docOut, writer, 120);
			Paragraph p = new Paragraph();
			UnitConverter.addToParagraph(headerText, context.titleFont(), p);
			p.setAlignment(Element.ALIGN_CENTER);
			docOut.add(p);
		}
		if(!Stuff.isEmpty(footerText, true))
		{
			UnitConverter.addText(docOut, footerText, context.textFont(), context.boldFont());
		}
	}

	/**
	 * This section prints no scale headings, images, explanations, page breaks or scale footers;
	 * these callbacks do nothing.
	 */
	@Override
	void renderScaleHeadingPdf(Document docOut, PdfContentByte writer, QuestionItem2 row)
	{
	}

	@Override
	void renderScaleHeadingDocx(WordprocessingMLPackage wmlp, QuestionItem2 row)
	{
	}

	@Override
	void renderImagePdf(Document docOut, PdfContentByte writer, QuestionItem2 row)
	{
	}

	@Override
	void renderImageDocx(WordprocessingMLPackage wmlp, QuestionItem2 row)
	{
	}

	@Override
	void renderExplanationPdf(Document docOut, PdfContentByte writer, PdfWriter pdfWriter, QuestionItem2 row)
	{
	}

	@Override
	void renderExplanationDocx(WordprocessingMLPackage wmlp, QuestionItem2 row)
	{
	}

	@Override
	void renderPageBreakPdf(Document docOut, PdfContentByte writer)
	{
	}

	@Override
	void renderPageBreakDocx(WordprocessingMLPackage wmlp)
	{
	}

	@Override
	void renderScaleFooterPdf(Document docOut, PdfContentByte writer, QuestionItem2 row)
	{
	}

	@Override
	void renderScaleFooterDocx(WordprocessingMLPackage wmlp, QuestionItem2 row)
	{
	}

	private void addHeaderDocx(WordprocessingMLPackage wmlp)
	{
		ReportStyles styles = ReportStyles.forDocument(wmlp);
		if(!Stuff.isEmpty(headerText, true))
		{
			DocxUtils.addParagraph(wmlp.getMainDocumentPart(), headerText, styles.headingStyle(), styles);
		}
		if(!Stuff.isEmpty(footerText, true))
		{
			DocxUtils.addParagraph(wmlp.getMainDocumentPart(), footerText, styles.standardStyle(), styles);
		}
	}

	private void addPendingPdf(Document docOut)
	{
		if(preText != null)
		{
			Paragraph p = new Paragraph();
			UnitConverter.addToParagraph(preText, context.boldFont(), p);
			p.setSpacingAfter(5);
			p.setSpacingBefore(5);
			docOut.add(p);
		}

		if(postText != null)
		{
			Paragraph p = new Paragraph();
			UnitConverter.addToParagraph(postText, context.subtitleFont(), p);
			p.setSpacingAfter(5);
			docOut.add(p);
		}
		// Both texts are cleared after printing, so each is written before one question only.
		preText = postText = null;
	}

	private void addPendingDocx(WordprocessingMLPackage wmlp)
	{
		ReportStyles styles = ReportStyles.forDocument(wmlp);
		if(preText != null)
			DocxUtils.addStyledParagraph(wmlp.getMainDocumentPart(), preText, styles.headingStyle());

		if(postText != null)
			DocxUtils.addStyledParagraph(wmlp.getMainDocumentPart(), postText, styles.subheadingStyle());
		preText = postText = null;
	}

	@Override
	void writePdf(Document docOut, PdfWriter writer, Language language, ProgressReporter2 progress, int pageNo,
			int maxPages)
	{
		// Nothing is written when no instruction text is configured; otherwise a blank line
		// separates it from the answers.
		String text = buildFooterText(language);
		if(text == null)
			return;
		docOut.add(Chunk.NEWLINE);
		PdfDocumentUtils.addFormattedText(docOut, writer, chartRenderer, text, context,
				isSingleton(), language);
	}

	@Override
	void writeWord(WordprocessingMLPackage wmlp, Language language, ProgressReporter2 progress, int pageNo,
			int maxPages)
	{
		String text = buildFooterText(language);
		if(text == null)
			return;
		ReportStyles styles = ReportStyles.forDocument(wmlp);
		ReportSection.addLegend(wmlp, chartRenderer, text, styles.standardStyle(), false,
				isSingleton(), language);
	}

	@Nullable
	protected Evaluation isSingleton()
	{
		// Returns the survey's evaluation, or fallbackScope when no survey is set; the result may
		// be null.
		if(survey == null)
			return fallbackScope;
		return survey.getEvaluation();
	}

	private String buildFooterText(Language language)
	{
		// Placeholders are filled in three steps. First the report placeholders are filled with
		// the survey, person and role. Then filter format strings are filled for the evaluation,
		// chosen as in isSingleton. Finally the text is localized with the configured formatter.
		if(Stuff.isEmpty(instructionText, true))
			return null;
		Evaluation evaluation;
		if(survey != null)
			evaluation = survey.getEvaluation();
		else
			evaluation = fallbackScope;
		String text = TextSection.replacePlaceholders(survey, defaultScope, exportContext,
				instructionText, extraText, null, null, null, mappingContext, date);
		// replace format strings when printing an instruction
		text = SettingSupport.fillFilter(text, evaluation, language, mappingContext);
		return localizeText(text, language, formatter);
	}

	@Override
	void renderTitlePdf(Document docOut, PdfContentByte writer, PdfWriter pdfWriter, QuestionItem2 row)
	{
		// Title rows print nothing at once; their text waits in preText until the next question.
		preText = row.getText();
	}

	@Override
	void renderTitleDocx(WordprocessingMLPackage wmlp, QuestionItem2 row)
	{
		preText = row.getText();
	}

	@Override
	void renderSubHeadingPdf(Document docOut, PdfContentByte writer, PdfWriter pdfWriter, QuestionItem2 prev, QuestionItem2 current)
	{
		// The PDF variant stores the text of the row passed as prev, while the DOCX variant uses
		// its single row.
		postText = prev.getText();
	}

	@Override
	void renderSubHeadingDocx(WordprocessingMLPackage wmlp, QuestionItem2 row)
	{
		postText = row.getText();
	}

	public void configureQuestion(boolean textMode, String headerText, String suffix, String footerText,
			String instructionText, String extraText, ChartRenderer chartRenderer, @NotNull BaseEvalData mappingContext,
			String commentKey,
			String countLabel, String emptyText, UniteMode uniteMode)
	{
		// Delegates with no fallback evaluation.
		configureQuestionFull(textMode, headerText, suffix, footerText, instructionText, extraText, chartRenderer,
				mappingContext, null,
				commentKey, countLabel, emptyText, uniteMode);
	}

	public void configureQuestionFull(boolean textMode, String headerText, String suffix, String footerText,
			String instructionText, String extraText, ChartRenderer chartRenderer, @NotNull BaseEvalData mappingContext,
			Evaluation fallbackScope, String commentKey, String countLabel,
			String emptyText, UniteMode uniteMode)
	{
		// Full mode uses normal spacing and takes the header, footer and instruction texts as
		// given.
		compact = false;
		this.textMode = textMode;
		this.headerText = headerText;
		this.suffix = suffix;
		this.footerText = footerText;
		this.instructionText = instructionText;
		this.extraText = extraText;
		this.chartRenderer = chartRenderer;
		this.mappingContext = mappingContext;
		this.fallbackScope = fallbackScope;
		this.commentKey = commentKey;
		this.countLabel = countLabel;
		this.emptyText = emptyText;
		this.uniteMode = uniteMode;
	}

	public void setTexts(String instructionText, String extraText, ChartRenderer chartRenderer)
	{
		this.instructionText = instructionText;
		this.extraText = extraText;
		this.chartRenderer = chartRenderer;
	}

	public void setFormatter(AbstractIndicatorTable formatter)
	{
		this.formatter = formatter;
	}

	public void configureStatic(String suffix, ChartRenderer chartRenderer, BaseEvalData mappingContext,
			String commentKey, String countLabel,
			String emptyText, UniteMode uniteMode)
	{
		configureStaticFull(suffix, chartRenderer, mappingContext, null, commentKey, countLabel, emptyText, uniteMode);
	}

	public void configureStaticFull(String suffix, ChartRenderer chartRenderer, BaseEvalData mappingContext,
			Evaluation fallbackScope, String commentKey, String countLabel,
			String emptyText, UniteMode uniteMode)
	{
		// Static mode uses compact spacing and empty header, footer and instruction texts, so
		// neither the header nor the instruction footer is printed.
		compact = true;
		textMode = false;
		headerText = "";
		this.suffix = suffix;
		footerText = "";
		instructionText = "";
		extraText = "";
		this.chartRenderer = chartRenderer;
		this.mappingContext = mappingContext;
		this.fallbackScope = fallbackScope;
		this.commentKey = commentKey;
		this.countLabel = countLabel;
		this.emptyText = emptyText;
		this.uniteMode = uniteMode;
	}

	public void setRenderers(boolean printAll, boolean showNumbers,
			boolean reverse, QuestionRule... subRenderers)
	{
		this.printAll = printAll;
		this.showNumbers = showNumbers;
		this.reverse = reverse;
		this.subRenderers = subRenderers;
	}

	public void setNumbered(boolean numbered)
	{
		this.numbered = numbered;
	}

	protected boolean hasOptions(Frage frage, boolean simple, Person lehrer)
	{
		// A null person falls back to the survey's lecturer, so survey must be set. The checks run
		// in order: stored comments; then, unless simple, database answers when available,
		// wildcard vote counts and finally images. The first hit returns true.
		if(lehrer == null)
			lehrer = survey.getLecturer();
		DataSourceType ft = isFinal();
		if(Comment.hasComment(survey, lehrer, frage, simple, ft))
			return true;
		if(simple)
			return false;
		if(mappingContext.isAvailable())
		{
			if(DbAnswer.existsFor(survey, lehrer, frage))
				return true;
		}
		if(frage.isWildcard() && isVisible(frage, lehrer) > 0)
			return true;
		return ImageComment.existsFor(survey, lehrer, frage);
	}

	final DataSourceType isFinal()
	{
		if(mappingContext != null)
			mappingContext.getSettings();
		// The result is DEFAULT in every case.
		return DataSourceType.DEFAULT;
	}

	@Override
	public abstract QuestionRule createSummary(Course survey);

	/**
	 * Returns true if at least one question was printed.
	 */
	public boolean isPrintable()
	{
		return wasRendered;
	}

	public void setSkipChildren(boolean skipChildren)
	{
		this.skipChildren = skipChildren;
	}

	@Override
	public List<String> describeItem(QuestionItem2 row)
	{
		// Lists the option texts for the row's resolved person, always fetched in non-simple mode.
		return StreamEx.of(fetchOptions(row.question(), resolveScope(row), false))
				.map(Comment::getText)
				.toList();
	}
}
