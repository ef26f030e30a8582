/*
 * Writes a PDF announcement of exam results. The page header carries the licensee and date, and
 * the footer carries page numbers. The document opens with titles, an optional logo and demo
 * notice, and an explanation text. Next comes one table row per participant, sorted by
 * ResultComparator. Constructor flags pick the columns: points per question in compact layout,
 * otherwise points per block when showBlocks is set, then an optional total with percent. An
 * identifier column and a grade column are always present. writePdf calls initFonts before any
 * cell is filled, and it may finish with addBarChart. Word and PowerPoint export throw
 * UnsupportedOperationException.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jetbrains.annotations.NonNls;

public class ResultAnnouncement extends ExportBase2 {

    /**
     * Package-visible so that ResultComparator can log through it.
     */
    static final Logger LOG = Logger.getLogger(ResultAnnouncement.class.getName());
    
	/**
	 * The four header constants are resolved once, when the class loads. Both writePdf and
	 * ResultComparator compare selectedColumn against them to choose the identifier column and the
	 * first sort key.
	 */
	@NonNls
    public static final String ALIAS_HEADER = Messages.getString("klausresult.tc.alias");
	@NonNls
    public static final String ID_NUMBER_HEADER = Messages.getString("printexam.participant.idnumber");
	public static final String PARTICIPANT_NAME_HEADER = Messages.getString("klausresultannouncement.participant.name");
	@NonNls
    public static final String QUESTIONNAIRE_ID_HEADER = Messages.getString("participantstable.tc.questionnaireid");
	/**
	 * Static, so every instance shares this one layout object for filling cells and paragraphs.
	 */
	private static final LayoutSettings2 fontCache = new LayoutSettings2(100);

	/**
	 * Row backgrounds used only when colorRows is set: highlightColor for passed participants and
	 * alertColor for failed ones.
	 */
	private static final Color highlightColor = new Color(209, 238, 246);
	private static final Color alertColor = new Color(249, 168, 161);

	/**
	 * Both fonts stay null until initFonts runs, so addResultCell and addTitleCell work only after
	 * writePdf has started.
	 */
	private FontSpec baseFont;
	private FontSpec boldFont;
	private boolean compactLayout;

    /**
     * Package-visible because ResultComparator reads it on every comparison. A value matching none
     * of the three header constants shows participant names and sorts by last name first.
     */
    String selectedColumn;
    /**
     * Used only in compact layout when the exam has permutations. Null means each participant's
     * own permutation, a negative value keeps the designer's order, and a non-negative value is a
     * fixed permutation index.
     */
    private Integer numberingStart;
    /**
     * When set, addBarChart measures the grade labels and may build a legend table. includeChart
     * decides whether the chart is added at all.
     */
    private boolean showChart;
    private boolean colorRows;
    private boolean includeChart;
    private boolean showBlocks;

    private boolean showPoints;
    private boolean showPercent;

    private boolean landscape;

    public ResultAnnouncement(boolean showPoints, boolean showPercent, boolean compactLayout, boolean showBlocks, boolean includeChart, boolean showChart, boolean colorRows, String selectedColumn, Integer numberingStart, boolean landscape) {
        this.showPoints = showPoints;
        this.showPercent = showPercent;
        this.compactLayout = compactLayout;
        this.showBlocks = showBlocks;
        this.showChart = showChart;
        this.colorRows = colorRows;
        this.includeChart = includeChart;
        this.selectedColumn = selectedColumn;
        this.numberingStart = numberingStart;
        this.landscape = landscape;
    }

    @Override
	public String shortTitle() {
		return Messages.getString("klausresults.bt.result.announcement");
	}

    /**
     * Built per instance because the comparator reads this instance's selectedColumn at compare
     * time. The field initializer runs before the constructor body, but the value is read only
     * later, so the comparator sees the constructor's setting.
     */
    private Comparator<Course> resultOrder = new ResultComparator(this);
	

	/**
	 * Draws a 15 × 8 cm grade chart into a template. With showChart set, it collects labels from
	 * the catalog's grade rows, the extra grade row and the indexed grade rows, each cut to 50
	 * characters. If their measured widths add up to more than the chart width, a legend table is
	 * built: short position labels under the bars, with the full labels listed below.
	 */
	private void addBarChart(Document document, PdfContentByte pcb) {
		float chartWidth = UnitConverter.cmToPoints(15);
		float chartHeight = UnitConverter.cmToPoints(8);
		Graphics2D g2 = null;
		PdfTemplate template = pcb.createTemplate(chartWidth, chartHeight);
		g2 = template.createGraphics(chartWidth, chartHeight);
		
		List<String> labels = new ArrayList<String>();
		List<String> positions = new ArrayList<String>();
		float legendHeight = 0;
		PdfPTable table = null;
		List<PdfPCell> cells = null;
		if(showChart){
			FragenkatalogQuestionCatalog catalog = KlausApplication.getExamModel();
			int charWidth = 0;
			FontMetrics metrics = g2.getFontMetrics();
			float allWidth = 0;
			float maxWidth = 0;
	    	for(GradeRow row : catalog.getGradeRows()){
	    		String label = Stuff.abbreviate(row.getLabel(), 50);
	    		labels.add(label);
	    		// Two extra characters are measured as spacing after each label. maxWidth adds a
	    		// further 1 cm per legend entry, so it sizes a legend column rather than a bar
	    		// label.
	    		charWidth = metrics.stringWidth(label + "mm"); //NON-NLS
	    		allWidth += charWidth;
	    		maxWidth = Math.max(maxWidth, charWidth + UnitConverter.cmToPoints(1));
	    	}
	    	GradeRow row = GradingSchema.getExtraGradeRow();
	    	if(row != null){
	    		String label = Stuff.abbreviate(row.getLabel(), 50);
	    		labels.add(label);
	    		charWidth = metrics.stringWidth(label + "mm"); //NON-NLS
	    		allWidth += charWidth;
	    		maxWidth = Math.max(maxWidth, charWidth + UnitConverter.cmToPoints(1));
	    	}
	    	int questionCount = catalog.getGradeCount();
	    	for(int i = 0; i < questionCount; i++){
	    		String label = Stuff.abbreviate(catalog.getGradeRow(i).getLabel(), 50);
	    		labels.add(label);
	    		charWidth = metrics.stringWidth(label + "mm"); //NON-NLS
	    		allWidth += charWidth;
	    		maxWidth = Math.max(maxWidth, charWidth + UnitConverter.cmToPoints(1));
	    	}
	    	// labels do not fit below the chart: show them as a separate legend
	    	if(allWidth > chartWidth){
	    		// These generated position labels are passed to the chart in place of the full
	    		// labels. When no legend is needed, the chart receives the empty list from above.
	    		positions = Stuff.createLabels(labels.size());
	    		float allColumnsWidth = document.right() - document.left();
	    		// Number of legend columns that fit the text width. For example, 450 points of
	    		// width and a maxWidth of 150 give 3 columns.
	    		int letColumns = (int)(allColumnsWidth / maxWidth);
	    		table = new PdfPTable(letColumns);
	    		table.setTotalWidth(allColumnsWidth);
	    		int length = positions.size();
	    		cells = new ArrayList<PdfPCell>();
	    		FontSpec smallFont = FontSpec.withSize(PdfDocumentUtils.getSmallFont(null), 10f);
		    	FontSpec textFont = PdfDocumentUtils.getMediumFont(null);
		    	// Entries are filled column by column. For example, 10 entries in 3 columns give 4
		    	// rows, so the columns hold 4, 4 and 2 entries.
		    	int rowsPerColumn = (int)Math.ceil((double)length / letColumns);
	    		for(int i = 0; i < letColumns; i++){
	    			StringBuilder builder = new StringBuilder();
	    			int iEnd = Math.min(length, (i + 1) * rowsPerColumn);
	    			for(int j = i * rowsPerColumn; j < iEnd; j++){
	    				// Position j is paired with label length-j-1, so positions run forward
	    				// while labels run backward. With three labels, the first position is
	    				// listed with the last label.
	    				builder.append("##").append(positions.get(j)).append(" ").append(labels.get(length - j - 1)).append("\n"); //NON-NLS
	    			}
	    			PdfPCell cell = new PdfPCell();
	    			cell.setBorder(Rectangle.NO_BORDER);
	    			UnitConverter.fillCell(cell, builder.toString(), smallFont, textFont, UnitConverter.defaultLayout);
	    			cells.add(cell);
					builder.setLength(0);
	    		}
	    		// Reserves one small-font leading per legend row, so the page-break check below
	    		// accounts for the legend.
	    		legendHeight = UnitConverter.defaultLayout.getLeading(PdfDocumentUtils.getSmallFont(null)) * rowsPerColumn;
	    	}
		}
	    
		ExamResultBarChart chart = new ExamResultBarChart(ChartType.BY_GRADING_KEY, positions, 10);
		Paragraph title = new Paragraph();
		UnitConverter.addToParagraph(Messages.getString("klausresultannonement.ti.bar.chart"), PdfDocumentUtils.getHeadingFont(null), title);
		title.setAlignment(Paragraph.ALIGN_CENTER);
		// Without a legend, a one-column table holds just the chart image.
		if(table == null){
			table = new PdfPTable(1);
		}
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		// The space requested covers the chart height, 2 cm for the image cell's two 0.8 cm
		// paddings plus margin, and the legend height.
		PdfDocumentUtils.needsNewPage(chartHeight + UnitConverter.cmToPoints(2) + legendHeight, document, pcb);
		Image image = chart.drawChart(template, g2, chartWidth, chartHeight, 1);
		image.setAlignment(Image.ALIGN_CENTER);
		PdfPCell imageCell = new PdfPCell(image, true);
		imageCell.setBorder(Rectangle.NO_BORDER);
		imageCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		imageCell.setPaddingTop(UnitConverter.cmToPoints(0.8f));
		imageCell.setPaddingBottom(UnitConverter.cmToPoints(0.8f));
		// The image spans every column, so it fills the first row alone and the legend cells start
		// on the next row.
		imageCell.setColspan(table.getNumberOfColumns());
		table.addCell(imageCell);
		if(cells != null){
			for(PdfPCell cell : cells){
				table.addCell(cell);
			}
			table.completeRow();
		}
		document.add(table);
	}

	/**
	 * Left alignment is used for text columns and right alignment for point columns. The passed
	 * flag only affects the background, and only when colorRows is set.
	 */
	private void addResultCell(PdfPTable table, String text, boolean passed, boolean left) {
		PdfPCell xCell = new PdfPCell();
    	int align = left ? Element.ALIGN_LEFT : Element.ALIGN_RIGHT;
		UnitConverter.fillCellAligned(xCell, text, baseFont, boldFont, align, fontCache);
		xCell.setPaddingBottom(2);
    	xCell.setPaddingTop(0);
    	xCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    	if(colorRows){
    		xCell.setBackgroundColor(passed ? highlightColor : alertColor);
    	}
    	table.addCell(xCell);
	}
    
    /**
     * Returns an empty string when no licence is present, so the header text can still be
     * formatted.
     */
    public static String generatedForText(){
        Licence licence = Initializer.getLicence();
        String generatedFor = ""; //NON-NLS
        if(licence != null){
            generatedFor = Messages.getString("resultdocument.it.generated.for", licence.getLicensee());
        }
        return generatedFor;
    }
    
    private void initFonts(){
    	// 7 pt in compact layout keeps the many per-question columns readable within the table
    	// width; otherwise 10 pt.
    	float size = compactLayout ? 7f : 10f;

    	baseFont = FontSpec.withSize(PdfDocumentUtils.getSmallFont(null), size);
    	boldFont = FontSpec.withStyle(baseFont, Font.BOLD);
    }

	@Override
	public Document createDocument() {
		// A rotated A4 page; the logo position below uses 29.7 × 21 cm to match.
		if(landscape){
			return new Document(PageSize.A4.rotate());
		}
		return new Document();
	}
    
    @Override
	public void writePdf(Document pDocument, PdfWriter writer, PdfContentByte pPdfContentByte, Language pLanguage , ProgressReporter2 progressReporter, int pNumberOfQuestionnaires, int pIncrementsPerQuestionnaire) {
    	// Must come first, because every cell and the demo paragraph below use baseFont or
    	// boldFont.
    	initFonts();

		//write header
        String generatedFor = generatedForText();
        String header = Messages.getString("klausresultannouncment.it.gernated.for.on", generatedFor, Stuff.formatDate(new Date()));
        Paragraph p = new Paragraph();
        UnitConverter.addToParagraph(header, PdfDocumentUtils.getSmallFont(null), p);
        HeaderFooter hf = new HeaderFooter(p, false);
        hf.setAlignment(HeaderFooter.ALIGN_RIGHT);
        hf.setBorder(HeaderFooter.NO_BORDER);
        pDocument.setHeader(hf);
        //write footer
        PageNumberFooter pf = new PageNumberFooter("\u2013 ", " \u2013", PdfDocumentUtils.getSmallFont(null)); //NON-NLS  page number with dashes and space
        pf.setBorder(HeaderFooter.NO_BORDER);
        pf.setAlignment(HeaderFooter.ALIGN_CENTER);
        pDocument.setFooter(pf);
        //write document header
        Paragraph title = new Paragraph();        
        UnitConverter.addToParagraph(RecoParams.ausTitle.getValue(KlausApplication.getDatabase()), PdfDocumentUtils.getHeadingFont(null), title);
        title.setAlignment(Paragraph.ALIGN_CENTER);
        Paragraph examTitle = new Paragraph();        
        UnitConverter.addToParagraph(KlausApplication.getExamModel().getText(Language.CANONICAL_LANGUAGE), PdfDocumentUtils.getHeadingFont(null), examTitle);
        examTitle.setAlignment(Paragraph.ALIGN_CENTER);
        examTitle.setSpacingAfter(UnitConverter.cmToPoints(1));
        
        // Created before the logo block so that block can indent it together with the titles.
        Paragraph pDemoOve = null;
        if(Initializer.isDemoLicence()){
        	pDemoOve = new Paragraph();
        	UnitConverter.fillParagraph(pDemoOve, Messages.getString("klausresultannouncement.it.demo.message"), boldFont, boldFont, fontCache);
        }
        
        Area2 area = Area2.getRoot();
        // The logo is placed only when the parameter is enabled and a document with this name
        // exists in the root area.
        if(PersonalResultPrintParams.aushangUseLogo.isEnabled((TextStore) Application.getDatabase())){
        	String documentName = "klaus.aushangLogo";
	    	if(DocumentEntry.exists(documentName, area)){
	    		DocumentEntry logoDocument = DocumentEntry.loadDocument(documentName, area);
	    		Image image;
				try {
					image = Image.getInstance(logoDocument.getFile(Language.CANONICAL_LANGUAGE).getAbsolutePath());
				} catch (IOException e) {
					// A logo file that cannot be read aborts the PDF with a DocumentException
					// instead of skipping the logo.
					throw new DocumentException(Messages.getString("internalsummary.er.could.not.load.image", e.getMessage())); //NON-NLS
				}
				// the logo size in cm is stored as "width,height" in the document title
				float width = 3;
				// The defaults of 3 × 2 cm are kept when the title is empty, does not split into
				// exactly two parts, or fails to parse. For example, "4,2.5" gives 4 by 2.5 cm.
				float height = 2;
				String dim = logoDocument.getTitle(Language.CANONICAL_LANGUAGE);
				if(!Stuff.isNullOrEmpty(dim)){
					String[] parts = dim.split(","); //NON-NLS
					if(parts.length == 2){
						try{
							width = Float.parseFloat(parts[0]);
							height = Float.parseFloat(parts[1]);
						}catch (NumberFormatException e) {
							width = 3;
							height = 2;
						}
					}
				}
	    		// Scales the image to fit the box while keeping its aspect ratio.
	    		image.scaleToFit(UnitConverter.cmToPoints(width), UnitConverter.cmToPoints(height));
	    		float paddingTop = 1f;
	    		float paddingHorizontal = 1f;


				// Coordinates are measured from the bottom-left corner. With a 3 × 2 cm portrait
				// logo, x = 21 − 1 − 3 = 17 cm and y = 29.7 − 1 − 2 = 26.7 cm, so the logo sits 1
				// cm from the top and right edges.
				float x = (landscape ? 29.7f : 21.0f) - paddingHorizontal - width;
				float y = landscape ? 21.0f : 29.7f;
				image.setAbsolutePosition(UnitConverter.cmToPoints(x), UnitConverter.cmToPoints(y - paddingTop - height));
				image.setAlignment(Image.RIGHT | Image.TEXTWRAP);
				pDocument.add(image);
				// The titles and the demo notice are indented by the logo width so their text does
				// not run under the logo.
				float indentationRight = UnitConverter.cmToPoints(width);
				title.setIndentationRight(indentationRight);
				examTitle.setIndentationRight(indentationRight);
				if(pDemoOve!= null){
					pDemoOve.setIndentationRight(indentationRight);
				}
	    	}
        }
        pDocument.add(title);
        pDocument.add(examTitle);
        if(pDemoOve != null){
	        pDocument.add(pDemoOve);
        }
        
        // Blank or whitespace-only explanations are skipped.
        String announcement = PersonalResultPrintParams.aushangExplanation.getValue(KlausApplication.getDatabase());
        if(!Stuff.isEmpty(announcement, true)){
        	UnitConverter.addParagraph(pDocument, announcement, PdfDocumentUtils.getMediumFont(null), null, fontCache);
        }
        
		// The TreeSet both sorts and drops entries for which the comparator returns 0;
		// ResultComparator returns nonzero for any two distinct objects, so every participant
		// stays.
		TreeSet<Course> orderedResultData = new TreeSet<Course>(resultOrder);
		orderedResultData.addAll(KlausApplication.getParticipants());
		
		FragenkatalogQuestionCatalog examModel = KlausApplication.getExamModel();
		// Starts with the identifier and grade columns. Compact layout adds one column per active
		// question; otherwise showBlocks adds one per block; showPoints adds one more. For
		// example, compact layout with 12 questions and points gives 15 columns.
		int columnCount = 2;
		List<Frage> filteredQuestions = Collections.emptyList();
		List<QuestionBlock3> filteredDataBlocks = Collections.emptyList();
		if(compactLayout){
			filteredQuestions = KlausApplication.getActiveQuestions();
			columnCount += filteredQuestions.size();
        }else if(showBlocks){
			filteredDataBlocks = ExamStructurePerspective.deactivateView();
			columnCount += filteredDataBlocks.size();
		}
		
		if(showPoints){
			columnCount++;
		}
		
		// Relative widths: 1.5 for the identifier, 0.25 for each question or block, 0.7 for points
		// with percent or 0.4 without, and 2.0 for the grade. The order must match the order in
		// which cells are added.
		float[] dimValues = new float[columnCount];
        int colIndex = 0;
        dimValues[colIndex++] = 1.5f;
        for(@SuppressWarnings("unused") Frage question: filteredQuestions){
            dimValues[colIndex++] = 0.25f;
        }
        for(@SuppressWarnings("unused") QuestionBlock3 dataBlock : filteredDataBlocks){
        	dimValues[colIndex++] = 0.25f;
        }
        if(showPoints){
        	if(showPercent){
        		dimValues[colIndex++] = 0.7f;
        	}else{
        		dimValues[colIndex++] = 0.4f;
        	}
        }
        dimValues[colIndex++] = 2.0f;
        
        PdfPTable t_ = new PdfPTable(dimValues);
        t_.setWidthPercentage(95);
        // The first row is repeated as the header on every page.
        t_.setHeaderRows(1);

        //create header cells
        int rotation = 0;
        int alignment = Element.ALIGN_TOP;
        // Because && binds tighter than ||, headers are rotated in compact layout with more than
        // 15 questions, or whenever showBlocks is set.
        if(compactLayout && filteredQuestions.size() > 15 || showBlocks){
        	rotation = 90;
        	alignment = Element.ALIGN_BOTTOM;
        }
		if(Messages.equalsCollated(selectedColumn, ALIAS_HEADER)){
			addTitleCell(t_, Messages.getString("klausresult.tc.alias"), alignment);
		}else if(Messages.equalsCollated(selectedColumn, ID_NUMBER_HEADER)){
			addTitleCell(t_, Messages.getString("klausresultannouncment.tc.idnumber"), alignment);
		}else if(Messages.equalsCollated(selectedColumn, QUESTIONNAIRE_ID_HEADER)){
			addTitleCell(t_, Messages.getString("participantstable.tc.questionnaireid"), alignment);
		}else{
			addTitleCell(t_, Messages.getString("klausresultannouncement.participant.name"), alignment);
		}
        for(Frage question : filteredQuestions){
        	PdfPCell cell = new PdfPCell();
        	UnitConverter.fillCellAligned(cell, QuestionNumbering.getNumberLabel(question), boldFont, boldFont, Element.ALIGN_LEFT, fontCache);
        	cell.setRotation(rotation);
        	t_.addCell(cell);
		}
        for(QuestionBlock3 dataBlock : filteredDataBlocks){
        	PdfPCell cell = new PdfPCell();
        	String name = dataBlock.getName();
        	// A block without a name is labelled by its group position.
        	if(Stuff.isNullOrEmpty(name)){
        		name = Messages.getString("klausresultannouncement.block.number", QuestionNumbering.getGroupPosition(dataBlock));
        	}
        	UnitConverter.fillCellAligned(cell, name, boldFont, boldFont, Element.ALIGN_LEFT, fontCache);
        	cell.setRotation(rotation);
        	t_.addCell(cell);
        }
        if(showPoints){
        	PdfPCell cell = new PdfPCell();
        	UnitConverter.fillCellAligned(cell, Messages.getString("klausdefaultpersonalresult.points"), boldFont, boldFont, Element.ALIGN_LEFT, fontCache);
        	cell.setRotation(rotation);
        	t_.addCell(cell);
        }
		addTitleCell(t_, Messages.getString("klausdefaultpersonalresult.grade"), alignment);

		double percent = ScoreCache.sumMaxPoints() / 100;
        
        // Each row must add exactly columnCount cells, in header order, so that the next row
        // starts in the identifier column.
        for(Course course : orderedResultData){
        	List<Frage> questions = filteredQuestions;
        	// Only in compact layout with permutations can a participant's points follow a
        	// different question order. When no permutation is found, the default order in
        	// filteredQuestions is kept.
        	if(compactLayout && examModel.hasPermutations()){
        		String[] permutation = null;
        		if(numberingStart != null){
        			if( numberingStart >= 0){
        				permutation = examModel.getPermutation(numberingStart);
        			}// else it is the permutation given on the ExamDesigner
        		}else{
					// The participant's permutation number is read from the course; null leaves
					// the default order.
					Integer permutationNumber = KlausApplication.parsePermutationNumber(course);
					if(permutationNumber != null){
						permutation = examModel.getPermutation(permutationNumber);
					}
        		}
    			if(permutation != null){
    				questions = (KlausApplication.loadQuestions(permutation));
    			}//else it is the permutation given on the ExamDesigner
        	}
    		Person lecturer = course.getLecturer();
    		// One passed flag colors every cell of the row alike.
    		boolean passed = ScoreCache.isPassed(course);
            //write surname and first name
			if(Messages.equalsCollated(selectedColumn, ALIAS_HEADER)){
				addResultCell(t_, lecturer.getCode(), passed, true);
			}else if(Messages.equalsCollated(selectedColumn, ID_NUMBER_HEADER)){
				addResultCell(t_, course.getKvvId(), passed, true);
			}else if(Messages.equalsCollated(selectedColumn, QUESTIONNAIRE_ID_HEADER)){
				addResultCell(t_, String.valueOf(course.getLanguageId(Language.getDefaultLanguage())), passed, true);
			}else{
		        // Builds "Last, First", or only the first name when the last name is blank, or
		        // only the last name when the first name is blank. For example, Doe and Jane give
		        // "Doe, Jane".
		        String sName = lecturer.getLastName();
				String fName = lecturer.getFirstName();
				if(!Stuff.isEmpty(fName, true)){
					if(!Stuff.isEmpty(sName, true)){
						sName += ", " + fName; //NON-NLS
					}else{
						sName = fName;
					}
				}
				
				addResultCell(t_, sName, passed, true);
			}
    	    //write results
        	for(Frage question : questions){
        		addResultCell(t_, Frage.formatScaled(ScoreCache.getPoints(course, question)), passed, false);
        	}
            for(QuestionBlock3 dataBlock : filteredDataBlocks){
            	addResultCell(t_, Frage.formatScaled(ScoreCache.getPartPoints(course, dataBlock)), passed, false);
            }

            Integer aggregatedPoints = ScoreCache.getTotalPoints(course);
            if(showPoints){
        		String text = Frage.formatScaled(aggregatedPoints);
            	if(showPercent){
            		// The total is divided by one hundredth of the maximum points and shown with
            		// one decimal after the point value.
            		text += " (" + Stuff.formatDecimal(aggregatedPoints / percent, 1) + "%)"; //NON-NLS
            	}
            	addResultCell(t_, text, passed, false);
            }

    	    // Without a grade an empty cell is still added, so the row keeps its full column
    	    // count.
    	    GradeRow gradeLabel = examModel.getGradeFor(course);
			String label;
			if(gradeLabel != null){
				label = gradeLabel.getLabel();
			}else{
				label = ""; //NON-NLS
			}
    	    addResultCell(t_, label, passed, true);
        }
        
        t_.setSpacingBefore(UnitConverter.cmToPoints(0.5f));
        pDocument.add(t_);

        // A note below the table states which numbering the point columns used: a fixed
        // permutation label, the designer's order, or each participant's own permutation.
        if(compactLayout && examModel.hasPermutations()){
        	String text;
        	if(numberingStart != null){
        		if(numberingStart >= 0){
        			text = Messages.getString("internalsummary.numbering", examModel.getPermutationLabel(numberingStart));
        		}else{
        			text = Messages.getString("internalsummary.numbering.exam.designer");
        		}
        	}else{
        		text = Messages.getString("internalsummary.numbering.participant");
        	}
        	UnitConverter.addParagraph(pDocument, text, baseFont, baseFont, UnitConverter.defaultLayout);
		}
        
        // The chart comes after the table and the numbering note.
        if(includeChart){
	        addBarChart(pDocument, pPdfContentByte);
        }
    }

	/**
	 * Used only for the identifier and grade headers. The alignment is applied both inside the
	 * cell and vertically, and these headers are never rotated.
	 */
	private void addTitleCell(PdfPTable t_, String column, int alignment) {
		PdfPCell cell = new PdfPCell();
		UnitConverter.fillCellAligned(cell, column, boldFont, boldFont, alignment, fontCache);
		cell.setVerticalAlignment(alignment);
		t_.addCell(cell);
	}

	@Override
	public void writeWord(WordprocessingMLPackage pWPackage, Language pLanguage, ProgressReporter2 progressReporter, int pNumberOfQuestionnaires, int pIncrementsPerQuestionnaire) {
		// Only PDF output is implemented, so Word export always throws.
		throw new UnsupportedOperationException("DocX not supported for " + getClass().getName()); //NO-NLS
	}

	@Override
	public void exportFile(ProgressReporter2 pProgressReporter, int pNumberOfQuestionnaires, int pIncrementsPerQuestionnaire1, Language pLanguage,
			File pFile) {
		throw new UnsupportedOperationException("Pptx not supported for " + getClass().getName()); //NO-NLS
	}
}
