/*
 * Builds a PDF summary table of exam results, split into participants who passed and those who did
 * not. createDocument must run before writePdf, because it decides landscape, which later sets
 * where the logo goes. writePdf writes the page header and footer, title, optional logo, demo note
 * and explanation, then calls writeParticipantTable once per non-empty group. Last come the
 * maximum-points and numbering notes. The constructor flags pick the optional columns, and the two
 * FontSpec fields are set in writePdf before any table is built. Word and PowerPoint output are
 * rejected.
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
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

/**
 * Export an exam summary table.
 * 
 */
public class InternalSummarySection extends ExportBase2 {
  public InternalSummarySection(
      boolean withNumbering, 
      boolean withIdNumber, 
      boolean withPoints, 
      List<Frage> questions, 
      Integer numbering) 
  { 
    this.withNumbering = withNumbering;
    this.withIdNumber = withIdNumber;
    this.withPoints = withPoints;
    this.questions = questions;
    this.numbering = numbering;
  }  
  
  
  /**
   * Font to use for the content.
   */
  private FontSpec contentFont;
  /**
   * Bold variant of the content font, used for table header cells and the demo message; set at the
   * start of writePdf.
   */
  private FontSpec headerFont;

  /**
   * Adds one narrow points column per active question and turns on the per-participant permutation
   * handling.
   */
  private boolean withNumbering;
  private boolean withIdNumber;
  private boolean withPoints;
  /**
   * Free-text questions that each get a column of joined answers; a non-null list also forces
   * landscape.
   */
  private List<Frage> questions;
  /**
   * Permutation selector: null means each participant's own permutation, a value of 0 or more
   * picks that fixed permutation, and a negative value keeps the exam designer's order.
   */
  private Integer numbering; 
  /**
   * Set only by createDocument; read in writePdf to place the logo.
   */
  private boolean landscape;
  
