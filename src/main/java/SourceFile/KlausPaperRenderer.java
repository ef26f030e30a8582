/*
 * Builds the exam sheet PDF on top of the CoverPageBase layout by overriding its hooks for title
 * cells, answer cells, multiple-choice and K-prim grids, points grids, page texts and footers.
 * Setters configure the renderer before execute runs. execute applies margin overrides to the
 * shared settings, builds the fonts for the question title and variant text, and passes the
 * variant counts to a ReorderingFilter created on demand. It then hands control to the base
 * execute, which calls back into the hooks here. When the application print mode is PDF_FORM,
 * option chunks get generic tags naming form fields. When variant info has been set, the
 * OrderMapper remaps answer indices both for the texts shown and for the values written into those
 * tags.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base for the exam renderers. Hooks such as hasBlankPages, getSuffix, isPortalMode and
 * shouldSkip return fixed defaults here, and the setters below hold per-run options that execute
 * and the layout hooks read.
 */
public abstract class KlausPaperRenderer extends CoverPageBase
{
	private static final Logger LOGGER = Logger.getLogger(KlausPaperRenderer.class.getName());

	/**
	 * Created on demand by getHelper and reset to null at the start of each execute, so every run
	 * builds a fresh filter before the variant counts are set on it.
	 */
	protected ReorderingFilter helper;

	/**
	 * Drawn right-aligned at the top of each page when it is not blank; hasVariantText checks it,
	 * and execute derives variantFont from it.
	 */
	protected String variantText;
	/**
	 * Keyed by question catalog; setVariantInfo reads the entry for the current exam model to
	 * build the permutation, and execute passes the whole map to the helper.
	 */
	protected HashMap<FragenkatalogQuestionCatalog, Integer> variantCounts;
	/**
	 * When non-null it replaces the normal page title in getPageTitle and wins over every other
	 * title source.
	 */
	protected String textOverride;
	
	/**
	 * When true, buildDecoratedText appends the question's points in parentheses.
	 */
	private boolean numbered;
	
	/**
	 * Template for the answer-type counts that buildDecoratedText adds to multiple-choice titles;
	 * null turns that part off.
	 */
	private String varDdFormat;
	/**
	 * Format passed to fillParticipantDetails to build the question title drawn at the top right
	 * of each page.
	 */
	protected String textKey;
	/**
	 * Font size for the question title; null means execute uses the sheetToprightSize parameter
	 * instead.
	 */
	private Integer fontSize;
	private boolean boldEnabled;
	/**
	 * Null is replaced by NO_DUPLEX in createPrintTasks.
	 */
	protected DuplexAdjustment duplexMode;
	/**
	 * Stored as a fraction, not a percentage; it stays null until setScale is called.
	 */
	private Double scale = null;
	
	/**
	 * Maps answer positions to stored answer indices for the current variant; null means answers
	 * keep their stored order.
	 */
	protected OrderMapper permutation;
	
	/**
	 * Both fonts are rebuilt in execute and stay null when the matching text is blank, so
	 * drawPageTexts dereferences each one only after checking its text.
	 */
	protected Font questionFont;
	protected Font variantFont;
	
	/**
	 * Optional overrides; execute copies each non-null value into settings before settings.apply,
	 * and a null leaves the setting as it is.
	 */
	private Integer topMargin;
	private Integer leftMargin;
        private Integer rightMargin;
        private Integer bottomMargin;
	/**
	 * Read by buildAnswerCell to attach a corner mark that shows the question's external id.
	 */
	private boolean barcodeEnabled;
	
	/**
	 * When true, shouldSkipQuestion drops questions whose block is only-in-block.
	 */
	private boolean tableEnabled;

        /**
         * prepareFormWriter calls finishRadioGroups on this in PDF form mode, so it must be set
         * before the writer is prepared in that mode.
         */
        PdfFormBuilder pdfFormHandler;
	
	/**
	 * Defaults to true, so a cover page task is added whenever a logo cover PDF exists, unless it
	 * is turned off.
	 */
	private boolean extraPageEnabled = true;

	protected KlausPaperRenderer()
	{
	}
	
	public void setBarcodeEnabled(boolean enabled)
	{
		this.barcodeEnabled = enabled;
	}
	
        /**
         * Returns one CIRCLE entry per question of the current exam model, so the array length
         * always equals the question count.
         */
        @Override
	protected OType[] createColumnTypes()
	{
            OType[] ret = new OType[KlausApplication.getExamModel().getQuestionCount()];
            
            for (int i = 0; i < ret.length; i++)
            {
                ret[i] = OType.CIRCLE;
            }
            
            return ret;
	}

        /**
         * Builds a three-column table with widths 1:25:1: a black full-width title cell, then the
         * selection table framed on both sides by black marker cells.
         */
        @Override
	protected void addVariantHeader(Document document, QuestionItem2 row)
	{
                Paragraph p = new Paragraph(Messages.getString("klausfixedanswersheet.choosevariant"), new Font(Font.HELVETICA, 10f, Font.BOLD, Color.WHITE));
		List<String> variants = row.getPermutations();
                
                int floatCount;
                
                // The column count passed to buildSelectionTable depends on how many permutations
                // there are: for example 3 permutations give 8, and 5 give 3.
                if (row.getPermutationCount() < 4)
                {
                    floatCount = 8;
                } else
                {
                    floatCount = 3;
                }
                
                PdfPTable container = buildSelectionTable(row, variants, floatCount, createColumnTypes(), QuestionType.PERMUTATION_QUESTION);
		container.setWidthPercentage(100);
		container.setSpacingAfter(0);

		// In the FIXED layout there is no space above the table; every other layout gets 5 points.
		PdfPTable variantTable = new PdfPTable(new float[] { 1f, 25f, 1f });
		if (getFormType() == ExamLayout.FIXED)
		{
			variantTable.setSpacingBefore(0);
		} else
		{
			variantTable.setSpacingBefore(5);
		}
		PdfPCell cell = new PdfPCell(p);
		cell.setColspan(3);
		cell.setBackgroundColor(Color.BLACK);
                cell.setPaddingBottom(5);
		variantTable.addCell(cell);
		variantTable.addCell(createBlankCell());
		variantTable.addCell(container);

                variantTable.addCell(createBlankCell());
		
		variantTable.setWidthPercentage(100);
		
		document.add(variantTable);
	}

	/**
	 * A black cell holding a centred white bold mark; addVariantHeader places one on each side of
	 * the selection table.
	 */
	protected PdfPCell createBlankCell()
	{                
		Phrase txt = new Phrase("!", new Font(Font.HELVETICA, 14f, Font.BOLD, Color.WHITE));
		
		PdfPCell ret = new PdfPCell(txt);
		ret.setBackgroundColor(Color.BLACK);
		ret.setHorizontalAlignment(Element.ALIGN_CENTER);
		return ret;
	}
	
        /**
         * The top margin is at least 1.2 times the header font size. When a question font exists,
         * it must also fit one line of that font, or two when the question title is not blank. For
         * example, a 10 pt header gives 12, and a 14 pt question font with a title gives 28, so 28
         * wins. topOffset plus 3.5 is then added; the left, right and bottom margins are fixed at
         * 36 points.
         */
        @Override
	protected void setDocumentMargins(Document document, boolean hasLogo)
	{		
		float topMargin = getHeaderFont().getSize() * 1.2f;
                
		if (questionFont != null)
		{
                       int addLines;
                       
                       float fontSize = questionFont.getSize();
		       
                        if (!Stuff.isEmpty(getQuestionTitle(), true)) {
                            addLines = 2;
                        } else {
                            addLines = 1;
                        }

                        fontSize *= addLines;
                        
			topMargin = Math.max(topMargin, fontSize);
		}
		document.setMargins(36f, 36f, topMargin + (topOffset + 3.5f), 36f);
	}
	
        /**
         * showBorders is forced on after the base initialize, so whatever the base set there is
         * overwritten.
         */
        @Override
	public void initialize(Course course, Participant participant, Language language, PaperSettings2 paperDef)
	{
		super.initialize(course, participant, language, paperDef);
		this.showBorders = true;
	}
	
        /**
         * Order matters here: fonts and helper are cleared first so that nothing from a previous
         * run survives; margin overrides and the page-count text must reach settings before
         * settings.apply; and the variant counts must be on the helper before super.execute starts
         * rendering.
         */
        @Override
	public void execute()
	{
		questionFont = null;
		variantFont = null;
		
		helper = null;
		// A single top override drives the top margin, the top spacing and the top offset
		// together.
		if (topMargin != null) {
                    settings.setTopMargin(topMargin);
                    settings.setTopSpacing(topMargin);
                    settings.setTopOffset(topMargin);
                }
		if (leftMargin != null) {
                    settings.setLeftMargin(leftMargin);
                }
		if (rightMargin != null) {
                    settings.setRightMargin(rightMargin);
                }
		if (bottomMargin != null) {
                    settings.setBottomMargin(bottomMargin);
                }

                String text = ExamLayoutParams.pageCountText.resolve(Application.getDatabase());
                settings.setPageCountText(language, text);

                settings.apply();
                
		String qText = getQuestionTitle();
		if (!Stuff.isEmpty(qText, true))
		{
			// The font is taken from the first element produced for the title, so the title's own
			// markup decides the style; toElements must return at least one element, and it must
			// be a Chunk.
			float fontSize = this.fontSize == null ? (float) ExamLayoutParams.sheetToprightSize.getNumber(Application.getDatabase()) : this.fontSize;
			FontSpec font = FontSpec.of(fontSize, Font.BOLD);
			List<Element> parts = UnitConverter.toElements(qText, font);
			questionFont = ((Chunk)parts.get(0)).getFont();
		}
		
                if (hasVariantText())
                {
                        // Variant text uses 10 pt unless the config key user.variant.fontsize
                        // holds a positive value.
                        int size = 10;
                        
                        if (Config.getInt("user.variant.fontsize") > 0)
                        {
                            size = Config.getInt("user.variant.fontsize");
                        }

                        FontSpec font = FontSpec.of(size, Font.BOLD);

                        List<Element> parts = UnitConverter.toElements(variantText, font);
                        variantFont = ((Chunk)parts.get(0)).getFont();
                }
		
                getHelper().setCategoryIndices(variantCounts);
                
		super.execute();
	}
	