  /**
   * Short German date for the generation stamp in the page header.
   */
  private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMANY);

  @Override
  public String shortTitle() {
    return Messages.getString("internalsummary.ti");
  }

  @Override
  public Document createDocument() {
    // Wide tables go landscape: 20 or more per-question columns, or any free-text columns.
    if ((withNumbering && KlausApplication.getActiveQuestions().size() >= 20) || questions != null) {
      this.landscape = true;
      return new Document(PageSize.A4.rotate()); 
    }
    return new Document();
  }

  @Override
  public void writePdf(
      com.lowagie.text.Document document, 
      PdfWriter writer, 
      PdfContentByte pcb,
      Language language, 
      ProgressReporter2 rep, 
      int start, 
      int end) {
    
    Evaluation db = Application.getDatabase();
    
    // Uses the smaller 7-point size when per-question columns make the rows crowded, otherwise 10.
    float participantFontSize = withNumbering ? 7 : 10;
    contentFont = PdfDocumentUtils.getSmallFont(db).withSize(participantFontSize);
    headerFont = FontSpec.withStyle(PdfDocumentUtils.getSmallFont(db).withSize(participantFontSize), Font.BOLD);
    

    Paragraph paragraph;
    // write a header
    {
      paragraph = new Paragraph();
      UnitConverter.addParagraph(Messages.getString("internalsummary.it.generated.for.on.date", new Object[] {
        ResultAnnouncement.generatedForText(),
        dateFormat.format(new Date())
      }), PdfDocumentUtils.getSmallFont(db), paragraph);
      HeaderFooter header = new HeaderFooter(paragraph, false);
      header.setAlignment(Element.ALIGN_RIGHT);
      header.setBorder(Rectangle.NO_BORDER);
      document.setHeader(header);
    }

    {
      // Page number footer framed by en dashes before and after.
      PageFooter footer = new PageFooter("\u2013 ", " \u2013", PdfDocumentUtils.getSmallFont(db));
      footer.setBorder(Rectangle.NO_BORDER);
      footer.setAlignment(Element.ALIGN_CENTER);
      document.setFooter(footer);
    }
    
    Area2 area = Application.getProject();

    // title    
    Paragraph title1 = new Paragraph();
    UnitConverter.addParagraph(ScheinlisteReport.sectionTitle.getTitle(db), 
        PdfDocumentUtils.getHeadingFont(db), 
        title1);
    
    // subtitle with exam model
    Paragraph subtitle = new Paragraph();
    FragenkatalogQuestionCatalog cfg = KlausApplication.getExamModel();
    UnitConverter.addParagraph(cfg.getText(Language.CANONICAL_LANGUAGE),
        PdfDocumentUtils.getHeadingFont(db), 
        subtitle);

    Paragraph demoMessage = null;
    if (Initializer.isDemoLicence()) {
      demoMessage = new Paragraph();
      UnitConverter.addParagraph(Messages.getString("internalsummary.it.demo.message"), 
          headerFont, 
          demoMessage);
    }
    
    
    // loading image
    if (PersonalResultPrintParams.scheinlisteUseLogo.isEnabledFor(Application.getDatabase())) {
      // Document entry key of the logo; its title may carry the size as "width,height".
      final String logo = "klaus.scheinLogo";
      if (DocumentEntry.exists(logo, area)) {
        Image img;
        DocumentEntry doc = DocumentEntry.loadDocument(logo, area);
        try {
          img = Image.getInstance(doc.getFile(Language.CANONICAL_LANGUAGE).getAbsolutePath());
        }
        catch (IOException ioe) {
          // An image load failure stops the whole export as a DocumentException.
          throw new DocumentException(Messages.getString("internalsummary.er.could.not.load.image", new Object[] { ioe.getMessage() }));
        }
        
        // load image dimensions from title
        float width  = 3F;
        float height = 2F;
        {
          String dimension = doc.getTitle(Language.CANONICAL_LANGUAGE);
          if (!Stuff.isEmpty(dimension)) {
            String[] parts = dimension.split(",");
            if (parts.length == 2) {
              try {
                // Example: a title of "4,2.5" gives width 4 and height 2.5. Any value that is not
                // two parts, or fails to parse, keeps the 3 by 2 default, and both are reset even
                // if only the second number fails.
                width = Float.parseFloat(parts[0]);
                height = Float.parseFloat(parts[1]);
              }
              catch (NumberFormatException ex) {
                width = 3F;
                height = 2F;
              }
            }
          }
        }
        
        img.scaleToFit(UnitConverter.toPoints(width), UnitConverter.toPoints(height));
        
        // place, after scaling to fit
        if (landscape) {
          // Places the image so its upper right corner sits at 28.7 by 20 in landscape, or 20 by
          // 28.7 in portrait, before conversion by UnitConverter.toPoints. Example: the default 3
          // by 2 in portrait lands at 17, 26.7.
          img.setAbsolutePosition(UnitConverter.toPoints(28.7f - width), UnitConverter.toPoints(20f - height));
        }
        else {
          img.setAbsolutePosition(UnitConverter.toPoints(20f - width), UnitConverter.toPoints(28.7f - height));
        }
        img.setAlignment(Image.RIGHT | Image.TEXTWRAP);
        document.add(img);

        // reserve a rectangle for this image
        title1.setIndentationRight(UnitConverter.toPoints(width));
        subtitle.setIndentationRight(UnitConverter.toPoints(width));
        if (demoMessage != null) {
          demoMessage.setIndentationRight(UnitConverter.toPoints(width));
        }
      }
    }
    
    title1.setAlignment(Element.ALIGN_CENTER);
    subtitle.setAlignment(Element.ALIGN_CENTER);
    subtitle.setSpacingAfter(UnitConverter.toPoints(1));
    
    document.add(title1);
    document.add(subtitle);
    if (demoMessage != null) {
      document.add(demoMessage);
    }
      
    {
      // add an optional user defined explanation
      String explanation = PersonalResultPrintParams.scheinlisteExplanation.getText(Application.getDatabase(), language);
      if (!Stuff.isBlank(explanation, true)) {
        UnitConverter.addText(document, 
            explanation, 
            PdfDocumentUtils.getSmallFont(db), 
            null);
      }
    }

    // split in passed and not passed
    TreeSet<Course> passed = new TreeSet<Course>(participantOrder);
    // Both sets use participantOrder. Because that comparator ends on the id, only entries with
    // equal ids collapse into one.
    TreeSet<Course> notPassed = new TreeSet<Course>(participantOrder);
    for (Course part : KlausApplication.getCheckedParticipants()) {
      if (ScoreCache.isPassed(part)) {
        passed.add(part);
      }
      else {
        notPassed.add(part);
      }
    }
    {      
      paragraph = new Paragraph();

      // write passed participants
      if (!passed.isEmpty()) {
        UnitConverter.addParagraph(Messages.getString("internalsummary.passed"), PdfDocumentUtils.getLargeFont(db), paragraph);        
        paragraph.setSpacingAfter(UnitConverter.toPoints(0.3F));
        document.add(paragraph);
        // A fresh paragraph keeps the not-passed heading from being appended to the passed
        // heading. When nobody passed, the paragraph created above is used instead.
        paragraph = new Paragraph();
        writeParticipantTable(passed, document);
      }

      if (!notPassed.isEmpty()) {
        // write not-passed participants
        UnitConverter.addParagraph(Messages.getString("internalsummary.not.passed"), PdfDocumentUtils.getLargeFont(db), paragraph);        
        paragraph.setSpacingAfter(UnitConverter.toPoints(0.3F));
        // The extra space before separates the second heading from the passed table above it.
        paragraph.setSpacingBefore(UnitConverter.toPoints(1.2F));
        document.add(paragraph);
        writeParticipantTable(notPassed, document);
      }
    }
    

    if (withPoints) {
      UnitConverter.addTextWithLayout(document, 
          Messages.getString("internalsummary.max.reachable.points", new Object[] {
          Frage.formatScaled(ScoreCache.sumMaxPoints())              
          }), 
          contentFont, 
          contentFont, 
          UnitConverter.defaultLayout);
    }
    

    String numberingLabel;
    FragenkatalogQuestionCatalog cfg5 = KlausApplication.getExamModel();
    
    if (withNumbering && cfg5.isPermutationEnabled()) {
      if (numbering != null) {
        // Same numbering rules as the table rows, so the label describes the question order
        // actually printed.
        if (numbering >= 0) {
          numberingLabel = Messages.getString("internalsummary.numbering", new Object[] {
            cfg5.getNumbering(numbering),
          });
        }
        else {
          numberingLabel = Messages.getString("internalsummary.numbering.exam.designer");
        }
      }
      else {
        // null => multiple numbers by participant
        numberingLabel = Messages.getString("internalsummary.numbering.participant");
      }
      UnitConverter.addTextWithLayout(document, numberingLabel, contentFont, contentFont, UnitConverter.defaultLayout);
    }
  }
  

  @Override
  public void writeWord(
      WordprocessingMLPackage mlp, 
      Language language, 
      ProgressReporter2 rep, 
      int start, 
      int end
      ) 
  {
    // Only PDF output is implemented; Word export is refused.
    throw new UnsupportedOperationException("DocX not supported for " + getClass().getName());
  }


  @Override
  public void exportFile(
      ProgressReporter2 rep, 
      int start, 
      int end, 
      Language language, 
      File file
  ) {
    // The file export path is refused as well.
    throw new UnsupportedOperationException("Pptx not supported for " + getClass().getName());
  }

  

  /**
   * Write a table with the given participants based on the model,
   * including joined free-text answers of the selected questions.
   */
  private void writeParticipantTable(
      Collection<Course> participants, 
      com.lowagie.text.Document document) {

    FragenkatalogQuestionCatalog cfg3 = KlausApplication.getExamModel();
    
    // Four fixed columns: last name, first name, points and grade.
    int numColumns = 4;
    
    // add 1 column for id number
    if (withIdNumber) {
      numColumns++;
    }
    List<Frage> activeQuestions = Collections.emptyList();
    if (withNumbering) {
      activeQuestions = KlausApplication.getActiveQuestions();
      numColumns += activeQuestions.size();
    }
    if (questions != null) {
      numColumns += questions.size();
    }
    // Widths are relative. Each name, id and free-text column gets 1.0, each question 0.25, points
    // 0.7 and grade 1.0. The order here must match the header and data cell order below, or the
    // cells shift into the wrong columns.
    float[] tableLayout = new float[numColumns];
    int counter = 0;
    tableLayout[counter++] = 1.0F;
    tableLayout[counter++] = 1.0f;
    
    if (withIdNumber) { tableLayout[counter++] = 1.0f; }
    if (questions != null) {
      for (int i = 0; i < questions.size(); i++) {
        tableLayout[counter++] = 1.0f;
      }
    }
    for (Frage pq : activeQuestions) {
      tableLayout[counter++] = 0.25F;      
    }
    tableLayout[counter++] = 0.7F;
    tableLayout[counter++] = 1.0F;
    PdfPTable table = new PdfPTable(tableLayout);
    table.setWidthPercentage(95);
    // The first row repeats at the top of each page the table spans.
    table.setHeaderRows(1);
    FontSpec smallBold = headerFont;
    addCell(table, Messages.getString("participants.last.name"), smallBold, true);
    addCell(table, Messages.getString("participants.first.name"), smallBold, true);

    if (withIdNumber) { addCell(table, Messages.getString("participants.idnumber"), smallBold, true); }
    
    // add title of all question-columns
    if (questions != null) {
      for (Frage question : questions) {
        addCell(table, question.getLabel(Language.CANONICAL_LANGUAGE), smallBold, true);
      }
    }

    // add numbers of all question-columns
    for (Frage pq : activeQuestions) {
      addCell(table, 
          QuestionNumbering.getNumberLabel(pq), 
          smallBold, 
          true);      
    }
    // add school gradings
    addCell(table, Messages.getString("klausdefaultpersonalresult.points"), smallBold, true);
    // One percent of the maximum points. It stays 0 when withPoints is off, because it is then
    // never divided by.
    double percentBase = 0.0D;
    if (withPoints) {
      percentBase = ScoreCache.sumMaxPoints() / 100D;
    }
    // With the dynamicgrade setting, the last column holds a numeric grade from ScoreCache rather
    // than the grade table's text.
    if (Config.isSet("dynamicgrade")) {
      addCell(table, "Notenpunktzahl", smallBold, true);
    }
    else {
      addCell(table, Messages.getString("klausdefaultpersonalresult.grade"), smallBold, true);
    }
    
    // add data row by row
    for (Course part : participants) {
      // Starts from the designer's question order. It is replaced only when permutation is enabled
      // and a permutation is found, either the fixed numbering or the one parsed from the
      // participant.
      List<Frage> rightNumbering = activeQuestions;
      if (withNumbering && cfg3.isPermutationEnabled()) {
      
        String[] perm = null;
        if (numbering != null) {
          if (numbering >= 0) {
            perm = cfg3.getPermutation(numbering);
          }
        }
        else {
          Integer nr = KlausApplication.parsePermutationNumber(part);
          if (nr != null) {
            perm = cfg3.getPermutation(nr);  
          }
        }
        // show the participant's right questions  
        if (perm != null) {
          // The row's point cells follow this permuted order under the active-question headers.
          // The row fills its columns only when this list has as many entries as activeQuestions.
          rightNumbering = KlausApplication.loadQuestions(perm);
        }
      }

      Person dozent = part.getLecturer();
      
      // Name cells come from the course's lecturer record.
      addCell(table, dozent.getLastName(), contentFont, true);
      addCell(table, dozent.getFirstName(), contentFont, true);
      if (withIdNumber) { addCell(table, part.getKvvId(), contentFont, true); }
      
      // free text columns
      if (questions != null) {
        for (Frage question : questions) {
          addCell(
              table, 
              ScoreCache.joinFreeTextAnswers(part, question), 
              contentFont, 
              true);
        }      
      } 
      
      // question points
      for (Frage pq : rightNumbering) {
        // A question's cell is highlighted when ScoreCache reports its knock-out rule as violated
        // for this participant.
        addColoredCell(table,
            Frage.formatScaled(ScoreCache.getPoints(part, pq)), contentFont, false,
            ScoreCache.isKoViolated(part, pq) ? highlightColor : null);
      }
      Integer points = ScoreCache.getTotalPoints(part);
      String finalPoints = Frage.formatScaled(points);
      if (withPoints) {
        // Example: a maximum of 80 gives a base of 0.8, so 60 points show as "60 (75.0%)", with
        // the points text from formatScaled.
        finalPoints += " " + "(" + Stuff.formatDecimal(points / percentBase, 1) + "%)";
      }
      addCell(table, finalPoints, contentFont, false);
      GradeRow masterGradeRow = cfg3.getGradeFor(part);
      String grade = "";
      // With no matching grade row the grade cell stays empty.
      if (masterGradeRow != null) {
        grade = masterGradeRow.getGradeText();
      }
      if (Config.isSet("dynamicgrade")) {
        addCell(table, "" + ScoreCache.getGrade(part), contentFont, true);
      }
      else {
        addCell(table, grade, contentFont, true);
      }
    }
    document.add(table);
  }

  private static void addCell(
      PdfPTable table, 
      String element, 
      FontSpec font, 
      boolean left) 
  {
    // Same as a coloured cell with no background.
    addColoredCell(table, element, font, left, null);
  }

  private static void addColoredCell(
      PdfPTable table, 
      String element, 
      FontSpec font, 
      boolean left, 
      Color strokeColor)
  {
    PdfPCell cell = new PdfPCell();
    int align;
    // Text columns align left and number columns align right.
    if (left) {
      align = Element.ALIGN_LEFT;
    }
    else {
      align = Element.ALIGN_RIGHT;
    }
    UnitConverter.fillCellAligned(cell, element, font, font, align, UnitConverter.defaultLayout);
    if (strokeColor != null) {
      cell.setBackgroundColor(strokeColor);
    }
    // No top padding and 2 points at the bottom keep the rows compact.
    cell.setPaddingTop(0);
    cell.setPaddingBottom(2.0f);
    table.addCell(cell);
  }

  private static final Comparator<Course> participantOrder = new ParticipantComparator2();
  /**
   * Light red background that marks knock-out violations.
   */
  private static final Color highlightColor = new Color(249, 168, 161);
}