        /**
         * Writes refuseValue blank lines (non-breaking space, space, non-breaking space, newline),
         * so 3 gives three lines. They go into a cell with a grey top border that is added
         * straight to the table. When refuseValue is 0 or less, nothing is added. The method
         * returns null on both paths, so callers get no cell back.
         */
        @Override
	protected PdfPCell addEmptyAnswerCell(QuestionItem2 row, PdfPTable table, Long refuseValue, Long otherValue, boolean isEmpty)
	{
		if (refuseValue <= 0)
		{
			return null;
		}
		
		StringBuilder buff = new StringBuilder();
		for (int i = 0; i < refuseValue; i++)
		{
			buff.append("\u00a0 \u00a0\n");
		}
		
		Paragraph p = new Paragraph();
		UnitConverter.addText(buff.toString(), getTextFont(), p);
		
		// Only the first element is tagged, and it must be a Chunk or the cast fails. In PDF form
		// mode the tag is a form field name indexed by the question's max value; otherwise it is
		// the row key with index 0 and the FREETEXT type.
		Chunk chunk = (Chunk)p.get(0);
                
                if (isPdfFormMode())
                {
                    long qIndex = row.question().getMaxValue();
                    setChunkLongTag(row.question(), qIndex, chunk);

                } else
                {
                    chunk.setGenericTag(row.toKey() + ";0;" + QuestionType.FREETEXT_QUESTION + ";"); // index: 0
                }

		Phrase phrase = new Phrase(chunk);
		
		PdfPCell cell = new PdfPCell(phrase);
		cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED_ALL);
		cell.setBorder(PdfPCell.TOP);
		cell.setBorderColor(Color.gray);
		table.addCell(cell);
		return null;
	}
	
	/**
	 * In a PDF form the answer to a free-text question is typed into the form's text field, which
	 * {@link #addEmptyAnswerCell} tags; on paper it is written on the lines of the base layout.
	 * Documents without answer lines (results, sample solution) show there what their
	 * {@link #addEmptyAnswerCell} gives.
	 */
	@Override
	void addFreetextQuestion(QuestionItem2 row, PdfPTable table, Document document, PdfWriter writer)
	{
		if (!isPdfFormMode() && showAnswerLines())
		{
			super.addFreetextQuestion(row, table, document, writer);
			return;
		}
		// Answer sheets may give no title cell; the base layout skips it then too.
		PdfPCell title = buildTitleCell(row, table);
		if (title != null)
		{
			addFullRow(table, title);
		}
		// A single-column table at full width, so the answer cell added by addEmptyAnswerCell
		// spans the whole row; the question's max value is passed as the number of blank lines.
		PdfPTable field = new PdfPTable(1);
		field.setWidthPercentage(100);
		addEmptyAnswerCell(row, field, row.question().getMaxValue(), null, true);
		addFullRow(table, wrap(field));
	}

        /**
         * Reads the colour used to encode radio marks. Null means no highlight, which sends
         * buildMultiChoiceTable and needsSpecialLayout to the plain layouts. GREY is swapped for
         * the colour named by the config key blind.color.
         */
        @Override
	protected Color getHighlightColor()
	{
		ParticipantColor code = ParticipantColor.fromColor(RecoParams.examEncodeRadiosColor.getValue(Application.getDatabase()));
		if (code == null)
		{
			return null;
		}
		
		if (code.equals(ParticipantColor.GREY))
		{
			code = ParticipantColor.fromLabel(Config.getString("blind.color"));
		}
		return code.getColor();
	}
	
        /**
         * Draws the footer first, then the variant text, then the question title, straight onto
         * the page content. Each text ends at the right margin: x is document.right() minus the
         * text width. The baseline is page height minus topOffset plus 3.5 minus the font size;
         * for example, height 842, topOffset 20 and a 10 pt font give 815.5.
         */
        @Override
	void drawPageTexts(PdfWriter writer, Document document, List<QuestionEntry> allEntries)
	{
		drawFooter(writer);
		
		PdfContentByte cb = writer.getDirectContent();
		if (hasVariantText())
                {
                        cb.beginText();
                        BaseFont bf = variantFont.getBaseFont();
                        cb.setFontAndSize(bf, variantFont.getSize());
                        float y = document.getPageSize().getHeight() - this.topOffset + 3.5f - variantFont.getSize();
                        float x = bf.getWidthPoint(variantText, variantFont.getSize());
                        cb.setTextMatrix(document.right() - x, y);
                        cb.showText(variantText);
                        cb.endText();
                }
		
		String qText = getQuestionTitle();
		
		if (!Stuff.isEmpty(qText, true))
		{
			cb.beginText();
			BaseFont bf = questionFont.getBaseFont();
			cb.setFontAndSize(bf, questionFont.getSize());
			float y = document.getPageSize().getHeight() - this.topOffset + 3.5f - questionFont.getSize();
			// The title moves down by the taller of the header font (only when page numbers are
			// shown) and the variant font (only when variant text exists), so it sits below
			// whichever line is drawn above it.
			if (this.showPageNumber || hasVariantText())
			{
                                float headerSize = 0;
                                
                                if (showPageNumber) {
                                    headerSize = getHeaderFont().getSize();
                                }

                                if (hasVariantText())
                                {
                                       headerSize = Math.max(headerSize, variantFont.getSize());
                                }
                                
				y -= headerSize;
			}
			float x = bf.getWidthPoint(qText, questionFont.getSize());
			cb.setTextMatrix(document.right() - x, y);
			cb.showText(qText);
			cb.endText();
		}
	}

	/**
	 * Writes two footer texts into one ColumnText, so they flow as a single paragraph at 7 pt, and
	 * draws the grey logo only when there is no subtitle.
	 */
	protected void drawFooter(PdfWriter writer)
	{
		Image logo = ImageLoader.loadImage("klaus_grau");
	
		Licence lic = Initializer.getLicence();
                
		// demoInst needs a non-trial institutional licence while the demo licence is active; in
		// that case the first footer line is the demo message and the product line gets the
		// remaining days appended.
		boolean demoInst = lic != null && !lic.isTrial() && lic.isInstitutional();
		demoInst = demoInst && Initializer.isDemoLicence();
		
		String footer2 = Messages.getString("klauspq.footer.product");
		String footer1;
		
		if (Initializer.isDemoLicence())
		{
			footer1 = Messages.getString("klauspq.footer.demo-inst.line1") + " ";
		} else
		{
			// With a licence, the licensee name followed by a comma starts the footer; with none,
			// the development message ends with a newline, so the product text starts on a new
			// line.
			if (lic != null)
			{
				footer1 = lic.getLicensee() + ", ";
				if (demoInst)
				{
					footer2 += Messages.getString("klauspq.footer.institutional.line1.timerestricted", lic.getRemainingDays());
				}
			} else
			{
				footer1 = Messages.getString("klauspq.footer.devel.line1") + "\n";
			}
		}
		
		// The text column starts at x 80, or at 60 plus toPoints(3.5) when a subtitle exists. Its
		// top and bottom come from UnitConverter.toPoints as well.
		int addXRound = 80;
		if (this.getSubtitle() != null)
		{
			addXRound = 60 + (int) UnitConverter.toPoints(3.5f);
		}
		
		PdfContentByte dc = writer.getDirectContent();
		ColumnText ct = new ColumnText(dc);
		ct.setSimpleColumn(addXRound, UnitConverter.toPoints(0.2f), UnitConverter.toPoints(16.7f), UnitConverter.toPoints(1.6f));
		// A negative extra space pulls the paragraphs of the footer closer together.
		ct.setExtraParagraphSpace(-7);

		FontSpec font = FontSpec.of(7, Font.NORMAL);
		List<Element> elements = UnitConverter.toElements(footer1, font);
		for (Element chk : elements)
		{
			ct.addText((Chunk)chk);
		}
		
		elements = UnitConverter.toElements(footer2, font);
		for (Element chk : elements)
		{
			ct.addText((Chunk)chk);
		}
		ct.go();
		
		if (this.getSubtitle() == null)
		{
			// The graphics area is 16.7 by 1.2 in toPoints units; the logo sits at offset (50, 0)
			// with size 16 by 21 inside it.
			Graphics2D g2 = dc.createGraphics(UnitConverter.toPoints(16.7f), UnitConverter.toPoints(1.2f));
			
			@SuppressWarnings("magicnumber")
			int offsetX = 50;
			@SuppressWarnings("magicnumber")
			int offsetY = 0;
			@SuppressWarnings("magicnumber")
			int width = 16;
			@SuppressWarnings("magicnumber")
			int height = 21;
			
			g2.drawImage(logo, offsetX, offsetY, width, height, null);
			g2.dispose();
		}
	}
	
        /**
         * The override text wins, then an empty title when the ONLINE_PORTAL feature is allowed.
         * Otherwise the default language's title setting is filled first with participant details
         * and then with course data.
         */
        @Override
	protected String getPageTitle()
	{
		if (textOverride != null) 
		{
                    return formatTitle(textOverride);
                }
		
		if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
		{
			return "";
		}

		String titleFormat = settings.getLanguageSetting(Language.getDefaultLanguage());
		return fillCourseData(SettingSupport.fillParticipantDetails(paperDefinition, titleFormat, isPortalMode()));
	}

        /**
         * Refuse and other answers are rejected with IllegalStateException. Three layouts follow.
         * Non-K-prim questions with a highlight colour get every option inline in one cell. Other
         * non-K-prim questions use the base layout with display values. K-prim questions get a
         * grid with yes and no rows, whose first column holds the labels.
         */
        @Override
	protected PdfPTable buildMultiChoiceTable(QuestionItem2 row,
			List<String> values, String freeText, List<String> otherAnswers,
			int horizontalAlignment, AnswerOrder2 answerDef, float cellWidth)
	{
		Frage frage = row.question();
		if (freeText != null)
		{
			throw new IllegalStateException("refuse answer found in Klaus...?");
		}
		if (otherAnswers != null && !otherAnswers.isEmpty())
		{
			throw new IllegalStateException("other answer found in Klaus...?");
		}
		
		boolean kPrim = frage.isKPrim();
		Color highlightColor = getHighlightColor();
		
		if (!kPrim && highlightColor != null)
		{
			// all options as coloured marks side by side in a single cell
			PdfPTable table = new PdfPTable(1);
			Paragraph p = new Paragraph();
			// The options come from the question's coded values; the first character of each code
			// is the mark letter, and tIndex is 1-based.
			List<String> qCodes = frage.getNumberValues(language);
			for (int i = 0; i < qCodes.size(); i++)
			{
				String code = qCodes.get(i);
				OType type = getAnswerType(row, code);
				int tIndex = i + 1;
				Chunk chunk;
				if (frage.hasMultiSelect())
				{
					if (frage.isKPrim())
					{
						chunk = UnitConverter.createOptionChunk(type, row.toKey(), tIndex, QuestionType.K_PRIM, false, code.charAt(0), highlightColor);
					} else
					{
						chunk = UnitConverter.createOptionChunk(type, row.toKey(), tIndex, QuestionType.MULTI_SEL_QUESTION, false, code.charAt(0), highlightColor);
					}
				} else
				{
					chunk = UnitConverter.createOptionChunk(type, row.toKey(), tIndex, QuestionType.SINGLE_SEL_QUESTION, false, code.charAt(0), highlightColor);
				}
				setChunkTag(frage, tIndex, chunk);
				p.add(chunk);
				p.add("  ");
			}
			PdfPCell cell = new PdfPCell(p);
			// The leading depends only on the type of the first option: 4 for circles, 3 for any
			// other shape.
			if (getAnswerType(row, qCodes.get(0)) == OType.CIRCLE)
			{
				cell.setLeading(4f, 1f);
			} else
			{
				cell.setLeading(3f, 1f);
			}
			cell.setVerticalAlignment(Element.ALIGN_TOP);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorder(PdfPCell.NO_BORDER);
			cell.setPadding(4);
			cell.setPaddingTop(2);
			cell.setPaddingBottom(2);
			List<PdfPCell> cells = new LinkedList<>();
			cells.add(cell);
			if (cells.size() == 1)
			{
				addCellsToTable(cells, table);
				cells.clear();
			}
			return table;
		}
		
		PdfPTable table;
                    
		if (!frage.isKPrim()) {
                    table = super.buildMultiChoiceTable(row, frage.getDisplayValues(language), freeText, otherAnswers, horizontalAlignment, answerDef, cellWidth);
                } else
		{
			// K-prim answers come in pairs, one yes option and one no option per statement, and
			// calculateColumns counts statement columns. One more column is added for the yes and
			// no labels.
			String yesText = KlausApplicationParams.kPrimYesTextParam.resolve(Application.getDatabase());
                        String noText = KlausApplicationParams.kPrimNoTextParam.resolve(Application.getDatabase());
			
			int maxLength = Math.max(yesText.length(), noText.length());
			float baseWidth = maxLength / 4f;
			int columns = calculateColumns(frage);
			
                        columns++;
                        
			float[] colWidths = new float[columns];
			
			// Statement columns are 4 units wide. The label column is the longer label length
			// divided by 4, scaled by 1.2 when there are fewer than 4 columns or by 8 when there
			// are more than 8; for example, length 8 gives 2.4 or 16. Between those bounds it
			// keeps the width 4.
			for (int cw = 0; cw < colWidths.length; cw++)
			{
				colWidths[cw] = 4f;
			}
			if (columns < 4)
			{
				colWidths[0] = baseWidth * 1.2f;
			} else if (columns > 8)
			{
				colWidths[0] = baseWidth * 8;
			}
			
			table = new PdfPTable(colWidths);
                        table.setExtendLastRow(false);

                        List<String> qvalues = new ArrayList<>();

                        int qCount = frage.getAnswerCount();
                        if (frage.isCodedAnswers())
                        {
                            qvalues.addAll(frage.getNumberValues(language));

                        } else
                        {
                            for (int i = 0; i < qCount; i++)
                            {
                                    String text = getAnswerText(frage, i);
                                    qvalues.add(text);
                            }
                        }

			// Each row holds columns minus 1 statements, each statement using two answers. For
			// example, 8 answers (4 statements) with 3 columns give ceil(4 / 2) = 2 rows.
			int rows = (int)Math.ceil((qCount / 2.0) / (columns - 1.0));
                        
			for (int r = 0; r < rows; r++)
			{
                            // The first row gets less top padding than later rows without
                            // highlight (2 against 5), but more with highlight (8 against 5).
                            float spacingBefore;
                            
                            if (highlightColor == null)
                            {
                                    if (r > 0) {
                                        spacingBefore = 5;
                                    } else {
                                        spacingBefore = 2;
                                    }
                            } else
                            {
                                    if (r > 0) {
                                        spacingBefore = 5;
                                    } else {
                                        spacingBefore = 8;
                                    }
                            }
                                
				// Without highlight, a label row goes above the marks: an empty cell under the
				// label column, then one statement label per column.
				if (highlightColor == null)
				{
					//top pattern
					PdfPCell cell = new PdfPCell();
                                        FontSpec font = getTextFont();
                                        FontSpec labelFont = getLabelFont();
                                        LayoutSettings2 lSettings = UnitConverter.defaultLayout;
                                        
					UnitConverter.fillCell(cell, "", font, labelFont, lSettings);
					cell.setBorder(PdfPCell.NO_BORDER);
					table.addCell(cell);
					List<PdfPCell> topCells = new ArrayList<>();
					// Each row visits columns minus 1 cells, and tIndex is the 0-based index of
					// the statement's first answer. With 3 columns, row 0 gives c 1 and 2, so
					// tIndex is 0 and 2; row 1 gives c 4 and 5, so tIndex is 4 and 6. Cells past
					// the last answer are filled with empty cells.
					for (int c = (r * columns) + 1; c < (r + 1) * columns; c++)
					{
                                                    int tIndex = ((c - r - 1) * 2);
                                                    if (tIndex >= qCount)
                                                    {
                                                        PdfPCell tCell = new PdfPCell();
                                                        tCell.setBorder(PdfPCell.NO_BORDER);
                                                        topCells.add(tCell);

                                                        if (topCells.size() == columns)
                                                        {
                                                            addCellsToTable(topCells, table);
                                                            topCells.clear();
                                                        }
                                                        continue;
                                                    }
						String alignText = qvalues.get(tIndex);
                                                // The first character of the answer text is dropped,
                                                // so every answer text needs at least one character
                                                // here.
                                                alignText = alignText.substring(1);
						PdfPCell tCell = new PdfPCell();
                                                float cellLeading = lSettings.getLeading(font);
                                                
                                                String defText;
                                                // The placeholder "." only changes when
                                                // replaceAnswerText swaps in a demo text. In that
                                                // case the demo text is shown instead of the
                                                // statement label.
                                                defText = ".";
                                                defText = replaceAnswerText(defText);

						List<ParagraphBlock> blocks = new ArrayList<>();
                                                
                                                if (!defText.equals(".")) {
                                                    List<MathSegment> segs = List.of(new MathSegment(defText));
                                                    blocks.add(UnitConverter.toBlock(segs, font, labelFont, 0, 0, Element.ALIGN_CENTER, false, lSettings, null));
                                                } else if (!alignText.isEmpty()) {
						    blocks = parseFormulaBlocks(alignText, Element.ALIGN_CENTER);                                                                
                                                }

                                                for (ParagraphBlock pb : blocks)
                                                {
                                                    cellLeading = Math.max(cellLeading, pb.getSpacing());
                                                    tCell.addElement(pb.getElement());
                                                }
                                                
                                                tCell.setLeading(cellLeading, 0);

						tCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
						tCell.setHorizontalAlignment(Element.ALIGN_CENTER);
						tCell.setBorder(PdfPCell.NO_BORDER);
                                                tCell.setPadding(1);
						tCell.setPaddingBottom(5);
                                                tCell.setPaddingTop(spacingBefore);
						topCells.add(tCell);
						
						if (topCells.size() == columns)
						{
							addCellsToTable(topCells, table);
							topCells.clear();
						}
					}
					if (!topCells.isEmpty())
					{
						addCellsToTable(topCells, table);
						topCells.clear();
					}
				}
				
                                //top row (kPrim)
				PdfPCell cell = new PdfPCell();
				UnitConverter.fillCell(cell, yesText, getTextFont(), getLabelFont(), Element.ALIGN_RIGHT);
				cell.setBorder(PdfPCell.NO_BORDER);
				cell.setVerticalAlignment(Element.ALIGN_TOP);
				if (highlightColor == null)
				{
                                        cell.setLeading(-8f, 1f);
                                        cell.setPaddingTop(-getTextFont().getSize() / 3 - 2);

				} else
				{
					cell.setLeading(-4f, 1f);
                                        cell.setPaddingTop(spacingBefore - getTextFont().getSize() / 3 - 2);
				}
				cell.setPaddingRight(4);
				cell.setPaddingBottom(-getTextFont().getSize() / 3 - 2);
				table.addCell(cell);

				List<String> qCodes = frage.getNumberValues(language);
                                for (int c = (r * columns) + 1; c < (r + 1) * columns; c++)
				{
                                    int tIndex = ((c - r - 1) * 2) + 1;
                                    
                                    // tIndex is 1-based here, so only indices greater than qCount
                                    // are past the end and get empty cells.
                                    if (tIndex > qCount)
                                    {
                                        cell = new PdfPCell();
                                        cell.setBorder(PdfPCell.NO_BORDER);
                                        table.addCell(cell);
                                        continue;
                                    }
                                    
                                    String text = qvalues.get(tIndex-1);
                                    Character qCode = null;
                                    if (highlightColor != null)
                                    {
                                        String code = qCodes.get(tIndex-1);
                                        // With highlight, the second character of the option's
                                        // code becomes the mark letter.
                                        qCode = code.charAt(1);
                                    }
                                    Paragraph p = buildOptionParagraph(row, tIndex, frage.getQuestionType(), getAnswerType(row, text), qCode, highlightColor);
                                    Chunk chunk = (Chunk)p.getChunks().get(0);
                                    setChunkTag(frage, tIndex, chunk);

                                    cell = new PdfPCell(p);
                                    cell.setBorder(PdfPCell.NO_BORDER);
                                    cell.setVerticalAlignment(Element.ALIGN_TOP);
                                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                    cell.setPadding(0);
                                    cell.setPaddingBottom(4);
                                    if (highlightColor != null)
                                    {
                                        cell.setPaddingTop(spacingBefore);
                                    }
                                    table.addCell(cell);
				}
				// The no row mirrors the yes row: same columns, but the second option of each pair
				// at tIndex 2k+2.
				cell = new PdfPCell();
				UnitConverter.fillCell(cell, noText, getTextFont(), getLabelFont(), Element.ALIGN_RIGHT);
				cell.setBorder(PdfPCell.NO_BORDER);
				cell.setVerticalAlignment(Element.ALIGN_TOP);

                                cell.setPaddingRight(4);
                                cell.setPaddingBottom(3);

                                cell.setLeading(-4f, 1f);
                                cell.setPaddingTop(-getTextFont().getSize() / 3);
                                table.addCell(cell);

                                for (int c = (r * columns) + 1; c < (r + 1) * columns; c++)
				{
                                    int tIndex = ((c - r - 1) * 2) + 2;
                                    
                                    if (tIndex > qCount)
                                    {
                                        cell = new PdfPCell();
                                        cell.setBorder(PdfPCell.NO_BORDER);
                                        table.addCell(cell);
                                        continue;
                                    }
                                    
                                    String text = qvalues.get(tIndex-1);
                                    Character qCode = null;
                                    if (highlightColor != null)
                                    {
                                        String code = qCodes.get(tIndex-1);
                                        qCode = code.charAt(1);
                                    }
                                    Paragraph p = buildOptionParagraph(row, tIndex, frage.getQuestionType(), getAnswerType(row, text), qCode, highlightColor);
                                    Chunk chunk = (Chunk)p.getChunks().get(0);
                                    setChunkTag(frage, tIndex, chunk);

                                    cell = new PdfPCell(p);
                                    cell.setBorder(PdfPCell.NO_BORDER);
                                    cell.setVerticalAlignment(Element.ALIGN_TOP);
                                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                    cell.setPadding(0);
                                    cell.setPaddingTop(2);
                                    cell.setPaddingBottom(4);
                                    table.addCell(cell);
				}
			}
		}
		// The grid is wrapped in a one-cell container with small negative top and bottom padding,
		// so it sits tight under the question text.
		PdfPTable container = new PdfPTable(1);
		PdfPCell cell = new PdfPCell(table);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBorder(PdfPCell.NO_BORDER);
                cell.setPaddingRight(0);
                cell.setPaddingLeft(3);
                cell.setPaddingTop(-2.5f);
                cell.setPaddingBottom(-1);

		container.addCell(cell);
		
		return container;
	}

	
        /**
         * Tags are only set in PDF form mode and for a non-null index; the 1-based option index is
         * turned into the 0-based index that setChunkIndexTag expects.
         */
        @Override
	protected void setChunkTag(Frage frage, Integer index, Chunk chunk)
	{
		if (index == null || !isPdfFormMode()) 
                {
                    return;
                }
                setChunkIndexTag(frage, index-1, chunk);
	}
	
        /**
         * Adds pages only when hasBlankPages is true and the application is not in online mode.
         * The page count comes from the print parameters, and 0 adds none. A blank text is
         * replaced by a single space, so each page still gets something written in the heading
         * font.
         */
        @Override
        void addBlankPages(Document doc, PdfWriter writer)
        {
                if (!hasBlankPages() || KlausApplication.isOnlineMode())
                {
                        return;
                }
                
                int count = RecoParams.printConceptPageCount.getValue(Application.getDatabase());
                if (count == 0)
                {
                        return;
                }

                String txt = RecoParams.printConceptPageText.getString(Application.getDatabase());
                txt = Stuff.normalize(txt);
                if (Stuff.isBlank(txt)) {
                    txt = " ";
                }

                for (int i = 0; i < count; i++)
                {
                        doc.newPage();
                        FontSpec headingFont = getHeadingFont();
                        UnitConverter.writeText(doc, txt, headingFont, headingFont.withHeadingSize(), UnitConverter.defaultLayout);
                }
        }
        
        protected boolean hasBlankPages()
        {
                return false;
        }

        /**
         * A K-prim paper layout on the question gives the column count directly. Otherwise a
         * layout is chosen from the coded or plain values in the default language, with 100 minus
         * the question's answer weight passed as the remaining width.
         */
        int calculateColumns(Frage frage)
	{
		McQuestionLayout layout = frage.getPaperLayout();
		if (layout != null && layout.isKprim())
		{
			return layout.getColumns();
		}
		
		List<String> values;
		
                if (frage.isCodedAnswers()) {
                    values = frage.getNumberValues(Language.getDefaultLanguage());
                } else {
                    values = frage.getValues(Language.getDefaultLanguage());
                }
                
		McQuestionLayout qLayout = McQuestionLayout.chooseLayout(values, frage.getLabel(Language.getDefaultLanguage()), 
				frage.getValueKind(Language.getDefaultLanguage()), frage.getPaperTransposeOrDefault(), true, false, 100 - frage.getAnswerWeight(settings.getMaxWeight()), frage.getMarkingSizeFloat());
		return qLayout.getColumns();
	}

        /**
         * In PDF form mode every mark is a big circle. Otherwise multiple-choice questions use
         * their own mark type, free-text questions a pentagon, and everything else a circle.
         */
        @Override
	protected OType getAnswerType(QuestionItem2 row, String ansText)
	{
		if (isPdfFormMode()) {
                    return OType.BIG_CIRCLE;
                }

                Frage frage = row.question();
                
                if (frage.isMcChoice()) {
                    return frage.getOType();
                } else if (frage.isFreetext()) {
                    return OType.PENTAGON;
                } else {
                    return OType.CIRCLE;
                }
	}

        /**
         * Under a demo licence, each call has a 10 percent chance of returning the demo question
         * text instead, so the same question can look different between renders.
         */
        @Override
	String replaceQuestionText(String text)
	{
		if (Initializer.isDemoLicence() && RandomUtil.percentChance(10))
		{
			text = Messages.getString("klauspq.demo.questiontext");
		}
		return text;
	}

        /**
         * Under a demo licence, each call has a 30 percent chance of replacing the text with one
         * of two demo answer texts, picked with even odds.
         */
        @Override
	String replaceAnswerText(String text)
	{
		if (Initializer.isDemoLicence() && RandomUtil.percentChance(30))
		{
			if (RandomUtil.randomBoolean())
			{
				text = Messages.getString("klauspq.demo.answertext1");
			} else
			{
				text = Messages.getString("klauspq.demo.answertext2");
			}
		}
		return text;
	}

        /**
         * When a number text is given, it is rendered as blocks and their heights are summed,
         * capped at 40, and that value becomes the hanging indent. The number is merged into the
         * first answer paragraph when it is a Paragraph; otherwise it goes into the cell ahead of
         * the answer blocks.
         */
        @Override
	protected PdfPCell buildAnswerCell(QuestionItem2 row, String numberText, String answerText)
	{
		Frage frage = row.question();
		
		PdfPCell cell = new PdfPCell();
		
		float max = 0;
                int alignment;
                
                alignment = frage.getPaperAlignmentOrDefault(settings).getValue();
                
		@SuppressWarnings("TypeMayBeWeakened")
                List<Element> nodes = null;
                
		if (numberText != null)
		{
                        nodes = UnitConverter.toBlocks(numberText, getTextFont(), getLabelFont(), 0, 0, alignment, false, UnitConverter.defaultLayout, FontFormattingMode.ALL);
			for (Element el : nodes)
			{
				max += UnitConverter.measureHeight(el);
			}
                        
			max = Math.min(max, 40f);

			// Answer texts starting with any of these five two-character prefixes get a newline in
			// front.
			if (answerText.startsWith("::") 
                                || answerText.startsWith(">>")
                                || answerText.startsWith("!!")
                                || answerText.startsWith("**")
                                || answerText.startsWith("##")
                                )
			{
                            answerText = "\n" + answerText;
			}
		}

		boolean moved = false;
                
		List<ParagraphBlock> blocks = parseFormulaBlocks(answerText, alignment);
                
		if (nodes != null)
		{
			if (!blocks.isEmpty())
			{
				ParagraphBlock block = blocks.get(0);
                                Element el = block.getElement();
				// Each number element is inserted at position 0 of the first paragraph, so a
				// text-only number adds its chunks in front of the answer text.
				if (el instanceof Paragraph p)
				{
					for (Element el2 : nodes)
					{
						if (el2 instanceof Paragraph p2)
						{
							p.addAll(0, p2.getChunks());
						} else
						{
							p.add(0, el2);
						}
					}
					moved = true;
				}
			}
			
			if (!moved)
			{
				for (Element el2 : nodes)
				{
					cell.addElement(el2);
				}
			}
		} 
                
		boolean first = true;
		for (ParagraphBlock block : blocks)
		{
                    Element el = block.getElement();
			
                    if (first && el instanceof Paragraph p)
			{
				if (numberText != null)
				{
					// With a number, the first paragraph gets a negative first-line indent of max,
					// and the cell's left padding becomes 4 plus max when the number was merged.
					// For example, a number 12 high gives padding 16 and indent -12.
					p.setFirstLineIndent(-max);
				}
				first = false;
			}

			block.adjustSpacingAfter(getTextFont().getSize());
			cell.addElement(block.getElement());
		}
		
		if (moved)
		{
			cell.setPaddingLeft(4 + max);
		} else
		{
			cell.setPaddingLeft(4);
		}
		cell.setPaddingBottom(cell.getPaddingTop() + 4);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
                
                // With barcodes on, a question with an external id gets a corner mark showing at
                // most its last four characters, for example "Q12345" shows "2345". Multi-select
                // questions also get the cross-answer label.
                if(isBarcodeEnabled())
                {
                    String externalId = frage.getExternalId();
                    if(externalId!=null)
                    {
                        if(externalId.length()>4)
                        {
                            externalId = externalId.substring(externalId.length()-4);
                        }
                        CornerMarkedCell corner = new CornerMarkedCell(externalId,getTextFont());
                        if(frage.hasMultiSelect())
                        {
                            corner.setLabel(FilterBlockPdfSection.crossAnswerText(Application.getDatabase()));
                        }
                        cell.setCellEvent(corner);
                    }
                }

		return cell;
	}
	
	/**
	 * The answer is converted to MathML and split back into paragraph blocks, one per line. When
	 * the formula conversion throws LatexCommandException, a fixed marker text replaces the whole
	 * answer.
	 */
	@NotNull
	private List<ParagraphBlock> parseFormulaBlocks(String answerText, int alignment)
	{
            String newText;

            try
            {
                    newText = TextPreprocessor.flattenMathmlNewlines(UnitConverter.getTextExtractor().convertToMathML(answerText));
            } catch (LatexCommandException ex)
            {
                    newText = " [FEHLERHAFTE FORMEL] ";
            }

            // Newlines are kept as tokens. The first newline after a line only separates lines; a
            // second newline in a row becomes its own block, so "a\n\nb" gives the blocks a, a
            // newline and b. A leading single newline produces no block.
            StringTokenizer newLineTok = new StringTokenizer(newText, "\n", true);
            boolean hasLastNewline = false;
            // parse back to blocks
            List<ParagraphBlock> blocks = new ArrayList<>();
            while (newLineTok.hasMoreTokens())
            {
                    String sub = newLineTok.nextToken();
                    if (sub.equals("\n") && !hasLastNewline)
                    {
                            hasLastNewline = true;
                            continue;
                    }
                    hasLastNewline = false;

                    List<MathSegment> segments = new ArrayList<>();

                    // renderMathChunk splits a line into the text before, a math chunk and the
                    // text after, and it also receives the tokenizer. The loop keeps splitting the
                    // remainder until no MathML is left, then adds the rest as plain text.
                    while (TextPreprocessor.containsMathml(sub))
                    {
                            StringBuilder before = new StringBuilder();
                            StringBuilder after = new StringBuilder();
                            Chunk math = TextPreprocessor.renderMathChunk(sub, newLineTok, getTextFont(), before, after);
                            MathSegment segment = new MathSegment(before.toString());
                            segments.add(segment);
                            segment = new MathSegment(math);
                            segments.add(segment);
                            sub = after.toString();
                    }
                    MathSegment segment = new MathSegment(sub);
                    segments.add(segment);
                    ParagraphBlock block = UnitConverter.toBlock(segments, getTextFont(), getLabelFont(), 0,0, alignment, false, UnitConverter.defaultLayout, null);                    
                    blocks.add(block);
            }
            return blocks;
	}

        /**
         * Returns null when the row text is blank, so callers must check. The bold prefix goes in
         * front of the decorated question text. The cell spans two columns and uses the question's
         * paper alignment; rows without a question fall back to plain addText.
         */
        @Override
	protected PdfPCell buildTitleCell(QuestionItem2 row, PdfPTable table)
	{
		if (Stuff.isEmpty(row.getText(), true)) 
                {
                    return null;
                }
		PdfPCell cell = new PdfPCell();
		String boldPrefix = null;
		
                int alignment;
                
		Frage frage = row.question();
		if (frage != null)
		{
			boldPrefix = getBoldPrefix(frage);
		}
		if (boldPrefix == null)
		{
			boldPrefix = "";
		}
		String rowText = boldPrefix + (frage != null ? decorateText(row.getText(), frage) : row.getText());
                
                if (frage != null)
                {
                    alignment = frage.getPaperAlignmentOrDefault(settings).getValue();
                    UnitConverter.fillCell(cell, rowText, getHeadingFont(), getLabelFont(), alignment);
                } else
                {
                    UnitConverter.addText(cell, rowText, getHeadingFont(), getLabelFont());
                }
		
		cell.setColspan(2);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                
                cell.setPaddingTop(0);
		cell.setPaddingBottom(5);
		cell.setPaddingLeft(6);
		styleCell(cell, false);
		return cell;
	}
	
	
        /**
         * Online mode outside the portal allows a single column; everything else allows up to 127.
         */
        @Override
	protected int getColumnLimit()
	{
		if (KlausApplication.isOnlineMode() && !isPortalMode())
		{
			return 1;
		} else
		{
			return 127;
		}
	}
	
        /**
         * Nothing is added in PDF form mode or when the question's weight is 0. The points mode
         * setting chooses either a grid of point values (MC) or a numeric field (NUMBER); any
         * other mode adds nothing.
         */
        @Override
	protected void addNumberAnswers(QuestionItem2 row, PdfPTable table)
	{
		if (isPdfFormMode()) {
                    return;
                }

                Frage frage = row.question();
		int freetextPoints = frage.getWeight();
                
		if (freetextPoints != 0)
		{
                    PointsMode pointsMode = PaperQuestionnaireSettings.freetextPointsModeSetting.getValue(Application.getDatabase());

                    if (pointsMode == PointsMode.MC)
                    {
                       addMultipleChoiceGrid(row, table, frage, freetextPoints);

                    } 
                    
                    if (pointsMode == PointsMode.NUMBER) {
                        addNumericAnswerCell(row, table, frage);

                    }
	
		}
	}

    /**
     * The numeric cell shows the question's format pattern. When maxRange is 0 or less, an
     * invisible chunk tagged as a free-text answer at index 0 is put in front of the pattern.
     */
    private void addNumericAnswerCell(QuestionItem2 row, PdfPTable table, Frage frage)
    {
        String pattern = QuestionFormats.formatPattern(frage);
        Phrase phr = createPhrase(row, pattern);
        long maxRange = frage.getMaxRange();
        if (maxRange <= 0)
        {
            // index: 0
            Chunk chk = new Chunk("\ufeff");
            chk.setGenericTag(row.toKey() + ";0;" + QuestionType.FREETEXT_QUESTION + ";");
            Phrase pl = new Phrase(chk);
            pl.add(phr);
            phr = pl;
        }
        PdfPCell numCell = new PdfPCell(phr);
        table.addCell(numCell);
    }

    /**
     * The grid has one pentagon per allowed point value, labelled with the formatted value. The
     * question's explicit weights are used when it has any; otherwise the values go from 0 to the
     * full points in steps of the interval. For example, 2000 with a step of 500 gives 0, 500,
     * 1000, 1500 and 2000.
     */
    private void addMultipleChoiceGrid(QuestionItem2 row, PdfPTable table, Frage frage, int freetextPoints)
        {
            int columnCount = getColumnCount(frage);
            PdfPTable labelTable = new PdfPTable(columnCount);
            
            String labelText = settings.getMultipleChoiceHeader(language);
            if (!Stuff.isEmpty(labelText, true))
            {
                Paragraph labelp = new Paragraph();
                UnitConverter.addText(labelText, getTextFont(), labelp);
                PdfPCell labelCell = new PdfPCell(labelp);
                labelCell.setColspan(columnCount);
                labelCell.setBorder(PdfPCell.NO_BORDER);
                labelTable.addCell(labelCell);
            }
            
            ExamCourse pointsInterval = frage.getPointsInterval();

            int step = pointsInterval.thousandths;
            List<Integer> answerWeights = frage.getAnswersWith();
            if(answerWeights.isEmpty())
            {
                answerWeights = new ArrayList<>();
                for(int i=0; i<=freetextPoints; i+=step)
                {
                    answerWeights.add(i);
                }
            }
            
            for (Integer answerWeight : answerWeights)
            {
                int weight = answerWeight.intValue();
                
                Paragraph p = buildOptionParagraph(row, weight, QuestionType.FREETEXT_QUESTION, OType.PENTAGON);

                UnitConverter.addText("  " + pointsInterval.format(weight), getTextFont(), p);

                PdfPCell cell = new PdfPCell(p);
                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPadding(5);
                labelTable.addCell(cell);
            }
            
            // completeRow pads the last row with default cells, which have no border, so a partly
            // filled row still lays out.
            labelTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
            labelTable.completeRow();
            PdfPCell labelCell = new PdfPCell(labelTable);
            styleAnswerCell(labelCell, frage);
            table.addCell(labelCell);
        }

    protected void styleAnswerCell(PdfPCell labelCell, Frage frage) {
        labelCell.setBorder(PdfPCell.TOP);
        labelCell.setBorderColor(Color.gray);
    }

    /**
     * 14 columns minus one for every 1.6 units of label width, rounded up. For example, width 3
     * gives ceil(1.875) = 2, so 12 columns.
     */
    protected int getColumnCount(Frage frage) {
        int additionalColumns = calculateColumnWidth(frage);
        int requiredColumns = 0;

        if(additionalColumns>0)
        {
            requiredColumns = (int) Math.ceil(additionalColumns / 1.6);
        }
        int maxColumns = 14;
        return maxColumns - requiredColumns;
    }

    /**
     * Estimates the extra label width from the points: weight / 1000 gives whole points. With
     * decimals, the width is the decimal places plus one for the separator; otherwise 0. One is
     * added at 10 points or more, and another at 100. For example, 15.0 points with 1 decimal
     * gives 3.
     */
    protected int calculateColumnWidth(Frage frage) {
        int points = frage.getWeight() / 1000;
        int fr = frage.getPointsInterval().getDecimalPlaces();
        int leftStep;
        if(fr>0)
        {
            leftStep = 1 + fr;
        } else
        {
            leftStep = fr;
        }
        if(points>=10)
        {
            leftStep++;
        }
        if(points>=100)
        {
            leftStep++;
        }
        return leftStep;
    }

        /**
         * Nothing is appended after the questions.
         */
        @Override
	protected void addTrailer(Document document, PdfWriter writer)
	{
	}
	
	protected boolean hasVariantText()
        {
            return !Stuff.isEmpty(variantText, true);
        }

        /**
         * The same fixed blank is used whatever the maximum value.
         */
        @Override
	protected String getBlankLine(long maxValue)
	{
		return " ____ ";
	}

        @Override
	protected String getDurationText(long lastRound, long sheetRound, String unit)
	{
		return "";
	}
		
        @Override
	protected String getRangeText(long sheetRound, long start, String min, String max, String totalErrorText) {
		return "";
	}

        @Override
	protected String getDateRangeText(Date start, Date end, String units, String dateRangeText, String totalErrorText, String min, String max)
	{
		return "";
	}

        @Override
	protected long computeMaxValue(Frage frage)
	{
		// Computes 10^getMaxValue() - 1, the largest number with that many decimal digits; e.g. 3
		// digits gives exp(3*ln10) - 1 = 999. The double is rounded to the nearest whole power of
		// ten before subtracting one.
		return Math.round(Math.exp(frage.getMaxValue() * Math.log(10))) - 1;
	}

        @Override
	protected long getMinValue(Frage frage)
	{
		return 0;
	}

        @Override
	String getNoteText(Frage frage)
        {
            return null;
        }

        /**
         * Questions in a licensed block get no annotation; all others get the helper's answer
         * text.
         */
        @Override
	String getAnnotation(Frage frage)
        {
            if (frage.isInLicensedBlock())
            {
                    return "";
            }
            String ret = getHelper().getAnswerText(frage);

            return ret;
        }
	
        /**
         * With a permutation, the shown position is mapped to the stored answer before lookup;
         * without one, the position is used directly.
         */
        @Override
	protected String getAnswerText(Frage frage, int ansIndex)
	{
		int answerIndex = ansIndex;
		if (permutation != null)
		{
			answerIndex = permutation.mapIndex(ansIndex, frage);
		}
		return frage.getValues(language).get(answerIndex);
	}

        /**
         * Must be called before execute, which passes the counts to the helper. The permutation is
         * built from the count for the current exam model, and null counts clear it.
         */
        public void setVariantInfo(HashMap<FragenkatalogQuestionCatalog, Integer> variantCounts, String variantText)
        {
            this.variantCounts = variantCounts;
            this.variantText = variantText;
            if (variantCounts != null)
            {
                    permutation = new OrderMapper(variantCounts.get(KlausApplication.getExamModel()));
            } else
            {
                    permutation = null;
            }
        }

        /**
         * Created on first use with this renderer; execute resets it to null each run.
         */
        protected ReorderingFilter getHelper()
        {
            if (helper == null)
            {
                    helper = new ReorderingFilter(this);
            }
            return helper;
        }
	
	public void setTextOverride(String txt)
        {
            this.textOverride = txt;
        }

	/**
	 * The textKey format filled with participant details, followed by the suffix, which is empty
	 * here.
	 */
	protected String getQuestionTitle()
	{
		String format = SettingSupport.fillParticipantDetails(paperDefinition, textKey, isPortalMode());
		String suffix = getSuffix();
		return format + suffix;
	}
	
	/**
	 * True for coded answers, for MATRIX and FIXED forms, and for multiple-choice questions when a
	 * highlight colour is set. buildDecoratedText then writes the answer list into the title.
	 */
	protected boolean needsSpecialLayout(Frage frage)
        {
            return frage.isCodedAnswers() || getFormType() == ExamLayout.MATRIX || getFormType() == ExamLayout.FIXED || (frage.isMcChoice() && this.getHighlightColor() != null);
        }

        @Override
        protected String getPrefix() {
                return "";
        }
	
	protected String getSuffix()
        {
            return "";
        }

        /**
         * Adds the sample solution in italics under a grey top border; no row is added when there
         * is none.
         */
        protected void addNoteCell(QuestionItem2 row, PdfPTable table)
        {
                String note = row.question().getSampleSolution();
                if (note == null)
                {
                        return;
                }

                PdfPCell cell = new PdfPCell();
                UnitConverter.fillCell(cell, note, FontSpec.withStyle(getTextFont(), Font.ITALIC), null, UnitConverter.defaultLayout);
                cell.setBorder(PdfPCell.TOP);
                cell.setBorderColor(Color.gray);

                table.addCell(cell);
        }
	
	/**
	 * Adds the stored reason in italics; a null or whitespace-only reason adds no row.
	 */
	protected void addFootnoteCell(QuestionItem2 row, PdfPTable table)
	{
		String footText = ScoreCache.getReason(paperDefinition, row.question());
		if (footText == null || footText.trim().isEmpty())
		{
			return;
		}
		
		PdfPCell cell = new PdfPCell();
		UnitConverter.fillCell(cell, footText, FontSpec.withStyle(getTextFont(), Font.ITALIC), null, UnitConverter.defaultLayout);
		cell.setBorder(PdfPCell.TOP);
		cell.setBorderColor(Color.gray);
		table.addCell(cell);
	}
	
	/**
	 * Unlike the note and footnote cells, this one is always added, so a blank comment still gives
	 * an empty bordered row.
	 */
	protected void addDescriptionCell(Course course, Frage fr, PdfPTable table)
	{
		String comment = ScoreCache.getComment(course, fr);
		
		PdfPCell cell = new PdfPCell();
		
		if (!Stuff.isEmpty(comment, true))
		{
		        Paragraph text = new Paragraph();
		        text.setLeading(UnitConverter.defaultLayout.getLeading(getTextFont()));
                        List<Element> nodes = UnitConverter.toBlocks(Stuff.prepareText(comment), getTextFont(), FontFormattingMode.NONE);
                        text.addAll(nodes);
		        
		        cell.addElement(text);
		}
		
		cell.setBorder(PdfPCell.TOP);
		cell.setPaddingBottom(cell.getPaddingTop() + 4);
		table.addCell(cell);
	}
	
	public boolean shouldSkip(FragenkatalogQuestionCatalog catalog)
	{
		return false;
	}
	
	/**
	 * Null for a blank exam title; drawFooter uses null to pick the wider footer text position and
	 * to draw the logo.
	 */
	@Override
	protected String getSubtitle()
	{
		String title = KlausApplication.getExamModel().getTitle();
		if (Stuff.isEmpty(title, true))
		{
			return null;
		} else
		{
			return formatText(title);
		}
	}
        
        /**
         * Returns the exam title in the canonical language with all markup removed.
         */
        @Override
        public String getLocalizedLanguage()
        {
            String stripped;
            
            stripped = KlausApplication.getExamModel().getTitle(Language.CANONICAL_LANGUAGE);	
            stripped = MarkupFormatter.stripAllMarkup(stripped);
            
            return stripped;
        }
	
        /**
         * Skips questions only when tableEnabled is set and the question's block is only-in-block;
         * rows without a question are never skipped.
         */
        @Override
	protected boolean shouldSkipQuestion(QuestionItem2 row)
	{
		if (!tableEnabled)
		{
                    return false;
                }
		
		Frage frage = row.question();
		return frage != null && frage.getQuestionBlock().isOnlyInBlock();
	}
	
	protected boolean isBarcodeEnabled()
	{
		return barcodeEnabled;
	}

    /**
     * Writes the title, then one line per answer: "##", the number value, a space and the answer
     * text. For K-prim the first character of both is dropped and the loop skips the second answer
     * of each pair, so 4 values give lines for indices 0 and 2. The answer text goes through the
     * permutation, while the number value keeps its stored position.
     */
    protected String buildHeaderText(String title, Frage frage) {

        StringBuilder content = new StringBuilder();
        content.append(title);
        content.append("\n");
        List<String> values = frage.getValues(language);
        List<String> numberValues = frage.getNumberValues(language);
        for (int i = 0; i < values.size(); i++) {
            String value = getAnswerText(frage, i);
            String numberValue = numberValues.get(i);
            if (frage.isKPrim()) {
                value = value.substring(1);
                numberValue = numberValue.substring(1);
                i = i+1;
            }
            content.append("##");
            content.append(numberValue);
            content.append(" ");
            content.append(value);
            content.append("\n");
        }
        return content.toString();
    }

    /**
     * Reads the application-wide print mode, so the form type is the same for every renderer.
     */
    protected ExamLayout getFormType()
    {
            return KlausApplication.getPrintMode();
    }
    
        @Override
        String decorateText(String qTitle, Frage frage)
        {
		return buildDecoratedText(qTitle, frage, true);
	}

	/**
	 * Builds the title, with the answer list when headers are wanted and the question needs the
	 * special layout, then an optional tail. The tail joins the points and the answer-type counts
	 * with ", " inside parentheses; for example, "Sum?" with "2 pts" gives "Sum? (2 pts)".
	 */
	String buildDecoratedText(String qTitle, Frage frage, boolean addHeaders)
	{
		StringBuilder content = new StringBuilder();

                boolean special = needsSpecialLayout(frage);
                
                if (addHeaders && special)
                {
                	content.append(buildHeaderText(qTitle, frage));
                } else
                {
                	content.append(qTitle);
                }

		StringBuilder tail = new StringBuilder();
		
		if (isNumbered())
		{
			String points = getScoreText(frage);
                        
			if (!Stuff.isBlank(points))
			{
				tail.append("(");
				tail.append(points);
			}
		}
		if (varDdFormat != null && frage.isMcChoice())
		{
			if (tail.length() == 0)
			{
				tail.append("(");
			} else
			{
				tail.append(", ");
			}

			// counts[0], counts[1] and counts[2] replace the true, false and neutral placeholders,
			// whose strings come from the messages.
			int[] counts = KlausApplication.countAnswerTypes(frage);
			String varDdTxt = Stuff.replace(varDdFormat, Messages.getString("var.dd.true"), String.valueOf(counts[0]));
			varDdTxt = Stuff.replace(varDdTxt, Messages.getString("var.dd.false"), String.valueOf(counts[1]));
			varDdTxt = Stuff.replace(varDdTxt, Messages.getString("var.dd.neutral"), String.valueOf(counts[2]));

			tail.append(varDdTxt);
		}
		
		
		if (tail.length() > 0)
		{
			// The tail stays on the title line only for non-special titles with no newline after
			// the first character; a newline at index 0 also counts as none.
			if (!special && qTitle.indexOf("\n") <= 0)
			{
				content.append(" ");
			} else
			{
				content.append("\n");
			}
			tail.append(")");
			content.append(tail);
		}
		
		return content.toString();
	}
        
    protected String getScoreText(Frage frage)
    {
        return formatPoints(frage);
    }
        
        /**
         * Empty for null questions and for questions in a licensed block. The singular label is
         * used only when the value is exactly 1.0 with zero decimals, so 1.5 with one decimal
         * still takes the plural.
         */
        public static String formatPoints(Frage fr)
        {
                if (fr == null || isHidden(fr))
                {
                        return "";
                }
                
                Double val = fr.getWeightValue();
                int decimals = getDecimals(fr);
                
                String txt;
                if (val.doubleValue() == 1.0 && decimals == 0)
                {
                    String single = KlausApplicationParams.pointsSingularTextParam.resolve(Application.getDatabase());
                    txt = Stuff.formatNumber(val.doubleValue(), decimals) + " " + single;
                } else
                {
                    String plural = KlausApplicationParams.pointsPluralTextParam.resolve(Application.getDatabase());
                    txt = Stuff.formatNumber(val.doubleValue(), decimals) + " " + plural;
                }
		return txt;
        }

	private static boolean isHidden(Frage fr)
	{
		return fr.isInLicensedBlock();
	}
	
        /**
         * Free-text questions take their decimal places from their points interval; all others
         * from the form's code plan.
         */
        private static int getDecimals(Frage fr)
	{
		ExamCourse pointsInterval = fr.getPointsInterval();
		
		ExamCourse plan;
		if (fr.isFreetext())
		{
			plan = fr.getPointsInterval();
		} else
		{
			plan = fr.getForm().getCodeplanOrDefault();
		}
		
		return plan.getDecimalPlaces();
	}

        boolean isNumbered()
        {
            return numbered;
        }

        public void setNumbered(boolean numbered)
        {
            this.numbered = numbered;
        }

        public void setTextKey(String textKey)
        {
            this.textKey = textKey;
        }

        public void setFontSize(Integer fontSize)
        {
            this.fontSize = fontSize;
        }

    /**
     * Each margin setter only stores the value; execute copies it into settings.
     */
    public void setTopMargin(Integer topMargin) {
        this.topMargin = topMargin;
    }
    public void setLeftMargin(Integer leftMargin) {
        this.leftMargin = leftMargin;
    }
        public void setRightMargin(Integer rightMargin) {
            this.rightMargin = rightMargin;
        }

        public void setBottomMargin(Integer bottomMargin)
        {
            this.bottomMargin = bottomMargin;
        }
	
        /**
         * Returns nothing when bold is off or the annotation is blank. A literal backslash-n
         * sequence in the annotation is removed and turns the trailing space into a line break;
         * for example, "A1\n" gives "[b]A1[/b][br]".
         */
        @Override
	protected String getBoldPrefix(Frage frage)
	{
		if (!isBoldEnabled())
		{
			return null;
		}
		
		String text = getAnnotation(frage);
		if (Stuff.isEmpty(text, true)) 
                {
                    return null;
                }
		
		boolean enforceBreak = false;
                
                final String keyword = "\\n";
		if (text.contains(keyword))
		{
			text = text.replace(keyword, "");
			enforceBreak = true;
		}
		
		return "[b]" + text + "[/b]" + (enforceBreak ? "[br]" : " ");
	}

	private boolean isBoldEnabled()
	{
		return boldEnabled;
	}

	public void setBoldEnabled(boolean boldEnabled)
	{
		this.boldEnabled = boldEnabled;
	}

	public void setVarDdFormat(String varDdFormat)
	{
		this.varDdFormat = varDdFormat;
	}

        /**
         * Notes are shown only when bold is enabled.
         */
        @Override
	protected String getFormattedNote(Frage frage)
	{
		if (!isBoldEnabled())
		{
			return null;
		}
		return super.getFormattedNote(frage);
	}

        @Override
        boolean isMultiPageLayout() {
            return false;
        }
        
        public void setDuplexMode(DuplexAdjustment mode)
        {
            this.duplexMode = mode;
        }
	
        /**
         * Duplex is set to NO_DUPLEX when unset. A participant count check is added for any other
         * duplex mode, and a cover page sink follows when extra pages are on and a logo cover PDF
         * exists.
         */
        @Override
        protected List<PageParkSink> createPrintTasks() {
                List<PageParkSink> ret = new ArrayList<>();

                if (duplexMode == null)
                {
                        setDuplexMode(DuplexAdjustment.NO_DUPLEX);
                }

                if (duplexMode != DuplexAdjustment.NO_DUPLEX)
                {
                        ret.add(new ParticipantCountCheck(1, duplexMode, printOptions));
                }

                if (isExtraPageEnabled() && KlausApplication.hasLogoCoverPdf())
                {
                        ret.add(new CoverPageSink(printOptions));
                }

                return ret;
        }

	protected boolean isExtraPageEnabled()
	{
		return extraPageEnabled;
	}
	
	public void setExtraPageEnabled(boolean extraPageEnabled)
	{
		this.extraPageEnabled = extraPageEnabled;
	}

    /**
     * Takes a percentage: 85 is stored as 0.85.
     */
    public void setScale(Integer scale) {
        this.scale = scale.doubleValue() / 100.0;
    }
	
    @Override
    protected Double getScale() {
        return scale;
    }

    /**
     * A non-negative index that maps to a question gives its number label and canonical label;
     * every other case uses the base header.
     */
    @Override
    protected String getHeaderForPage(int pageIndex)
    {
        if (pageIndex >= 0)
        {
            Frage question = getQuestionByIndex(pageIndex);
            if (question != null)
            {
                return QuestionNumbering.getNumberLabel(question) + " " + question.getLabel(Language.CANONICAL_LANGUAGE);
            }
        }
        return super.getHeaderForPage(pageIndex);
    }

    protected boolean isPortalMode()
    {
        return false;
    }

    public void setTableEnabled(boolean tableEnabled)
    {
        this.tableEnabled = tableEnabled;
    }

    /**
     * Preview applies only to PDF forms; it makes setChunkGenericTag use random reference ids.
     */
    public boolean isPreview()
    {
            return isPdfFormMode() && mode == OutputMode.PREVIEW;
    }

    public boolean isPdfFormMode()
    {
        return KlausApplication.getPrintMode() == ExamLayout.PDF_FORM;
    }

    /**
     * The free-text field name uses the given index and an empty value.
     */
    private void setChunkLongTag(Frage fr, long index, Chunk chunk)
    {
        assert fr.isFreetext();

        setChunkGenericTag(fr, index, chunk, "");
    }

    /**
     * The 0-based index is mapped through the permutation, and the value is the number value at
     * the mapped index, so the tag names the stored answer and not the position shown.
     */
    private void setChunkIndexTag(Frage fr, int index, Chunk chunk)
    {
        assert !fr.isFreetext();

        if (permutation != null && !fr.isFreetext())
        {
            index = permutation.mapIndex(index, fr);
        }

        setChunkGenericTag(fr, index, chunk, fr.getNumberValues(Language.getDefaultLanguage()).get(index));
    }

    /**
     * Field names combine a reference id, the question type, the index and the value. In preview
     * the reference id is a random int; otherwise it is the question's record id.
     */
    private void setChunkGenericTag(Frage fr, long index, Chunk chunk, String value)
        {
            int referenceId;

            if (isPreview())
            {
                referenceId = ThreadLocalRandom.current().nextInt();
            } else
            {
                referenceId = fr.getRecordId();
            }

            String val = PdfFormBuilder.buildFieldName(referenceId, fr.getQuestionType(), index, value);
            chunk.setGenericTag(val);
        }

    /**
     * In PDF form mode a normal document type becomes the PDF form type; other types are left
     * alone.
     */
    @Override
    protected AnswerDao createDocumentSettings() {
        AnswerDao docSettings = super.createDocumentSettings();

        if (docSettings.getType() == QuestionnaireMode.TYPE_NORMAL && isPdfFormMode())
        {
                docSettings.setType(QuestionnaireMode.TYPE_PDFFORM);

        }
        return docSettings;
    }

    /**
     * In form mode the radio groups are finished before the base prepares the writer.
     */
    @Override
    protected void prepareFormWriter(PdfWriter writer, Document document)
    {
        if (isPdfFormMode())
        {
            pdfFormHandler.finishRadioGroups();

        }
        super.prepareFormWriter(writer, document);
    }

    @Override
    protected PdfPageEvent createPageEvent(List<QuestionEntry> allEntries, List<PositionedElement> listing, List<CalibrationMark> calibrationMarks) {
        return new FormPdfWriterListener(this, allEntries, listing, calibrationMarks);
    }

    /**
     * Starts a new page and places the backed-up scan image, scaled to fit the page's content area
     * and centred. A missing backup file gives a message page instead. When the recognition file
     * marks the page as rotated, the image is turned by 180 degrees. ClassNotFoundException from
     * reading that file is wrapped in an IOException, which SneakyThrows lets through undeclared.
     */
    @SneakyThrows
    protected static void addImagePage(Document doc, ScanEntry entry)
    {
        ScanDirectories scanStore = Application.getScanDirectories();
        
        doc.newPage();
        
        File bakFile = scanStore.findBackupFile(entry.getFileName());
        if (bakFile == null)
        {
            FontSpec font = FontSpec.of(12f, Font.NORMAL);
            UnitConverter.writeText(doc, "\n\n[i]Bilddatei %s nicht gefunden[/i]".formatted(entry.getFileName()), font, font, Element.ALIGN_CENTER, new LayoutSettings2(150));
            return;
        }

        boolean rotated = false;
        File recFile = scanStore.findRecFor(bakFile);
        if (recFile != null)
        {
            AbstractRecognizedPage recPage;
            try
            {
                recPage = RecFile.readRecoPage(recFile);
                if (recPage != null)
                {
                    rotated = recPage.isRotated();
                }
            } catch (ClassNotFoundException ex)
            {
                throw new IOException("loading recdata for: " + recFile.getAbsolutePath(), ex);
            }
        }
    
        float width = doc.right() - doc.left();
        float height = doc.top() - doc.bottom();
        com.lowagie.text.Image scanPage = com.lowagie.text.Image.getInstance(bakFile.getAbsolutePath());
        scanPage.scaleToFit(width, height);
        
        if (rotated)
        {
            scanPage.setRotationDegrees(180f);
        }

        scanPage.setAlignment(Element.ALIGN_CENTER);
        doc.add(scanPage);
    }
    
    /**
     * Returns false only when the current question belongs to an only-in-block block, the next row
     * is a sub heading and keepTogetherCount is positive; in every other case it returns true.
     */
    @Override
    protected boolean isContinuation(QuestionItem2 currentRow, QuestionItem2 nextRow)
    {
        Frage currentQuestion = currentRow.question();
        boolean ret;
        
        ret = currentQuestion != null 
                && currentQuestion.getQuestionBlock() != null
                && currentQuestion.getQuestionBlock().isOnlyInBlock()
                && nextRow != null
                && nextRow.getType() == RowType.SUB_HEADING
                && keepTogetherCount > 0;
        
        return !ret;    
    }

    @Override
    protected QuestionRule getHelperRenderer() {
        return getHelper();
    }
}
